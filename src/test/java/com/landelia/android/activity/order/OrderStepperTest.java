/*
 * Checks that the order confirm screen's minus and plus buttons show their placeholder images. The
 * test reaches the screen the way the app does: it opens the store details for project 101, waits
 * for the loaded model, then starts the confirm screen with it. shownArt reads, through
 * Robolectric's drawable shadow, which resource a button's drawable was created from.
 */
package com.landelia.android.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.R;
import com.landelia.android.activity.login.LoginActivity;
import com.landelia.android.activity.store.StoreDetailsMainActivity;
import com.landelia.android.activity.store.StoreDetailsMainActivity2;

/** The count stepper of the order confirm screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderStepperTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * Fails if the view has no drawable. The created-from resource id can then be compared
     * directly with R.mipmap ids, while a drawable built any other way would not match.
     */
    private static int shownArt(ImageView view) {
        assertNotNull(view.getDrawable());
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theConfirmScreensMinusAndPlusShowTheirPlaceholders() {
        LoginActivity host = AppHarness.loggedInHost();
        // This starter ends in StoreDetailsMainActivity2, which is the class openNext waits for.
        StoreDetailsMainActivity.Companion.Start(host, 101, 1);
        StoreDetailsMainActivity2 details = AppHarness.openNext(host, StoreDetailsMainActivity2.class);
        // getCurrentModel1 stays null until the project details have loaded, and the confirm
        // starter needs that model.
        assertTrue(AppHarness.waitFor(() -> details.getCurrentModel1() != null));
        OrderConfirmActivity.Companion.StartForStandard(details, details.getCurrentModel1(), 1, 0, 0);
        OrderConfirmActivity confirm = AppHarness.openNext(details, OrderConfirmActivity.class);
        AppHarness.assertShows(confirm, "精雕全切双眼皮 自然宽窄可选");

        // Both checks compare resource ids, so a different image with the same look would still
        // fail.
        assertEquals(R.mipmap.placeholder_minus, shownArt(confirm.findViewById(R.id.leftBt)));
        assertEquals(R.mipmap.placeholder_plus, shownArt(confirm.findViewById(R.id.rightBt)));
    }
}
