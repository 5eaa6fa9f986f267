// Stand-in for Pangle's internal Lottie composition: a() is the start frame, t() the duration in frames.
package com.bytedance.adsdk.lottie;

public class b_2 {
    private final float startFrame;
    private final float endFrame;

    public b_2(float startFrame, float endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public float a() {
        return startFrame;
    }

    public float t() {
        return endFrame - startFrame;
    }
}
