/*
 * Checks that method-channel answers at launch come from the shipped settings, and that an unknown
 * method answers notImplemented rather than failing.
 */
package tech.welridex.tuner.tuner;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class LaunchTest extends AppTest {
    @Test
    public void methodChannelAnswersFromShippedSettings() {
        launch();
        // settings.json: tdb 1, mdb 1, cdb 0; tbtt the tips text.
        assertEquals(Arrays.asList(true, true, false), call("getBannerDisplayInfo"));
        assertEquals(config.AppConfig.instance.tbtt, call("getTipsText"));
        assertEquals("先调内弦到D4，再调外弦到A4", call("getTipsText"));
        // The raw reply is used here because call() would fail on anything but success.
        assertEquals("notImplemented", invoke("noSuchMethod").kind);
    }
}
