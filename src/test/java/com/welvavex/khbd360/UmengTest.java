/*
 * Checks that pausing and resuming HelloLua reach Umeng analytics, judged by the timestamps that
 * Umeng keeps in its own shared-preferences file.
 */
package com.welvavex.khbd360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Alone in its class: Umeng analytics keeps the first context it is given, for the whole JVM. */
@RunWith(RobolectricTestRunner.class)
public class UmengTest {

    @Test
    public void pauseAndResumeAreReportedToUmeng() throws Exception {
        Host.phone();
        ActivityController<HelloLua> controller = Host.launch();
        // Umeng's session state is read straight from its preferences file rather than through its
        // API.
        SharedPreferences umeng = RuntimeEnvironment.getApplication().getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);

        controller.pause();
        // Umeng writes these values off the main thread, so the test polls; after a pause an end
        // time is expected and the start time reads 0, and after a resume the reverse.
        Host.await(() -> umeng.getLong("a_end_time", 0) > 0);
        assertTrue(umeng.getLong("a_end_time", 0) > 0);
        assertEquals(0, umeng.getLong("a_start_time", -1));

        controller.resume();
        Host.await(() -> umeng.getLong("a_start_time", 0) > 0);
        assertTrue(umeng.getLong("a_start_time", 0) > 0);
        assertEquals(0, umeng.getLong("a_end_time", -1));
    }
}
