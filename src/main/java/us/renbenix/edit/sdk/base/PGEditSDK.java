/*
 * Launches the photo editor and reads its result. startEdit stores the launching activity, the
 * target activity class and the file paths on this instance, then starts effect installation with
 * an EffectInstallCallback bound to it. jumpToEditActivity later reads that stored state to start
 * the editor for result with PG_EDIT_SDK_REQUEST_CODE. The caller passes the returned Intent to
 * handleEditResult to get the output path and a thumbnail. The function checks and the effect key
 * come from PGEditCoreAPI, which initSDK gives the application.
 */
package us.renbenix.edit.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import us.renbenix.edit.sdk.core.PGEditCoreAPI;
import us.renbenix.edit.sdk.core.utils.BitmapUtils;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGEditSDK {
    private static final String TAG = "PGEditSDK";
    private static final String PG_COMPOSITE_SDK_API_INSTALLS = "pg_composite_sdk_installs";
    private static final String PG_MIX_SDK_PREF_FILE_NAME = "pg_mix_sdk_prefs";
    public static final String PG_EDIT_SDK_SHADER_CHECK_RESULT = "PG_EDIT_SDK_SHADER_CHECK_RESULT";
    public static final String PG_EDIT_SDK_DATA_INIT = "PG_EDIT_SDK_DATA_INIT";
    public static final String PG_EDIT_SDK_SHADER_CHECKED = "PG_EDIT_SDK_SHADER_CHECKED";
    
    /**
     * instance() returns only PG_MIX_SDK, and the private constructor means these two are the only
     * instances.
     */
    private static final PGEditSDK PG_MIX_SDK = new PGEditSDK();
    private static final PGEditSDK PG_EDIT_SDK = new PGEditSDK();
    
    private Context mContext;
    private String mDestFilePath;
    /**
     * Package-private so other classes in this package can read and set the pending launch state.
     */
    String mFilePath;
    Activity mActivity;
    Class mClazz;
    ProgressDialog mProgressDialog;

    private PGEditSDK(){
    }
    
    public static PGEditSDK instance() {
        return PG_MIX_SDK;
    }

    /**
     * Launches only when a path is given, but clears the activity, the class and the source path
     * either way, so each launch needs a fresh startEdit. mDestFilePath is not cleared.
     */
    final void jumpToEditActivity(String inputFilePath) {
        do {
            if (inputFilePath != null) {
                Intent intent = new Intent(mActivity, mClazz);
                intent.putExtra(PGEditConstants.INPUT, inputFilePath);
                intent.putExtra(PGEditConstants.OUTPUT_FILE, mDestFilePath);
                mActivity.startActivityForResult(intent, PG_EDIT_SDK_REQUEST_CODE);
            }
        } while (false);
        mActivity = null;
        mClazz = null;
        mFilePath = null;
    }

    void startEditInternal(final Activity activity, final Class clazz, String filePath) {
        // Getting the cache path also creates its directory before the copy task receives the
        // source and cache paths.
        final String cache_dir_path = Config.getEditCachePath(activity);
        new CopyFileTask(PGEditSDK.this).execute(new String[]{filePath, cache_dir_path});
    }

    public String getKey(Context context) {
        return PGEditCoreAPI.getEffectKey(context);
    }

    /**
     * handle the edit result
     * @param data The activity result
     * @return The edit result
     */
    public PGEditResult handleEditResult(Intent data) {
        PGEditResult result = new PGEditResult();
        // data must not be null. When there is no output path, the result comes back with no path
        // and no thumbnail set.
        String retPath = data.getStringExtra(PGEditConstants.OUTPUT_FILE);
        if(retPath != null) {
            result.setReturnPhotoPath(retPath);
            result.setThumbNail(BitmapUtils.decodeThumbnail(retPath, 500, true));
        }
        return result;
    }

    /**
     * init the SDK with the application
     * @param application The application
     */

    public void initSDK(Application application) {
        PGEditCoreAPI.init(application);
    }

    public boolean isFunctionEnable(String function, Context context) {
        List<String> list = PGEditCoreAPI.getFunctionList(context);

        // Without a verified licence there is no function list, and no function is enabled.
        return list != null && list.contains(function);
    }

    /**
     * start editing a photo
     * @param activity The activity launching for result
     * @param clazz The activity class to launch
     * @param filePath The file path
     * @param destFilePath The path of edited file when finished
     */
    public void startEdit(Activity activity, Class clazz, String filePath, String destFilePath) {
        // Turns logging off, records the launch state and returns at once; the loop body runs a
        // single time.
        SdkLog.setLogEnabled(false);
        do {
            mActivity = activity;
            mClazz = clazz;
            mFilePath = filePath;
            mDestFilePath = destFilePath;
            PGEditCoreAPI.installEffects(new EffectInstallCallback(this));
            return;
        } while (false);
    }

    /**
     * Callers should match this code in onActivityResult; result codes 1 and 2 mean cancel and no
     * change.
     */
    public static final int PG_EDIT_SDK_REQUEST_CODE = 50016;

    public static final int PG_EDIT_SDK_RESULT_CODE_CANCEL = 0x0001;
    
    public static final int PG_EDIT_SDK_RESULT_CODE_NOT_CHANGED = 0x0002;
}
