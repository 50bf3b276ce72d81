/*
 * Checks the store order screens. Each test logs in through the harness, starts one screen with a
 * shared order number or record id, opens the started activity and asserts on its texts. The
 * confirm test first opens the store details to get the project model. The refund apply test
 * follows the right button to the refund records. The refund and after-sale list test also checks
 * that the after-sale pictures draw the loaded image rather than the placeholder, by sampling the
 * centre pixel under native graphics.
 */
package com.landelia.android.activity.order;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.landelia.android.AppHarness;
import com.landelia.android.LoginAndMainTest;
import com.landelia.android.R;
import com.landelia.android.activity.login.LoginActivity;
import com.landelia.android.activity.store.StoreDetailsMainActivity;
import com.landelia.android.activity.store.StoreDetailsMainActivity2;

/** The store order screens: confirm, pay, details, changes, refunds and after-sales, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /**
     * The order number shared by the prepay, pay success, detail, item, change, refund apply and
     * after-sale list tests.
     */
    private static final String ORDER = "2026121510000001";

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Test
    public void confirmAProjectOrder() {
        LoginActivity host = AppHarness.loggedInHost();
        StoreDetailsMainActivity.Companion.Start(host, 101, 1);
        StoreDetailsMainActivity2 details = AppHarness.openNext(host, StoreDetailsMainActivity2.class);
        // Waits for the loaded project model, as in OrderStepperTest, because the confirm starter
        // takes it as an argument.
        assertTrue(AppHarness.waitFor(() -> details.getCurrentModel1() != null));
        OrderConfirmActivity.Companion.StartForStandard(details, details.getCurrentModel1(), 1, 0, 0);
        AppHarness.assertShows(AppHarness.openNext(details, OrderConfirmActivity.class), "精雕全切双眼皮 自然宽窄可选");
    }

    @Test
    public void prePayShowsTheAmountToPay() {
        LoginActivity host = AppHarness.loggedInHost();
        OrderPrePayActivity.Companion.startActivityForStore(host, ORDER);
        // Passes once the prepay screen shows this amount text.
        AppHarness.assertShows(AppHarness.openNext(host, OrderPrePayActivity.class), "6300");
    }

    @Test
    public void restPayShowsTheBalance() {
        LoginActivity host = AppHarness.loggedInHost();
        OrderRestPayActivity.Companion.startActivity(host);
        AppHarness.assertShows(AppHarness.openNext(host, OrderRestPayActivity.class), "38999");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paySuccessShowsTheVerifyCode() {
        LoginActivity host = AppHarness.loggedInHost();
        OrderPaySuccessActivity.Companion.Start(host, ORDER);
        AppHarness.assertShows(AppHarness.openNext(host, OrderPaySuccessActivity.class), "6628 3371 0915");
    }

    @Test
    public void orderDetailShowsTheOrder() {
        LoginActivity host = AppHarness.loggedInHost();
        OrderDetailActivity.Companion.startActivity(host, ORDER, 1);
        OrderDetailActivity detail = AppHarness.openNext(host, OrderDetailActivity.class);
        AppHarness.assertShows(detail, "锦澜医疗美容医院");
        // Checks both the hospital and the order's status text on the same detail screen.
        AppHarness.assertShows(detail, "待使用");
    }

    @Test
    public void orderItemShowsTheScheme() {
        LoginActivity host = AppHarness.loggedInHost();
        OrderItemActivity.Companion.startActivity(host, ORDER, 101, 1);
        AppHarness.assertShows(AppHarness.openNext(host, OrderItemActivity.class), "周明远");
    }

    @Test
    public void orderChangeShowsTheModificationAndItsTable() {
        LoginActivity host = AppHarness.loggedInHost();
        OrderChangeActivity.Companion.startActivity(host, ORDER);
        OrderChangeActivity change = AppHarness.openNext(host, OrderChangeActivity.class);
        AppHarness.assertShows(change, "面诊后调整手术方案");
        AppHarness.assertShows(change, "进口可吸收缝线");
        AppHarness.assertShows(change, "麻药");
        // The refund sentence matches only as it is formatted on screen, including the minus sign
        // and the ".0".
        AppHarness.assertShows(change, "将退还您-800.0元");
    }

    @Test
    public void refundApplyOffersTheReasonsAndOpensTheRefundRecords() {
        LoginActivity host = AppHarness.loggedInHost();
        OrderRefundApplyActivity.Companion.startActivity(host, ORDER);
        OrderRefundApplyActivity apply = AppHarness.openNext(host, OrderRefundApplyActivity.class);
        AppHarness.assertShows(apply, "价格不合适");
        apply.findViewById(R.id.rightBt).performClick();
        // Unlike the face-diagnosis variant, the target class is not compared first. openNext is
        // relied on to find the records screen.
        AppHarness.assertShows(AppHarness.openNext(apply, OrderRefundRecordActivity.class), "TK2026112510000001");
    }

    @Test
    public void refundDetailShowsTheRefund() {
        LoginActivity host = AppHarness.loggedInHost();
        OrderRefundDetailActivity.Companion.startActivity(host, 7701L);
        AppHarness.assertShows(AppHarness.openNext(host, OrderRefundDetailActivity.class), "TK2026112510000001");
    }

    @Test
    public void afterSaleApplyListShowsTheItems() {
        LoginActivity host = AppHarness.loggedInHost();
        OrderAfterApplyListActivity.Companion.startActivity(host, ORDER);
        AppHarness.assertShows(AppHarness.openNext(host, OrderAfterApplyListActivity.class), "术后修复面膜");
    }

    @Test
    public void afterSaleDetailShowsItsProgress() {
        LoginActivity host = AppHarness.loggedInHost();
        // The after-sale record id is passed here as an int, while the refund detail starter above
        // takes a long.
        OrderAfterDetailActivity.Companion.startActivity(host, 7701);
        AppHarness.assertShows(AppHarness.openNext(host, OrderAfterDetailActivity.class), "SH2026121810000001");
    }

    @Test
    public void afterSaleApplyShowsTheItem() {
        LoginActivity host = AppHarness.loggedInHost();
        // The start model is filled by hand with the item's id, count, name, image path, apply
        // type and item type. The screen is expected to show the given name.
        OrderAfterServiceActivity.OrderAfterServiceActivityStartModel model = new OrderAfterServiceActivity.OrderAfterServiceActivityStartModel();
        model.setId(1L);
        model.setCount(1);
        model.setNameStr("精雕全切双眼皮 自然宽窄可选");
        // A relative image path, as the screen receives it.
        model.setImgPath("files/project1.png");
        model.setApplyType(1);
        model.setItemType(1);
        OrderAfterServiceActivity.Companion.Start(host, model);
        AppHarness.assertShows(AppHarness.openNext(host, OrderAfterServiceActivity.class), "精雕全切双眼皮 自然宽窄可选");
    }

    /**
     * Native graphics decodes and draws the pictures into real pixels, which the centre-pixel
     * check below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void refundAndAfterSaleListShowsTheRowsAndTheirPictures() {
        LoginActivity host = AppHarness.loggedInHost();
        OrderARListActivity.Companion.startActivity(host);
        OrderARListActivity list = AppHarness.openNext(host, OrderARListActivity.class);
        AppHarness.assertShows(list, "【鼻综合】术后消肿护理");
        AppHarness.assertShows(list, "锦澜医疗美容医院");
        // The after-sale row's pictures come as "/files/..." paths, so their addresses hold a doubled slash.
        assertTrue(AppHarness.waitFor(() -> AppHarness.views(list.getWindow().getDecorView()).stream()
                .filter(v -> v.getId() == R.id.iv_product_image2 && v.getVisibility() == View.VISIBLE)
                .anyMatch(v -> shows(((ImageView) v).getDrawable(), 0xFFB39DDB))));
    }

    /** Whether the drawable's middle pixel has the colour (the sample picture's own colour, not the placeholder's). */
    private static boolean shows(Drawable drawable, int color) {
        // Returns false for a missing drawable or one with no intrinsic size, such as a plain
        // colour drawable, so the caller keeps waiting.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return false;
        }
        // Draws the drawable at its own size. For example, 200x150 gives a centre pixel at (100,
        // 75).
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        // Compares the full ARGB value, so the alpha must match as well.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == color;
    }
}
