/*
 * Robolectric tests that follow a video from the screen where it is clicked to the details screen
 * that shows it. Each test clicks an item by calling a fragment's click listener directly. It then
 * uses open to turn the last started intent into a live activity, and assertShows to compare that
 * activity's details header with the clicked Video. Two further tests cover the details screen's
 * own overlay and progress bar, and the share-image dialog.
 */
package com.solvanor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.test.platform.app.InstrumentationRegistry;

import com.solvanor.tv.model.Video;
import com.solvanor.tv.presenter.CardPresenter;
import com.solvanor.tv.ui.VideoDetailsActivity;
import com.solvanor.tv.ui.VideoListActivity;
import com.solvanor.tv.ui.compatible.Main2Activity;
import com.solvanor.tv.ui.compatible.VideoDetailsActivityI;
import com.solvanor.tv.utils.DialogUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DetailsTest extends AppTest {

    /**
     * Returns a view holder made by the app's CardPresenter, to pass as the clicked item's holder.
     * The FrameLayout is only the parent for inflation and is never shown.
     */
    static Presenter.ViewHolder card(Activity activity) {
        return new CardPresenter().onCreateViewHolder(new FrameLayout(activity));
    }

    /**
     * The shadow hands out started intents one at a time, so each call consumes the next one. The
     * activity is built from that same intent so its extras reach it. If nothing was started, the
     * intent is null and this fails before building anything.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Compares the three leanback description views (title, subtitle, body) with the video's
     * title, author and description, in that order.
     */
    static void assertShows(VideoDetailsActivity details, Video video) {
        assertEquals(video.title, ((TextView) details.findViewById(R.id.lb_details_description_title)).getText());
        assertEquals(video.author, ((TextView) details.findViewById(R.id.lb_details_description_subtitle)).getText());
        assertEquals(video.description, ((TextView) details.findViewById(R.id.lb_details_description_body)).getText());
    }

    @Test
    public void clickingACardOpensItsDetails() throws InterruptedException {
        Main2Activity main = BrowseTest.launch();
        ListRow row = BrowseTest.row(main, 2);
        // Item 1 of row 2 is a plain Video, so the listener takes the open-details path.
        Video video = (Video) row.getAdapter().get(1);
        BrowseTest.browse(main).getOnItemViewClickedListener().onItemClicked(card(main), video, null, row);
        VideoDetailsActivityI details = open(main, VideoDetailsActivityI.class);
        assertShows(details, video);
    }

    @Test
    public void loadMoreOpensTheWholeCategory() throws InterruptedException {
        Main2Activity main = BrowseTest.launch();
        for (int index = 1; index <= 2; index++) {
            ListRow row = BrowseTest.row(main, index);
            // Item 2 of rows 1 and 2 is taken as the load-more entry. The listener gets no view
            // holder here, so this path must not need one.
            BrowseTest.browse(main).getOnItemViewClickedListener().onItemClicked(null, row.getAdapter().get(2), null, row);
            VideoListActivity list = open(main, VideoListActivity.class);
            VerticalGridFragment grid = (VerticalGridFragment) list.getFragmentManager().findFragmentById(android.R.id.content);
            // The grid fills in after the activity starts, so the test waits instead of asserting
            // at once.
            waitFor(() -> grid.getAdapter().size() > 0);
            assertEquals(row.getHeaderItem().getName(), grid.getTitle());
            assertEquals(3, grid.getAdapter().size());
            assertEquals(((Video) row.getAdapter().get(0)).title, ((Video) grid.getAdapter().get(0)).title);
            Video hidden = (Video) grid.getAdapter().get(2);
            // The third grid item is one the row does not show. Its type is the row index plus
            // one, so row 1 yields type 2 and row 2 yields type 3.
            assertEquals(index + 1, hidden.type);

            grid.getOnItemViewClickedListener().onItemClicked(null, hidden, null, null);
            // Details is opened from the list activity, not from main, so open reads the list's
            // started intent.
            assertShows(open(list, VideoDetailsActivityI.class), hidden);
        }
    }

    @Test
    public void overlayKeepsFocusUntilConfirmed() throws InterruptedException {
        Main2Activity main = BrowseTest.launch();
        Video video = (Video) BrowseTest.row(main, 0).getAdapter().get(0);
        // Leaving touch mode lets the D-pad key below move focus onto the button.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class,
                new Intent().putExtra(VideoDetailsActivity.VIDEO, video)).setup().get();
        assertShows(details, video);
        details.showPb();
        assertEquals(View.VISIBLE, details.findViewById(R.id.pb).getVisibility());
        details.killPb();
        assertEquals(View.GONE, details.findViewById(R.id.pb).getVisibility());

        // After initView the overlay llDialog is visible and has to be dismissed before the screen
        // is usable.
        details.initView(video.bgImageUrl);
        View dialog = details.findViewById(R.id.llDialog);
        View confirm = details.findViewById(R.id.btnConfirm);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        // onKeyDown must report DPAD_DOWN as handled and leave focus on the confirm button.
        assertTrue(details.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertTrue(confirm.hasFocus());
        confirm.performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        // Confirming hides both the overlay and the view with id view.
        assertEquals(View.GONE, details.findViewById(R.id.view).getVisibility());
    }

    @Test
    public void shareImageDialogClosesOnEitherButton() {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Each pass shows a fresh dialog, so getLatestDialog returns the one just shown, not the
        // one closed in the previous pass.
        for (int button : new int[]{R.id.btnCancel, R.id.btnConfirm}) {
            DialogUtil.showShareImg(main, "covers/1.png_min");
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
