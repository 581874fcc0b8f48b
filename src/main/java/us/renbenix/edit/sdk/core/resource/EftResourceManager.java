/*
 * Singleton that installs effect and face resource zips bundled in the app's assets, then serves
 * effect package, effect and parameter data from a database through in-memory caches. init must
 * receive the Application context before any other call, since every path uses it. installAll
 * copies asset files into private storage, unzips them and parses each package's index JSON. It
 * then replaces the database contents in one write and clears the three caches. The query methods
 * fill those caches lazily from EftPkgReader and EftReader, so reads after an install go back to
 * the database.
 */
package us.renbenix.edit.sdk.core.resource;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.PGEftPkg;
import us.renbenix.edit.sdk.core.model.PGParam;
import us.renbenix.edit.sdk.core.model.EftCategory;
import us.renbenix.edit.sdk.core.resource.db.dao.EftPkgDao;
import us.renbenix.edit.sdk.core.resource.db.eft.EftPkgReader;
import us.renbenix.edit.sdk.core.resource.db.eft.EftReader;
import us.renbenix.edit.sdk.core.resource.json.PGIndexJsonAllParser;
import us.renbenix.edit.sdk.core.utils.AssetsUtils;
import us.renbenix.edit.sdk.core.utils.FileUtils;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class EftResourceManager {
    private static final String TAG = "a";
    private static final EftResourceManager instance = new EftResourceManager();
    private Context context;
    /**
     * These caches are keyed by category, package key and effect key. Each is filled on first
     * query and emptied by installBatch and uninstallAll.
     */
    private Map<EftCategory, List<PGEftPkg>> pkgsByType = new java.util.HashMap<EftCategory, List<PGEftPkg>>();
    private Map<String, List<PGEft>> eftsByPkgKey = new java.util.HashMap<String, List<PGEft>>();
    private Map<String, PGEft> eftsByKey = new java.util.HashMap<String, PGEft>();

    private EftResourceManager() {
    }

    /**
     * Copies every file in the asset folder, not only zips, into files/install_file, and returns
     * the copied paths that end in .zip. An IOException while listing or copying returns the paths
     * gathered so far.
     */
    private List listZipAssets(String assetDir, Context context) {
        List ret = new ArrayList();
        // Copy zips to private dir
        String dir = context.getFilesDir() + File.separator + "install_file" + File.separator;
        FileUtils.mkdirs(dir);
        try {
            String effectZips[] = context.getAssets().list(assetDir);
            SdkLog.debug(TAG, "list zips:" + effectZips.length);
            for (String zip : effectZips) {
                String tmpPath = dir + File.separator + zip;
                AssetsUtils.copyAssetToFile(context, assetDir + File.separator + zip, new File(tmpPath));
                SdkLog.debug(TAG, "Copy assets file:" + zip + " to tmp path:" + tmpPath);
                // With isZipInstalled returning false, every copied .zip path is added.
                if (tmpPath.endsWith(".zip") && !isZipInstalled(tmpPath)) {
                    ret.add(tmpPath);
                    SdkLog.debug(TAG, "Add path to zip list:" + tmpPath);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private boolean isZipInstalled(String path) {
        return false;
    }

    public static EftResourceManager getInstance() {
        return instance;
    }

    /**
     * Face resources are installed first and their result is ignored. The return value reflects
     * only the effect batch, and JSON or IO errors are reported as false.
     */
    public boolean installAll() {
        installFaceResources(context);
        List zips = listZipAssets("effects", context);
        try {
            return getInstance().installBatch(zips);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only the first zip under the face asset folder is unzipped into the face directory; with no
     * zips it returns false.
     */
    private boolean installFaceResources(Context context) {
        List zips = listZipAssets("face", this.context);
        if (null != zips) {
            if (zips.size() == 0) {
                return false;
            }
            String faceDir = PGEftResMgrCfg.getFaceDir(context);
            FileUtils.mkdirs(faceDir);
            PGEftResMgrUtils.unzip((String) zips.get(0), faceDir);
            return true;
        }
        return false;
    }

    /**
     * Empties the package table and all three caches, and always reports true.
     */
    public boolean uninstallAll() {
        EftPkgDao pkgDao = new EftPkgDao(context);
        pkgDao.clear();
        pkgsByType.clear();
        eftsByPkgKey.clear();
        eftsByKey.clear();
        return true;
    }

    /**
     * effectDir is the destination directory of the unzip.
     */
    private void installZip(String zip, String effectDir) {
        SdkLog.info(TAG, "Start install effect resource");
        PGEftResMgrUtils.unzip(zip, effectDir);
        SdkLog.info(TAG, "Finish install effect resource");
    }

    /**
     * installBatch always passes All, so each batch replaces everything installed before.
     */
    private void updateDatabase(InstallAction action, List data) {
        SdkLog.info(TAG, "Start update database");
        EftPkgDao pkgDao = new EftPkgDao(context);
        if (action == InstallAction.All) {
            SdkLog.debug(TAG, "Start install operation");
            pkgDao.clear();
            pkgDao.insertAll(data);
        } else if (action == InstallAction.INSERT) {
            SdkLog.debug(TAG, "Start insert operation");
            pkgDao.insertAll(data);
        } else if (action == InstallAction.UPDATE) {
            SdkLog.debug(TAG, "Start update operation");
            pkgDao.updateAll(data);
        } else if (action == InstallAction.DELETE) {
            SdkLog.debug(TAG, "Start uninstall operation");
            pkgDao.noOp(data);
        }
        SdkLog.info(TAG, "Finish update database");
    }

    /**
     * 安装多个zip包
     *
     * @param zips 安装的zip包
     * @return 是否安装成功
     */
    public boolean installBatch(List zips) throws JSONException, IOException {
        SdkLog.info(TAG, "Start batch install!");
        // A null list fails. An empty list skips the loop but still runs the All write, which
        // calls clear, and then returns true.
        if (null == zips) {
            SdkLog.error(TAG, "Batch install error, no zip package found!");
            return false;
        }
        final List dataBatch = new ArrayList();
        for (Iterator i = zips.iterator(); i.hasNext(); ) {
            String zip = (String) i.next();
            SdkLog.debug(TAG, "Start install zip:" + zip);
            // Every zip unzips into the same effect directory.
            String effectDir = PGEftResMgrUtils.getEffectDir(context);
            installZip(zip, effectDir);

            // Read index json after install
            SdkLog.debug(TAG, "Start read index.json");
            // The index file name is built from the package name, which keeps its leading
            // separator: for .../filters.zip this reads effectDir + "/filtersIndex.json".
            String strJson = PGEftResMgrUtils.readFile(effectDir + PGEftResMgrUtils.getPkgName(zip) + "Index.json");

            // Parse usage
            SdkLog.debug(TAG, "Start parse index.json for usage");
            // parseUsage throws if version, types or usage is missing. Returning false here or
            // below leaves earlier zips unzipped on disk but the database unchanged, since nothing
            // is written until after the loop.
            if (PGEftResMgrUtils.parseUsage(strJson) == null) {
                SdkLog.error(TAG, "Batch install error, parse usage failed!");
                return false;
            }
            // Parse install data
            SdkLog.debug(TAG, "Start parse index.json");
            List<PGEftPkg> data = new PGIndexJsonAllParser().parse(strJson);
            if (null == data || data.size() <= 0) {
                SdkLog.error(TAG, "Batch install error, parse install data failed!");
                return false;
            }
            dataBatch.addAll(data);
        }

        // Write the parsed data into the database
        updateDatabase(InstallAction.All, dataBatch);

        // Caches are cleared after the write so that later queries reload from the new database
        // contents.
        pkgsByType.clear();
        eftsByPkgKey.clear();
        eftsByKey.clear();
        SdkLog.info(TAG, "Finish batch install!");
        return true;
    }

    public void init(Context context) {
        // Only an Application instance is accepted; an Activity or other context throws
        // IllegalArgumentException.
        if (!(context instanceof Application))
            throw new java.lang.IllegalArgumentException("Require application context!");
        this.context = context;
    }

    /**
     * Returns each package's displayInfo for the category. On a miss it queries packages whose
     * type column equals the enum name, and it caches the list, even when empty, until the next
     * install or uninstall.
     */
    public List<String> getPkgNamesByType(EftCategory eftType) {
        List types = new ArrayList();
        if (pkgsByType.containsKey(eftType)) {
            for (Iterator i = pkgsByType.get(eftType).iterator(); i.hasNext(); ) {
                PGEftPkg pkg = (PGEftPkg) i.next();
                types.add(pkg.displayInfo);
            }
        } else {
            EftPkgReader pkgQuery = new EftPkgReader(context);
            ContentValues constraints = new ContentValues();
            constraints.put("type", eftType.name());
            List pkgs = pkgQuery.queryPkgs(constraints);
            pkgsByType.put(eftType, pkgs);
            for (Iterator i = pkgs.iterator(); i.hasNext(); ) {
                PGEftPkg pkg = (PGEftPkg) i.next();
                types.add(pkg.displayInfo);
            }
        }
        return types;
    }

    /**
     * Lists the displayInfo of each effect for a package key. On a cache miss the queried effects
     * are also stored by effect key, so later getEft and getParamValuesByEftKey calls for them
     * skip the database.
     */
    public List<String> getEftNamesByPkgKey(String pkgKey) {
        List efts = new ArrayList();

        if (eftsByPkgKey.containsKey(pkgKey)) {
            for (Iterator i = eftsByPkgKey.get(pkgKey).iterator(); i.hasNext(); ) {
                PGEft eft = (PGEft) i.next();
                efts.add(eft.displayInfo);
            }
        } else {
            // query efts by pkg key
            EftReader eftQuery = new EftReader(context);
            ContentValues constraints = new ContentValues();
            constraints.put("eft_pkg_key", pkgKey);
            List eftList = eftQuery.queryEfts(constraints);
            for (Iterator i = eftList.iterator(); i.hasNext(); ) {
                PGEft eft = (PGEft) i.next();
                eftsByKey.put(eft.key, eft);
            }
            eftsByPkgKey.put(pkgKey, eftList);
            for (Iterator i = eftList.iterator(); i.hasNext(); ) {
                PGEft eft = (PGEft) i.next();
                efts.add(eft.displayInfo);
            }
        }
        return efts;
    }

    /**
     * Collects each parameter's displayInfo in the params map's iteration order, skipping
     * parameters whose displayInfo is null.
     */
    public List<String> getParamValuesByEftKey(String eftKey) {
        if (eftsByKey.containsKey(eftKey)) {
            List valueArray = new ArrayList();
            PGEft eft = eftsByKey.get(eftKey);
            for (Iterator i = eft.params.entrySet().iterator(); i.hasNext(); ) {
                PGParam param = (PGParam) ((java.util.Map.Entry) i.next()).getValue();
                if (param.displayInfo != null)
                    valueArray.add(param.displayInfo);
            }
            return valueArray;
        } else {
            List data = null;
            EftReader eftQuery = new EftReader(context);
            ContentValues constraints = new ContentValues();
            constraints.put("eft_key", eftKey);
            PGEft eft = eftQuery.queryEft(constraints);
            // The queried result is cached whatever it is, so a second call for this key takes the
            // cached branch.
            eftsByKey.put(eftKey, eft);
            data = new ArrayList();
            for (Iterator i = eft.params.entrySet().iterator(); i.hasNext(); ) {
                PGParam param = (PGParam) ((java.util.Map.Entry) i.next()).getValue();
                if (param.displayInfo != null)
                    data.add(param.displayInfo);
            }
            return data;
        }
    }

    /**
     * Returns the cached effect, or queries it by eft_key and caches the result, the same path
     * getParamValuesByEftKey uses.
     */
    public PGEft getEft(String eftKey) {
        if (eftsByKey.containsKey(eftKey)) {
            return eftsByKey.get(eftKey);
        } else {
            EftReader eftQuery = new EftReader(context);
            ContentValues constraints = new ContentValues();
            constraints.put("eft_key", eftKey);
            PGEft eft = eftQuery.queryEft(constraints);
            eftsByKey.put(eftKey, eft);
            return eft;
        }
    }
}
