/*
 * Adds access to the gallery app, the page state manager and the content pane to the host
 * services.
 */
package com.oblatix.gallery.app;

import com.oblatix.gallery.ui.RenderLock;

public interface PageHost extends AppServices {
    public GalleryApp getGalleryApp();
    public StateManager getStateManager();
    public RenderLock getContentPane();
}
