package us.renbenix.common.log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 日志写阻塞队列
 */
public final class LogWriter {

    /** 日志队列长度 */
    public static final int LOG_QUEUE_CAPACITY = 300;

    // 日志缓冲队列，最多缓存LOG_QUEUE_CAPACITY条日志
    private static LinkedBlockingQueue linkedQueue = new LinkedBlockingQueue(
            LOG_QUEUE_CAPACITY);

    // 日志写线程是否启动
    private static boolean logRunning = false;

    /**
     * 私有构造函数
     */
    private LogWriter() {
    };

    protected static void clearLog() {
        // Also discards an end marker that has not yet been taken.
        linkedQueue.clear();
    }

    /**
     * 将一条日志加入阻塞队列
     * 
     * @param logMsg 日志对象
     */
    protected static void offerLog(LogMsg logMsg) {
        if (logRunning) {
            // Messages are dropped before startLog or after stopLog. offer also drops without
            // blocking once 300 are queued.
            linkedQueue.offer(logMsg);
        }
    }

    /**
     * 启动日志写线程
     * 
     * @param tag 类名
     * @param path 日志路径
     */
    public static void startLog(String tag, String path) {
        if (logRunning) {
            return;
        }

        logRunning = true;

        // 启动线程写日志
        LogThread.setThreadRunning(true);
        new LogThread(tag, path).start();
    }

    /**
     * 关闭日志写线程
     */
    public static void stopLog() {
        // 先设置日志写线程不可运行
        LogThread.setThreadRunning(false);

        LogMsg endMsg = new LogMsg(LogWriter.class.getName(), "-E N D-",
                "日志结束");

        // 写入一条日志结束信息
        try {
            // put waits for free space. If interrupted, offer is tried instead and drops the end
            // marker when the queue is full.
            linkedQueue.put(endMsg);
        } catch (InterruptedException iex) {
            linkedQueue.offer(endMsg);
        }

        // Cleared last, so startLog can start a new thread while the old one may still be
        // draining.
        logRunning = false;
    }

    /**
     * 从阻塞队列中取出一条日志
     * @throws InterruptedException
     */
    protected static LogMsg takeLog() throws InterruptedException {
        // take blocks the writer thread until a message, possibly the end marker, arrives.
        // 从阻塞队列获取一条日志，阻塞队列空时，程序等待在此处
        return (LogMsg)linkedQueue.take();
    }

}
