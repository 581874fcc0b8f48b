/*
 * Animates a two-dimensional scroll position by running two independent one-axis scrollers, one
 * per axis. In mode 0 (startScroll), both axes move from start to final by a shared fraction of
 * elapsed time, eased by an interpolator and timed on the x axis's clock. In mode 1
 * (startScrollAnimated), each axis runs a spline fling, and when it leaves its [min, max] range it
 * moves on to constant-acceleration deceleration and then a cubic springback. Callers call
 * computeScrollOffset once per frame and then read getCurrX and getCurrY. Each axis keeps its
 * start, final position, start time, duration and phase between its start and update calls.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.oblatix.sports.common.Logger;

/**
 * 双轴滚动器
 */
public class DualAxisScroller {
	private static final String TAG = Logger.tagFor(DualAxisScroller.class);

	/**
	 * One axis of motion, run as a small state machine: state 0 follows the precomputed spline,
	 * state 1 eases back to an edge along 3t²−2t³, and state 2 moves under constant acceleration.
	 */
	static class SplineAxisScroller {
		/**
		 * Both tables come from the same pair of cubic curves in a shared parameter. Entry i of
		 * SPLINE_POSITION is the distance fraction reached at time fraction i/100, and entry i of
		 * SPLINE_TIME is the time fraction at which distance fraction i/100 is reached.
		 */
		private static final float[] SPLINE_POSITION;
		private static final float[] SPLINE_TIME;
		private static final float GRAVITY = 2000.0f;
		/**
		 * Used as the exponent base in getSplineFlingDistance and getSplineFlingDuration.
		 */
		private static float DECELERATION_RATE;
		private final float friction;
		/**
		 * Converts velocity into distance together with friction. It scales with screen density,
		 * since density × 160 gives pixels per inch.
		 */
		private final float physicalCoeff;
		/**
		 * The tables hold NB_SAMPLES + 1 entries so that the last index can hold the endpoint
		 * value 1.
		 */
		private static final int NB_SAMPLES = 100;
		private int start;
		private int current;
		private int finalPosition;

		static {
			SPLINE_POSITION = new float[NB_SAMPLES + 1];
			SPLINE_TIME = new float[NB_SAMPLES + 1];
			DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));
			// Both bisections keep their lower bound across samples
			float xMin = 0.0f;
			float yMin = 0.0f;
			for (int i = 0; i < NB_SAMPLES; ++i) {
				// Target fraction for this sample, for example 0.25 when i is 25.
				final float alpha = i / (float) NB_SAMPLES;
				float xMax = 1.0f;
				while (true) {
					// Bisection step; the loop exits only once the curve value is within 1e-5 of
					// alpha.
					final float x = (xMax - xMin) / 2.0f + xMin;
					final float coef = 1.0f - x;
					final float tx = x * 3.0f * coef;
					final float cube = x * x * x;
					final float value = (coef * 0.175f + x * 0.35000002f) * tx + cube;
					if (Math.abs(value - alpha) < 1e-05) {
						// Evaluates the other curve at the same parameter x, which gives the
						// paired coordinate stored in the table.
						SPLINE_POSITION[i] = tx * (coef * 0.5f + x) + cube;
						break;
					}
					if (value > alpha) {
						xMax = x;
					} else {
						xMin = x;
					}
				}
				float yMax = 1.0f;
				while (true) {
					final float y = (yMax - yMin) / 2.0f + yMin;
					final float coef = 1.0f - y;
					final float ty = y * 3.0f * coef;
					final float cube = y * y * y;
					final float value = (coef * 0.5f + y) * ty + cube;
					if (Math.abs(value - alpha) < 1e-05) {
						SPLINE_TIME[i] = ty * (coef * 0.175f + y * 0.35000002f) + cube;
						break;
					}
					if (value > alpha) {
						yMax = y;
					} else {
						yMin = y;
					}
				}
			}
			// The loop stops at NB_SAMPLES − 1, so both curves' endpoints are pinned to 1 here.
			SPLINE_TIME[NB_SAMPLES] = 1.0f;
			SPLINE_POSITION[NB_SAMPLES] = 1.0f;
		}

		private int velocity;
		private int duration;
		private long startTime;
		/**
		 * Holds the overscroll limit during a fling (from overX) and the absolute distance during
		 * a springback.
		 */
		private int distance;
		private float currentVelocity;
		private int splineDistance;
		private int splineDuration;
		/**
		 * 0 means spline fling, 1 means springback, 2 means deceleration; update and updateBounce
		 * switch on this value.
		 */
		private int state;
		private boolean finished;
		private float acceleration;

		SplineAxisScroller(Context context) {
			this.friction = ViewConfiguration.getScrollFriction();
			// An axis that was never started reports finished, so isFinished works before any
			// scroll.
			this.state = 0;
			this.finished = true;
			final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
			this.physicalCoeff = ppi * 386.0878f * 0.84f;
		}

		/**
		 * Returns an acceleration opposite in sign to the direction: positive gives −2000, and
		 * zero or negative gives +2000.
		 */
		private static float directionalAcceleration(int direction) {
			return (direction > 0) ? -2000.0f : GRAVITY;
		}

		private void startAfterEdge(int start, int min, int max,
				int initialVelocity) {
			if (start > min && start < max) {
				Logger.error(TAG, "startAfterEdge called from a valid position");
				this.finished = true;
				return;
			}
			// A start exactly on min or max also reaches this point; any start that is not above
			// max uses min as its edge.
			final boolean positive = start > max;
			final int edge = positive ? max : min;
			final int overDistance = start - edge;
			// True when the velocity points further away from the range, or is zero. For example,
			// start 120 with max 100 and velocity 500 gives 20 × 500 ≥ 0, so the axis keeps moving
			// outward and then decelerates.
			final boolean keepIncreasing = overDistance * initialVelocity >= 0;
			if (keepIncreasing) {
				this.startAfterEdgeWithVelocity(start, edge, initialVelocity);
				return;
			}
			// Normal overscroll behavior
			final double totalDistance = this
					.getSplineFlingDistance(initialVelocity);
			// If a fling back toward the range would travel farther than the overshoot, the fling
			// restarts with its bounds widened to include start. Otherwise the axis springs
			// straight back to the edge.
			if (totalDistance > Math.abs(overDistance)) {
				this.startFling(start, initialVelocity, positive ? min : start,
						positive ? start : max, this.distance);
			} else {
				this.startSpringback(start, edge, initialVelocity);
			}
		}

		private double getSplineDeceleration(int velocity) {
			// Natural log of the scaled speed. The code shown reaches this only with a nonzero
			// velocity: startFling checks for zero, and startAfterEdge takes the keepIncreasing
			// branch when the velocity is zero.
			return Math.log(0.35f * Math.abs(velocity)
					/ (this.friction * this.physicalCoeff));
		}

		/**
		 * Shortens the duration to the spline time at which the clamped distance is reached. For
		 * example, an old distance of 200 and a new one of 50 give x = 0.25 and index 25, so the
		 * duration is multiplied by SPLINE_TIME[25]. A ratio of 1 or more leaves the duration
		 * unchanged.
		 */
		private void adjustDuration(int start, int oldFinal, int newFinal) {
			final int oldDistance = oldFinal - start;
			final int newDistance = newFinal - start;
			final float x = Math.abs(newDistance / (float) oldDistance);
			final int index = (int) (100.0f * x);
			if (index < 100) {
				final float x_inf = index / 100.0f;
				final float x_sup = (index + 1) / 100.0f;
				final float t_inf = SPLINE_TIME[index];
				final float t_sup = SPLINE_TIME[index + 1];
				final float timeCoef = t_inf
						+ (x - x_inf) / (x_sup - x_inf) * (t_sup - t_inf);
				this.duration *= timeCoef;
			}
		}

		private double getSplineFlingDistance(int velocity) {
			final double l = this.getSplineDeceleration(velocity);
			final double decelMinusOne = DECELERATION_RATE - 1.0;
			// Distance is friction × physicalCoeff × exp(D/(D−1) × l), where D is
			// DECELERATION_RATE and l comes from getSplineDeceleration.
			return this.friction
					* this.physicalCoeff
					* Math.exp(DECELERATION_RATE / decelMinusOne * l);
		}

		private void startSpringback(int start, int end, int velocity) {
			this.finished = false;
			this.state = 1;
			this.start = start;
			this.finalPosition = end;
			// The acceleration's sign is opposite to delta, so −2 × delta / acceleration stays
			// positive. For example, delta 30 gives acceleration −2000 and a duration of 1000 ×
			// √0.03, which is about 173 ms. A delta of 0 gives a duration of 0.
			final int delta = start - end;
			this.acceleration = directionalAcceleration(delta);
			this.velocity = -delta;
			this.distance = Math.abs(delta);
			this.duration = (int) (1000.0 * Math
					.sqrt(-2.0 * delta / this.acceleration));
		}

		private int getSplineFlingDuration(int velocity) {
			final double l = this.getSplineDeceleration(velocity);
			final double decelMinusOne = DECELERATION_RATE - 1.0;
			// Duration in milliseconds is 1000 × exp(l/(D−1)).
			return (int) (1000.0 * Math.exp(l / decelMinusOne));
		}

		private void startDeceleration() {
			// Stopping distance at the current acceleration is v²/(2|a|). When it exceeds the
			// allowed overscroll distance, the acceleration is raised so the motion stops exactly
			// at that limit. For example, v = 400 and |a| = 2000 give 40 px; with a limit of 20,
			// |a| becomes 4000 and the duration becomes 100 ms.
			float t = velocity * velocity / (Math.abs(acceleration) * 2F);
			float d = Math.signum(velocity);
			if (t > distance) {
				acceleration = -d * velocity * velocity / (2F * distance);
				t = distance;
			}
			distance = (int) t;
			state = 2;
			// The stop point lies t pixels from start, in the direction of the velocity.
			finalPosition = start + (int) (velocity <= 0 ? -t : t);
			duration = -(int) (velocity * 1000F / acceleration);
		}

		private void adjustDurationForEdge(int start, int edge,
				int initialVelocity) {
			// Calculate the time that original fling takes to reach the edge.
			float d1 = -initialVelocity / acceleration;
			// Time that the fling takes from the top of its curve to the edge.
			float d2 = (float) Math.sqrt((initialVelocity * initialVelocity / 2F
					/ Math.abs(acceleration) + Math.abs(edge - start))
					* 2.0 / Math.abs(acceleration));

			// Moves the clock back by (d2 − d1) seconds, converted to ms, so the deceleration
			// phase continues as if it had started at the edge with velocity −acceleration × d2.
			startTime -= (long) (int) ((d2 - d1) * 1000F);
			this.start = edge;
			this.velocity = (int) (-acceleration * d2);
		}

		private void startAfterEdgeWithVelocity(int start, int edge,
				int initialVelocity) {
			// With zero velocity, the direction of the overshoot decides the sign of the
			// acceleration instead.
			acceleration = directionalAcceleration(initialVelocity == 0 ? start
					- edge : initialVelocity);
			// Get the time it will take to reach the edge and calculate the
			// velocity there to use as the initial velocity in the deceleration
			// curve.
			adjustDurationForEdge(start, edge, initialVelocity);
			startDeceleration();
		}

		void finish() {
			this.current = this.finalPosition;
			this.finished = true;
		}

		void updatePosition(float x) {
			// Linear mapping of the eased fraction. For example, start 100, final 300 and x = 0.5
			// give 200.
			this.current = this.start
					+ Math.round(x * (this.finalPosition - this.start));
		}

		void startScroll(int start, int distance, int duration) {
			this.finished = false;
			this.start = start;
			this.finalPosition = start + distance;
			this.startTime = AnimationUtils.currentAnimationTimeMillis();
			this.duration = duration;
			// Mode 0 uses only start, final and the clock, so the velocity terms are zeroed and
			// state is left as it was.
			acceleration = 0F;
			velocity = 0;
		}

		void startFling(int start, int initalVelocity, int min, int max,
				int overX) {
			// Stored as the overscroll limit that startDeceleration later caps against.
			this.distance = overX;
			this.finished = false;
			currentVelocity = velocity = initalVelocity;
			splineDuration = 0;
			duration = 0;
			startTime = AnimationUtils.currentAnimationTimeMillis();
			this.start = current = start;
			// A start outside the range skips the spline entirely and goes to the edge logic.
			if (current > max || current < min) {
				startAfterEdge(start, min, max, initalVelocity);
				return;
			}
			state = 0;
			double totalDistance = 0.0;
			// Zero velocity leaves the distance and both durations at 0, so the final position
			// equals start.
			if (initalVelocity != 0) {
				splineDuration = getSplineFlingDuration(initalVelocity);
				duration = splineDuration;
				totalDistance = getSplineFlingDistance(initalVelocity);
			}
			splineDistance = (int) (totalDistance * Math
					.signum(this.currentVelocity));
			finalPosition = start + splineDistance;
			// Adjust duration and finalPosition if outside of bounds.
			if (finalPosition < min) {
				adjustDuration(this.start, this.finalPosition, min);
				finalPosition = min;
			}
			if (finalPosition > max) {
				adjustDuration(this.start, this.finalPosition, max);
				finalPosition = max;
			}
		}

		/**
		 * Called after update reports that the current phase's time has run out. It chains to the
		 * next phase and returns false when no further phase follows. Each chained phase advances
		 * startTime by the old duration, so the new phase's clock starts where the last one ended.
		 */
		boolean updateBounce() {
			switch (state) {
			case 0:
				// A duration not shortened by adjustDuration means the fling ended inside the
				// range, so nothing follows it.
				if (duration >= splineDuration) {
					return false;
				}
				start = finalPosition;
				velocity = (int) currentVelocity;

				acceleration = directionalAcceleration(velocity);
				startTime += duration;
				startDeceleration();
				break;

			case 1:
				return false;
			case 2:
				startTime += duration;
				// After decelerating past the edge, the axis springs back from where it stopped
				// (finalPosition) to the edge (start).
				startSpringback(finalPosition, start, 0);
				break;
			default:
				break;
			}
			update();
			return true;
		}

		boolean update() {
			final long time = AnimationUtils.currentAnimationTimeMillis()
					- startTime;
			// Returns false without moving current, which lets the caller try updateBounce.
			if (time > duration) {
				return false;
			}
			double distance = 0;
			switch (state) {
			case 0: {
				// Linearly interpolates SPLINE_POSITION at the elapsed time fraction. For example,
				// 250 ms of a 1000 ms spline gives t = 0.25, index 25 and distanceCoef =
				// SPLINE_POSITION[25]; velocityCoef is the slope between neighbouring samples.
				final float t = (float) time / splineDuration;
				final int index = (int) (t * NB_SAMPLES);
				float distanceCoef = 1.0f;
				float velocityCoef = 0.0f;
				if (index < NB_SAMPLES) {
					final float tInf = index / 100.0f;
					final int next = index + 1;
					final float dInf = SPLINE_POSITION[index];
					velocityCoef = (SPLINE_POSITION[next] - dInf)
							/ (next / 100.0f - tInf);
					distanceCoef = dInf + (t - tInf) * velocityCoef;
				}
				distance = distanceCoef * splineDistance;
				currentVelocity = velocityCoef * splineDistance / splineDuration * 1000.0F;
				break;
			}
			case 1: {
				final float t = (float) time / duration;
				final float t2 = t * t;
				final float sign = Math.signum(velocity);
				// Covers the springback distance along 3t² − 2t³, which runs from 0 to 1 and
				// reaches half the distance at t = 0.5; the sign follows the velocity.
				distance = this.distance * sign * (3.0F * t2 - 2.0F * t * t2);
				currentVelocity = sign * this.distance * 6.0F * (-t + t2);
				break;
			}
			case 2: {
				// Kinematics in seconds: v + a·t and v·t + a·t²/2.
				float t1 = time / 1000F;
				currentVelocity = velocity + acceleration * t1;
				distance = velocity * t1 + acceleration * t1 * t1 / 2.0F;
				break;
			}
			default:
				break;
			}

			// The position is relative to the start of the current phase, not the start of the
			// whole gesture.
			current = start + (int) Math.round(distance);
			return true;
		}

	}

	private final SplineAxisScroller yAxis;
	private final SplineAxisScroller xAxis;
	private final boolean flywheel;
	private Interpolator interpolator;
	/**
	 * 0 after startScroll, 1 after startScrollAnimated; computeScrollOffset branches on it.
	 */
	private int mode;

	public DualAxisScroller(Context context) {
		this(context, null);
	}

	public DualAxisScroller(Context context, Interpolator interpolator) {
		this(context, interpolator, true);
	}

	public DualAxisScroller(Context context, Interpolator interpolator,
			boolean flywheel) {
		this.interpolator = interpolator;
		this.flywheel = flywheel;
		xAxis = new SplineAxisScroller(context);
		yAxis = new SplineAxisScroller(context);
	}

	public void startScroll(int x, int y, int dx, int dy, int duration) {
		// Both axes get the same duration, and computeScrollOffset times both of them from the x
		// axis's startTime.
		mode = 0;
		xAxis.startScroll(x, dx, duration);
		yAxis.startScroll(y, dy, duration);
	}

	public void startScrollAnimated(int x, int y, int dx, int dy, int minX,
			int maxX, int minY, int maxY, int overX, int overY) {
		// Flywheel: when a fling arrives while the axes are still moving and both new velocities
		// match the current ones in sign, the old velocity is added. For example, a current x
		// velocity of 800 and a new dx of 1000 give 1800. Here dx and dy are velocities, not
		// distances.
		if (flywheel && !isFinished()) {
			float oldVelX = xAxis.currentVelocity;
			float oldVelY = yAxis.currentVelocity;
			float fdx = dx;
			float fdy = dy;
			if (Math.signum(fdx) == Math.signum(oldVelX)
					&& Math.signum(fdy) == Math.signum(oldVelY)) {
				dx += oldVelX;
				dy += oldVelY;
			}
		}
		mode = 1;
		xAxis.startFling(x, dx, minX, maxX, overX);
		yAxis.startFling(y, dy, minY, maxY, overY);
	}

	public final void setFinished(boolean finished) {
		xAxis.finished = yAxis.finished = finished;
	}

	public final boolean isFinished() {
		// True only when both axes have finished.
		return (xAxis.finished) && (yAxis.finished);
	}

	public final int getCurrX() {
		return xAxis.current;
	}

	public final int getCurrY() {
		return yAxis.current;
	}

	/**
	 * Returns true on every frame that still has work, including the frame in mode 0 where the
	 * time runs out and both axes snap to their final positions.
	 */
	public boolean computeScrollOffset() {
		if (isFinished()) {
			return false;
		}
		switch (mode) {
		case 0:
			long time = AnimationUtils.currentAnimationTimeMillis()
					- xAxis.startTime;
			int duration = xAxis.duration;
			if (time < duration) {
				float q = (float) time / duration;
				if (this.interpolator == null)
					q = EaseCurve.easeOut(q);
				else {
					q = this.interpolator.getInterpolation(q);
				}
				xAxis.updatePosition(q);
				yAxis.updatePosition(q);
			} else {
				abortAnimation();
			}
			break;
		case 1:
			// Short-circuit order: the current phase advances first, the next phase is tried only
			// once the current one reports its time is over, and the axis finishes only when no
			// phase remains.
			if ((!xAxis.finished) && (!xAxis.update()) && (!xAxis.updateBounce())) {
				xAxis.finish();
			}
			if ((!yAxis.finished) && (!yAxis.update()) && (!yAxis.updateBounce())) {
				yAxis.finish();
			}
			break;
		}
		return true;
	}

	public void abortAnimation() {
		xAxis.finish();
		yAxis.finish();
	}
}
