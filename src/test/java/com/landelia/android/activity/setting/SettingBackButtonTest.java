/*
 * Opens the settings screen from a logged-in host and checks that its back button is a visible,
 * laid-out icon holding the placeholder image, and that clicking it finishes the screen.
 */
package com.landelia.android.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.R;

/** The settings screen's back button, an icon only, can be seen. */
@RunWith(RobolectricTestRunner.class)
public class SettingBackButtonTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Test
    public void theSettingsBackButtonShowsItsPlaceholder() {
        Activity host = AppHarness.loggedInHost();
        SettingActivity.Companion.Start(host);
        SettingActivity a = AppHarness.openNext(host, SettingActivity.class);
        ImageView back = a.findViewById(R.id.back);
        // A missing drawable would make the shadow lookup on the next line fail less clearly, so
        // it is checked first with its own message.
        assertNotNull("the back button has no image", back.getDrawable());
        // Compares the resource the drawable was created from, so a different image in the back
        // button fails even though one is present.
        assertEquals(R.mipmap.placeholder_back, shadowOf(back.getDrawable()).getCreatedFromResId());
        assertTrue(back.isShown() && back.getWidth() > 0);
        back.performClick();
        // Checked right after the click with no wait, so the back handler must finish the screen
        // at once.
        assertTrue(a.isFinishing());
    }
}
