/*
 * Singleton that owns bounded per-key message queues, their log file names and one LogWriterThread
 * per key. Setup runs initSingleQueue or initWithKeys to build the maps, then startWriters starts
 * the threads and counts them. writeLog timestamps a message and queues it under queueKey, and
 * each writer thread drains its own queue to a file. As each writer shuts down it calls
 * onServiceShutdown, and when the count reaches zero every map is dropped and later messages are
 * discarded. The upload settings (type, rate, uid, session key) are only stored here for other
 * code to read.
 */
package us.renbenix.bigdata.log;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import us.renbenix.bigdata.UploadStrategy;
import us.renbenix.bigdata.filecache.BDPreferences;
import us.renbenix.common.log.L;

/**
 * 日志的控制中心
 */
public class BDLogManager {
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static BDLogManager instance;
    // 单例队列
    private String queueKey = "COMMON";

    /**
     * Holds only the most recently created writer; the per-key writers are kept in the writers
     * map.
     */
    private LogWriterThread writer;
    /**
     * Package-visible so LogManagerListener can forward file rotations; while it is null,
     * rotations go unreported.
     */
    UploadStateListener uploadListener;

    private Set keys = null;
    /**
     * Raw maps keyed by queue key (queue, file name, writer thread); all are null before
     * initWithKeys and again after clearQueues.
     */
    protected Map queues = null;
    protected Map fileNames = null;
    protected Map writers = null;
    /**
     * Rises once per key in startWriters and falls once per writer shutdown, never below zero.
     */
    protected AtomicInteger runningServiceCount = new AtomicInteger(0);
    private String uploadType = UploadStrategy.batchInQuantum.name();
    private float uploadRate = 2.0f;
    private String defaultUid = "";
    private String uid = "";
    private String sessionKey = "";

    private BDLogManager() {
    }

    public static synchronized BDLogManager getInstance() {
        if (instance == null) {
            instance = new BDLogManager();
        }
        return instance;
    }

    public void setUploadRate(float uploadRate) {
        this.uploadRate = uploadRate;
    }

    /**
     * 使用固定单队列进行存储
     */
    public void initSingleQueue(Context context){
        L.i("init with single queue mode");
        if (context == null) {
            return;
        }
        Properties settings = BDPreferences.load(context);
        Set keys = new HashSet();
        // The current time in milliseconds serves both as the fallback for a missing stored name
        // and as the fresh key.
        String defaultValue = String.valueOf(System.currentTimeMillis());
        queueKey = settings.getProperty("pref_upload_file_name", defaultValue);
        uploadType = settings.getProperty("pref_upload_type", UploadStrategy.batchInQuantum.name());

        // A missing preference counts as "true", so by default each init starts a new key; the
        // stored key is reused only when this is "false" and the type is not batchOnStartup.
        boolean immediately = Boolean.parseBoolean(settings.getProperty("pref_upload_on_start", "true"));

        if (UploadStrategy.batchOnStartup.name().equals(uploadType) || immediately) {
            queueKey = defaultValue;
        }
        // The chosen key is persisted so a later init can reuse it, and it also becomes the
        // session key.
        settings.setProperty("pref_upload_file_name", queueKey);
        setSessionKey(queueKey);
        BDPreferences.save(context, settings);
        keys.add(queueKey);
        initWithKeys(context,keys);
    }

    /**
     * 使用动态注册的keys 进行存储
     */
    public void initWithKeys(Context context, Set keys) {
        L.i("init with keys=" + keys.toString());
        if (keys.size() == 0) {
            return;
        }
        this.keys = keys;
        queues = new HashMap();
        fileNames = new HashMap();
        writers = new HashMap();
        for(String key:(Set<String>) this.keys){
            createQueue(context,key);
        }
    }

    /**
     * The queue and file name must be in their maps before the LogWriterThread constructor runs,
     * since it reads both for this key. Example: key "Abc" gets a 300-slot queue and file
     * "bd_abc.log".
     */
    private void createQueue(Context context, String key){
        queues.put(key, new ArrayBlockingQueue(300));
        fileNames.put(key, "bd_" + key.toLowerCase(Locale.ENGLISH) + ".log");
        writer = new LogWriterThread(context, BDLogManager.this, key);
        writer.setRotateListener(new LogManagerListener(this));
        writers.put(key,writer);
    }

    /**
     * The key is only logged; the counter is shared across all keys, so the maps are cleared only
     * after the last running writer reports.
     */
    public void onServiceShutdown(String key) {
        L.i("onServiceShutdown enter, key=" + key);
        if (runningServiceCount.get() > 0) {
            runningServiceCount.getAndDecrement();
        }
        L.d("omRunningServiceCount=" + runningServiceCount.get());
        if (runningServiceCount.get() == 0) {
            clearQueues();
        }
    }

    /**
     * After this, writeLog drops messages, and startWriters needs initWithKeys to run again first.
     */
    private void clearQueues() {
        L.i("clear enter");
        keys = null;
        if (queues != null) {
            queues.clear();
            queues = null;
        }
        if (fileNames != null) {
            fileNames.clear();
            fileNames = null;
        }
        if (writers != null) {
            writers.clear();
            writers = null;
        }
    }

    /**
     * Requires a prior init so keys and writers are set. The count rises once per key on every
     * call, even when that key's thread was already alive.
     */
    public void startWriters() {
        L.i("start enter");
        for (String key:(Set<String>)keys) {
            LogWriterThread writer = (LogWriterThread) writers.get(key);
            if (writer != null && !writer.isAlive()) {
                writer.start();
            }
            runningServiceCount.getAndIncrement();
        }
    }


    /**
     * queues is read once into a local so a concurrent clearQueues cannot null it between the
     * check and the lookup. offer does not block, so a message is dropped when the queue already
     * holds 300.
     */
    private void enqueue(String message) {
        Map currentQueues = queues;
        if (currentQueues == null || queueKey == null) {
            return;
        }
        ArrayBlockingQueue queue = (ArrayBlockingQueue) currentQueues.get(queueKey);
        if (queue != null) {
            queue.offer(message.toLowerCase(Locale.ENGLISH));
        }
    }

    /**
     * Example: key "ui", message "Tap" at time 1000 gives "1000_ui Tap", which is queued as
     * "1000_ui tap"; with a null key it becomes "1000 Tap".
     */
    public void writeLog(String key, String message) {
        if (key != null) {
            message = System.currentTimeMillis() + "_" + key + " " + message;
        } else {
            message = System.currentTimeMillis() + " " + message;
        }
        enqueue(message);
    }

    public void setUploadListener(UploadStateListener listener) {
        uploadListener = listener;
    }

    /**
     * Returns the live map, not a copy; it is null before init and after clearQueues.
     */
    public Map getQueues() {
        return queues;
    }

    public void setUploadType(String type){
        uploadType = type;
    }

    public Map getFileNames() {
        return fileNames;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setUid(String uid){
        this.uid = uid;
    }

    public float getUploadRate() {
        return uploadRate;
    }

    public void setDefaultUid(String uid){
        this.defaultUid = uid;
    }

    public String getUploadType(){
        return uploadType;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * An empty uid is overwritten with defaultUid, so a later setDefaultUid no longer applies
     * until setUid("") is called.
     */
    public String getUid() {
        if(uid.equals("")){
            uid = defaultUid;
        }
        return uid;
    }
}
