/*
 * Opens the player test screen as an overlay on an UpgradeLogActivity host through
 * startActivityOver. It checks that the overlay counts as living on that host and that its cover
 * list fills with more than one row.
 */
package com.landelia.android.player.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.R;
import com.landelia.android.player.over.ActivityOver;
import com.landelia.android.upgrade.UpgradeLogActivity;
import com.landelia.android.utils.AppStatusManager;

@RunWith(RobolectricTestRunner.class)
public class PlayerTestActivityOverTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Test
    public void playerScreenOpensOverTheActivityWithItsList() {
        AppStatusManager.getInstance().setAppStatus(1); // as after the start page
        FragmentActivity host = Robolectric.buildActivity(UpgradeLogActivity.class).setup().get();
        View share = host.findViewById(R.id.text);
        // The host's text view and an empty callback are passed. living(host) is asserted right
        // after, so the overlay must attach during this call.
        PlayerTestActivityOver.Companion.startActivityOver(host, share, () -> { });
        assertTrue(ActivityOver.Companion.living(host));
        // Polls for up to 5000 ms, advancing the main looper 100 ms each time, until the cover
        // list has more than one row.
        assertTrue(AppHarness.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lets the list's auto refresh animate
            return AppHarness.rows(host, R.id.rv_cover_content) > 1;
        }, 5000));
    }
}
