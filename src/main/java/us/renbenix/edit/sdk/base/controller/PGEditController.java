/*
 * Runs one photo-editing session for an activity. setActivity must come first, then onCreate with
 * the edit view, which reads the input and output paths from the intent. onCreate also builds the
 * history, renderer holder, bitmap and size helpers and a single-thread executor, and clears old
 * cache files. Loading, undo and redo are queued on that executor one at a time. Tapping a
 * top-level menu creates the matching menu controller, wires the shared helpers into it and shows
 * it, and the back and save buttons act through that controller. Saving finishes with NOT_CHANGED
 * when the current step is still the input file; otherwise it renders the current step to the
 * output path with the input's EXIF data.
 */
package us.renbenix.edit.sdk.base.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;

import us.renbenix.bigdata.BDLocalInfo;
import us.renbenix.bigdata.BDStatistics;
import us.renbenix.edit.sdk.base.PGEditClearCacheService;
import us.renbenix.edit.sdk.base.PGEditConstants;
import us.renbenix.edit.sdk.base.PGEditCountManager;
import us.renbenix.edit.sdk.base.PGEditSDK;
import us.renbenix.edit.sdk.base.PGEditSharedPreferences;
import us.renbenix.edit.sdk.base.PGEditTools;
import us.renbenix.edit.sdk.base.effect.CountType;
import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.base.bean.PGEditMenuBean;
import us.renbenix.edit.sdk.base.bean.PGExifInfo;
import us.renbenix.edit.sdk.base.manager.EditHistory;
import us.renbenix.edit.sdk.base.manager.EditMenuManager;
import us.renbenix.edit.sdk.base.manager.EditRendererHolder;
import us.renbenix.edit.sdk.base.manager.PGEditBitmapManager;
import us.renbenix.edit.sdk.base.manager.PGEditStepManager$PGEditEffectProgressBean;
import us.renbenix.edit.sdk.base.manager.PGEditStepManager$PGEditStepBean;
import us.renbenix.edit.sdk.base.manager.PreviewSizeCalculator;
import us.renbenix.edit.sdk.base.rendererMethod.BaseRendererMethod;
import us.renbenix.edit.sdk.base.rendererMethod.GLSurfaceViewInputBitmapRendererMethodProxy;
import us.renbenix.edit.sdk.base.rendererMethod.MakePhotoProcess;
import us.renbenix.edit.sdk.base.utils.ImageCache;
import us.renbenix.edit.sdk.base.view.IPGEditView;
import us.renbenix.edit.sdk.base.view.IPGEditViewListener;
import us.renbenix.edit.sdk.core.utils.Exif;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGEditController implements IPGEditViewListener {
    private static final String TAG = PGEditController.class.getSimpleName();

    /**
     * Extensions checked in this order against the lower-cased input path; the first match becomes
     * the suffix for history files and the output name.
     */
    private static final String[] SUPPORT_PHOTO = new String[]{"jpg", "png", "jpeg"};

    /**
     * Shared listener for the first-level menu items, whose views carry their PGEditMenuBean as
     * the tag.
     */
    private View.OnClickListener mMenuClickListener = new EditMenuClickListener(this);

    boolean hasInit;

    protected Activity mActivity;

    protected Context mContext;

    protected EditRendererHolder mSdkManager;
    protected EditHistory mStepManager;
    protected PreviewSizeCalculator mPhotoSizeManager;

    /**
     * Menu beans built in showFirstImageViewPhoto; its size decides between simple and detailed
     * menu mode.
     */
    @SuppressWarnings("rawtypes")
    protected List mPGEditMenusBeanList;

    protected PGEditBitmapManager mBitmapManager;

    protected DisplayMetrics mDisplayMetrics;

    /**
     * The menu controller currently in use, replaced on each menu tap; it stays null until the
     * first tap.
     */
    protected PGEditBaseMenuController mCurrentMenuController;

    protected Handler mHandler = new EditMessageHandler(this);

    protected String mPhotoPath;
    protected String mDstPhotoPath;
    private String mSuffix;

    /**
     * Single thread, so load, undo and redo tasks run strictly in the order they were submitted.
     */
    protected ExecutorService mExecutorService;

    IPGEditView mEditView;

    /**
     * Message codes for mHandler; each code has its own value.
     */
    protected final static int FAIL_FOR_SDCARD = 1;
    protected final static int SET_COMPARE_PHOTO = 2;
    protected final static int SET_FIRST_SHOW_PHOTO = 3;
    protected final static int SHOW_FIRST_FAIL = 4;
    protected final static int SHOW_PHOTO_FOR_STEP = 5;
    protected final static int RELOAD_PHOTO = 6;
    protected final static int SAVE_PHOTO_SUCCESS_FINISH = 7;
    protected final static int MAKE_PHOTO_FAIL = 8;
    protected final static int SHOW_FIRST_FAIL_FOR_SDCARD = 9;

    private void addAbout() {
        PGEditMenuBean bean = new PGEditMenuBean(mContext);
        // The about entry has no child items, and menuClick opens the about dialog for any bean
        // whose effect matches none of the listed classes.
        bean.setChildList(null);
        bean.setIcon("pg_sdk_edit_about");
        bean.setName("pg_sdk_edit_about");

        mPGEditMenusBeanList.add(bean);
    }

    private void checkGPUForThinFace(GL10 gl, Context context) {
        if (!PGEditSharedPreferences.isThinFaceChecked(context)) {
            if ("Adreno (TM) 320".equals(gl.glGetString(GL10.GL_RENDERER))) {
                String version = gl.glGetString(GL10.GL_VERSION);
                String[] versionStr = version.split("@");
                if (versionStr.length > 1) {
                    if ("4.1 AU".equals(versionStr[1])) {
                        PGEditSharedPreferences.disableHighForThinFace(context);
                    }
                }
            }
            PGEditSharedPreferences.setThinFaceChecked(context);
        }
    }

    private void checkLightHSL(Context context) {
        if (!PGEditSharedPreferences.isHslChecked(context)) {
            // Uses its own renderer holder and a main-looper handler, so this check runs apart
            // from the session's GL view.
            Handler handler = new Handler(Looper.getMainLooper());
            EditRendererHolder sdkManager = new EditRendererHolder(context);
            sdkManager.initSdk();
            InitRendererMethod rendererMethod = new InitRendererMethod(this, context, handler, sdkManager);
            sdkManager.renderToImage(rendererMethod);
        }
    }

    private BDLocalInfo getBDLocalInfo(Context context){
        // Fills the statistics info with fixed values and uses the host app's package name as the
        // third-party id.
        BDLocalInfo localInfo = new BDLocalInfo();
        localInfo.setAppKey("EditSDK_Android_1.0");
        localInfo.setChannel("");
        localInfo.setCuid("");
        localInfo.setClientVersion("_");
        localInfo.setCount("0");
        localInfo.setSysCount("0");
        localInfo.setNewUserTime("0");
        localInfo.setDebugMode(false);
        localInfo.setLocation("", "");
        localInfo.setThirdPid(context.getPackageName());
        return localInfo;
    }


///////////////////////////////////////////////////////////////////////////
// life cycle
///////////////////////////////////////////////////////////////////////////

    public void onCreate(IPGEditView editView) {

        BDStatistics.upload(mActivity.getApplicationContext(), getBDLocalInfo(mActivity));
        BDStatistics.logEvent(mActivity, "id_1_1");

        // Must run before setFileExtension below, because it sets mSuffix from the input path.
        initIntent();

        mEditView = editView;

        mEditView.setListener(this);

        // The cache directory is listed before the history is created, so fileList holds only
        // files left over from earlier sessions, and that list is what clearCache gets at the end.
        File cacheDir = new File(ImageCache.getDiskCacheDir(mActivity.getApplicationContext(), "pgEditCache").toString());

        String[] fileList = cacheDir.list();
        EditMenuManager.getInstance().initValueMap();
        mDisplayMetrics = new DisplayMetrics();
        // The display metrics must be filled before PreviewSizeCalculator is built from them;
        // mContext used there comes from setActivity.
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mStepManager = new EditHistory(mActivity.getApplicationContext(), ImageCache.getDiskCacheDir(mActivity.getApplicationContext(), "pgEditCache").toString());
        mStepManager.setFileExtension(mSuffix);
        mSdkManager = new EditRendererHolder(mActivity.getApplicationContext(), mEditView.getPGGLSurfaceView());
        mBitmapManager = new PGEditBitmapManager();
        mPhotoSizeManager = new PreviewSizeCalculator(mDisplayMetrics, mContext);
        mExecutorService = Executors.newSingleThreadExecutor();
        PGEditClearCacheService.clearCache(mStepManager.getBaseDir(), fileList, mContext);
    }

    public void onResume() {
        // The renderer is set up on resume and torn down on pause to follow the activity's
        // visibility.
        mSdkManager.initSdk();
    }

    public void onPause() {
        mSdkManager.destroySdk();
    }

    public void onDestroy() {
        BDStatistics.init(mActivity.getApplicationContext());
        // Already queued tasks still run, but the executor accepts no new ones after this.
        mExecutorService.shutdown();
    }

    final void refreshStep() {
        boolean preCanBeClick = mStepManager.canUndo();
        boolean nextCanBeClick = mStepManager.canRedo();
        // The view takes the redo flag first and the undo flag second.
        mEditView.enableNextAndLast(nextCanBeClick, preCanBeClick);
    }

    protected void menuClick(View v) {
        // The tapped view's tag is the menu bean, and its effect class picks the controller; an
        // unknown class opens the about dialog and leaves the current controller as it was.
        PGEditMenuBean bean = (PGEditMenuBean) v.getTag();

        PGEditBaseMenuController controller = null;

        if (bean.getEffect() == CountType.effectClass) {
            controller = new PGEditEffectMenuController(mActivity, mEditView);
        } else if (bean.getEffect() == CountType.lightzoneClass) {
            controller = new SeekBarMenuController(mActivity, mEditView);
        } else if (bean.getEffect() == CountType.cropClass) {
            controller = new PGEditCropMenuController();
        } else if (bean.getEffect() == CountType.rotateClass) {
            controller = new PGEditRotateMenuController();
        } else if (bean.getEffect() == CountType.frameClass) {
            controller = new PGEditFrameMenuController();
        } else if (bean.getEffect() == CountType.lightingClass) {
            controller = new LightingMenuController(mActivity, mEditView);
        } else if (bean.getEffect() == CountType.tiltshiftClass) {
            controller = new PGEditTiltShiftMenuController(mActivity, mEditView);
        } else {
            showAboutDialog();
            return;
        }
        // All helpers are set before showMenu, because showing reads the view, the bean and the
        // size calculator; setEditView also makes this controller the view's menu listener.
        mCurrentMenuController = controller;
        mCurrentMenuController.attachActivity(mActivity);
        mCurrentMenuController.setMenuBean(bean);
        mCurrentMenuController.setDisplayMetrics(mDisplayMetrics);
        mCurrentMenuController.setEditView(mEditView);
        mCurrentMenuController.setSdkManager(mSdkManager);
        mCurrentMenuController.setBitmapManager(mBitmapManager);
        mCurrentMenuController.setPhotoSizeManager(mPhotoSizeManager);
        mCurrentMenuController.showMenu();
    }

    private void quitEdit() {
        if (needShowQuitDialog()) {
            mEditView.showQuitDialog(mActivity);
        } else {
            BDStatistics.logEvent(mActivity, "id_1_2");
            sendBroadCastForCancel();
            mActivity.setResult(PGEditSDK.PG_EDIT_SDK_RESULT_CODE_CANCEL);
            mActivity.finish();
        }
    }

    protected boolean needShowQuitDialog() {
        // A quit dialog appears only when there is more than one step; with only the loaded photo,
        // quitting finishes at once.
        return mStepManager != null && mStepManager.getCurrentStep() != null && mStepManager.getSteps().size() > 1;
    }

    private void showAboutDialog() {
        new PGEditAboutDialog(this, mActivity).show();
    }


    public void effectProductChangeEvent() {

        if (mCurrentMenuController == null) {
            return;
        }

        if (mCurrentMenuController instanceof PGEditEffectMenuController) {
            ((PGEditEffectMenuController) mCurrentMenuController).showEffectMenu();
        }
    }

    protected void initIntent() {
        mPhotoPath = mActivity.getIntent().getStringExtra("input");
        mDstPhotoPath = mActivity.getIntent().getStringExtra("output_file");
        if (mPhotoPath == null) {
            return;
        }

        // Example: "/a/B.JPG" lower-cases to "/a/b.jpg" and matches "jpg", so without an output
        // extra the output becomes "/a/B_edit.jpg".
        String lowerPath = mPhotoPath.toLowerCase();
        for (String type : SUPPORT_PHOTO) {
            if (lowerPath.endsWith(type)) {
                mSuffix = type;
                break;
            }
        }
        if (mDstPhotoPath == null) {
            // Only the extension at the end of the path, in any case, is replaced; a path without
            // a supported extension gets "_edit" appended, so the original is never overwritten
            mDstPhotoPath = mSuffix == null ? mPhotoPath + "_edit"
                    : mPhotoPath.replaceAll("(?i)\\." + mSuffix + "$", "_edit." + mSuffix);
        }
    }

    protected void initPhoto() {
        // Loading runs on the executor, so undo or redo taps queue behind it.
        mExecutorService.execute(new LoadPhotoTask(this));
    }

    private void sendBroadCastForCancel() {
        sendBroadCast("cancel");
    }

///////////////////////////////////////////////////////////////////////////
// sub class
///////////////////////////////////////////////////////////////////////////

    protected void sendBroadCast(String action) {
    }

    protected void sendBroadCastForSuccess() {
        sendBroadCast("success");
        // Returns the output path as the "output_file" extra with RESULT_OK, then closes the
        // activity.
        Intent intent = new Intent();
        intent.putExtra("output_file", mDstPhotoPath);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
    }

    public void keyBack() {
        // The first back press closes an open menu; once it is dismissed, back quits, unless
        // progress is showing.
        if (mCurrentMenuController != null && !mCurrentMenuController.isDismissed()) {
            mCurrentMenuController.dismiss();
        } else if (!mEditView.isInProgressing()) {
            quitEdit();
        }
    }

    @Override
    public void onBackClick() {
        // dismiss runs before cancelMenu, so the controller is already marked dismissed when it
        // cancels.
        mCurrentMenuController.dismiss();
        mCurrentMenuController.cancelMenu();
    }

    @Override
    public void onBannerClick() {
        showAboutDialog();
    }

    @Override
    public void onLastStepClick() {
        mExecutorService.execute(new LoadUndoStepTask(this));
    }

    @Override
    public void onNextStepClick() {
        mExecutorService.execute(new LoadRedoStepTask(this));
    }

    @Override
    public void onQuitClick() {
        quitEdit();
    }

    @Override
    public void onQuitDialogConfirm() {
        BDStatistics.logEvent(mActivity, "id_1_2");
        mActivity.setResult(PGEditSDK.PG_EDIT_SDK_RESULT_CODE_CANCEL);
        mActivity.finish();
        sendBroadCastForCancel();
    }

    @Override
    public void onSaveEffectClick() {
        // Saves the current menu's effect into the history; EffectSavedListener handles the
        // completion.
        mCurrentMenuController.applyEffect(mStepManager, new EffectSavedListener(this));
    }

    @Override
    public void onSavePhotoClick() {
        BDStatistics.logEvent(mActivity, "id_1_3");
        savePhoto();
    }

    protected void savePhotoForNoChanged() {
        sendBroadCastForCancel();
        mActivity.setResult(PGEditSDK.PG_EDIT_SDK_RESULT_CODE_NOT_CHANGED);
        mActivity.finish();
    }

    protected void savePhotoForChanged() {
        // Renders the current step unchanged with its file's rotation and writes it to the output
        // path with a save timestamp.
        final MakePhotoBean photoBean = new MakePhotoBean();
        photoBean.setGpuCmd("Effect=Normal");
        photoBean.setRotate(PGEditTools.getRotatedDegree(mStepManager.getCurrentStep().getLabel()));

        // EXIF comes from the original input, not the step file, and its orientation is set to 0
        // while the rotation goes on the bean.
        PGExifInfo exifInfo = new PGExifInfo(Exif.readExif(mPhotoPath));
        exifInfo.setOrientation(0);

        BaseRendererMethod rendererMethod = MakePhotoProcess.createForGallery(mStepManager.getCurrentStep().getLabel(),
                mDstPhotoPath, photoBean, PGEditConstants.PHOTO_QUALITY_FOR_SAVE, new EditSaveCallback(this), System.currentTimeMillis(),
                exifInfo.getExifData(), mStepManager.createFilePath(), mContext);

        mSdkManager.renderToImage(rendererMethod);
    }

    @Override
    public void onGLCreated(GL10 gl) {
        // UI setup is posted with runOnUiThread because this callback need not be on the main
        // thread; the GPU check uses gl here, where the GL context is current.
        mActivity.runOnUiThread(new InitOrRefreshTask(this));

        checkGPUForThinFace(gl, mContext);
    }

    protected boolean hasChanged() {
        String label = mStepManager.getCurrentStep().getLabel();
        // Counts as unchanged when the current step's file is the input itself, for example after
        // undoing back to the first step.
        return !mPhotoPath.equals(label);
    }

    private void savePhoto() {
        // With no current step nothing happens, and no progress is shown.
        if (mStepManager.getCurrentStep() == null) {
            return;
        }
        mEditView.showProgress();
        if (hasChanged()) {
            List stepList = mStepManager.getSteps();
            int index = mStepManager.getCursor();
            // Usage counts are recorded only for steps 0 to the cursor; for example, with four
            // steps and the cursor at 1 after an undo, only steps 0 and 1 are counted.
            for (int i = 0; i < stepList.size(); i++) {
                if (i <= index) {
                    PGEditStepManager$PGEditEffectProgressBean pgEditEffectProgressBean =
                            ((PGEditStepManager$PGEditStepBean) stepList.get(i)).getEffectProgress();
                    if (pgEditEffectProgressBean != null) {
                        PGEditCountManager.recordCount(pgEditEffectProgressBean.getEffect(), pgEditEffectProgressBean.getParams());
                    }
                }
            }
            savePhotoForChanged();
        } else {
            savePhotoForNoChanged();
        }
    }

    protected void savePhotoSuccessFinish(Message msg) {
        sendBroadCastForSuccess();
    }

    protected void showFirstImageViewPhoto() {
        SdkLog.log(TAG, "setFirstShowPhoto, width = " + mBitmapManager.sourceBitmap.getWidth() + ", height = " + mBitmapManager.sourceBitmap.getHeight());
        // The preview size is fitted to the source bitmap, and the image view is sized to it
        // before the bitmap is shown.
        mPhotoSizeManager.fitToImage(mBitmapManager.sourceBitmap.getWidth(), mBitmapManager.sourceBitmap.getHeight());
        mEditView.setImageViewLayoutParam(mPhotoSizeManager.getFittedWidth(), mPhotoSizeManager.getFittedHeight());
        mEditView.setImageViewPhoto(mBitmapManager.sourceBitmap);
        mPGEditMenusBeanList = EditMenuManager.buildMenuList(mContext);

        // With a single menu, simple mode is stored and that menu opens at once through a
        // temporary TextView carrying its bean, just as a tap would.
        if (1 == mPGEditMenusBeanList.size()) {
            PGEditSharedPreferences.setMenuMode(mContext, PGEditSharedPreferences.MENU_MODE_SIMPLE);
            TextView temp = new TextView(mContext);
            temp.setTag(mPGEditMenusBeanList.get(0));
            menuClick(temp);
        } else {
            PGEditSharedPreferences.setMenuMode(mContext, PGEditSharedPreferences.MENU_MODE_DETAIL);
            mEditView.showFirstMenu(mPGEditMenusBeanList, 3.5f, mMenuClickListener);
        }
    }

    protected void showFirstGLSurfaceView() {
        // The compare view is sized to the fitted output bitmap and hidden, then the output bitmap
        // is rendered into it unchanged.
        int[] sizeResult = mPhotoSizeManager.computeFitSize(mBitmapManager.outputBitmap.getWidth(), mBitmapManager.outputBitmap.getHeight());
        mEditView.getCompareGLSurfaceView().setGLSurfaceViewLayoutParam(sizeResult[0], sizeResult[1]);
        mEditView.getCompareGLSurfaceView().hidePGGLSurfaceView();
        MakePhotoBean makePhotoBean = new MakePhotoBean();
        makePhotoBean.setGpuCmd("Effect=Normal");
        BaseRendererMethod rendererMethod = new BaseRendererMethod();
        GLSurfaceViewInputBitmapRendererMethodProxy proxy = new GLSurfaceViewInputBitmapRendererMethodProxy();
        rendererMethod.setProxy(proxy);
        proxy.setBitmap(mBitmapManager.outputBitmap);
        proxy.setPhotoBean(makePhotoBean);
        proxy.setViewSize(sizeResult[0], sizeResult[1]);
        mSdkManager.renderToView(rendererMethod);
    }
}
