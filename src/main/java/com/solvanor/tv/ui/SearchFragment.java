/*
 * Provides a leanback search screen that searches as the user types and shows the results as a
 * single row of video cards. Each edit of the search box cancels the pending delayRun; non-blank
 * text is stored in editString and delayRun is posted again three seconds later. When it fires,
 * loadQuery records mQuery, shows the host's loading dialog, and getSearch fetches on a worker
 * thread. The reply comes back to handler on the main thread, which dismisses the dialog, converts
 * the videos into myVideos and calls onLoadFinished to replace the row in mRowsAdapter. Clicking a
 * card opens the details screen with a shared-element transition.
 */
package com.solvanor.tv.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.core.app.ActivityOptionsCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.solvanor.tv.R;
import com.solvanor.tv.bean.Video;
import com.solvanor.tv.net.VideoNet;
import com.solvanor.tv.net.body.SearchVideoBody;
import com.solvanor.tv.presenter.CardPresenter;
import com.solvanor.tv.ui.compatible.VideoDetailsActivityI;
import com.solvanor.tv.utils.ThreadUtil;
import com.solvanor.tv.utils.ToastUtil;
import com.solvanor.tv.utils.VideoUtils;

import java.util.List;

/**
 * The host activity must be a SearchActivity: loadQuery and handler cast getActivity() to it, and
 * a failed cast is caught and printed.
 */
public class SearchFragment extends androidx.leanback.app.SearchFragment
        implements androidx.leanback.app.SearchFragment.SearchResultProvider {
    private static final String TAG = "SearchFragment";
    private static final boolean FINISH_ON_RECOGNIZER_CANCELED = true;
    private static final int REQUEST_SPEECH = 0x00000010;
    private static final boolean DEBUG = false;

    private final Handler mHandler = new Handler();
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Query of the latest request sent. handler drops replies for any other query, and
     * onLoadFinished formats it into the row header.
     */
    private String mQuery;
    private int mSearchLoaderId = 1;

    /**
     * Set by onLoadFinished. hasResults needs it because the "no results" header row still leaves
     * mRowsAdapter non-empty.
     */
    private boolean mResultsFound = false;

    private View speechBar;
    private EditText search_text_editor;
    /**
     * The last successful reply, already converted to the model Video type that the cards and the
     * click listener work with.
     */
    private List<com.solvanor.tv.model.Video> myVideos;

    /**
     * Runs on the main thread. Message 1 carries the SearchVideoBody from getSearch; its obj is
     * null when the request produced no body. Replies that arrive after the fragment has left its
     * activity, or that answer an older query than mQuery, are dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SearchVideoBody searchVideoBody;
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Example: a slow reply for "sta" that arrives after "star" was sent finds
                    // mQuery equal to "star" and is skipped, so it cannot overwrite the newer
                    // results.
                    if (!msg.getData().getString("query").equals(mQuery)) {
                        break;
                    }
                    searchVideoBody = (SearchVideoBody) msg.obj;
                    try {
                        //页面传递对象，关闭dialog
                        ((SearchActivity) getActivity()).killLog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (searchVideoBody != null) {
                        // Only status 1 updates the results. Any other status leaves the previous
                        // row on screen, although the dialog has already been closed.
                        if (searchVideoBody.getStatus() == 1) {
                            List<Video> videos = searchVideoBody.getVideos();
                            myVideos = VideoUtils.getVideoList(videos);

                            onLoadFinished();
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), "网络异常");
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every load replaces the single ListRow held here, and leanback reads it through
        // getResultsAdapter.
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemViewClickedListener());
        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
            // SpeechRecognitionCallback is not required and if not provided recognition will be
            // handled using internal speech recognizer, in which case you must have RECORD_AUDIO
            // permission
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The speech orb is hidden and made unfocusable, so D-pad focus reaches only the text box
        // and searching is by typed text alone.
        speechBar = getView().findViewById(R.id.lb_search_bar_speech_orb);
        speechBar.setVisibility(View.GONE);
        speechBar.setFocusableInTouchMode(false);
        speechBar.setFocusable(false);
        search_text_editor = getView().findViewById(R.id.lb_search_text_editor);
        View resultsFrame = getView().findViewById(R.id.lb_results_frame);
        // The margins are in pixels, 60 on each side, and are written into the frame's existing
        // layout params object.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) resultsFrame
                .getLayoutParams();
        /*left, top, right, bottom*/
        layoutParams.setMargins(60, 60, 60, 60);
        search_text_editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The box was cleared after a search had been scheduled. The first time, the last
                // query is written back. That setText runs this watcher again with non-blank text,
                // which lands in the last branch and reschedules the search. On later clears, the
                // pending search is only cancelled.
                if (s.toString().trim().length() == 0 && editString != null && editString.trim().length() >= 0) {

                    if (!isUpdata) {
                        search_text_editor.setText(editString);
                        search_text_editor.setSelection(editString.length());
                        isUpdata = true;
                    } else {
                        if (delayRun != null) {
                            handler.removeCallbacks(delayRun);
                        }
                    }
                } else if (s.toString().trim().length() == 0 && editString == null) {
                    if (delayRun != null) {
                        //每次editText有变化的时候，则移除上次发出的延迟线程
                        handler.removeCallbacks(delayRun);
                    }
                } else if (s.toString().trim().length() == 0 && editString.trim().length() == 0) {
                    if (delayRun != null) {
                        //每次editText有变化的时候，则移除上次发出的延迟线程
                        handler.removeCallbacks(delayRun);
                    }
                } else {
                    if (delayRun != null) {
                        //每次editText有变化的时候，则移除上次发出的延迟线程
                        handler.removeCallbacks(delayRun);
                    }

                    // Example: typing "star" one letter per second cancels and reposts delayRun
                    // four times, so loadQuery runs once, with "star", three seconds after the
                    // last letter.
                    editString = s.toString();
                    //延迟3000ms，如果不再输入字符，则执行该线程的run方法
                    handler.postDelayed(delayRun, 3000);
                }

            }
        });
    }

    /**
     * Once the cleared box has been refilled a single time, this stays true and later clears only
     * cancel the pending search.
     */
    private boolean isUpdata = false;
    /**
     * The last non-blank text scheduled for search, which is read by delayRun when it fires.
     */
    private String editString;
    /**
     * Posted on handler, so it runs on the main thread, and loadQuery's dialog call is made there.
     */
    private Runnable delayRun = new Runnable() {

        @Override
        public void run() {
            //在这里调用服务器的接口，获取数据
            loadQuery(editString);
        }
    };

    @Override
    public void onPause() {
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Returns true without searching. Searches are driven by the TextWatcher added in
        // onResume, not by this callback or onQueryTextSubmit.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    /**
     * After any load, mRowsAdapter holds one row, so mResultsFound decides whether that row holds
     * real results.
     */
    public boolean hasResults() {
        return mRowsAdapter.size() > 0 && mResultsFound;
    }

    /**
     * Asks PackageManager whether the permission is granted to this app's own package.
     */
    private boolean hasPermission(final String permission) {
        final Context context = getActivity();
        return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                permission, context.getPackageName());
    }

    private void loadQuery(String query) {
        // Empty text and the literal "nil" send no request, so mQuery and the shown results stay
        // as they were.
        if (!TextUtils.isEmpty(query) && !query.equals("nil")) {
            try {
                mQuery = query;
                ((SearchActivity) getActivity()).showLog();
                getSearch(query);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getSearch(String query) {
        // The network call runs off the main thread. The body is handed back through handler as
        // message 1, with the query it answers, so the UI is updated on the main thread.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                SearchVideoBody searchVideoBody = VideoNet.searchVideo(query);
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = searchVideoBody;
                message.getData().putString("query", query);
                handler.sendMessage(message);
            }
        });
    }

    public void focusOnSearch() {
        getView().findViewById(R.id.lb_search_bar).requestFocus();
    }

    /**
     * Video cards open VideoDetailsActivity on Lollipop and later, and VideoDetailsActivityI below
     * that. Both get the video under VideoDetailsActivity.VIDEO and the same transition options.
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof com.solvanor.tv.model.Video) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    com.solvanor.tv.model.Video video = (com.solvanor.tv.model.Video) item;
                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    intent.putExtra(VideoDetailsActivity.VIDEO, video);

                    // The cast requires the clicked card's view to be an ImageCardView. Its main
                    // image is shared with the details screen under SHARED_ELEMENT_NAME.
                    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            getActivity(), ((ImageCardView) itemViewHolder.view).getMainImageView(),
                            VideoDetailsActivity.SHARED_ELEMENT_NAME).toBundle();
                    getActivity().startActivity(intent, bundle);
                } else {
                    com.solvanor.tv.model.Video video = (com.solvanor.tv.model.Video) item;
                    Intent intent = new Intent(getActivity(), VideoDetailsActivityI.class);
                    intent.putExtra(VideoDetailsActivity.VIDEO, video);
                    Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            getActivity(), ((ImageCardView) itemViewHolder.view).getMainImageView(),
                            VideoDetailsActivity.SHARED_ELEMENT_NAME).toBundle();
                    getActivity().startActivity(intent, bundle);
                }
            } else {
                // Any item that is not a Video is shown as a toast, and the cast requires it to be
                // a String.
                Toast.makeText(getActivity(), (String) item, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Builds one row from myVideos. A null or empty list gives an empty row titled with
     * no_search_results. For example, three videos give three cards under the search_results
     * title, and mResultsFound is set to true. Both titles are formatted with mQuery.
     */
    public void onLoadFinished() {
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new CardPresenter());

        int titleRes;
        if (myVideos == null || myVideos.size() == 0) {
            mResultsFound = false;
            titleRes = R.string.no_search_results;
        } else {
            mResultsFound = true;
            titleRes = R.string.search_results;
            for (int i = 0; i < myVideos.size(); i++) {
                listRowAdapter.add(myVideos.get(i));
            }
        }
        HeaderItem header = new HeaderItem(getString(titleRes, mQuery));

        // The adapter is cleared before the add, so the screen always shows exactly one result
        // row.
        mRowsAdapter.clear();
        ListRow row = new ListRow(header, listRowAdapter);
        mRowsAdapter.add(row);
    }
}
