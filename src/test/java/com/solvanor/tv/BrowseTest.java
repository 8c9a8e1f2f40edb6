/*
 * End-to-end tests of the browse screen against the stub server, covering launch, rows, the
 * offline fallback, the delayed background change, the back and menu keys, and recommendations.
 * The helpers find the BrowseFragment by its layout id and read its rows adapter. launch builds
 * and resumes Main2Activity, runs three seconds on the paused looper and waits for the first row
 * to fill. The assertions rely on the stub server's data: three categories and their names, plus
 * the videos' titles, authors and cover colours.
 */
package com.solvanor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.solvanor.tv.bean.TypesBean;
import com.solvanor.tv.data.TypeServcie;
import com.solvanor.tv.global.Constant;
import com.solvanor.tv.model.Video;
import com.solvanor.tv.recommendation.UpdateRecommendationsService;
import com.solvanor.tv.ui.VideoDetailsActivity;
import com.solvanor.tv.ui.compatible.Main2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class BrowseTest extends AppTest {

    static Main2Activity launch() throws InterruptedException {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // The main looper is paused under Robolectric, so these three seconds must be run by hand
        // before delayed work fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The adapter may be null until the fragment receives it, so it is checked before reading
        // a row.
        waitFor(() -> rows(activity) != null && ((ListRow) rows(activity).get(0)).getAdapter().size() > 0);
        return activity;
    }

    static BrowseFragment browse(Main2Activity activity) {
        // Found by the id the layout gives it, which yields null if the layout lacks that id.
        return (BrowseFragment) activity.getFragmentManager().findFragmentById(R.id.browse_fragment);
    }

    static ObjectAdapter rows(Main2Activity activity) {
        return browse(activity).getAdapter();
    }

    static ListRow row(Main2Activity activity, int index) {
        return (ListRow) rows(activity).get(index);
    }

    @Test
    public void launchShowsSplashThenRowsAndSavesOnlyTheLatestCategories() throws InterruptedException {
        // Seeds the cache with a stale category, so the test can show that a successful launch
        // replaces the stored list instead of adding to it.
        TypeServcie typeServcie = new TypeServcie(RuntimeEnvironment.getApplication());
        typeServcie.saveObject(new TypesBean(9, "stale"));
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Checked right after setup, before the clock moves; three seconds later iv must be gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.findViewById(R.id.iv).getVisibility());
        waitFor(() -> rows(activity) != null && row(activity, 0).getAdapter().size() > 0);

        // Once the rows have filled, pb must be gone too.
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
        assertEquals("视频", browse(activity).getTitle());
        // One row per category on the stub server, three in all.
        assertEquals(3, rows(activity).size());
        ListRow row = row(activity, 1);
        assertEquals("纪录片", row.getHeaderItem().getName());
        // Three videos in the category: the last gives way to the load-more card.
        assertEquals(3, row.getAdapter().size());
        Video video = (Video) row.getAdapter().get(0);
        assertEquals("Mountain Rivers", video.title);
        assertEquals("Earth Works", video.author);
        // The card URL is built on Constant.HOST, so it follows whatever HOST the run uses.
        assertEquals(Constant.HOST + "covers/4.png_min", video.cardImageUrl);
        // The load-more entry is a nested ListRow whose adapter's first element is its label, the
        // same element CardPresenter shows as the title.
        assertEquals("加载更多视频", ((ListRow) row.getAdapter().get(2)).getAdapter().get(0));

        List<TypesBean> saved = typeServcie.getObject();
        // Three saved rows, not four, because the stale one was cleared; the first is the server's
        // first category.
        assertEquals(3, saved.size());
        assertEquals("电影", saved.get(0).getName());
        // Closes the helper this test opened.
        typeServcie.close();
    }

    @Test
    public void withoutServerTheSavedCategoriesGiveTheRows() throws InterruptedException {
        // An online launch first fills the cache that the offline launch below reads from.
        launch();
        // Points at a port the stub server does not use, so every request fails; the @Before
        // method restores HOST for the next test.
        Constant.HOST = "http://localhost:1/";
        Main2Activity offline = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Waits only for the rows to exist, because their adapters stay empty without a server.
        waitFor(() -> rows(offline) != null);
        assertEquals(3, rows(offline).size());
        assertEquals("动画", row(offline, 2).getHeaderItem().getName());
        // The row comes from the cached category but holds no videos.
        assertEquals(0, row(offline, 2).getAdapter().size());
        // The toast shown when the home fetch fails.
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectingACardChangesTheBackgroundAfter300Ms() throws InterruptedException {
        Main2Activity activity = launch();
        ListRow row = row(activity, 1);
        // Calls the selection listener directly with the second card of the second row, as if the
        // D-pad had moved onto it, passing null view holders.
        browse(activity).getOnItemViewSelectedListener().onItemSelected(null, row.getAdapter().get(1), null, row);
        BackgroundManager background = BackgroundManager.getInstance(activity);
        // The colour the test expects the background to show once this card's image has loaded.
        int cityBirds = Color.rgb(106, 27, 154);
        // At 100 ms, still short of the 300 ms delay, the background must not show that colour
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(showsColour(background.getDrawable(), cityBirds));
        // It must then appear within waitFor's time limit.
        waitFor(() -> showsColour(background.getDrawable(), cityBirds));
    }

    /** Glide decodes as RGB_565, so the colour is compared to within that precision. */
    private static boolean showsColour(Drawable drawable, int colour) {
        // A 16 by 9 bitmap matches the cards' aspect. With a null drawable the pixels stay
        // transparent black, which matches only a target near black.
        Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            drawable.setBounds(0, 0, 16, 9);
            drawable.draw(new Canvas(bitmap));
        }
        // The centre pixel avoids edge effects from scaling.
        int pixel = bitmap.getPixel(8, 4);
        // Each channel must be within 7 of the target. RGB_565 keeps 5 bits for red and blue and 6
        // for green, so decoded values can be off by up to 7 and 3.
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 8 && Math.abs(Color.green(pixel) - Color.green(colour)) < 8
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 8;
    }

    @Test
    public void backAsksForASecondPressAndMenuRelaunchesWithoutSplash() throws InterruptedException {
        Main2Activity activity = launch();
        // The first back press only shows the toast and keeps the activity open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Menu finishes this instance and starts a new Main2Activity.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(activity.isFinishing());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), relaunch.getComponent().getClassName());
        // Built from the captured intent; startApp is already set, so iv must be gone without
        // running any delay.
        Main2Activity again = Robolectric.buildActivity(Main2Activity.class, relaunch).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.iv).getVisibility());
        // The relaunched instance must still load its rows.
        waitFor(() -> rows(again) != null && row(again, 0).getAdapter().size() > 0);
    }

    @Test
    public void launchPostsRecommendationsThatOpenDetails() throws InterruptedException {
        launch();
        Context app = RuntimeEnvironment.getApplication();
        // Launching the browse screen starts the service, but Robolectric only records the
        // request, so the test builds and starts the service by hand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateRecommendationsService.class.getName(), service.getComponent().getClassName());
        // startId 1 is the value the service later passes to stopSelf.
        Robolectric.buildService(UpdateRecommendationsService.class, service).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for the background fetch to post exactly three notifications, the service's cap.
        waitFor(() -> shadowOf(manager).size() == 3);

        // Id 1 is the first notification posted, from the first video in iteration order.
        Notification first = shadowOf(manager).getNotification(1);
        assertEquals(Notification.CATEGORY_RECOMMENDATION, first.category);
        // Reads back the intent wrapped in the PendingIntent to check its target and extras.
        Intent details = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Harbor Lights", ((Video) details.getSerializableExtra(VideoDetailsActivity.VIDEO)).title);
        // The extra must carry the id the notification was posted under.
        assertEquals(1, details.getIntExtra(VideoDetailsActivity.NOTIFICATION_ID, 0));
    }
}
