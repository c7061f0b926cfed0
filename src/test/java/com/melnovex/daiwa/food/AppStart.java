package com.melnovex.daiwa.food;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the stand-in server and the app under Robolectric. It launches the
 * LAUNCHER activity and prints each screen that opens, with its visible texts, until none opens
 * for a while. Not a test: surefire does not pick it up by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.printScreens = true;
        AppHost.launch(null);
        System.out.println("Stand-in server at " + AppHost.serverUrl);
        while (true) {
            try {
                Activity next = AppHost.next();
                if (next == null) {
                    return;
                }
            } catch (AssertionError noMoreScreens) {
                return;
            }
        }
    }
}
