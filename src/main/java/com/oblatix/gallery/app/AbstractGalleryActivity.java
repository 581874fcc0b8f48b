/*
 * Base activity that hosts gallery pages. It hands pages the application's data store and thread
 * pool, and creates its StateManager on first use. Resume, pause, state saving and activity
 * results go to that manager while the render lock is held. The lock is the layout's render view,
 * so setContentView must run before onResume. Configuration changes reach the manager without the
 * lock.
 */
package com.oblatix.gallery.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.oblatix.gallery.data.GalleryDataStore;
import com.oblatix.gallery.ui.RenderLock;
import com.oblatix.gallery.util.ThreadPool;
import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;

/**
 * Host of the gallery's pages: their state manager and the render view of the layout
 * (R.id.gl_root_view). The page stack changes under the render lock.
 */
public abstract class AbstractGalleryActivity extends RootActivity implements PageHost {
    private StateManager stateManager;
    private RenderLock renderLock;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The render view itself serves as the lock. A view of another type fails this cast, and a
        // missing one leaves the lock null for the lifecycle methods below.
        renderLock = (RenderLock) findViewById(R.id.gl_root_view);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public GalleryApp getGalleryApp() {
        return (GalleryApp) getApplication();
    }

    @Override
    public GalleryDataStore getGalleryData() {
        return getGalleryApp().getGalleryData();
    }

    @Override
    public ThreadPool getThreadPool() {
        return getGalleryApp().getThreadPool();
    }

    @Override
    public synchronized StateManager getStateManager() {
        if (stateManager == null) {
            stateManager = new StateManager(this);
        }
        return stateManager;
    }

    @Override
    public RenderLock getContentPane() {
        return renderLock;
    }

    public RenderLock getRenderLock() {
        return renderLock;
    }

    @Override
    protected void onResume() {
        super.onResume();
        renderLock.lock();
        try {
            getStateManager().resume();
        } finally {
            renderLock.unlock();
        }
    }

    @Override
    protected void onPause() {
        // Pages pause before super.onPause, the reverse of onResume, where the activity resumes
        // first.
        renderLock.lock();
        try {
            getStateManager().pause();
        } finally {
            renderLock.unlock();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        renderLock.lock();
        try {
            // The page stack goes into the framework's own bundle under StateManager's KEY_STATES,
            // where restoreFromState looks for it.
            getStateManager().saveState(outState);
        } finally {
            renderLock.unlock();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        getStateManager().onConfigurationChange(config);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        renderLock.lock();
        try {
            getStateManager().notifyActivityResult(requestCode, resultCode, data);
        } finally {
            renderLock.unlock();
        }
    }
}
