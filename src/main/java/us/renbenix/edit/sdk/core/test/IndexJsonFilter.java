/*
 * Accepts only entries named exactly "index.json"; the stored owner is not consulted when
 * filtering.
 */
package us.renbenix.edit.sdk.core.test;

import java.io.File;
import java.io.FilenameFilter;

class IndexJsonFilter implements FilenameFilter{

    final TestEftResBase owner;

    IndexJsonFilter(TestEftResBase owner){
        this.owner = owner;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.equals("index.json");
    }
}
