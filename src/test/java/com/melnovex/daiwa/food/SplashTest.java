/*
 * Robolectric test that a fresh launch shows the splash and then the tutorial, with one page per
 * tutorial model value.
 */
package com.melnovex.daiwa.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.melnovex.daiwa.food.activity.Splash;
import com.melnovex.daiwa.food.activity.SplashTutorial;
import com.melnovex.daiwa.food.model.SplashTutorialModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void unknownDeviceGoesFromSplashToTheTutorial() throws Exception {
        // The first activity is the splash; the tutorial follows without any input.
        assertTrue(AppHost.launch(null) instanceof Splash);
        SplashTutorial tutorial = AppHost.next(SplashTutorial.class);
        ViewPager pager = tutorial.findViewById(R.id.viewpager);
        assertEquals(SplashTutorialModel.values().length, pager.getAdapter().getCount());
        // The tutorial's button reads Next.
        assertEquals("Next", ((Button) tutorial.findViewById(R.id.button_next)).getText().toString());
    }
}
