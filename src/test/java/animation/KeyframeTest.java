/*
 * Checks a Keyframe's progress range, its static form and its cached value getters against a
 * composition that starts at frame 10 and lasts 40 frames. A keyframe's frames map into that span
 * as progress, and containsProgress excludes the end.
 */
package animation;

import static org.junit.Assert.*;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyframeTest {
    // Start frame 10, duration 40 (Lottie ends a composition 0.01 frame before "op").
    final LottieComposition comp = LottieCompositionFactory.fromJsonStringSync(
            "{\"v\":\"5.7.0\",\"fr\":30,\"ip\":10,\"op\":50.01,\"w\":1,\"h\":1,\"layers\":[]}", null).getValue();

    @Test
    public void progressFromComposition() {
        // Frames 30 and 50 map to (30-10)/40 = 0.5 and (50-10)/40 = 1.
        Keyframe<Float> k = new Keyframe<>(comp, 1f, 2f, null, 30, 50f);
        assertEquals(0.5f, k.getStartProgress(), 0);
        assertEquals(1f, k.getEndProgress(), 0);
        assertTrue(k.containsProgress(0.5f));
        assertTrue(k.containsProgress(0.99f));
        // The end progress falls outside the range, while the start falls inside it.
        assertFalse(k.containsProgress(1f));
        assertFalse(k.containsProgress(0.49f));
        // With no end frame, the keyframe runs to progress 1. Its start is (20-10)/40 = 0.25.
        Keyframe<Float> open = new Keyframe<>(comp, 1f, 2f, null, 20, null);
        assertEquals(0.25f, open.getStartProgress(), 0);
        assertEquals(1f, open.getEndProgress(), 0);
    }

    @Test
    public void staticSpansZeroToOne() {
        Keyframe<Float> k = new Keyframe<>(comp, 1f, 2f, null, 30, 50f);
        // Both the value-only constructor and create() give a static keyframe that spans progress
        // 0 to 1, with the end excluded.
        for (Keyframe<Float> s : java.util.List.of(new Keyframe<>(3f), k.create(1f, 2f))) {
            assertTrue(s.isStatic());
            assertEquals(0f, s.getStartProgress(), 0);
            assertEquals(1f, s.getEndProgress(), 0);
            assertTrue(s.containsProgress(0f));
            assertFalse(s.containsProgress(1f));
        }
        // create() keeps the end value it was given.
        assertEquals(2f, k.create(1f, 2f).endValue, 0);
    }

    @Test
    public void valueGettersCastAndCache() {
        Keyframe<Float> f = new Keyframe<>(comp, 1.5f, 2.5f, null, 30, null);
        assertEquals(1.5f, f.getStartValueFloat(), 0);
        assertEquals(2.5f, f.getEndValueFloat(), 0);
        f.endValue = 9f;
        // The first read caches the value, so a later change to endValue is not seen.
        assertEquals(2.5f, f.getEndValueFloat(), 0);
        Keyframe<Integer> i = new Keyframe<>(comp, 7, 8, null, 30, null);
        assertEquals(7, i.getStartValueInt());
        assertEquals(8, i.getEndValueInt());
        i.endValue = 9;
        assertEquals(8, i.getEndValueInt());
        // A keyframe holding an Integer throws ClassCastException when it is read as a float.
        assertThrows(ClassCastException.class, () -> new Keyframe<Object>(1).getStartValueFloat());
    }
}
