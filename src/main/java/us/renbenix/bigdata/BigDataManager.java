/*
 * Schedules and runs uploads of collected log data. init hands setup to InitRunnable on a new
 * thread, which installs the static localInfo and the network helpers and then calls
 * startUploadCycle. That cycle restores saved settings from BDPreferences, requests the upload
 * strategy, runs init and starts any start-up or delayed upload. The strategy reply comes back
 * through ServiceInfoListener into applyServiceInfo, which updates the in-memory fields and saves
 * them for the next cycle. Uploads run as BDUploadTask on a lazily created cached pool, while
 * batchInTime uses a repeating AlarmManager broadcast that stop cancels before asking the handler
 * to start BDUpService.
 */
package us.renbenix.bigdata;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import us.renbenix.bigdata.filecache.BDPreferences;
import us.renbenix.bigdata.listener.BDListener;
import us.renbenix.bigdata.listener.BDSimpleListener;
import us.renbenix.bigdata.log.BDLogManager;
import us.renbenix.bigdata.webapi.init.InitRequester;
import us.renbenix.bigdata.webapi.init.InitTask;
import us.renbenix.bigdata.webapi.type.BDModer;
import us.renbenix.bigdata.webapi.type.TypeTask;
import us.renbenix.bigdata.webapi.upload.BDUploadTask;
import us.renbenix.bigdata.webapi.upload.BDUploader;
import us.renbenix.common.log.L;

class BigDataManager {

    /**
     * Volatile, so the double-checked getInstance hands other threads a fully constructed manager.
     */
    private static volatile BigDataManager instance;
    /**
     * Created lazily by whichever request method runs first, and replaced with a fresh cached pool
     * by InitRunnable.
     */
    ExecutorService executor;

    InitRequester initializer;
    /**
     * Static and installed by InitRunnable; upload, uploadFile, checkConfig and loadPreferences
     * return early while it is null.
     */
    static BDLocalInfo localInfo;
    private BDUploadTask uploadTask;
    Context context;
    private static long initTime;

    /**
     * These defaults last until loadPreferences or applyServiceInfo overwrite them, and they are
     * also the fallbacks loadPreferences uses when a preference key is missing.
     */
    private boolean uploadOnStart = true;
    private boolean needInit = true;
    private String uploadType = UploadStrategy.batchInQuantum.name();
    /**
     * Measured in hours, because startTimer multiplies by 3,600,000: 0.05 h becomes 180,000 ms, a
     * three-minute alarm.
     */
    private float uploadTimeInterval = 0.05f;
    /**
     * Set by loadPreferences; false when the previous allowed request was under 5 seconds ago,
     * which skips the type and init requests.
     */
    private boolean canRequest = true;


    private boolean uploadOnExit = true;
    /**
     * Passed unchanged to sendEmptyMessageDelayed, so it acts as a millisecond delay; zero or less
     * disables the delayed upload.
     */
    private int delayTime = 5;
    /**
     * The last checkConfig result; startUploadService also requires it.
     */
    private boolean canUpload = true;
    /**
     * new Handler(Callback) binds to the constructing thread's Looper, so the first getInstance
     * call must run on a thread that has one.
     */
    private Handler handler = new Handler(new ManagerHandlerCallback(this));

    BDUploader uploader;
    BDModer moder;
    /**
     * Both are set by startTimer; a non-null timerIntent marks a started alarm, and every cancel
     * path checks both fields first.
     */
    PendingIntent timerIntent = null;
    AlarmManager alarmManager = null;

    public static BigDataManager getInstance() {
        if (instance == null) {
            synchronized (BigDataManager.class) {
                if (instance == null) {
                    instance = new BigDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps a running alarm whose interval is unchanged and otherwise cancels it and records the
     * new interval. With a 0.05 h alarm running, a call with 0.5 cancels it and starts a 1,800,000
     * ms one. When no alarm exists, a new one starts without updating uploadTimeInterval.
     */
    private void resetTimer(Context context, float time) {
        if (timerIntent != null) {
            if (time == uploadTimeInterval) {
                return;
            } else {
                L.d("log startNewTimer-------------------------cancel");
                uploadTimeInterval = time;
                if (timerIntent != null && alarmManager != null) {
                    alarmManager.cancel(timerIntent);
                    timerIntent.cancel();
                }
            }
        }
        startTimer(context, time);
    }

    void handleConfig(Context context, JSONObject jsonObject) {
        if (context != null && jsonObject == null) {
            return;
        }
    }
    void applyServiceInfo(Context context, BDServiceInfo info) {
        if (info == null) {
            return;
        }
        uploadType = info.getUploadType();
        L.d("log mUploadType---------------" + uploadType);
        // Any strategy other than batchInTime tears down the repeating alarm and clears
        // timerIntent, so timed uploads stop.
        if (!UploadStrategy.batchInTime.name().equals(uploadType)) {
            if (timerIntent != null && alarmManager != null) {
                L.d("log startNewTimer-------------------------cancel");
                alarmManager.cancel(timerIntent);
                timerIntent.cancel();
                timerIntent = null;
            }
        }
        BDLogManager.getInstance().setUploadType(uploadType);

        // The saved properties are loaded first so that keys not touched here survive the save.
        Properties properties = BDPreferences.load(context);
        properties.setProperty("pref_upload_type", uploadType);
        // The same upload value means a file-size rate for batchInQuantum and an interval in hours
        // for batchInTime.
        if (UploadStrategy.batchInQuantum.name().equals(uploadType)) {
            properties.setProperty("pref_upload_file_size", String.valueOf(info.getUploadValue()));
            BDLogManager.getInstance().setUploadRate(info.getUploadValue());
        } else if (UploadStrategy.batchInTime.name().equals(uploadType)) {
            float timerInterval = info.getUploadValue();

            resetTimer(context, timerInterval);

            properties.setProperty("pref_upload_file_time", String.valueOf(timerInterval));
        }
        needInit = info.isNeedInit();
        uploadOnStart = info.isUploadOnStart();
        uploadOnExit = info.isUploadOnExit();
        delayTime = info.getDelayTime();
        // Only a positive delay is persisted; a zero or negative one applies to this session while
        // the saved value stays for the next loadPreferences.
        if (delayTime > 0) {
            properties.setProperty("pref_upload_delay_time", String.valueOf(delayTime));
        }
        properties.setProperty("pref_upload_exit", String.valueOf(uploadOnExit));
        properties.setProperty("pref_upload_need_init", String.valueOf(needInit));
        properties.setProperty("pref_upload_on_start", String.valueOf(uploadOnStart));
        BDPreferences.save(context, properties);
    }

    /**
     * Yields a Handler bound to the main looper only when called on the main thread; the init
     * thread and the pool threads get null.
     */
    static Handler createMainHandler() {
        return Looper.myLooper() == Looper.getMainLooper() ? new Handler() : null;
    }

    /**
     * The hours value is converted to milliseconds before scheduling, for example 0.05 h becomes
     * 180,000 ms.
     */
    private void startTimer(Context context, float time) {
        // time is given in hours
        long millis = (long) (time * (60 * 60 * 1000));
        L.d("log startNewTimer-------------------------time:" + millis);
        final Intent intent =
                new Intent(context, BDAlarmReceiver.class);
        intent.setAction("bd_alarm");
        timerIntent =
                PendingIntent.getBroadcast(context, 0,
                        intent, 0);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An elapsed-realtime trigger of 0 is already past, so the first broadcast fires at once,
        // and later ones follow every millis, waking the device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, millis, timerIntent);

    }

    /**
     * Sends the init request to the URL from buildUploadUrl, replacing a null listener with
     * BDSimpleListener; a missing initializer or URL is only logged.
     */
    private void runInit(Context context, BDListener listener) {
        listener = listener != null ? listener : new BDSimpleListener();

        String url = localInfo.buildUploadUrl(context);
        if (initializer != null && url != null) {
            if (executor == null) {
                executor = Executors.newCachedThreadPool();
            }
            executor.execute(new InitTask(initializer, url, createMainHandler(), listener));
        } else {
            L.e("mBdUploadInit: " + initializer + " url: " + url);
        }
    }


    /**
     * loadPreferences must run first, because the checks below read the uploadType, canRequest,
     * flags and delay it restores.
     */
    final void startUploadCycle(Context context) {
        if (context == null) {
            return;
        }
        loadPreferences(context);

        canUpload = checkConfig(context);
        if (canUpload) {
            L.d("log startNewTimer-------------------------mCanRequest " + canRequest);
            // Within the 5-second throttle window only the type and init requests are skipped;
            // start-up and delayed uploads still run.
            if (canRequest) {
                requestType(context);
                runInitIfNeeded(context);
            }

            uploadOnStartup(context);

            // Message 0 is handled by ManagerHandlerCallback, which calls upload.
            if (delayTime > 0) {
                handler.sendEmptyMessageDelayed(0, delayTime);
            }
        }

        // The alarm is restarted with the interval restored from preferences even when checkConfig
        // failed.
        if (UploadStrategy.batchInTime.name().equals(uploadType)) {
            resetTimer(context, uploadTimeInterval);
        }
    }

    /**
     * Sends the strategy request to the URL from buildUploadMechUrl; a missing URL or moder is
     * only logged.
     */
    private void fetchType(Context context, BDListener listener) {
        listener = listener != null ? listener : new BDSimpleListener();

        String url = localInfo.buildUploadMechUrl(context);
        if (url != null && moder != null) {
            if (executor == null) {
                executor = Executors.newCachedThreadPool();
            }
            executor.execute(new TypeTask(moder, url, createMainHandler(), listener));
        } else {
            L.e("url: " + url + " mBdGetType: " + moder);
        }
    }
    /**
     * Fails for a null context or localInfo, or when the network type is "unknown"; a null network
     * type counts as usable.
     */
    private boolean checkConfig(Context context) {
        if (context == null) {
            return false;
        }
        if (localInfo == null) {
            L.d("mConfiguration mBdLocalInfo == null");
            return false;
        }
        String type = localInfo.getNetworkType(context);
        // For example, "unknown" returns false, while null or any other type returns true.
        return type == null || !"unknown".equals(type);
    }

    private void loadPreferences(Context context) {
        if (context == null) {
            return;
        }
        if (localInfo == null) {
            return;
        }
        String deviceId = localInfo.getDeviceId(context);
        String cuid = localInfo.getCuid();
        BDLogManager.getInstance().setDefaultUid(deviceId);
        BDLogManager.getInstance().setUid(cuid);

        final Properties properties = BDPreferences.load(context);

        // Example: with a saved stamp of 1,000 and a current time of 4,000, the 3,000 ms gap is
        // under 5,000, so requests are blocked and the stamp is left as it is. The window
        // therefore counts from the last allowed request.
        final long currentTimeMillis = System.currentTimeMillis();
        final long lastStamp = Long.parseLong(properties.getProperty("pref_upload_request_time", "0"));
        if ((currentTimeMillis - lastStamp) < 5000L) {
            canRequest = false;
        } else {
            canRequest = true;
            properties.setProperty("pref_upload_request_time", String.valueOf(currentTimeMillis));
        }

        uploadType = properties.getProperty("pref_upload_type", UploadStrategy.batchInQuantum.name());
        // The name key is read but never written here, so without a saved name each load uses a
        // fresh timestamp.
        String fileName = properties.getProperty("pref_upload_file_name", String.valueOf(System.currentTimeMillis()));
        BDLogManager.getInstance().setSessionKey(fileName);//文件命名采用时间

        BDLogManager.getInstance().setUploadType(uploadType);
        if (UploadStrategy.batchInQuantum.name().equals(uploadType)) {
            String size = properties.getProperty("pref_upload_file_size", "1.0");
            BDLogManager.getInstance().setUploadRate(BDUtils.parseFloat(size, 1.0f));

        } else if (UploadStrategy.batchInTime.name().equals(uploadType)) {
            String time = properties.getProperty("pref_upload_file_time", "1.0");
            uploadTimeInterval = BDUtils.parseFloat(time, 1.0f);

        } else {
            BDLogManager.getInstance().setUploadRate(1.0f);
        }
        needInit = Boolean.parseBoolean(properties.getProperty("pref_upload_need_init", String.valueOf(needInit)));
        uploadOnStart = Boolean.parseBoolean(properties.getProperty("pref_upload_on_start", String.valueOf(uploadOnStart)));
        uploadOnExit = Boolean.parseBoolean(properties.getProperty("pref_upload_exit", String.valueOf(uploadOnExit)));
        delayTime = Integer.parseInt(properties.getProperty("pref_upload_delay_time", String.valueOf(delayTime)));
        // Saving writes back the updated request timestamp, so the next cycle's throttle check
        // sees it.
        BDPreferences.save(context, properties);
    }

    /**
     * ServiceInfoListener passes the reply into applyServiceInfo with this context.
     */
    private void requestType(Context context) {
        fetchType(context, new ServiceInfoListener(this, context));
    }


    private void runInitIfNeeded(Context context) {
        if (!needInit) {
            return;
        }
        // NoopListener ignores every outcome of init.
        runInit(context, new NoopListener(this));
    }

    private void uploadOnStartup(Context context) {
        // The batchOnStartup strategy and the uploadOnStart flag each start an upload on their
        // own.
        if (UploadStrategy.batchOnStartup.name().equals(uploadType) || uploadOnStart) {
            upload(context);
        }
    }

    final void startUploadService(Context context) {
        // Needs the exit flag, the last checkConfig result and an installed localInfo; the service
        // gets localInfo as an intent extra.
        if (uploadOnExit && canUpload && localInfo != null) {
            final Intent intent = new Intent(context, BDUpService.class);
            intent.putExtra("bd_local_info", localInfo);
            context.startService(intent);
        }
    }

    public void upload(Context context) {
        if (localInfo == null) {
            return;
        }
        // UploadLogListener logs the result and, on error, stops the timed alarm.
        uploadFile(context, new UploadLogListener(this));
    }

    /**
     * Setup runs on a new thread so the caller is not blocked; the stored context is what
     * ManagerHandlerCallback uses later.
     */
    public void init(final Context context, BDLocalInfo bdLocalInfo, final JSONObject jsonObject) {
        initTime = 0;
        this.context = context;
        new Thread(new InitRunnable(this, bdLocalInfo, context, jsonObject)).start();
    }

    /**
     * Works like uploadFile but signs the URL with the caller's BDLocalInfo rather than the static
     * one.
     */
    public void uploadLocalInfo(Context context, BDLocalInfo bdLocalInfo, BDListener listener) {

        if (context == null) {
            L.e("----------->context == null");
            return;
        }
        if (listener == null) {
            listener = new BDSimpleListener();
        }

        if (bdLocalInfo == null) {
            L.e("----------->mBdLocalInfo == null");
            return;
        }
        if (uploader == null) {
            uploader = new BDUploader();
        }
        String url = bdLocalInfo.buildSignedUrl(context);
        if (url == null) {
            L.e("url: is null or data is null");
            return;
        }
        // A new task is built per call with the current url and listener. This field is shared
        // with uploadFile.
        uploadTask = new BDUploadTask(uploader, url, context, createMainHandler(), listener);
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(uploadTask);
    }

    public void uploadFile(Context context, BDListener listener) {

        if (context == null) {
            L.e("----------->context == null");
            return;
        }
        if (listener == null) {
            listener = new BDSimpleListener();
        }

        if (localInfo == null) {
            L.e("----------->mBdLocalInfo == null");
            return;
        }
        if (uploader == null) {
            uploader = new BDUploader();
        }
        String url = localInfo.buildSignedUrl(context);
        if (url == null) {
            L.e("url: is null or data is null");
            return;
        }
        // Same per-call task building as uploadLocalInfo, with the current url and listener.
        uploadTask = new BDUploadTask(uploader, url, context, createMainHandler(), listener);
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(uploadTask);
    }

    /**
     * Cancels and clears the timed alarm before asking for the exit upload.
     */
    public void stop(Context context) {
        if (timerIntent != null && alarmManager != null) {
            L.d("log startNewTimer-------------------------cancel mTimer");
            alarmManager.cancel(timerIntent);
            timerIntent.cancel();
            timerIntent = null;
        }
        if (handler != null) {
            // Message 1 makes ManagerHandlerCallback run startUploadService on the handler's
            // looper thread.
            handler.sendEmptyMessage(1);
        } else {
            startUploadService(context);
        }
    }


}
