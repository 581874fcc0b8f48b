/*
 * Callers add spots to the live list that getAcnePoints returns, and each spot cannot change once
 * made. buildParamJson returns null and parseParamJson ignores its input, so the spots are neither
 * saved to JSON nor restored from it.
 */
package us.renbenix.edit.sdk.core.effect;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.edit.sdk.core.model.PGEft;

/**
 * Acne cleaning under the key C360_Face_Clean_Acne: the spots (centre and radius) the face
 * make-up engine cleans; it builds no PGEft.
 */
public class PGFaceCleanAcneEffect extends PGAbsEffect {
    /**
     * The same list object is returned on every call, so callers fill and clear it in place.
     */
    private final List<PGFaceAcnePoint> mAcnePoints = new ArrayList<PGFaceAcnePoint>();

    public static class PGFaceAcnePoint {
        /**
         * A spot has its centre at x, y and a radius; all three are fixed at construction.
         */
        private final float x, y, radius;

        public PGFaceAcnePoint(float x, float y, float radius) {
            this.x = x;
            this.y = y;
            this.radius = radius;
        }

        public float getX() { return x; }
        public float getY() { return y; }
        public float getRadius() { return radius; }
    }

    public PGFaceCleanAcneEffect() {
        mEffectKey = "C360_Face_Clean_Acne";
    }

    public List<PGFaceAcnePoint> getAcnePoints() {
        return mAcnePoints;
    }

    @Override
    public PGEft buildMakeEft() {
        return null;
    }

    @Override
    public PGEft buildRenderEft() {
        return null;
    }

    @Override
    public String buildParamJson() {
        return null;
    }

    @Override
    public void parseParamJson(String json) {
    }
}
