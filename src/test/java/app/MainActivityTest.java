/*
 * Launches MainActivity through DartSide.start and reads r211/app_info, whose reply maps version
 * name, build number and package name.
 */
package app;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndAnswersAppInfo() {
        DartSide reply = DartSide.call(DartSide.start(), "r211/app_info", "read", null);
        assertEquals(Map.of("version", "1.0.0", "build", "1", "package", "plus.H5C8502FA"), reply.value);
    }
}
