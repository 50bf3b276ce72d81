/*
 * Each test logs in through the harness and starts one promoter screen through its companion
 * starter. It then takes the activity that the same host launched and checks for an expected text
 * from the test backend. Every screen that takes an id gets 701. The sort picker test also drives
 * the popup it opens, and the customer detail test builds the customer message itself instead of
 * taking it from a list.
 */
package com.landelia.android.activity.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.R;

import wellalia.Chcustomer;

/** The promoter's store, wallet, income, withdrawal, orders and customers. */
@RunWith(RobolectricTestRunner.class)
public class PromoterScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    /**
     * Set by loggedIn and read by openNext, so a test must call loggedIn before it uses host.
     */
    private Activity host;

    private Activity loggedIn() {
        // Assigns and returns in one step, so the result can go straight into a starter while host
        // is set for the following openNext.
        return host = AppHarness.loggedInHost();
    }

    @Test
    public void storesShowsTheStoreAndGuides() {
        StoresActivity.Companion.startActivity(loggedIn());
        StoresActivity a = AppHarness.openNext(host, StoresActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "小雨美丽推广店"));
    }

    @Test
    public void walletShowsTheIncome() {
        // The expected amounts in these tests depend on the backend's data for this id.
        WalletActivity.Companion.startActivity(loggedIn(), 701);
        WalletActivity a = AppHarness.openNext(host, WalletActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "215.00"));
    }

    @Test
    public void incomeListsTheEntries() {
        IncomeListActivity.Companion.startActivity(loggedIn(), 701);
        IncomeListActivity a = AppHarness.openNext(host, IncomeListActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "315.00"));
    }

    @Test
    public void incomeSortPickerFiltersAndClosesAfterItsAnimation() {
        IncomeListActivity.Companion.startActivity(loggedIn(), 701);
        IncomeListActivity a = AppHarness.openNext(host, IncomeListActivity.class);
        // Clicking the sort label opens the picker, which Robolectric records as the application's
        // latest popup window.
        a.findViewById(R.id.tv_sort).performClick();
        PopupWindow picker = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        RecyclerView rows = picker.getContentView().findViewById(R.id.rv_content);
        // The picker's list is filled after it opens, so the test waits for exactly three option
        // rows before clicking one.
        assertTrue(AppHarness.waitFor(() -> rows.getChildCount() == 3));
        rows.getChildAt(1).performClick();
        // Picking the second row writes its label into the sort view at once, with no wait.
        assertEquals("收益", ((TextView) a.findViewById(R.id.tv_sort)).getText().toString());
        // The picker is still showing right after the pick because it closes only after its
        // animation. The next wait must then see it go.
        assertTrue(picker.isShowing());
        assertTrue(AppHarness.waitFor(() -> !picker.isShowing()));
    }

    @Test
    public void withdrawShowsTheAmount() {
        WithdrawActivity.Companion.startActivity(loggedIn(), 701);
        WithdrawActivity a = AppHarness.openNext(host, WithdrawActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "215"));
    }

    @Test
    public void withdrawResultOpens() {
        WithdrawResActivity.Companion.startActivity(loggedIn());
        WithdrawResActivity a = AppHarness.openNext(host, WithdrawResActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "提现申请已提交"));
    }

    @Test
    public void indentManagerListsTheOrders() {
        IndentManagerActivity.Companion.startActivity(loggedIn(), 701);
        IndentManagerActivity a = AppHarness.openNext(host, IndentManagerActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "6300.00"));
    }

    @Test
    public void customerListShowsTheCustomers() {
        CustomerListActivity.Companion.startActivity(loggedIn(), 701);
        CustomerListActivity a = AppHarness.openNext(host, CustomerListActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "阿柒"));
    }

    @Test
    public void customerSearchFindsTheCustomer() {
        // Besides the id, this starter takes a view, here the host's content root.
        CustomerSearchActivity.Companion.startActivity(loggedIn(), host.findViewById(android.R.id.content), 701);
        CustomerSearchActivity a = AppHarness.openNext(host, CustomerSearchActivity.class);
        ((android.widget.EditText) a.findViewById(R.id.et_content_search)).setText("橙子");
        // The message is built before the wait begins, so on failure it shows the row count from
        // before the search ran. At least two rows must appear for the test to pass.
        assertTrue("rows " + AppHarness.rows(a, R.id.rv_content), AppHarness.waitFor(() -> AppHarness.rows(a, R.id.rv_content) >= 2));
    }

    @Test
    public void customerDetailListsTheOrders() {
        // The customer message is built here and passed to the starter rather than fetched.
        Chcustomer.CustomerList customer = Chcustomer.CustomerList.newBuilder().setAccountId("10002").setNickName("橙子")
                .setPhone("139****5678").setPromoterId("10001").setPromoterName("林小雨").build();
        CustomerDetailActivity.Companion.startActivity(loggedIn(), 701, customer);
        CustomerDetailActivity a = AppHarness.openNext(host, CustomerDetailActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "6300.00"));
    }
}
