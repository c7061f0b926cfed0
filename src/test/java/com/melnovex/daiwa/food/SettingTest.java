/*
 * Robolectric tests of the settings screen opened from the home drawer icon, and of the app's
 * registration for Firebase push messages.
 */
package com.melnovex.daiwa.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.melnovex.daiwa.food.activity.MainActivity;
import com.melnovex.daiwa.food.activity.Setting;
import com.melnovex.daiwa.food.api.MyFirebaseMessagingService;
import com.melnovex.daiwa.food.model.AboutUsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void settingsIconOpensTheAboutPages() throws Exception {
        MainActivity home = AppHost.home("60160000001", "Sakura Mart");
        AppHost.drawerIcon(home, R.id.ivSetting);
        Setting setting = AppHost.next(Setting.class);
        ViewPager pager = setting.findViewById(R.id.viewpager);
        // The pager has one page per AboutUsModel value, starts on the first, and its texts
        // include the about-us string.
        assertEquals(AboutUsModel.values().length, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(AppHost.texts(pager).contains(setting.getString(R.string.about_us_text)));
    }

    @Test
    public void pushMessagesReachTheAppsService() throws Exception {
        AppHost.launch(null);
        // Resolves the Firebase MESSAGING_EVENT intent within the app's package; the first service
        // found must be the app's own messaging service.
        assertEquals(MyFirebaseMessagingService.class.getName(),
                AppHost.services(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("com.melnovex.daiwa.food")).get(0).serviceInfo.name);
    }
}
