/*
 * Opens the encyclopedia's second-level screens and entry pages from a bare Activity host and
 * checks that each shows a given text; no test logs in. The second-level screens get two kinds
 * built here, with the type set by the caller: 1 for projects, 2 for materials, 3 for instruments.
 * Entry pages are opened by id through separate starters for projects and instruments.
 */
package com.landelia.android.activity.cyclopedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.landelia.android.LoginAndMainTest;
import com.landelia.android.R;

import wellalia.Itemkind;

/** The encyclopedia's second levels and an entry's page. */
@RunWith(RobolectricTestRunner.class)
public class CyclopediaScreensTest {

    @BeforeClass
    public static void backend() throws Exception {
        AppHarness.startBackend();
    }

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Both kinds share the given type and level 2, with ids 2 and 3, and are copied into a
     * resizable ArrayList.
     */
    private static ArrayList<Itemkind.NewItemKind> kinds(int type) {
        return new ArrayList<>(Arrays.asList(
                Itemkind.NewItemKind.newBuilder().setKindId(2).setKindName("双眼皮").setKindType(type).setKindLeve(2).build(),
                Itemkind.NewItemKind.newBuilder().setKindId(3).setKindName("眼袋").setKindType(type).setKindLeve(2).build()));
    }

    @Test
    public void projectSecondLevelShowsTheKinds() {
        // The text 全切双眼皮 contains the kind name 双眼皮 but not the reverse, so this check only passes
        // once content beyond the two passed kinds has loaded.
        CyclopediaProjectSecondLevelActivity.Companion.Start(host, "眼部", kinds(1), 0);
        CyclopediaProjectSecondLevelActivity a = AppHarness.openNext(host, CyclopediaProjectSecondLevelActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "全切双眼皮"));
    }

    @Test
    public void materialsSecondLevelShowsTheKinds() {
        CyclopediaMaterialsSecondLevelActivity.Companion.Start(host, kinds(2), 0);
        CyclopediaMaterialsSecondLevelActivity a = AppHarness.openNext(host, CyclopediaMaterialsSecondLevelActivity.class);
        // 眼袋 is one of the kinds passed in, so this check can pass on those kinds alone, without
        // any backend reply.
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "眼袋"));
    }

    @Test
    public void instrumentSecondLevelShowsTheInstruments() {
        CyclopediaInstrumentSecondLevelActivity.Companion.Start(host, kinds(3), 0);
        CyclopediaInstrumentSecondLevelActivity a = AppHarness.openNext(host, CyclopediaInstrumentSecondLevelActivity.class);
        // This text is not among the passed kinds, so it has to come from the screen's own loaded
        // data.
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "强脉冲光治疗仪"));
    }

    @Test
    public void projectEntryShowsItsTheory() {
        // StartForCP and StartForCI select the entry kind; 501 and 503 are the ids whose pages the
        // backend answers.
        WikiDetailActivity.Companion.StartForCP(host, "501");
        WikiDetailActivity a = AppHarness.openNext(host, WikiDetailActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "全切双眼皮"));
    }

    @Test
    public void instrumentEntryShowsItsDescription() {
        WikiDetailActivity.Companion.StartForCI(host, "503");
        WikiDetailActivity a = AppHarness.openNext(host, WikiDetailActivity.class);
        assertTrue(AppHarness.screen(a, null), AppHarness.shows(a, "强脉冲光治疗仪"));
    }
}
