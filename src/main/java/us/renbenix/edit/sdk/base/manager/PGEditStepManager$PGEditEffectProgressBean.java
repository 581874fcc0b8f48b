/*
 * Pairs a CountType effect with its string parameters; EditHistory attaches one to a step only
 * when both are non-null.
 */
package us.renbenix.edit.sdk.base.manager;

import us.renbenix.edit.sdk.base.effect.CountType;

public class PGEditStepManager$PGEditEffectProgressBean {
    private CountType effect;
    private String[] params;

    public CountType getEffect() {
        return effect;
    }

    public void setEffect(CountType effect) {
        this.effect = effect;
    }

    public void setParams(String[] params) {
        this.params = params;
    }

    public String[] getParams() {
        return params;
    }
}
