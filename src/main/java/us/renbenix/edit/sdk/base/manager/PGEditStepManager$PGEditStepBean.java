/*
 * One entry of the EditHistory list: the saved image path, the label given to addStep, and an
 * effect record that stays null unless addStep received both an effect and params.
 */
package us.renbenix.edit.sdk.base.manager;

public class PGEditStepManager$PGEditStepBean {
    private String imagePath; // 图片地址
    private String label; // 标示
    private PGEditStepManager$PGEditEffectProgressBean effectProgress;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setEffectProgress(PGEditStepManager$PGEditEffectProgressBean effectProgress) {
        this.effectProgress = effectProgress;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public PGEditStepManager$PGEditEffectProgressBean getEffectProgress() {
        return effectProgress;
    }
}
