/*
 * Names of the three upload strategies; BDServiceInfo stores one by its name.
 */
package us.renbenix.bigdata;

/**
 * 日志上传策略：按文件大小、按时间间隔、启动时上传
 */
public enum UploadStrategy {
    batchInQuantum, batchInTime, batchOnStartup
}
