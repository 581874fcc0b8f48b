package us.renbenix.edit.sdk.core.utils;

/**
 * The geometry types of the thin-face analysis: points, rectangles, and the face features
 * (the two face-edge points the eyes are measured against).
 */
public class PGThinFaceAnalyzer {

    public static class PointType {
        public double x;
        public double y;
    }

    public static class RectType {
        public PointType origin = new PointType();
        public PointType size = new PointType();
    }

    public static class PGEditFeatures {
        private final PointType leftPoint = new PointType();
        private final PointType rightPoint = new PointType();

        /**
         * The face edges at eye height lie outside each eye by half the distance between the
         * eyes, on the line through both eyes; the nose does not move them.
         */
        public void setFacePoints(double leftX, double leftY, double rightX, double rightY,
                                  double noseX, double noseY) {
            double dx = (rightX - leftX) * 0.5, dy = (rightY - leftY) * 0.5;
            leftPoint.x = leftX - dx;
            leftPoint.y = leftY - dy;
            rightPoint.x = rightX + dx;
            rightPoint.y = rightY + dy;
        }

        public PointType getLeftPoint() {
            return leftPoint;
        }

        public PointType getRightPoint() {
            return rightPoint;
        }
    }
}
