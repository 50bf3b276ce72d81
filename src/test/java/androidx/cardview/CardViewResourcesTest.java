/*
 * Robolectric test, run with a plain Application, that checks the androidx.cardview R class
 * against the resources the test runtime loads. The entry name behind R.style.CardView_Light must
 * read CardView.Light, and a new CardView's default background colour must equal
 * R.color.cardview_light_background.
 */
package androidx.cardview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import androidx.cardview.widget.CardView;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first commit's androidx.cardview.R must name the resources that the app's resources APK holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardViewResourcesTest {

    @Test
    public void cardViewReadsItsDefaultsThroughTheFirstCommitsR() {
        Application context = RuntimeEnvironment.getApplication();
        Resources resources = context.getResources();
        // Replacing underscores with dots lets the comparison hold whether the entry name comes
        // back in the style's dotted form or in the R field's underscored form.
        assertEquals("CardView.Light", resources.getResourceEntryName(R.style.CardView_Light).replace('_', '.'));

        CardView card = new CardView(context);
        // With a null theme, getColor reads the plain colour resource. A CardView built without
        // attributes must report that colour as the default of its background ColorStateList.
        assertEquals(resources.getColor(R.color.cardview_light_background, null), card.getCardBackgroundColor().getDefaultColor());
    }
}
