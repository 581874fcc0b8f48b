/*
 * Turns left-eye, right-eye and nose-tip coordinates into a parameter string for an eye and
 * face-edge warp. The steps in analyze must run in order because they share fields. computeRegion
 * sets a square region, and computeEyeEdges rotates its corners by the eye tilt and derives
 * leftEdge and rightEdge from the PGEditFeatures points. buildParamString then moves those edges
 * inward by a strength-scaled radius, stores the results and formats every value.
 */
package us.renbenix.edit.sdk.core.utils;

import us.renbenix.edit.sdk.core.utils.PGThinFaceAnalyzer.PGEditFeatures;
import us.renbenix.edit.sdk.core.utils.PGThinFaceAnalyzer.PointType;
import us.renbenix.edit.sdk.core.utils.PGThinFaceAnalyzer.RectType;

/**
 * 瘦脸美眼参数计算
 *
 */
public class ThinFaceEyeCalculator {
	
	PointType leftEye, rightEye, noseTip,leftEdge, rightEdge, leftEdgeDst, rightEdgeDst;
	PGEditFeatures features;
	/**
	 * strength works as a percent: it is multiplied by 0.01, so the default of 80 scales by 0.8.
	 */
	double strength, edgeRadius; //强度,边缘半径
	RectType region; //脸部区域
	
	public ThinFaceEyeCalculator(PointType leftEye, PointType rightEye, PointType noseTip) {
		//根据左眼，右眼，鼻子位置，得到瘦脸的其它参数
		this.leftEye = leftEye;
		this.rightEye = rightEye;
		this.noseTip = noseTip;
		this.features = new PGEditFeatures();
		strength = 80.0;
	}
	
	private PointType makePoint(double x, double y) {
		PointType point = new PointType();
		point.x = x;
		point.y = y;
		return point;
	}
	
	private RectType makeRect(double x, double y, double width, double height) {
		RectType rect = new RectType();
		rect.origin.x = x;
		rect.origin.y = y;
		rect.size.x = width;
		rect.size.y = height;
		return rect;
	}
	
	private boolean isSamePoint(PointType point1, PointType point2) {
		return (point1.x == point2.x) && (point1.y == point2.y);
	}
	
	private double distance(PointType point1, PointType point2) {
		double dx = point1.x - point2.x;
		double dy = point1.y - point2.y;
		return Math.sqrt(dx * dx + dy * dy); //根据两点坐标，返回点和点的距离
	}
	
	private double eyeTiltAngle() {
		//左右眼基线倾斜角度，左右眼中心点连接的线和y=0线的夹角
		PointType leftPoint = this.leftEye;
		// Returns asin(dy / d), which lies in -pi/2 to pi/2; eyes at (0,0) and (10,10) give pi/4,
		// and eyes at the same point give NaN.
		PointType rightPoint = this.rightEye;
		double x = rightPoint.x - leftPoint.x;
		double y = rightPoint.y - leftPoint.y;
		double d = Math.sqrt(x * x + y * y);
		return Math.asin(y / d);
	}
	
	private void computeRegion() {
		//计算瘦脸区域
		PointType leftPoint = this.leftEye;
		PointType rightPoint = this.rightEye;
		// If either eye equals a fresh PointType, region is not set.
		if (isSamePoint(leftPoint, new PointType()) || isSamePoint(rightPoint, new PointType()))
			return;
		// The region is a square whose side is 2.4 times the horizontal eye gap, starting 0.7 gaps
		// left of and above the left eye; eyes at (100,200) and (200,200) give origin (30,130) and
		// side 240.
		double width = rightPoint.x - leftPoint.x;
		double x = leftPoint.x - 0.7 * width;
		double y = leftPoint.y - 0.7 * width;
		this.region = makeRect(x, y, 2.4 * width, 2.4* width);
	}
	
	private void computeEdgePoints(PointType fLPoint, PointType fLAdjPoint, PointType fRPoint, PointType fRAdjPoint) {
		//以左眼为中心，按眼睛倾斜角度旋转瘦脸区域的四个角点（左上，右上，左下，右下）
		double angle = this.eyeTiltAngle();
		
		// The results go into the passed-in objects: fLPoint gets top-left, fLAdjPoint top-right,
		// fRPoint bottom-left and fRAdjPoint bottom-right.
		PointType leftPoint = this.leftEye;
		PointType rightPoint = this.rightEye;
		if (isSamePoint(leftPoint, new PointType()) || isSamePoint(rightPoint, new PointType()))
			return;
		double x = this.region.origin.x;
		double y = this.region.origin.y;
		double width = this.region.size.x;
		double height = this.region.size.y;
		double eLX = leftPoint.x;
		double eLY = leftPoint.y;
		
		double rotRLX = eLX + (x - eLX) * Math.cos(angle) - (y - eLY) * Math.sin(angle);
		double rotRLY = eLY + (y - eLY) * Math.cos(angle) + (x - eLX) * Math.sin(angle);
		double rotRRX = eLX + (x + width - eLX) * Math.cos(angle) - (y - eLY) * Math.sin(angle);
		double rotRRY = eLY + (y - eLY) * Math.cos(angle) + (x + width - eLX) * Math.sin(angle);
		double rotBLX = eLX + (x - eLX) * Math.cos(angle) - (y + height - eLY) * Math.sin(angle);
		double rotBLY = eLY + (y + height - eLY) * Math.cos(angle) + (x - eLX) * Math.sin(angle);
		double rotBRX = eLX + (x + width - eLX) * Math.cos(angle) - (y + height - eLY) * Math.sin(angle);
		double rotBRY = eLY + (y + height - eLY) * Math.cos(angle) + (x + width - eLX) * Math.sin(angle);
		
		
		
		fLPoint.x = rotRLX;
		fLPoint.y = rotRLY;
		
		fLAdjPoint.x = rotRRX;
		fLAdjPoint.y = rotRRY;
		
		fRPoint.x = rotBLX;
		fRPoint.y = rotBLY;
		
		fRAdjPoint.x = rotBRX;
		fRAdjPoint.y = rotBRY;
	}
	
	private void computeEyeEdges() {
		//计算瘦脸左右边缘点
		if(features == null) 
			return;
		PointType P1, P2, P3;
		double angle;
		features.setFacePoints(leftEye.x, leftEye.y, rightEye.x, rightEye.y, noseTip.x, noseTip.y);
		P3 = noseTip;
		double dX, dY;
		PointType inEdge, outEdge, fLPoint, fLAdjPoint, fRPoint, fRAdjPoint;
		fLPoint = new PointType();
		fLAdjPoint = new PointType();
		fRPoint = new PointType();
		fRAdjPoint = new PointType();
		this.computeEdgePoints(fLPoint, fLAdjPoint, fRPoint, fRAdjPoint);
		
		// inEdge is the midpoint of the nose tip and the rotated bottom-left corner, so nose
		// (150,300) and corner (30,370) give (90,335); outEdge is likewise the midpoint of the
		// nose tip and the bottom-right corner.
		dX = (P3.x - fRPoint.x) * 0.5;
		dY = (fRPoint.y - P3.y) * 0.5;
		P1 = this.featureLeftPoint();
		inEdge = makePoint(P3.x - dX, P3.y + dY);
		dX = (fRAdjPoint.x - P3.x) * 0.5;
		dY = (fRAdjPoint.y - P3.y) * 0.5;
		P2 = this.featureRightPoint();
		outEdge = makePoint(P3.x + dX, P3.y + dY);
		
		// The left feature point turns -45 degrees about inEdge, and the right one turns +45
		// degrees about outEdge.
		angle =  -0.25 * Math.PI;
		double fLX = inEdge.x + (P1.x - inEdge.x) * Math.cos(angle) - (P1.y - inEdge.y) * Math.sin(angle);
		double fLY = inEdge.y + (P1.y - inEdge.y) * Math.cos(angle) + (P1.x - inEdge.x) * Math.sin(angle);
		
		angle =  0.25 * Math.PI;
		double fRX = outEdge.x + (P2.x - outEdge.x) * Math.cos(angle) - (P2.y - outEdge.y) * Math.sin(angle);
		double fRY = outEdge.y + (P2.y - outEdge.y) * Math.cos(angle) + (P2.x - outEdge.x) * Math.sin(angle);
		
		leftEdge = makePoint(fLX, fLY);
		rightEdge = makePoint(fRX, fRY);
		System.out.println("fLX:"+fLX + ", fLY:" + fLY  + "fRX:" + fRX + "fRY:" +fRY );
	}
	
	/**
	 * Reads leftEdge and rightEdge, so computeEyeEdges must run first; it also sets leftEdgeDst,
	 * rightEdgeDst and edgeRadius.
	 */
	private String buildParamString () {
		PointType leftPoint = this.leftEye;
		PointType rightPoint = this.rightEye;
		PointType nosePoint = this.noseTip;
		PointType inEdge = this.getLeftEdge();
		PointType outEdge = this.getRightEdge();
		double x = rightPoint.x - leftPoint.x;
		double y = rightPoint.y - leftPoint.y;
		PointType midPoint = makePoint(leftPoint.x + x * 0.5, leftPoint.y + y * 0.5);
		x = nosePoint.x - midPoint.x;
		y = nosePoint.y - midPoint.y;
		midPoint = makePoint(midPoint.x + x * 0.5, midPoint.y + y * 0.5);
		double leftEyeDst = this.distance(leftPoint, midPoint);
		double rightEyeDst = this.distance(rightPoint, midPoint);
		double noseTipDst = this.distance(nosePoint, midPoint);
		// The center sits halfway between the eye midpoint and the nose, and edgeR is 1.5 times
		// the mean distance of the three points from it.
		double edgeR = (leftEyeDst + rightEyeDst + noseTipDst) / 3.0 * 1.5;
		double eyeR = (rightPoint.x - leftPoint.x) * 0.25;
		double angle = eyeTiltAngle();
		PointType leftEdgeDst;
		PointType rightEdgeDst;
		double adjX, adjY;
		// 0.17453292519943295 为10度的弧度值
		if (angle > 0) {
			//计算在左眼尾X轴移动长
			adjX = strength * 0.01 * edgeR * 0.96;
			//在X轴移动长的基础上，根据眼睛夹角计算y轴移动长度
			adjY = adjX / Math.tan(Math.PI * 0.5 - angle + 0.17453292519943295);
			// Each edge moves inward by adjX = strength * 0.01 * edgeR * 0.96, so 80 and 100 give
			// 76.8. Whichever branch runs, the left y gains adjX * tan(angle - 10 degrees) and the
			// right y loses adjX * tan(angle + 10 degrees); at zero tilt both edges move about
			// -13.5 in y.
			leftEdgeDst = makePoint(inEdge.x + adjX, inEdge.y + adjY);
			adjX = strength * 0.01 * edgeR * 0.96;
			adjY = Math.tan(angle + 0.17453292519943295) * adjX;
			rightEdgeDst = makePoint(outEdge.x - adjX, outEdge.y - adjY);
		}
		else {
			//计算在左眼尾X轴移动长
			adjX = strength * 0.01 * edgeR * 0.96;
			//在X轴移动长的基础上，根据眼睛夹角计算y轴移动长度
			adjY = Math.tan(-angle + 0.17453292519943295) * adjX;
			leftEdgeDst = makePoint(inEdge.x + adjX, inEdge.y - adjY);
			adjX = strength * 0.01 * edgeR * 0.96;
			adjY = adjX / Math.tan(Math.PI * 0.5 + angle + 0.17453292519943295);
			rightEdgeDst = makePoint(outEdge.x - adjX, outEdge.y + adjY);
		}
		this.leftEdgeDst = leftEdgeDst;
		this.rightEdgeDst = rightEdgeDst;
		this.edgeRadius = edgeR;
		
		// Eye strength is fixed at 0.0 and both edge strengths at 0.1, both edge radii are edgeR,
		// and eyeR is a quarter of the horizontal eye gap.
		return "leftEyePos=" + leftPoint.x + "," + leftPoint.y + ";rightEyePos=" + rightPoint.x + "," + rightPoint.y
				+ ";eyeStrong=0.0;eyeRadius=" + eyeR
				+ ";leftEdgeSrcPos=" + inEdge.x + "," + inEdge.y + ";leftEdgeDstPos=" + leftEdgeDst.x + "," + leftEdgeDst.y
				+ ";leftEdgeRadius=" + edgeR + ";leftEdgeStrong=0.1;rightEdgeSrcPos=" + outEdge.x + "," + outEdge.y
				+ ";rightEdgeDstPos=" + rightEdgeDst.x + "," + rightEdgeDst.y + ";rightEdgeRadius=" + edgeR
				+ ";rightEdgeStrong=0.1";
	}
	
	/**
	 * Copies the point that PGEditFeatures holds after setFacePoints, or returns a fresh PointType
	 * when features is null.
	 */
	private PointType featureLeftPoint() {
		PointType p = new PointType();
		if(features != null)
			p = makePoint(features.getLeftPoint().x, features.getLeftPoint().y);
		return p;
	}
	
	private PointType featureRightPoint() {
		PointType p = new PointType();
		if(features != null)
			p = makePoint(features.getRightPoint().x, features.getRightPoint().y);
		return p;
	}
	
	public PointType getLeftEdge() {
		return leftEdge;
	}

	/**
	 * The new value takes effect on the next analyze call.
	 */
	public void setStrength(float strength) {
		this.strength = strength;
	}
	
	public PointType getRightEdge() {
		return rightEdge;
	}
	
	/**
	 * Each call recomputes from the current eyes, nose and strength and overwrites the stored
	 * results.
	 */
	public String analyze() {
		this.computeRegion();
		this.computeEyeEdges();
		return this.buildParamString();
	}
}
