/*
 * Checks the nearby-points screen's layout rather than its texts. A collection-point row must span
 * its list's full width, and the service filter opened by filterBt must lay out its list and
 * dimmed background as wide as the filter view. No login is done; a bare Activity hosts the
 * starter. The shown helper makes the widths be read only once data has arrived and views are
 * measured.
 */
package com.landelia.android.activity.consultDiagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.landelia.android.AppHarness;
import com.landelia.android.R;

/** The nearby collection points: their rows and the service filter. */
@RunWith(RobolectricTestRunner.class)
public class NearbyPointRowsTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Returns the first view, in depth-first order, with the id that is shown and has a non-zero
     * width, or null. The width test skips views that have not been laid out yet.
     */
    private static View shown(View root, int id) {
        for (View v : AppHarness.views(root)) {
            if (v.getId() == id && v.isShown() && v.getWidth() > 0) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void aCollectionPointRowTakesTheListsWidth() {
        NearbyPointActivity.Companion.Start(host);
        NearbyPointActivity a = AppHarness.openNext(host, NearbyPointActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertTrue(AppHarness.screen(a, null), AppHarness.waitFor(() -> shown(list, R.id.hospitalName) != null));
        // findContainingItemView climbs from the name to the list's direct child, the row whose
        // width is compared.
        View row = list.findContainingItemView(shown(list, R.id.hospitalName));
        assertEquals(list.getWidth(), row.getWidth());
    }

    @Test
    public void theServiceFilterCoversTheScreensWidth() {
        NearbyPointActivity.Companion.Start(host);
        NearbyPointActivity a = AppHarness.openNext(host, NearbyPointActivity.class);
        a.findViewById(R.id.filterBt).performClick();
        View filter = a.findViewById(R.id.filterView);
        // The filter fills in after the click, so both parts are awaited before any width is read.
        assertTrue(AppHarness.waitFor(() -> shown(filter, R.id.bgView) != null && shown(filter, R.id.recyclerView) != null));
        assertEquals("the filter's service list", filter.getWidth(), shown(filter, R.id.recyclerView).getWidth());
        assertEquals("the filter's dimmed background", filter.getWidth(), shown(filter, R.id.bgView).getWidth());
    }
}
