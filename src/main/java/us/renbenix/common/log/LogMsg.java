/*
 * Holds one log entry, made of its creation time, a tag, a level string and either a String or a
 * Throwable, and renders it as text. The level constants are padded to seven characters so
 * bracketed levels line up. getMsg and toString both turn a Throwable into its stack trace with
 * Log.getStackTraceString. LogWriter queues these objects, including an end marker whose level is
 * "-E N D-".
 */
package us.renbenix.common.log;

import android.util.Log;

/**
 * 日志记录对象
 */

final class LogMsg {
    /** 日志级别为VERBOSE */
    public static final String VERBOSE = "VERBOSE";

    /** 日志级别为DEBUG */
    public static final String DEBUG = "DEBUG  ";

    /** 日志级别为INFO */
    public static final String INFO = "INFO   ";

    /** 日志级别为WARN */
    public static final String WARN = "WARN   ";

    /** 日志级别为ERROR */
    public static final String ERROR = "ERROR  ";

    /** 日志级别为WTF */
    public static final String WTF = "WTF    ";

    /**
     * 日志产生时间
     */
    private long time = 0L;

    /**
     * 记录日志的标签
     */
    private String tag = null;

    /**
     * 日志级别，是VERBOSE、DEBUG、INFO、WARN、ERROR、WTF
     */
    private String level = null;

    /**
     * 需要记录的内容，是String或者Throwable类型
     */
    private Object obj = null;


    /**
     * 返回日志的级别
     * 
     * @return VERBOSE、DEBUG、INFO、WARN、ERROR、WTF
     */
    public final String getLevel() {
        return this.level;
    }

    /**
     * 获取要记录的日志内容，如果是Throwable对象，将返回StackTrace。
     * 如果为字符串，则直接返回字符串
     * 
     * @return 要记录的日志内容
     */
    public final String getMsg() {
        // Returns "" when obj is neither type, for example when a constructor was given a null
        // String, since instanceof is false for null.
        String msg = "";
        if (obj instanceof String)
            msg = obj.toString();
        else if (obj instanceof Throwable) {
            msg = Log.getStackTraceString((Throwable)obj);
        }
        return msg;
    }

    /**
     * 返回日志产生的时间
     * 
     * @return 日志产生的时间，从1970开始后的毫秒数
     */
    public final long getTime() {
        return this.time;
    }

    /**
     * 构造函数
     * 
     * @param tag 日志Tag
     * @param levelType 日志级别
     * @param msg 日志内容，String类型
     */
    LogMsg(String tag, String levelType, String msg) {
        // Stamped at construction, so getTime reports when the entry was created, not when it is
        // later taken from a queue.
        this.time = System.currentTimeMillis();
        this.level = levelType;
        this.tag = tag;
        this.obj = msg;
    }

    /**
     * 构造函数
     * 
     * @param tag 日志Tag
     * @param levelType 日志级别
     * @param msg 日志内容，Throwable类型
     */
    LogMsg(String tag, String levelType, Throwable msg) {
        this.time = System.currentTimeMillis();
        this.level = levelType;
        this.tag = tag;
        this.obj = msg;
    }

    /**
     * 重写toString方法
     */
    @Override
    public final String toString() {
        String msg = "";
        StringBuilder strBuf = new StringBuilder(32);
        // Produces "[level][tag]content" with no separator and no time; tag "Net" at INFO with
        // "hi" gives "[INFO   ][Net]hi".
        strBuf.append("[").append(this.level).append("][").append(this.tag)
                .append(']');

        if (obj instanceof String) {
            msg = obj.toString();
            strBuf.append(msg);
        } else if (obj instanceof Throwable) {
            msg = Log.getStackTraceString((Throwable)obj);
            strBuf.append(msg);
        }

        return strBuf.toString();
    }

}
