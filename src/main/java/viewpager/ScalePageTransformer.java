/*
 * Shrinks and fades each ViewPager page in proportion to its distance from the centered position,
 * scaling it toward the centered page.
 */
package viewpager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    final float scaleFactor;// 必须小于1 否则无法生成半透明和缩小效果
    final float alphaFactor;// 最大透明度

    public ScalePageTransformer() {
        this.scaleFactor = 0.8f;// 必须小于1 否则无法生成半透明和缩小效果
        this.alphaFactor = 0.5f;// 最大透明度
    }

    @Override
    public void transformPage(View view, float position) {
        // Scale falls linearly with distance; with scaleFactor 0.8, positions -0.5 and 0.5 both
        // give 1 - 0.2 × 0.5 = 0.9, and position ±1 gives 0.8.
        float scale = scaleFactor >= 1 ? 1 : (position < 0 ? 1 + (1 - scaleFactor) * position : 1 - (1 - scaleFactor)
                * position);
        float alpha = alphaFactor >= 1 ? 1 : (position < 0 ? 1 + (1 - alphaFactor) * position : 1 - (1 - alphaFactor)
                * position);
        // Pages on the left pivot on their right edge and pages on the right on their left edge,
        // so each shrinks toward the centered page.
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() / 2);
        view.setScaleX(scale);
        view.setScaleY(scale);
        // The absolute value keeps alpha valid far from center: position 3 gives 1 - 0.5 × 3 =
        // -0.5, shown as 0.5.
        view.setAlpha(Math.abs(alpha));
    }
}
