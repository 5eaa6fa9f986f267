/*
 * Holds one segment of an animated value: a start and end value over a frame range of a
 * LottieComposition, plus either one interpolator or separate x and y interpolators.
 * getStartProgress and getEndProgress turn the frame range into fractions of the composition's
 * duration and cache them, and containsProgress tests a playback fraction against those two
 * fractions. The typed getters cast the generic values to Float or Integer once and cache the
 * result behind sentinel values. A keyframe with no composition spans the whole 0 to 1 range.
 */
package animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.FloatRange;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {

    public final T startValue;

    /**
     * Unlike startValue, this can be reassigned after construction.
     */
    public T endValue;

    private final LottieComposition composition;

    /**
     * Sentinel meaning "not yet cast"; a stored value that happens to equal it is simply cast
     * again on the next call.
     */
    private float cachedStartValue = -3987645.8f;
    private float cachedEndValue = -3987645.8f;

    /**
     * Float.MIN_VALUE, the smallest positive float, marks both progress fields as not yet
     * computed.
     */
    private float startProgress = Float.MIN_VALUE;

    private float endProgress = Float.MIN_VALUE;


    public final Interpolator interpolator;

    /**
     * Set only by the constructors that take per-axis interpolators; the public seven-argument
     * constructor leaves interpolator null.
     */
    public final Interpolator xInterpolator;
    public final Interpolator yInterpolator;

    public PointF startControlPoint = null;

    public PointF endControlPoint = null;

    public final float startFrame;

    /**
     * May be null, in which case getEndProgress reports 1.
     */
    public Float endFrame;
    /**
     * Sentinel meaning "not yet cast" for the two Integer getters.
     */
    private int cachedStartInt = 784923401;
    private int cachedEndInt = 784923401;

    public Keyframe(LottieComposition composition, T startValue, T endValue,
                    Interpolator interpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(LottieComposition composition, T startValue, T endValue, Interpolator xInterpolator,
                    Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    protected Keyframe(LottieComposition composition, T startValue, T endValue, Interpolator interpolator,
                    Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }


    /**
     * Constant keyframe: no composition, so progress is 0 to 1, and no interpolators, so isStatic
     * returns true.
     */
    public Keyframe(T value) {
        this.composition = null;
        this.startValue = value;
        this.endValue = value;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    private Keyframe(T startValue, T endValue) {
        this.composition = null;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * Unboxes startValue as a Float, so it throws ClassCastException when T is another type and
     * NullPointerException when the value is null.
     */
    public float getStartValueFloat() {
        if (this.cachedStartValue == -3987645.8f) {
            this.cachedStartValue = (Float) startValue;
        }
        return this.cachedStartValue;
    }

    public float getStartProgress() {
        // Without a composition this returns 0 on every call and nothing is cached.
        if (composition == null) {
            return 0;
        }
        if (startProgress == Float.MIN_VALUE) {
            // Computed once and then cached. For example, startFrame 30 with the composition's start
            // frame 10 and duration 40 gives (30 - 10) / 40 = 0.5.
            startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgress;
    }


    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        // A null endFrame caches 1, so the segment runs to the end of the composition.
        if (endProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                // Adds the frame span scaled by the duration in frames. Frames 30 to 50 with a
                // duration of 40 add 0.5 to the start progress.
                float startProgress = getStartProgress();
                float durationFrames = endFrame - startFrame;
                float durationProgress = durationFrames / composition.getDurationFrames();
                endProgress = startProgress + durationProgress;
            }
        }
        return endProgress;
    }

    public float getEndValueFloat() {
        if (this.cachedEndValue == -3987645.8f) {
            this.cachedEndValue = (Float) endValue;
        }
        return this.cachedEndValue;
    }

    /**
     * The copy keeps neither frames, composition nor interpolators of this keyframe, so it covers
     * 0 to 1 and is static.
     */
    public Keyframe<T> create(T startValue, T endValue) {
        return new Keyframe<>(startValue, endValue);
    }


    /**
     * The range is half-open: with start 0.5 and end 1.0, progress 0.5 matches and 1.0 does not.
     */
    public boolean containsProgress(@FloatRange(from = 0.0, to = 1.0) float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }


    /**
     * True only when none of the three interpolators was given.
     */
    public boolean isStatic() {
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }



    /**
     * Same cast-and-cache pattern as getEndValueFloat, but for Integer values.
     */
    public int getEndValueInt(){
        if(cachedEndInt == 784923401){
            cachedEndInt = (Integer) endValue;
        }
        return cachedEndInt;
    }



    public int getStartValueInt(){
        if(cachedStartInt == 784923401){
            cachedStartInt = (Integer) startValue;
        }
        return cachedStartInt;
    }

    /**
     * Omits the per-axis interpolators and the control points.
     */
    @Override
    public String toString() {
        return "Keyframe{" +
                "startValue=" + startValue +
                ", endValue=" + endValue +
                ", startFrame=" + startFrame +
                ", endFrame=" + endFrame +
                ", interpolator=" + interpolator +
                '}';
    }
}
