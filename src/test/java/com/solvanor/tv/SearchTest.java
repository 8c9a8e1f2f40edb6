/*
 * Tests both search screens: SearchActivityI, with its own edit box and a BrowseFragment, and the
 * leanback SearchActivity with SearchFragment. Time passes only when idle advances the paused main
 * looper, so the three-second delay after typing is measured in simulated milliseconds. The
 * network is controlled by pointing Constant.HOST either at a socket that never answers, or at an
 * HttpServer made by held that blocks on a latch. Because the server holds replies, a test can
 * start a newer search before an older reply arrives, release it with answer, and check that the
 * stale reply changes nothing.
 */
package com.solvanor.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.solvanor.tv.global.Constant;
import com.solvanor.tv.model.Video;
import com.solvanor.tv.ui.SearchActivity;
import com.solvanor.tv.ui.SearchFragment;
import com.solvanor.tv.ui.VideoDetailsActivity;
import com.solvanor.tv.ui.compatible.Main2Activity;
import com.solvanor.tv.ui.compatible.SearchActivityI;
import com.solvanor.tv.ui.compatible.VideoDetailsActivityI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import java.time.Duration;

public class SearchTest extends AppTest {

    /**
     * Advances the main looper's clock by millis and runs everything due by then, so no real time
     * passes.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Points the app at a server that holds its requests until released, then answers as the stub does. */
    private static HttpServer held(CountDownLatch release) throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build
        // Constant.HOST.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The handler blocks until the latch is released, so a request that reaches this
                // server stays unanswered until then.
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Forwards to the inherited HOST, not to Constant.HOST, which is repointed below. The
            // leading slash is dropped: a request for /a?q=x is fetched from HOST + "a?q=x".
            byte[] reply = new URL(HOST + exchange.getRequestURI().toString().substring(1)).openStream().readAllBytes();
            // The exact byte count is sent as the content length, so the client reads a complete,
            // fixed-length body.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // Set after start so that the app's next request comes here.
        Constant.HOST = "http://localhost:" + server.getAddress().getPort() + "/";
        return server;
    }

    /** Releases the held requests and runs the main looper once their replies have been posted. */
    private static void answer(CountDownLatch release) throws InterruptedException {
        release.countDown();
        // The real-time sleep gives the forwarded replies time to arrive and for the app's
        // background threads to post their results. Only then does idle run them on the main
        // thread.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree for the first ImageCardView. Returns null when the tree
     * has none.
     */
    private static View firstCard(View view) {
        if (view instanceof ImageCardView) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop before any
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View card = firstCard(((ViewGroup) view).getChildAt(i));
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    @Test
    public void compatibleSearchRunsThreeSecondsAfterTyping() throws InterruptedException, IOException {
        Main2Activity main = BrowseTest.launch();
        main.findViewById(R.id.title_orb).performClick();
        SearchActivityI search = DetailsTest.open(main, SearchActivityI.class);
        EditText box = search.findViewById(R.id.search_edittext);
        View pb = search.findViewById(R.id.pb);
        BrowseFragment browse = (BrowseFragment) search.getFragmentManager().findFragmentById(R.id.browse_fragment);

        try (ServerSocket silent = new ServerSocket(0)) {
            // A server that never answers keeps a started search pending.
            Constant.HOST = "http://localhost:" + silent.getLocalPort() + "/";
            // robot is replaced by blank text after 2 s, before its 3 s delay ends. If robot's
            // search had still run at 3 s, the progress bar would stay visible on the silent
            // server. It is gone, so newer text cancels a pending search, and blank text shows no
            // progress bar.
            box.setText("robot");
            idle(2000);
            box.setText(" ");
            idle(4000);
            assertEquals(View.GONE, pb.getVisibility());
            box.setText("summer");
            // Summer was typed at time zero: at 2900 ms nothing has started, and at 3000 ms the
            // bar shows, so the delay is exactly three seconds.
            idle(2900);
            assertEquals(View.GONE, pb.getVisibility());
            idle(100);
            assertEquals(View.VISIBLE, pb.getVisibility());
        }
        // Leaving the try block closes the socket, which makes the pending request fail. That
        // failure hides the bar and raises the toast checked below.
        waitFor(() -> pb.getVisibility() == View.GONE);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // A failed search leaves the results adapter unset.
        assertNull(browse.getAdapter());

        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = held(release);
        box.setText("robot");
        idle(3000);
        resetProcessState();
        box.setText("Summer");
        idle(3000);
        // Summer's results are shown while the robot request is still held by the server.
        waitFor(() -> browse.getAdapter() != null);
        // The older search's reply comes last and is dropped.
        answer(release);
        server.stop(0);
        // After the stale reply is delivered, the progress bar stays hidden and the Summer row
        // below is still the one shown.
        assertEquals(View.GONE, pb.getVisibility());
        ListRow row = (ListRow) browse.getAdapter().get(0);
        assertEquals("搜索‘Summer’的结果：", row.getHeaderItem().getName());
        // The search is not exact-case: Summer matches two titles, and Robot Summer is the second.
        assertEquals(2, row.getAdapter().size());
        Video video = (Video) row.getAdapter().get(1);
        assertEquals("Robot Summer", video.title);

        // DPAD_UP from the results must move focus back to the search box.
        search.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(box.hasFocus());
        browse.getOnItemViewClickedListener().onItemClicked(DetailsTest.card(search), video, null, row);
        DetailsTest.assertShows(DetailsTest.open(search, VideoDetailsActivityI.class), video);
    }

    @Test
    public void searchRequestOpensLeanbackSearch() throws InterruptedException, IOException {
        Main2Activity main = BrowseTest.launch();
        // A search request from main must be handled and start SearchActivity, which open checks
        // next.
        assertTrue(main.onSearchRequested());
        SearchActivity search = DetailsTest.open(main, SearchActivity.class);
        SearchFragment fragment = (SearchFragment) search.getFragmentManager().findFragmentById(R.id.search_fragment);
        EditText box = search.findViewById(R.id.lb_search_text_editor);
        ObjectAdapter rows = fragment.getResultsAdapter();

        box.setText("fox");
        idle(3000);
        waitFor(() -> rows.size() == 1);
        // A ProgressDialog was shown for the fox search and is dismissed once the row appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertTrue(fragment.hasResults());
        ListRow row = (ListRow) rows.get(0);
        // The row header is the search_results string formatted with the query.
        assertEquals(search.getString(R.string.search_results, "fox"), row.getHeaderItem().getName());
        Video video = (Video) row.getAdapter().get(0);
        assertEquals("Paper Fox", video.title);

        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = held(release);
        box.setText("moon");
        idle(3000);
        resetProcessState();
        box.setText("nothing like this");
        idle(3000);
        // The wait ends when the header differs from fox's, meaning the newer query's row has
        // replaced it. The held moon reply is released only after that.
        waitFor(() -> !((ListRow) rows.get(0)).getHeaderItem().getName().equals(row.getHeaderItem().getName()));
        answer(release);
        server.stop(0);
        // The header still names the newer query after moon's reply arrives, so the stale reply
        // was dropped. An empty result shows a no_search_results header row, not an empty adapter.
        assertEquals(search.getString(R.string.no_search_results, "nothing like this"), ((ListRow) rows.get(0)).getHeaderItem().getName());
        assertFalse(fragment.hasResults());

        box.setText("fox");
        idle(3000);
        waitFor(() -> fragment.hasResults());
        // The card is found in the real view tree so that focus and click go through the actual
        // card view.
        View card = firstCard(search.getWindow().getDecorView());
        assertTrue(card.requestFocus());
        // focusOnSearch must pull focus from a focused result card back to the search bar.
        fragment.focusOnSearch();
        assertTrue(search.findViewById(R.id.lb_search_bar).hasFocus());
        card.performClick();
        // The fox search gives the same first result as before, so the card opens details for
        // video.
        DetailsTest.assertShows(DetailsTest.open(search, VideoDetailsActivity.class), video);

        // A reply that comes after the user has left the search screen is ignored.
        ActivityController<SearchActivity> left = Robolectric.buildActivity(SearchActivity.class).setup();
        release = new CountDownLatch(1);
        server = held(release);
        ((EditText) left.get().findViewById(R.id.lb_search_text_editor)).setText("moon");
        idle(3000);
        // The activity is destroyed while its moon request is held, and the reply is released
        // afterwards. Nothing is asserted after this, so the test passes as long as handling that
        // late reply does not throw.
        left.pause().stop().destroy();
        answer(release);
        server.stop(0);
    }
}
