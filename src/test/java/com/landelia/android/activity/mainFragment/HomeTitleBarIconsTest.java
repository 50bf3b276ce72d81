package com.landelia.android.activity.mainFragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.landelia.android.AppHarness;
import com.landelia.android.MainActivity;
import com.landelia.android.R;
import com.landelia.android.activity.login.LoginActivity;

/** The icon buttons of the main tabs' title bars, opened after a login with the app's own tab buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTitleBarIconsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /** Whether the view, drawn as on screen, paints its middle. */
    private static boolean drawsItsMiddle(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return (bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2) >>> 24) != 0;
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void homeTabSearchButtonShowsItsPlaceholder() {
        LoginActivity login = AppHarness.logIn();
        MainActivity.Companion.Start(login);
        MainActivity main = AppHarness.openNext(login, MainActivity.class);
        main.findViewById(R.id.mainbt1).performClick();
        assertTrue(AppHarness.waitFor(() -> {
            View bt = main.findViewById(R.id.rightBt1);
            return bt != null && bt.isShown() && bt.getWidth() > 0;
        }));
        ImageView search = main.findViewById(R.id.rightBt1);
        assertTrue(search.hasOnClickListeners());
        assertNotNull("the search button has no image", search.getDrawable());
        assertTrue("the search button draws nothing", drawsItsMiddle(search));
    }
}
