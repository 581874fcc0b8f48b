package com.oblatix.sports;

import com.oblatix.sports.app.DomorApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's application as its host runs it (robolectric.properties names it). Robolectric makes
 * a new application for each test in one process, where a phone's process keeps its one
 * application alive: each is kept here, so that none is finalized while a later test runs
 * (DomorApplication.finalize releases the media cache that every instance shares).
 */
public class KeptApplication extends DomorApplication {
    private static final List<KeptApplication> KEPT = new ArrayList<KeptApplication>();

    public KeptApplication() {
        synchronized (KEPT) {
            KEPT.add(this);
        }
    }
}
