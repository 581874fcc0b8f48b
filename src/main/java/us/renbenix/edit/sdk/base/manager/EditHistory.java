/*
 * Keeps an undo/redo history of edit steps, each a bitmap saved as a file under a per-session
 * folder. saveBitmapStep writes the bitmap to a new path from createFilePath, and addStep records
 * the step only if that write succeeds. undo and redo then move a cursor over the list and return
 * the step to show. The cursor starts at -1 for an empty history, so the first addStep makes it 0.
 */
package us.renbenix.edit.sdk.base.manager;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import us.renbenix.edit.sdk.base.PGEditTools;
import us.renbenix.edit.sdk.base.effect.CountType;
import us.renbenix.edit.sdk.core.utils.SdkLog;

/**
 * 操作历史列表
 *
 */
public class EditHistory {

    private static final String TAG = "d";
    private String baseDir;
    private String fileExtension;
    /**
     * The session folder name is the construction time in milliseconds, so each EditHistory writes
     * to its own subfolder of baseDir.
     */
    private String sessionDir;
    // 非线程安全
    private LinkedList historyList = new LinkedList();
    private Context context;
    /**
     * -1 means no step yet; after any addStep it stays between 0 and the list size minus 1.
     */
    private int cursor = -1;// 历史游标

    public EditHistory(Context context, String baseDir) {
        this.context = context;
        this.baseDir = baseDir;
        String flag = String.valueOf(System.currentTimeMillis());
        sessionDir = baseDir + File.separator + flag;
    }

    private String buildFilePath(String subFix) {
        return sessionDir + File.separator + PGEditTools.getUUID() + subFix;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    /**
     * 添加步骤
     *
     * @param imagePath 历史的图片路径
     * @param label     标示
     */
    public synchronized void addStep(String imagePath, String label, CountType effect, String[] params, boolean first) {
        PGEditStepManager$PGEditStepBean stepBean = new PGEditStepManager$PGEditStepBean();
        stepBean.setLabel(label);
        stepBean.setImagePath(imagePath);
        if (effect != null && params != null) {
            PGEditStepManager$PGEditEffectProgressBean progressBean = new PGEditStepManager$PGEditEffectProgressBean();
            progressBean.setEffect(effect);
            progressBean.setParams(params);
            stepBean.setEffectProgress(progressBean);
        }
        // 清理undo之后的步骤列表
        int forwardNum = (historyList.size() - 1) - cursor;
        for (int i = 0; i < forwardNum; i++) {
            historyList.removeLast();
        }
        if (first) {
            historyList.addFirst(stepBean);
        } else {
            historyList.add(stepBean);
        }

        cursor++;

    }

    /**
     * 是否可以撤销
     */
    public boolean canUndo() {
        return cursor > 0;
    }

    public boolean saveBitmap(Bitmap sourceBitmap, String label) {
        return saveBitmapStep(sourceBitmap, label, null, null, false);
    }

    /**
     * 保存Bitmap到历史记录
     */
    public boolean saveBitmapWithEffect(Bitmap sourceBitmap, String label, CountType effect, String[] params) {
        return saveBitmapStep(sourceBitmap, label, effect, params, false);
    }

    /**
     * A null bitmap or a failed JPEG write returns false and leaves the history unchanged.
     */
    public boolean saveBitmapStep(Bitmap sourceBitmap, String label, CountType effect, String[] params, boolean first) {
        if (sourceBitmap == null) {
            return false;
        }
        String filePath = createFilePath();
        boolean result = PGEditTools.bitmapChangeJPGFile(sourceBitmap, filePath);
        SdkLog.log(TAG, "PGEditTools.bitmapChangeJPGFile result is " + result);
        if (result) {
            addStep(filePath, label, effect, params, first);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否可以重做
     */
    public boolean canRedo() {
        // True whenever the cursor is below the last index; on an empty history both sides are -1,
        // so this is false.
        return cursor != historyList.size() - 1;
    }

    public int getCursor() {
        return cursor;
    }

    /**
     * 步骤执行撤销
     */
    public synchronized PGEditStepManager$PGEditStepBean undo() {
        // Example: at cursor 2 the cursor moves to 1 and the step at index 1 is returned as the
        // state to restore; at cursor 0 nothing changes and null is returned.
        if (cursor - 1 < historyList.size() && (cursor - 1 >= 0)) {
            cursor--;
            return (PGEditStepManager$PGEditStepBean) historyList.get(cursor);
        } else {
            return null;
        }
    }

    public List getSteps() {
        // Returns the internal list itself, so changes made through it alter the history and the
        // cursor bounds.
        return historyList;
    }

    /**
     * @return 执行重做步骤
     */
    public synchronized PGEditStepManager$PGEditStepBean redo() {
        if ((cursor + 1) < historyList.size() && (cursor + 1 >= 0)) {
            cursor++;
            return (PGEditStepManager$PGEditStepBean) historyList.get(cursor);
        } else {
            return null;
        }
    }

    /**
     * 获取当前步骤
     *
     * @return 当前步骤
     */
    public synchronized PGEditStepManager$PGEditStepBean getCurrentStep() {
        if (cursor < historyList.size() && (cursor >= 0)) {
            return (PGEditStepManager$PGEditStepBean) historyList.get(cursor);
        } else {
            return null;
        }
    }

    /**
     * fileExtension is joined as is after a dot, so setFileExtension must be called before any
     * path is built.
     */
    public String createFilePath() {
        return buildFilePath("." + fileExtension);
    }

    /** The full-size picture of the current step. */
    public File getSourcePhoto() {
        // Builds the file from the current step's label; it needs a current step, since
        // getCurrentStep returns null while the cursor is out of range.
        return new File(getCurrentStep().getLabel());
    }

    public String getBaseDir() {
        return baseDir;
    }

}
