/*
 * Opens the VIP details, buy, purchase record and right-details screens through their Start
 * helpers and checks each for a level or right name. loggedIn logs in and also stores the host,
 * and each test calls it inside its Start argument before openNext reads that host.
 */
package com.landelia.android.activity.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.R;

import com.landelia.android.activity.vip.model.PotenceModel;

import wellalia.Member;

/** The VIP levels, buying one, the purchase record and a right's page. */
@RunWith(RobolectricTestRunner.class)
public class VipScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * Set only by loggedIn, so every openNext(host, …) must come after a loggedIn call.
     */
    private Activity host;

    private Activity loggedIn() {
        return host = AppHarness.loggedInHost();
    }

    @Test
    public void vipDetailsShowsTheLevels() {
        VipDetailsActivity.Companion.Start(loggedIn());
        VipDetailsActivity a = AppHarness.openNext(host, VipDetailsActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "金卡会员"));
    }

    @Test
    public void vipBuyShowsTheChosenLevel() {
        // The buy screen takes the level from this built message, so the name checked below comes
        // from the test; the condition carries price 99900 and 12 months.
        Member.MemberDetailInfo gold = Member.MemberDetailInfo.newBuilder().setId(2).setMemberLeve(2).setMemberName("金卡会员")
                .setCondition(Member.MemberDetailInfoCondition.newBuilder().setOpenType(1).setOpenPrice(99900).setOpenMemberLong(12)).build();
        VipBuyActivity.Companion.StartForOpenVip(loggedIn(), gold);
        VipBuyActivity a = AppHarness.openNext(host, VipBuyActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "金卡会员"));
    }

    @Test
    public void buyRecordListsThePurchases() {
        VipBuyRecordActivity.Companion.Start(loggedIn());
        VipBuyRecordActivity a = AppHarness.openNext(host, VipBuyRecordActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "银卡会员"));
    }

    @Test
    public void potenceDetailsShowsTheRight() {
        // The chosen right is passed on its own and also as the middle of the three-item list.
        PotenceModel consult = new PotenceModel("免费问诊", R.mipmap.vip_p_s2, true, 45);
        ArrayList<PotenceModel> list = new ArrayList<>(Arrays.asList(
                new PotenceModel("法律援助", R.mipmap.vip_p_s1, false, 44), consult,
                new PotenceModel("专属医师", R.mipmap.vip_p_s3, false, 46)));
        VipPotenceDetailsActivity.Companion.Start(loggedIn(), consult, list);
        VipPotenceDetailsActivity a = AppHarness.openNext(host, VipPotenceDetailsActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "免费问诊"));
    }
}
