/*
 * Wraps the PGImageSDK image engine for a photo editor. Static methods read the license key from
 * the app's meta-data, set up the effect resource manager and preferences, and list effect
 * packages. An instance holds the effect queue, the crop/mirror adjust and the background color,
 * which every preview, make, view render and live call reads. Effects added with addEffect go into
 * a priority queue and are copied to a sorted array, which createSdkMakeEftList and
 * createSdkRenderEftList turn into engine effect lists. init(Application) is expected before an
 * instance is built, onResume and onPause create and release the engine, and face makeup runs on
 * the caller's thread or on a new thread. GPU vendor and renderer strings decide a global
 * high-performance flag.
 */
package us.renbenix.edit.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import us.renbenix.androidsdk.PGFaceMakeUp;
import us.renbenix.androidsdk.PGGLSurfaceView;
import us.renbenix.androidsdk.PGImageSDK;
import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGShaderHolder;
import us.renbenix.edit.sdk.core.effect.PGAbsEffect;
import us.renbenix.edit.sdk.core.effect.PGAdjust;
import us.renbenix.edit.sdk.core.effect.PGFaceBigEyeEffect;
import us.renbenix.edit.sdk.core.effect.PGFaceBlackEyeEffect;
import us.renbenix.edit.sdk.core.effect.PGFaceCleanAcneEffect;
import us.renbenix.edit.sdk.core.effect.PGFaceNoseEffect;
import us.renbenix.edit.sdk.core.effect.PGNormalEffect;
import us.renbenix.edit.sdk.core.live.PGLiveEffectAPIImpl;
import us.renbenix.edit.sdk.core.model.EftCategory;
import us.renbenix.edit.sdk.core.model.PGEftDispInfo;
import us.renbenix.edit.sdk.core.resource.EftResourceManager;
import us.renbenix.edit.sdk.core.resource.PGEftResMgrCfg;
import us.renbenix.edit.sdk.core.resource.SharedPreferences.PGSDKSharedPreferences;
import us.renbenix.edit.sdk.core.strategy.PGRenderStrategy;
import us.renbenix.edit.sdk.core.utils.FileSaver;
import us.renbenix.edit.sdk.core.utils.PGSDKUtils;
import us.renbenix.edit.sdk.core.utils.SdkLog;

/**
 * An instance owns one PGImageSDK and optionally one PGGLSurfaceView. mEffectQueue,
 * mSortedEffectArray, mAdjust and mBackgroundColor are shared by every preview, make, render and
 * live path, so changing them between calls changes what the next call draws.
 */
public class PGEditCoreAPI {
    /**
     * These are compared with String.equals against the vendor string, so only an exact,
     * case-sensitive match selects a vendor threshold; any other vendor takes the default branch.
     */
    private static final String GPU_VENDOR_ARM = "ARM";
    private static final String GPU_VENDOR_IT = "Imagination Technologies";
    private static final String GPU_VENDOR_QUALCOMM = "Qualcomm";
    private static final String GPU_VENDOR_HISILICON = "Hisilicon Technologies";

    /**
     * renderer
     */
    private PGImageSDK mPGImageSDK;
    /**
     * Target for render, getRenderBitmap and live. Only onCreate and onResume assign it, so those
     * paths need one of them to have run with a non-null view.
     */
    private PGGLSurfaceView mPGGLSurfaceView;

    /**
     * Set by the constructor and nulled by onDestroy. make, the file-based doFaceMakeUp, onCreate
     * and startPrefCheck read it, so they need to run before onDestroy.
     */
    private Context mContext;
    private boolean hasGLSurfaceViewReady = false;
    /**
     * {@link #enableBackgroundColor(int)}
     * Integer.MAX_VALUE 表示不设置背景色
     */
    private int mBackgroundColor = Integer.MAX_VALUE;

    /**
     * {@link #addEffect(PGAbsEffect)}
     */
    private PriorityBlockingQueue mEffectQueue = new PriorityBlockingQueue(11, new PriorityComparator(this));
    /**
     * Sorted copy of mEffectQueue, rebuilt on each add or remove, because
     * PriorityBlockingQueue.toArray returns elements in no particular order. Null means nothing
     * was added since construction or clearEffect, and the list builders then fall back to the
     * normal effect.
     */
    private Object[] mSortedEffectArray;
    /**
     * Holds at most one crop/mirror adjust. Null means no crop rect or mirror flags are put into
     * any input bundle.
     */
    private PGAdjust mAdjust;

    /**
     * 实时美颜相关
     */
    private PGLiveEffectAPIImpl mLiveAPI;

    /**
     * 精度参数
     */
    int mPrecision = 2;

    public PGEditCoreAPI(Context context) {
        mContext = context;
        // The license-derived key and the shader data both feed the engine; onResume rebuilds the
        // engine from the same two inputs.
        String key = getEffectKey(context);

        byte[] shaderBuff = PGShaderHolder.getShaderFile(context);
        // Replaces the default of 2 with the stored precision. EditSdkPrefs is prepared by
        // init(Context), so init is expected to run before any instance is built.
        mPrecision = EditSdkPrefs.getInstance().getPrecision();
        mPGImageSDK = new PGImageSDK(context, key, shaderBuff);
    }

    //初始化key
    private static String mKey;

    /**
     * 从应用的meta-data中读取EDIT_SDK_KEY
     */
    private static String getKey(Context context) {
        // Any failure gives null: a missing package entry, or a null meta-data Bundle, whose
        // getString call throws NullPointerException. A Bundle without the entry also makes
        // getString return null.
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String key = metaData.getString("EDIT_SDK_KEY");
            return key;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getEffectKey(Context context) {
        // The key is read lazily and cached in a static field. While getKey keeps returning null,
        // the lookup repeats on every call.
        if (mKey == null) {
            mKey = getKey(context);
        }
        // A fresh EffectLicenseInfo is built on each call, so the effect key is derived from mKey
        // again every time, including from the constructor, onResume, onCreate and startPrefCheck.
        EffectLicenseInfo effectLicenseInfo = new EffectLicenseInfo();
        String effectKey = effectLicenseInfo.getEffectKey(mKey, context);
        return effectKey;
    }

    public static List getFunctionList(Context context) {
        // Uses the same lazy key read as getEffectKey; the list from EffectLicenseInfo is returned
        // as it comes.
        if (mKey == null) {
            mKey = getKey(context);
        }
        EffectLicenseInfo effectLicenseInfo = new EffectLicenseInfo();
        List functionList = effectLicenseInfo.getFunctionKeys(mKey, context);
        return functionList;
    }

    public static int getPixel(Context context) {
        // Uses the same lazy key read; the result is whatever EffectLicenseInfo.getPixelValue
        // reports for this key.
        if (mKey == null) {
            mKey = getKey(context);
        }
        EffectLicenseInfo effectLicenseInfo = new EffectLicenseInfo();
        int pixel = effectLicenseInfo.getPixelValue(mKey, context);
        return pixel;
    }

    /**
     * 初始化
     *
     * @param context 必须是Application
     */
    public static void init(Context context) {
        // Only an Application instance is accepted. Any other Context, including an Activity,
        // throws IllegalArgumentException before the key or either singleton is touched.
        if (context instanceof Application) {
            // 初始化密钥
            String key = getKey(context);
            // Unlike the lazy getters, this always overwrites the cached key, so a later init
            // replaces it.
            mKey = key;

            // 初始化滤镜资源管理器
            EftResourceManager.getInstance().init(context);

            // 初始化相应的sp
            EditSdkPrefs.getInstance().init(context);
        } else {
            throw new IllegalArgumentException("Require application context!");
        }
    }

    /**
     * 安装/初始化滤镜等
     *
     * @param listener
     */
    public static void installEffects(TaskListener listener) {
        // When the effects are already installed, the listener is called synchronously on the
        // caller's thread with onStart and then onResult(0), and no task starts. Otherwise
        // EffectInstallTask is started with the same listener.
        if (EditSdkPrefs.getInstance().isEffectInstalled()) {
            if (listener != null) {
                listener.onStart();
                listener.onResult(0);
            }
        } else {
            new EffectInstallTask(listener).execute();
        }
    }

    /**
     * 卸载/删除滤镜等
     *
     * @param listener
     */
    public static void uninstallEffects(TaskListener listener) {
        // Starts an InstallCheckTask with the listener whatever the installed flag currently says.
        new InstallCheckTask(listener).execute();
    }

    /**
     * 加载类型为<code>Lighting</code>的滤镜分包
     *
     * @return 对应的分包列表
     */
    public static List loadLightingPkgs() {
        // Each of the four package loaders passes straight to the EftResourceManager singleton
        // that init sets up; they differ only in the EftCategory passed.
        return EftResourceManager.getInstance().getPkgNamesByType(EftCategory.Lighting);
    }

    /**
     * 加载类型为<code>Filter</code>的滤镜分包
     *
     * @return 对应的分包列表
     */
    public static List loadFilterPkgs() {
        return EftResourceManager.getInstance().getPkgNamesByType(EftCategory.Filter);
    }

    /**
     * 加载类型为<code>Frame</code>的滤镜分包
     *
     * @return 对应的分包列表
     */
    public static List loadFramePkgs() {
        return EftResourceManager.getInstance().getPkgNamesByType(EftCategory.Frame);
    }

    /**
     * 加载类型为<code>Advance</code>的滤镜分包
     *
     * @return 对应的分包列表
     */
    public static List loadAdvancePkgs() {
        return EftResourceManager.getInstance().getPkgNamesByType(EftCategory.Advance);
    }

    /**
     * 根据分包名称加载对应的滤镜效果列表
     *
     * @param eftKey 分包名称
     * @return 该分包包含的效果列表
     */
    public static List loadEffects(String eftKey) {
        // The key is one of the package names returned by the load*Pkgs methods.
        return EftResourceManager.getInstance().getEftNamesByPkgKey(eftKey);
    }

    /**
     * 根据分包名称加载对应的参数列表
     *
     * @param eftKey 分包名称
     * @return 该分包包含的效果的参数列表
     */
    public static List loadAdvances(String eftKey) {
        return EftResourceManager.getInstance().getParamValuesByEftKey(eftKey);
    }

    /**
     * ************** *
     * 预览效果色设置相关
     * ************** *
     */

    /**
     * 设置裁剪/镜像调整参数
     *
     * @param adjust
     */
    public void addAdjust(PGAdjust adjust) {
        // Replaces any earlier adjust. The object is kept by reference, so later changes to it
        // show up in the next preview, make, render or live call.
        mAdjust = adjust;
    }

    public void removeAdjust() {
        mAdjust = null;
    }

    /**
     * 添加算法滤镜，已存在时先移除再添加
     *
     * @param effect
     */
    public void addEffect(PGAbsEffect effect) {
        // contains and remove use equals, so an effect equal to one already queued replaces it.
        // Adding the same effect twice leaves one entry.
        if (mEffectQueue.contains(effect)) {
            mEffectQueue.remove(effect);
        }

        mEffectQueue.offer(effect);
        // The snapshot is rebuilt and sorted on each call. Arrays.sort on Object[] uses the
        // elements' own compareTo, not the queue's PriorityComparator, so the builders follow that
        // natural order.
        mSortedEffectArray = mEffectQueue.toArray();

        Arrays.sort(mSortedEffectArray);
    }

    /**
     * 移出算法滤镜效果
     *
     * @param effect
     */
    public void removeEffect(PGAbsEffect effect) {
        // Nothing changes when the effect is absent. Removing the last effect leaves an empty
        // array rather than null, so the builders then return an empty list instead of the
        // normal-effect fallback; only clearEffect restores null.
        if (mEffectQueue.contains(effect)) {
            mEffectQueue.remove(effect);
            mSortedEffectArray = mEffectQueue.toArray();

            Arrays.sort(mSortedEffectArray);
        }
    }

    /**
     * 清理掉预览效果的渲染队列
     */
    public void clearEffect() {
        // Resets both the queue and the snapshot. The null snapshot makes both list builders fall
        // back to a single normal effect.
        mEffectQueue.clear();
        mSortedEffectArray = null;
    }

    public void printCurEffectQueue() {
        // Logs the queue in toArray order, which need not match the sorted order the builders use.
        Object[] effects = mEffectQueue.toArray();
        for (int i = 0; i < effects.length; i++) {
            SdkLog.log("", "Index:" + i + ", Effect:" + ((PGAbsEffect) effects[i]).getClass().getSimpleName());
        }
    }

    public Queue getCurEffectQueue() {
        // Returns the live queue, not a copy. Changes made through it do not reach
        // mSortedEffectArray until the next addEffect or removeEffect.
        return mEffectQueue;
    }

    /**
     * 获得给SDK使用的封装的算法效果集合
     */
    public List createSdkMakeEftList() {
        List list = new ArrayList();

        // A null snapshot gives a one-element list holding the normal effect, so the engine always
        // receives at least one effect.
        if (mSortedEffectArray == null) {
            PGNormalEffect normalEffect = new PGNormalEffect();
            list.add(normalEffect.buildMakeEft());

            SdkLog.log("PGEditCoreApi", "No effect added use normal effect!");
            return list;
        }

        for (Object effect : mSortedEffectArray) {
            PGAbsEffect absEffect = (PGAbsEffect) effect;
            // Every queued effect gets mPrecision before it builds its engine form, so this call
            // changes the shared effect objects.
            absEffect.setPrecision(mPrecision);
            list.add(absEffect.buildMakeEft());

            SdkLog.log("PGEditCoreApi", "Add effect:" + absEffect.getEffectKey());
        }

        return list;
    }

    /**
     * 获得给SDK使用的封装的算法效果集合
     */
    public List createSdkRenderEftList() {
        // Walks the queue the same way as createSdkMakeEftList, but each effect builds its render
        // form, which the view-based render methods use.
        List list = new ArrayList();

        if (mSortedEffectArray == null) {
            PGNormalEffect normalEffect = new PGNormalEffect();
            list.add(normalEffect.buildRenderEft());

            SdkLog.log("PGEditCoreApi", "No effect added use normal effect!");
            return list;
        }

        for (Object effect : mSortedEffectArray) {
            PGAbsEffect absEffect = (PGAbsEffect) effect;
            absEffect.setPrecision(mPrecision);
            list.add(absEffect.buildRenderEft());
            SdkLog.log("PGEditCoreApi", "Add effect:" + absEffect.getEffectKey());
        }

        return list;
    }

    /**
     * 精度参数
     */
    public int getPrecision() {
        return mPrecision;
    }

    /**
     * **************** *
     * 主美调用的相关接口 *
     * **************** *
     */

    /**
     * isSync为true时在当前线程处理，否则在新线程中处理
     */
    public void faceMakeUp(final Bitmap bitmap, final Map paramsMap, List addList, List removeList, List updateList, final IPGEditCallback callback, boolean isSync) {
        // With no engine, as after onPause, the call returns without invoking the callback.
        if (mPGImageSDK == null) {
            return;
        }
        // The async case hands off to the overload without isSync, which starts a thread. The sync
        // case runs doFaceMakeUp here and reports code 0 with the same Bitmap object that was
        // passed in.
        if (!isSync) {
            faceMakeUp(bitmap, paramsMap, addList, removeList, updateList, callback);
        } else {
            doFaceMakeUp(bitmap, paramsMap, addList, removeList, updateList);
            if (callback != null) {
                callback.onEditFinish(0, bitmap);
            }
        }
    }

    /**
     * isSync为true时在当前线程处理，否则在新线程中处理
     */
    public void faceMakeUp(final String src, final String dst, final int orientation, final Map paramsMap, List addList, List removeList, List updateList, final IPGEditCallback callback, boolean isSync) {
        if (mPGImageSDK == null) {
            return;
        }

        // The sync case reports code 0 with dst only after doFaceMakeUp has saved and deleted its
        // temp file. The async case starts FaceMakeupFileThread through the overload below.
        if (!isSync) {
            faceMakeUp(src, dst, orientation, paramsMap, addList, removeList, updateList, callback);
        } else {
            doFaceMakeUp(src, dst, orientation, paramsMap, addList, removeList, updateList);
            if (callback != null) {
                callback.onEditFinish(0, dst);
            }
        }
    }

    public void faceMakeUp(final Bitmap bitmap, final Map paramsMap, List addList, List removeList, List updateList, final IPGEditCallback callback) {
        if (mPGImageSDK == null) {
            return;
        }
        // Starts a new FaceMakeupThread for each call, passing this API and all arguments, and
        // returns without waiting for it.
        new FaceMakeupThread(this, bitmap, paramsMap, addList, removeList, updateList, callback).start();
    }

    public void faceMakeUp(final String src, final String dst, final int orientation, final Map paramsMap, List addList, List removeList, List updateList, final IPGEditCallback callback) {
        if (mPGImageSDK == null) {
            return;
        }
        // Starts a new FaceMakeupFileThread for each call with the paths, orientation and lists,
        // and returns at once.
        new FaceMakeupFileThread(this, src, dst, orientation, paramsMap, addList, removeList, updateList, callback).start();
    }

    final void doFaceMakeUp(Bitmap bitmap, Map paramsMap, List addList, List removeList, List updateList) {
        PGFaceMakeUp faceMakeUp = mPGImageSDK.getMakeUp();

        // initFaceMakeUp receives the three lists before any effect setter below runs, and
        // cleanAction closes the sequence at the end. The file variant keeps the same order.
        faceMakeUp.initFaceMakeUp(addList, removeList, updateList);

        // paramsMap is keyed by effect key strings, and each present value is cast to its effect
        // class. A value of the wrong type throws ClassCastException, and a null map throws
        // NullPointerException.
        if (paramsMap.containsKey("C360_Face_Black_Eye")) {
            PGFaceBlackEyeEffect faceBlackEyeEffect = (PGFaceBlackEyeEffect) paramsMap.get("C360_Face_Black_Eye");
            // The texture comes from the face resource directory. The six fixed points below are
            // handed to setBlackEye unchanged, together with the effect's strength.
            String path = PGEftResMgrCfg.getFaceDir(mContext) + "black_eye_texture.jpg";
            PGFaceMakeUp.PGMakeUpPoint leftEyePoint = new PGFaceMakeUp.PGMakeUpPoint();
            leftEyePoint.setXY(126, 51);
            PGFaceMakeUp.PGMakeUpPoint rightEyePoint = new PGFaceMakeUp.PGMakeUpPoint();
            rightEyePoint.setXY(50, 35);
            PGFaceMakeUp.PGMakeUpPoint leftCentrePoint = new PGFaceMakeUp.PGMakeUpPoint();
            leftCentrePoint.setXY(89, 27);
            PGFaceMakeUp.PGMakeUpPoint rightCentrePoint = new PGFaceMakeUp.PGMakeUpPoint();
            rightCentrePoint.setXY(87, 54);
            PGFaceMakeUp.PGMakeUpPoint topPoint = new PGFaceMakeUp.PGMakeUpPoint();
            topPoint.setXY(93, 44);
            PGFaceMakeUp.PGMakeUpPoint bottomPoint = new PGFaceMakeUp.PGMakeUpPoint();
            bottomPoint.setXY(125, 177);
            faceMakeUp.setBlackEye(path, leftEyePoint, rightEyePoint, leftCentrePoint, rightCentrePoint, topPoint, bottomPoint, faceBlackEyeEffect.getBlackEyeStrong());
        }

        if (paramsMap.containsKey("C360_Face_Nose_Enhance")) {
            PGFaceNoseEffect faceNoseEffect = (PGFaceNoseEffect) paramsMap.get("C360_Face_Nose_Enhance");
            // Both nose textures share one directory and one set of six fixed points. The shadow
            // and highlight calls differ only in the texture file and the strength getter.
            String faceDir = PGEftResMgrCfg.getFaceDir(mContext);
            String path = faceDir + "nose_texture.jpg";
            String lightPath = faceDir + "nose_light_texture.jpg";
            PGFaceMakeUp.PGMakeUpPoint topLeftPoint = new PGFaceMakeUp.PGMakeUpPoint();
            topLeftPoint.setXY(146, 208);
            PGFaceMakeUp.PGMakeUpPoint topRightPoint = new PGFaceMakeUp.PGMakeUpPoint();
            topRightPoint.setXY(270, 208);
            PGFaceMakeUp.PGMakeUpPoint bottomLeftPoint = new PGFaceMakeUp.PGMakeUpPoint();
            bottomLeftPoint.setXY(146, 292);
            PGFaceMakeUp.PGMakeUpPoint bottomRightPoint = new PGFaceMakeUp.PGMakeUpPoint();
            bottomRightPoint.setXY(270, 292);
            PGFaceMakeUp.PGMakeUpPoint topPoint = new PGFaceMakeUp.PGMakeUpPoint();
            topPoint.setXY(208, 208);
            PGFaceMakeUp.PGMakeUpPoint bottomPoint = new PGFaceMakeUp.PGMakeUpPoint();
            bottomPoint.setXY(208, 292);
            faceMakeUp.setNoseShadow(path, topLeftPoint, topRightPoint, bottomLeftPoint, bottomRightPoint, topPoint, bottomPoint, faceNoseEffect.getNoseStrong());
            faceMakeUp.setNoseLightShadow(lightPath, topLeftPoint, topRightPoint, bottomLeftPoint, bottomRightPoint, topPoint, bottomPoint, faceNoseEffect.getNoseHighlightStrong());
        }

        if (paramsMap.containsKey("C360_Face_Big_Eye")) {
            PGFaceBigEyeEffect faceEyeEffect = (PGFaceBigEyeEffect) paramsMap.get("C360_Face_Big_Eye");
            faceMakeUp.setBigEye(faceEyeEffect.getStrong());
        }

        // Here drawMakeUp runs first and acne cleaning is a separate call on the bitmap. The file
        // variant does both in one drawMakeUpWithCleanAnce call.
        faceMakeUp.drawMakeUp(bitmap);

        if (paramsMap.containsKey("C360_Face_Clean_Acne")) {
            PGFaceCleanAcneEffect cleanAnceFunc = (PGFaceCleanAcneEffect) paramsMap.get("C360_Face_Clean_Acne");
            List<PGFaceCleanAcneEffect.PGFaceAcnePoint> acnePoints = cleanAnceFunc.getAcnePoints();
            // Each acne point is registered with its x, y and radius before cleanFaceAnce runs. An
            // empty list registers none, but cleanFaceAnce is still called.
            for (PGFaceCleanAcneEffect.PGFaceAcnePoint acnePoint : acnePoints) {
                faceMakeUp.setAncePosition(acnePoint.getX(), acnePoint.getY(), acnePoint.getRadius());
            }

            faceMakeUp.cleanFaceAnce(bitmap);
        }

        // Runs on every path through this method, after drawing, whether or not any effect key was
        // present.
        faceMakeUp.cleanAction();
    }

    /**
     * 先处理到私有目录下的临时文件，再保存到dst并删除临时文件
     */
    public void doFaceMakeUp(String src, String dst, int rotation, Map paramsMap, List addList, List removeList, List updateList) {
        // The temp name is the current time in milliseconds inside the app's files directory; for
        // example, a clock value of 123456 gives files/123456.jpg.
        String middlePath = mContext.getFilesDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";

        PGFaceMakeUp faceMakeUp = mPGImageSDK.getMakeUp();

        faceMakeUp.initFaceMakeUp(addList, removeList, updateList);

        if (paramsMap.containsKey("C360_Face_Black_Eye")) {
            PGFaceBlackEyeEffect faceBlackEyeEffect = (PGFaceBlackEyeEffect) paramsMap.get("C360_Face_Black_Eye");
            String path = PGEftResMgrCfg.getFaceDir(mContext) + "black_eye_texture.jpg";
            PGFaceMakeUp.PGMakeUpPoint leftEyePoint = new PGFaceMakeUp.PGMakeUpPoint();
            leftEyePoint.setXY(126, 51);
            PGFaceMakeUp.PGMakeUpPoint rightEyePoint = new PGFaceMakeUp.PGMakeUpPoint();
            rightEyePoint.setXY(50, 35);
            PGFaceMakeUp.PGMakeUpPoint leftCentrePoint = new PGFaceMakeUp.PGMakeUpPoint();
            leftCentrePoint.setXY(89, 27);
            PGFaceMakeUp.PGMakeUpPoint rightCentrePoint = new PGFaceMakeUp.PGMakeUpPoint();
            rightCentrePoint.setXY(87, 54);
            PGFaceMakeUp.PGMakeUpPoint topPoint = new PGFaceMakeUp.PGMakeUpPoint();
            topPoint.setXY(93, 44);
            PGFaceMakeUp.PGMakeUpPoint bottomPoint = new PGFaceMakeUp.PGMakeUpPoint();
            bottomPoint.setXY(125, 177);
            faceMakeUp.setBlackEye(path, leftEyePoint, rightEyePoint, leftCentrePoint, rightCentrePoint, topPoint, bottomPoint, faceBlackEyeEffect.getBlackEyeStrong());
        }

        if (paramsMap.containsKey("C360_Face_Nose_Enhance")) {
            PGFaceNoseEffect faceNoseEffect = (PGFaceNoseEffect) paramsMap.get("C360_Face_Nose_Enhance");
            String faceDir = PGEftResMgrCfg.getFaceDir(mContext);
            String path = faceDir + "nose_texture.jpg";
            String lightPath = faceDir + "nose_light_texture.jpg";
            PGFaceMakeUp.PGMakeUpPoint topLeftPoint = new PGFaceMakeUp.PGMakeUpPoint();
            topLeftPoint.setXY(146, 208);
            PGFaceMakeUp.PGMakeUpPoint topRightPoint = new PGFaceMakeUp.PGMakeUpPoint();
            topRightPoint.setXY(270, 208);
            PGFaceMakeUp.PGMakeUpPoint bottomLeftPoint = new PGFaceMakeUp.PGMakeUpPoint();
            bottomLeftPoint.setXY(146, 292);
            PGFaceMakeUp.PGMakeUpPoint bottomRightPoint = new PGFaceMakeUp.PGMakeUpPoint();
            bottomRightPoint.setXY(270, 292);
            PGFaceMakeUp.PGMakeUpPoint topPoint = new PGFaceMakeUp.PGMakeUpPoint();
            topPoint.setXY(208, 208);
            PGFaceMakeUp.PGMakeUpPoint bottomPoint = new PGFaceMakeUp.PGMakeUpPoint();
            bottomPoint.setXY(208, 292);
            faceMakeUp.setNoseShadow(path, topLeftPoint, topRightPoint, bottomLeftPoint, bottomRightPoint, topPoint, bottomPoint, faceNoseEffect.getNoseStrong());
            faceMakeUp.setNoseLightShadow(lightPath, topLeftPoint, topRightPoint, bottomLeftPoint, bottomRightPoint, topPoint, bottomPoint, faceNoseEffect.getNoseHighlightStrong());
        }

        if (paramsMap.containsKey("C360_Face_Big_Eye")) {
            PGFaceBigEyeEffect faceEyeEffect = (PGFaceBigEyeEffect) paramsMap.get("C360_Face_Big_Eye");
            faceMakeUp.setBigEye(faceEyeEffect.getStrong());
        }

        // With the acne key present, the engine draws makeup and acne cleaning from src into the
        // temp file in one call. Otherwise only makeup is drawn. rotation is passed to both calls.
        if (paramsMap.containsKey("C360_Face_Clean_Acne")) {
            PGFaceCleanAcneEffect cleanAnceFunc = (PGFaceCleanAcneEffect) paramsMap.get("C360_Face_Clean_Acne");
            List<PGFaceCleanAcneEffect.PGFaceAcnePoint> acnePoints = cleanAnceFunc.getAcnePoints();
            for (PGFaceCleanAcneEffect.PGFaceAcnePoint acnePoint : acnePoints) {
                faceMakeUp.setAncePosition(acnePoint.getX(), acnePoint.getY(), acnePoint.getRadius());
            }

            faceMakeUp.drawMakeUpWithCleanAnce(src, middlePath, rotation);
        } else {
            faceMakeUp.drawMakeUp(src, middlePath, rotation);
        }

        // cleanAction runs after drawing and before the save, matching the order in the Bitmap
        // variant.
        faceMakeUp.cleanAction();

        // FileSaver receives src, dst and the temp file. The temp file is then deleted if it still
        // exists, so dst is the only output left behind.
        FileSaver.save(src, dst, middlePath);

        File tmpFile = new File(middlePath);
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
    }

    /**
     * 肤色检测
     */
    public double[] getBenchmarkSkinColor(byte[] bytes, int w, int h, int x, int y, int width, int height, int roatate, boolean isCenter) {
        // isCenter true is sent to the engine as 0 and false as 1. There is no null check on
        // mPGImageSDK, so this needs an engine that onPause has not released.
        return mPGImageSDK.getBenchmarkSkinColor(bytes, w, h, x, y, width, height, roatate, !isCenter ? 1 : 0);
    }

    /**
     * 计算肤色亮度
     *
     * @return 肤色亮度值
     */
    public float getSkinAverageBrightness(byte[] bytes, int w, int h, int x, int y, int width, int height, int roatate, boolean isCenter) {
        // Uses the same isCenter mapping as getBenchmarkSkinColor and has the same need for a live
        // engine.
        return mPGImageSDK.getSkinAverageBrightness(bytes, w, h, x, y, width, height, roatate, !isCenter ? 1 : 0);
    }

    /**
     * ************** *
     * OnPause/OnResume *
     * ************** *
     */

    public void onResume(Activity activity, PGGLSurfaceView view) {
        // Each resume builds a fresh engine from the activity and destroys any earlier one first,
        // so only one engine is held at a time.
        String key = getEffectKey(activity);
        byte[] shaderBuff = PGShaderHolder.getShaderFile(activity);
        if (mPGImageSDK != null) {
            mPGImageSDK.destroySDK();
        }
        mPGImageSDK = new PGImageSDK(activity, key, shaderBuff);

        // checkHSL runs after the new engine exists, because it skips when the engine is null or
        // destroyed.
        checkHSL(activity.getApplicationContext());

        // The view is replaced even when null; with a null view, both live methods return early.
        mPGGLSurfaceView = view;
        if (mPGGLSurfaceView != null) {
            mPGGLSurfaceView.setKey(key);
        }
    }

    /**
     * After this, make and faceMakeUp return silently until onResume builds a new engine. preview
     * and the skin methods do not check for null.
     */
    public void onPause() {
        if (mPGImageSDK != null) {
            mPGImageSDK.destroySDK();
        }
        mPGImageSDK = null;
    }

    /**
     * *************** *
     * PGEditPreviewAPI *
     * *************** *
     */

    /**
     * 设置背景色
     *
     * @param color
     */
    public void enableBackgroundColor(int color) {
        // Integer.MAX_VALUE is the "no background" marker, so passing that value has the same
        // effect as disableBackgroundColor.
        mBackgroundColor = color;
    }

    public void disableBackgroundColor() {
        mBackgroundColor = Integer.MAX_VALUE;
    }

    /**
     * 填充算法滤镜后的Bitmap
     */
    public void preview(Bitmap bitmap, int orientation, IPGEditCallback callback) {
        SdkLog.log("PGEditCoreApi", "Prepare effect for preview");
        // Preview uses the make form of the effects, not the render form that the view methods
        // use.
        List list = createSdkMakeEftList();

        PGRenderStrategy strategy = new PGRenderStrategy();
        // The result reaches the callback through TaskResultNotifier here; the Object overload
        // uses ResultNotifier.
        strategy.setCallback(new TaskResultNotifier(this, callback));

        Bundle inputBundle = new Bundle();
        // The format entry is the file-path value even though the input here is a Bitmap. The
        // other preview and make methods use the same string.
        inputBundle.putString("image_format", "input_format_file_path");
        inputBundle.putInt("orientation", orientation);

        // Background, crop rect and mirror flags are added only when set. Mirror x and y are sent
        // only when the adjust reports mirroring enabled.
        if (Integer.MAX_VALUE != mBackgroundColor) {
            inputBundle.putInt("image_background", mBackgroundColor);
        }

        if (mAdjust != null) {
            PGRect rect = mAdjust.getCropRect();
            if (rect != null) {
                inputBundle.putSerializable("input_adjust_rect", rect);
            }

            if (mAdjust.isEnableMirror()) {
                inputBundle.putSerializable("input_mirror_x", mAdjust.isMirrorX());
                inputBundle.putSerializable("input_mirror_y", mAdjust.isMirrorY());
            }
        }

        strategy.setInput(bitmap, inputBundle);

        Bundle outputBundle = new Bundle();
        outputBundle.putInt("orientation", orientation);

        strategy.setOutput(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), outputBundle);//不需要输出，只需要有回调即可。

        // No null check on mPGImageSDK comes before this, unlike in make.
        strategy.renderToSdk(mPGImageSDK, list);
    }

    /**
     * 填充算法滤镜后的路径
     */
    public void preview(Object path, int orientation, IPGEditCallback callback) {
        // Builds the same bundle as the Bitmap preview. The input is passed to setInput as a plain
        // Object.
        SdkLog.log("PGEditCoreApi", "Prepare effect for preview");
        List eftList = createSdkMakeEftList();

        PGRenderStrategy strategy = new PGRenderStrategy();
        strategy.setCallback(new ResultNotifier(this, callback));

        Bundle inputBundle = new Bundle();
        inputBundle.putString("image_format", "input_format_file_path");
        inputBundle.putInt("orientation", orientation);

        if (Integer.MAX_VALUE != mBackgroundColor) {
            inputBundle.putInt("image_background", mBackgroundColor);
        }

        if (mAdjust != null) {
            PGRect rect = mAdjust.getCropRect();
            if (rect != null) {
                inputBundle.putSerializable("input_adjust_rect", rect);
            }

            if (mAdjust.isEnableMirror()) {
                inputBundle.putSerializable("input_mirror_x", mAdjust.isMirrorX());
                inputBundle.putSerializable("input_mirror_y", mAdjust.isMirrorY());
            }
        }

        strategy.setInput(path, inputBundle);

        Bundle outputBundle = new Bundle();
        outputBundle.putInt("orientation", orientation);

        strategy.setOutput(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), outputBundle);

        strategy.renderToSdk(mPGImageSDK, eftList);
    }

    /**
     * 保存结果到指定的路径下
     */
    public void make(Object src, String dst, int orientation, int maxLength, IPGEditCallback callback) {
        // Returns without calling back when onPause has released the engine.
        if (mPGImageSDK == null) {
            return;
        }

        // The engine writes to a temp file in the files directory, not to dst. FileSaveCallback is
        // given src, dst, the caller's callback and this temp path.
        String tmpPath = mContext.getFilesDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";

        PGRenderStrategy strategy = new PGRenderStrategy();
        strategy.setCallback(new FileSaveCallback(this, src, dst, callback, tmpPath));

        SdkLog.log("PGEditCoreApi", "Prepare effect for make");
        List eftList = createSdkMakeEftList();

        Bundle inputBundle = new Bundle();
        inputBundle.putString("image_format", "input_format_file_path");
        // max_length goes into both the input and the output bundle. The overload without
        // maxLength leaves it out and uses EffectSaveCallback instead.
        inputBundle.putInt("max_length", maxLength);
        inputBundle.putInt("orientation", orientation);

        if (Integer.MAX_VALUE != mBackgroundColor) {
            inputBundle.putInt("image_background", mBackgroundColor);
        }

        if (mAdjust != null) {
            PGRect rect = mAdjust.getCropRect();
            if (rect != null) {
                inputBundle.putSerializable("input_adjust_rect", rect);
            }

            if (mAdjust.isEnableMirror()) {
                inputBundle.putSerializable("input_mirror_x", mAdjust.isMirrorX());
                inputBundle.putSerializable("input_mirror_y", mAdjust.isMirrorY());
            }
        }

        strategy.setInput(src, inputBundle);

        Bundle outputBundle = new Bundle();
        outputBundle.putInt("orientation", orientation);
        outputBundle.putInt("max_length", maxLength);

        strategy.setOutput(tmpPath, outputBundle);

        strategy.renderToSdk(mPGImageSDK, eftList);
    }

    /**
     * 保存结果到指定的路径下
     */
    public void make(Object src, String dst, int orientation, IPGEditCallback callback) {
        if (mPGImageSDK == null) {
            return;
        }

        // Uses the same temp-file scheme as the maxLength overload, but the result goes through
        // EffectSaveCallback.
        String tmpPath = mContext.getFilesDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";

        PGRenderStrategy strategy = new PGRenderStrategy();
        strategy.setCallback(new EffectSaveCallback(this, src, dst, callback, tmpPath));

        SdkLog.log("PGEditCoreApi", "Prepare effect for make");
        List eftList = createSdkMakeEftList();

        Bundle inputBundle = new Bundle();
        inputBundle.putString("image_format", "input_format_file_path");
        inputBundle.putInt("orientation", orientation);

        if (Integer.MAX_VALUE != mBackgroundColor) {
            inputBundle.putInt("image_background", mBackgroundColor);
        }

        if (mAdjust != null) {
            PGRect rect = mAdjust.getCropRect();
            if (rect != null) {
                inputBundle.putSerializable("input_adjust_rect", rect);
            }

            if (mAdjust.isEnableMirror()) {
                inputBundle.putSerializable("input_mirror_x", mAdjust.isMirrorX());
                inputBundle.putSerializable("input_mirror_y", mAdjust.isMirrorY());
            }
        }

        strategy.setInput(src, inputBundle);

        Bundle outputBundle = new Bundle();
        outputBundle.putInt("orientation", orientation);

        strategy.setOutput(tmpPath, outputBundle);

        strategy.renderToSdk(mPGImageSDK, eftList);
    }

    public void onCreate(PGGLSurfaceView view) {
        // The view is stored even when null; the key is set only on a non-null view.
        mPGGLSurfaceView = view;
        if (mPGGLSurfaceView != null) {
            mPGGLSurfaceView.setKey(getEffectKey(mContext));
        }
    }

    public void onDestroy() {
        // Only the context and the live helper are dropped. The engine stays until onPause, and
        // the view reference is kept.
        mContext = null;
        mLiveAPI = null;
    }

    public void render(Bitmap bitmap, Rect rect, IPGEditCallback callback) {
        SdkLog.log("PGEditCoreApi", "Prepare effect for render");

        // View rendering uses the render form of each effect and draws into mPGGLSurfaceView,
        // which onCreate or onResume must have supplied.
        List list = createSdkRenderEftList();

        PGRenderStrategy strategy = new PGRenderStrategy();
        strategy.setCallback(new ColorEditNotifier(this, callback));

        Bundle inputBundle = new Bundle();
        if (Integer.MAX_VALUE != mBackgroundColor) {
            inputBundle.putInt("image_background", mBackgroundColor);
        }

        if (mAdjust != null) {
            PGRect pgRect = mAdjust.getCropRect();
            if (pgRect != null) {
                inputBundle.putSerializable("input_adjust_rect", pgRect);
            }

            if (mAdjust.isEnableMirror()) {
                inputBundle.putSerializable("input_mirror_x", mAdjust.isMirrorX());
                inputBundle.putSerializable("input_mirror_y", mAdjust.isMirrorY());
            }
        }
        strategy.setInput(bitmap, inputBundle);

        Bundle outputBundle = new Bundle();
        // The output is the given screen rect with mirror set to 0. Neither bundle carries an
        // orientation on this path.
        outputBundle.putInt("mirror", 0);

        Object[] outputs = {rect, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)};
        strategy.setOutput(rect, outputBundle);
        strategy.renderToView(mPGGLSurfaceView, list);
    }

    /**
     * 输出区域在宽度上居中，顶部为top
     */
    public void render(Bitmap bitmap, int top, int previewWidth, int previewHeight, int width, int height, IPGEditCallback callback) {
        SdkLog.log("PGEditCoreApi", "Prepare effect for render");

        List list = createSdkRenderEftList();

        PGRenderStrategy strategy = new PGRenderStrategy();
        strategy.setCallback(new FaceEditNotifier(this, callback));

        Bundle inputBundle = new Bundle();
        // The preview size goes into the input bundle and also sets the size of the output rect
        // below.
        inputBundle.putInt("preview_width", previewWidth);
        inputBundle.putInt("preview_height", previewHeight);
        if (Integer.MAX_VALUE != mBackgroundColor) {
            inputBundle.putInt("image_background", mBackgroundColor);
        }

        // Only the crop rect is passed here, even when it is null, and no mirror flags are sent on
        // this path.
        if (mAdjust != null) {
            inputBundle.putSerializable("input_adjust_rect", mAdjust.getCropRect());
        }
        strategy.setInput(bitmap, inputBundle);

        Bundle outputBundle = new Bundle();
        outputBundle.putInt("mirror", 0);

        Rect imageRect = new Rect();
        // Centers horizontally within width. For example, width 1080, previewWidth 720, top 100
        // and previewHeight 960 give left 180, right 900, top 100 and bottom 1060.
        imageRect.left = (width - previewWidth) / 2;
        imageRect.top = top;
        imageRect.right = imageRect.left + previewWidth;
        imageRect.bottom = imageRect.top + previewHeight;

        strategy.setOutput(imageRect, outputBundle);
        strategy.renderToView(mPGGLSurfaceView, list);
    }

    /**
     * 获取渲染的效果Bitmap
     *
     * @param width
     * @param height
     * @param callback
     */
    public void getRenderBitmap(final int width, final int height, final IPGEditCallback callback) {
        // Hands an ImageExportRenderer carrying the callback and the size to the view through
        // renderAction. This needs a view set by onCreate or onResume.
        mPGGLSurfaceView.renderAction(new ImageExportRenderer(this, callback, width, height));
    }

    /**
     * 添加一个1x1的PGGLSurfaceView进行性能检测
     */
    public void startPrefCheck(Context context, ViewGroup layout, PerformanceListener listener) {
        // The caller's context builds the 1x1 view, while mContext supplies the key. Results come
        // back through GLPrecisionListener wrapping the given listener.
        PGGLSurfaceView glSurfaceView = new PGGLSurfaceView(context);
        glSurfaceView.setKey(getEffectKey(mContext));
        glSurfaceView.setListener(new GLPrecisionListener(this, listener));
        glSurfaceView.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        layout.addView(glSurfaceView);
    }

    /**
     * 检查是否需要禁用高性能
     *
     * @param vendor
     * @param renderer
     * @return 0 不需要，1 需要
     */
    final int needEnableHighPerformance(String vendor, String renderer) {
        // For ARM, a renderer string containing "T-860" gives 860, which is at least 400, so the
        // result is 0. A string with no three-digit run gives 0, which is below 400, so the result
        // is 1.
        if (GPU_VENDOR_ARM.equals(vendor)) {
            int version = getGPUVersion(renderer, 3);
            if (version >= 400) {
                return 0;
            } else {
                return 1;
            }
        } else if (GPU_VENDOR_IT.equals(vendor)) {
            int version = getGPUVersion(renderer, 3);
            if (version >= 544) {
                return 0;
            } else {
                return 1;
            }
        } else if (GPU_VENDOR_QUALCOMM.equals(vendor)) {
            int version = getGPUVersion(renderer, 3);
            if (version >= 300) {
                return 0;
            } else {
                return 1;
            }
        } else if (GPU_VENDOR_HISILICON.equals(vendor)) {
            // HiSilicon reads two digits and needs strictly more than 16, so 16 itself returns 1.
            // An unknown vendor always returns 1.
            int version = getGPUVersion(renderer, 2);
            if (version > 16) {
                return 0;
            } else {
                return 1;
            }
        }
        return 1;
    }

    /**
     * 根据GPU厂商和版本设置是否启用高性能
     */
    public void checkEnableHighPerformance(String vendor, String renderer) {
        // Sets the static PGEftDispInfo.enableHighPerformance, which every instance shares. Each
        // vendor branch returns early when it sets true; every other case falls through to false.
        if (GPU_VENDOR_ARM.equals(vendor)) {
            int version = getGPUVersion(renderer, 3);
            if (version >= 400) {
                PGEftDispInfo.enableHighPerformance = true;
                return;
            }
        } else if (GPU_VENDOR_IT.equals(vendor)) {
            int version = getGPUVersion(renderer, 3);
            if (version >= 544) {
                PGEftDispInfo.enableHighPerformance = true;
                return;
            }
        } else if (GPU_VENDOR_QUALCOMM.equals(vendor)) {
            int version = getGPUVersion(renderer, 3);
            // Qualcomm enables the flag at 220 or more here, while needEnableHighPerformance uses
            // 300, so a version from 220 to 299 sets the flag here and still gets 1 there.
            if (version >= 220) {
                PGEftDispInfo.enableHighPerformance = true;
                return;
            }
        } else if (GPU_VENDOR_HISILICON.equals(vendor)) {
            int version = getGPUVersion(renderer, 2);
            if (version > 16) {
                PGEftDispInfo.enableHighPerformance = true;
                return;
            }
        }
        PGEftDispInfo.enableHighPerformance = false;
    }

    /**
     * 取renderer字符串中第一个指定位数的数字作为版本，没有时返回0
     */
    private static int getGPUVersion(String info, int digits) {
        SdkLog.log("", "get gpu check result render:" + info);
        // Takes the first run of exactly `digits` digits, which may be the start of a longer
        // number. With 3 digits, "T-860" gives 860 but "12345" gives 123. No match gives 0, which
        // is below every vendor threshold.
        String regex = "\\d{" + digits + "}";
        final Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(info);
        String version;
        // With the 2 or 3 digits that callers pass, the match always fits in an int. If parsing
        // fails anyway, the catch falls through to 0.
        if (matcher.find()) {
            version = matcher.group();
            SdkLog.log("", "get gpu check result version:" + version);
            try {
                return Integer.valueOf(version);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void live(byte[] data, int texId, int texWidth, int texHeight, int length, int taskId) {
        // Does nothing when no view is bound.
        if (mPGGLSurfaceView == null) {
            return;
        }

        // The live helper is created once and bound to the view current at that moment. A later
        // onCreate or onResume with another view does not rebind it, but onDestroy drops it, so
        // the next call builds a new one.
        if (mLiveAPI == null) {
            mLiveAPI = new PGLiveEffectAPIImpl();
            mLiveAPI.setSurfaceView(mPGGLSurfaceView);
        }

        // Passes the current sorted snapshot and adjust by reference, so a null snapshot reaches
        // the live helper when no effect is queued.
        mLiveAPI.prepareBytesLive(data, texId, texWidth, texHeight, length, taskId, 0, mSortedEffectArray, mAdjust);
    }

    public void live(SurfaceTexture texture, int w, int h, int width, int height, int taskId, int oesMode) {
        if (mPGGLSurfaceView == null) {
            return;
        }

        if (mLiveAPI == null) {
            mLiveAPI = new PGLiveEffectAPIImpl();
            mLiveAPI.setSurfaceView(mPGGLSurfaceView);
        }

        // The texture variant uses the same lazy helper and snapshot, and passes oesMode through.
        mLiveAPI.prepareTextureLive(texture, w, h, width, height, taskId, oesMode, 0, mSortedEffectArray, mAdjust);
    }

    // 尚未检查过时在渲染线程中执行检查
    private void checkHSL(Context context) {
        // Skipped when the engine is null or destroyed, which is why onResume calls it only after
        // creating the engine.
        if (mPGImageSDK != null && !mPGImageSDK.isDestroy()) {
            if (!PGSDKSharedPreferences.isChecked(context)) {
                mPGImageSDK.renderAction(new EffectPrefsRenderer(this, context));
            }
        }
    }

    private boolean hasPenddingLiveRequest;

    private boolean hasPenddingRenderRequest;
    private Bundle mPenddingBundle;
    private Object mPenddingImage;

    IPGEditCallback mPenddingCallback;

    // 按图片宽高比计算在surface中居中显示的区域
    private Rect computeOutputScreenRect(int width, int height, int surfaceWidth, int surfaceHeight) {
        float ratio = (float) width / height;
        int l, t, w, h;
        // For a landscape surface, a 400x300 image (ratio 1.333) on 1920x1080 gives 1920/1080 =
        // 1.778, which is more than 1.333, so h = 1080 and w = (int)(1080 * 1.333) = 1440.
        if (surfaceWidth > surfaceHeight) {
            if ((float) surfaceWidth / surfaceHeight > ratio) {
                w = (int) (surfaceHeight * ratio);
                h = surfaceHeight;
            } else {
                h = (int) (surfaceWidth / ratio);
                w = surfaceWidth;
            }
        } else {
            if ((float) surfaceHeight / surfaceWidth > ratio) {
                w = surfaceWidth;
                h = (int) (surfaceWidth * ratio);
            } else {
                h = surfaceHeight;
                w = (int) (surfaceHeight / ratio);
            }
        }
        // Shifting right by 1 halves the leftover space to center the rect. In the example above,
        // l = (1920 - 1440) >> 1 = 240 and t = 0.
        l = (surfaceWidth - w) >> 1;
        t = (surfaceHeight - h) >> 1;
        Rect rect = new Rect();
        rect.left = l;
        rect.top = t;
        rect.right = rect.left + w;
        rect.bottom = rect.top + h;
        return rect;
    }

    private PGRect changeLiveCropRect2MakeCropRect(int rotate) {
        // Without a live helper or a live rect, the unit rect (0, 0, 1, 1) is returned.
        if (mLiveAPI == null || mLiveAPI.getRect() == null) {
            return new PGRect(0, 0, 1, 1);
        } else {
            PGRect rect = mLiveAPI.getRect();
            PGRect result = null;
            // For 0 and 180 the live rect itself is returned. For 90 and 270, a new PGRect is
            // built from y1, x1, y2, x2, so corners 1, 2, 3, 4 become 2, 1, 4, 3. Any other angle
            // gives the unit rect.
            switch (rotate) {
                case 0:
                    result = rect;
                    break;
                case 90:
                    result = new PGRect(rect.getY_1(), rect.getX_1(), rect.getY_2(), rect.getX_2());
                    break;
                case 180:
                    result = rect;
                    break;
                case 270:
                    result = new PGRect(rect.getY_1(), rect.getX_1(), rect.getY_2(), rect.getX_2());
                    break;
                default:
                    result = new PGRect(0, 0, 1, 1);
                    break;
            }
            return result;
        }
    }

    private List adjustFacePointCoordinator(List pointList, int w, int h, int rotate) {
        // Builds a new list in which each point goes through PGSDKUtils.rotatePoint with the same
        // w, h and rotate. The input points are only read, and an element that is not a
        // PGMakeUpPoint throws ClassCastException.
        List<PGFaceMakeUp.PGMakeUpPoint> list = new ArrayList<PGFaceMakeUp.PGMakeUpPoint>();
        for (PGFaceMakeUp.PGMakeUpPoint point : (List<PGFaceMakeUp.PGMakeUpPoint>) pointList) {
            Point p = PGSDKUtils.rotatePoint(point.getX(), point.getY(), w, h, rotate);
            list.add(new PGFaceMakeUp.PGMakeUpPoint(p.x, p.y));
        }
        return list;
    }
}
