/*
 * Checks that a document attached to a lawyer service record gets a full-width row of nonzero
 * height inside the record list, and that tapping it launches the file viewer. The test logs in,
 * opens the service details screen, then appends a record carrying a file through the details
 * fragment's adapter. It polls the main looper until the file name's row is laid out and shown. It
 * then sends a real down and up touch pair through the window at the row's centre, so the row's
 * own click handling runs.
 */
package com.landelia.android.activity.lawyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.landelia.android.AppHarness;
import com.landelia.android.R;
import com.landelia.android.activity.lawyer.fragment.LawyerServiceDetailsFragment;

import wellalia.Law;

/** A document in a lawyer service record: its row (LSFragmentDetailsFileAdapter) has a size and opens the file. */
@RunWith(RobolectricTestRunner.class)
public class LawyerFileRowTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    @Test
    @Config(qualifiers = "h1600dp") // room for the added record below the sample ones
    public void theLawyerDetailsFileRowHasASizeAndOpensTheFileWhenTapped() {
        Activity host = AppHarness.loggedInHost();
        LawyerServiceDetailsActivity.Companion.Start(host, 601);
        LawyerServiceDetailsActivity a = AppHarness.openNext(host, LawyerServiceDetailsActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "赵律师"));
        // the first page of records, before a further one is added after it
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "建议先与医院书面协商修复方案"));

        // The sample records carry a picture only; a further page (the fragment's addData, as its
        // load-more does) brings one with a document.
        LawyerServiceDetailsFragment fragment = null;
        // Every fragment is checked and the variable is overwritten on each match, so if several
        // details fragments were attached the last one would be used.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof LawyerServiceDetailsFragment) {
                fragment = (LawyerServiceDetailsFragment) f;
            }
        }
        assertNotNull(fragment);
        Law.LawServerRecordInfo record = Law.LawServerRecordInfo.newBuilder()
                .setContent("手术同意书已上传").setHandleName("林小雨").setHandleType(1)
                .setCreateTime("2026-12-12 09:30:00")
                .addFileExt(Law.LawServerRecordFileExtInfo.newBuilder().setFilePath("files/contract")
                        .setFileFormat("docx").setFileName("手术同意书.docx").setSize(2048))
                .build();
        // addData appends after the rows already present, so the sample records stay on top and
        // the new one lands below them, which is why the test asks for the tall screen.
        fragment.getLawyerServiceDetailsAdapter().addData(Collections.singletonList(record));

        RecyclerView records = a.findViewById(R.id.evaluateRecyclerView);
        // A one-element array lets the lambda store the row it finds, since locals captured by a
        // lambda must be effectively final.
        View[] fileRow = new View[1];
        assertTrue(AppHarness.screen(a, null), AppHarness.waitFor(() -> {
            // Each poll moves the main looper on by 100 ms so pending layout passes run before the
            // tree is searched again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // frames lay the added row out
            for (View v : AppHarness.views(records)) {
                if (v.getId() == R.id.fileNameText && "手术同意书.docx".contentEquals(((TextView) v).getText())) {
                    android.view.ViewParent list = v.getParent();
                    // The climb stops at the nearest enclosing RecyclerView, which is the file
                    // list inside the record and not the outer record list, since the nearest one
                    // is met first.
                    while (!(list instanceof RecyclerView)) {
                        list = list.getParent();
                    }
                    // findContainingItemView returns the direct child of that list holding the
                    // text, which is the whole file row, or null when the view is not inside one
                    // of its items.
                    fileRow[0] = ((RecyclerView) list).findContainingItemView(v);
                    return fileRow[0] != null && fileRow[0].isShown();
                }
            }
            return false;
        }));
        RecyclerView files = (RecyclerView) fileRow[0].getParent();
        // The row must span the file list exactly; for example, a 1000-pixel list needs a
        // 1000-pixel row.
        assertEquals(files.getWidth(), fileRow[0].getWidth());
        assertTrue("file row " + fileRow[0].getWidth() + "x" + fileRow[0].getHeight(), fileRow[0].getHeight() > 0);

        int[] at = new int[2];
        fileRow[0].getLocationInWindow(at);
        // Centre of the row in window coordinates: a row at (40, 900) sized 1000 by 120 is hit at
        // (540, 960).
        float x = at[0] + fileRow[0].getWidth() / 2f;
        float y = at[1] + fileRow[0].getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = a.getWindow().getDecorView();
        // Dispatching through the decor view sends the touch down the normal hit-testing path, so
        // whichever view in the row owns the click handling receives it.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A condition that never holds turns waitFor into a fixed pause with 300 as its limit,
        // letting the click's posted work run before the started intent is read.
        AppHarness.waitFor(() -> false, 300);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(LookFileActivity.class.getName(), next.getComponent().getClassName());
    }
}
