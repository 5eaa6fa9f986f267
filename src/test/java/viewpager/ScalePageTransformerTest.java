/*
 * Checks under Robolectric that ScalePageTransformer keeps the centred page whole, shrinks the
 * pages one step to either side to 0.8 scale and 0.5 alpha, and pivots them on the edge that faces
 * the centre.
 */
package viewpager;

import static org.junit.Assert.assertEquals;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScalePageTransformerTest {
    @Test
    public void scalesAndFadesSidePages() {
        View v = new View(RuntimeEnvironment.getApplication());
        // The 100×40 bounds set the expected pivots: 100 is the right edge, and 20 is half the
        // height.
        v.layout(0, 0, 100, 40);
        // position, scale, alpha, pivotX
        float[][] cases = {{-1, .8f, .5f, 100}, {0, 1, 1, 0}, {1, .8f, .5f, 0}};
        for (float[] c : cases) {
            new ScalePageTransformer().transformPage(v, c[0]);
            assertEquals(c[1], v.getScaleX(), 1e-6);
            assertEquals(c[1], v.getScaleY(), 1e-6);
            assertEquals(c[2], v.getAlpha(), 1e-6);
            assertEquals(c[3], v.getPivotX(), 0);
            assertEquals(20, v.getPivotY(), 0);
        }
    }
}
