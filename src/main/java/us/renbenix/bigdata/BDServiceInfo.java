/*
 * Holds the upload strategy read from the server. Until one arrives, the defaults apply: upload by
 * file size, init needed, upload on start and on exit, and no delay.
 */
package us.renbenix.bigdata;

/**
 * 服务器下发的上传策略（BDModer 从 type 接口的 data 读出）
 */
public class BDServiceInfo {

    /**
     * Stored as the enum constant's name string. A value set from the server is kept as it is,
     * even if it names no UploadStrategy.
     */
    private String uploadType = UploadStrategy.batchInQuantum.name();
    private float uploadValue = 1.0f;
    private boolean needInit = true;
    private boolean uploadOnStart = true;
    private boolean uploadOnExit = true;
    private int delayTime = 0;

    public String getUploadType() {
        return uploadType;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public float getUploadValue() {
        return uploadValue;
    }

    public void setUploadValue(float uploadValue) {
        this.uploadValue = uploadValue;
    }

    public boolean isNeedInit() {
        return needInit;
    }

    public void setNeedInit(boolean needInit) {
        this.needInit = needInit;
    }

    public boolean isUploadOnStart() {
        return uploadOnStart;
    }

    public void setUploadOnStart(boolean uploadOnStart) {
        this.uploadOnStart = uploadOnStart;
    }

    public boolean isUploadOnExit() {
        return uploadOnExit;
    }

    public void setUploadOnExit(boolean uploadOnExit) {
        this.uploadOnExit = uploadOnExit;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }
}
