/*
 * Installs the effect package from the app's assets and reads it back through the core API: one
 * filter package, its effects with their localized names, icon files on disk, and one effect's GPU
 * command and parameter range. PGEditCoreAPI.init comes before installAll and before each load.
 */
package us.renbenix.edit.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.model.PGEftPkgDispInfo;
import us.renbenix.edit.sdk.core.resource.EftResourceManager;

/** The effect installer: the package in assets/effects is unzipped, stored and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectInstallTest {

    @Test
    public void installedFiltersAreReadBackWithTheirNamesIconsAndParams() {
        Application app = RuntimeEnvironment.getApplication();
        PGEditCoreAPI.init(app);
        assertTrue(EftResourceManager.getInstance().installAll());

        List<PGEftPkgDispInfo> pkgs = PGEditCoreAPI.loadFilterPkgs();
        // The assets hold exactly one package, so any extra or missing package fails here.
        assertEquals(1, pkgs.size());
        assertEquals("Basic", pkgs.get(0).getName("en_US"));

        List<PGEftDispInfo> effects = PGEditCoreAPI.loadEffects(pkgs.get(0).eft_pkg_key);
        assertEquals(2, effects.size());
        assertEquals("冷色", effects.get(1).getName("zh_CN"));
        // The icon URL is parsed as a Uri, and its path must be an existing file, which shows the
        // icons were unzipped to storage.
        assertTrue(new File(Uri.parse(effects.get(0).getIconFileUrl(app)).getPath()).isFile());

        PGEft warm = EftResourceManager.getInstance().getEft("pg_basic_warm");
        assertEquals("Effect=Basic_Warm", warm.gpuCmd);
        // The parameter's max is kept as text, so the comparison is with the string "100".
        assertEquals("100", warm.params.get("EffectOpacity").max);
    }
}
