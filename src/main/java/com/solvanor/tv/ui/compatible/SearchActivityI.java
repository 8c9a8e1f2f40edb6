/*
 * Implements a TV search screen in which typing into a text field schedules a search 3 seconds
 * after the last change, with each new edit cancelling the pending one. The search runs on a
 * worker thread through ThreadUtil and VideoNet and posts its reply to the handler as message 1,
 * tagged with the query it answers. The handler ignores replies whose query no longer equals
 * mQuery, which holds the most recently sent query. A matching successful reply replaces myVideos
 * and rebuilds the BrowseFragment as a single row of cards. Clicking a video card opens the
 * details screen with a shared-image transition, and pressing D-pad up moves focus back to the
 * search field.
 */
package com.solvanor.tv.ui.compatible;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.core.app.ActivityOptionsCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solvanor.tv.R;
import com.solvanor.tv.bean.Video;
import com.solvanor.tv.net.VideoNet;
import com.solvanor.tv.net.body.SearchVideoBody;
import com.solvanor.tv.presenter.CardPresenter;
import com.solvanor.tv.ui.LeanbackActivity;
import com.solvanor.tv.ui.VideoDetailsActivity;
import com.solvanor.tv.utils.ThreadUtil;
import com.solvanor.tv.utils.ToastUtil;
import com.solvanor.tv.utils.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivityI extends LeanbackActivity {
    /**
     * Holds this activity so the anonymous and inner classes can use it as a Context.
     */
    private SearchActivityI mContext;

    private ProgressBar pb;

    /**
     * Set in loadQuery just before each request is sent; used both to drop out-of-date replies and
     * as the row header text.
     */
    private String mQuery;
    /**
     * Replaced as a whole by each successful reply, after conversion from the network beans by
     * VideoUtils.getVideoList.
     */
    private ArrayList<com.solvanor.tv.model.Video> myVideos = new ArrayList<>();

    private BrowseFragment mBrowseFragment;
    private ArrayObjectAdapter mCategoryRowAdapter;

    private EditText search_edittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_activity_i);
        mContext = this;

        pb = findViewById(R.id.pb);

        // mBrowseFragment must be assigned here, before setupUIElements and the click listener
        // dereference it.
        mBrowseFragment = (BrowseFragment)getFragmentManager().findFragmentById(R.id.browse_fragment);
        //获取焦点
        search_edittext = findViewById(R.id.search_edittext);
        search_edittext.setFocusableInTouchMode(true);
        search_edittext.setFocusable(true);
        setupUIElements();
        mBrowseFragment.setOnItemViewClickedListener(new ItemViewClickedListener());
        search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Together these branches cancel the pending search whenever the text is empty or
                // only whitespace, and leave editString at its last non-blank value.
                if (s.toString().trim().length() == 0 && editString != null && editString.trim().length()>=0) {
                    removeCallbacks();
                } else if (s.toString().trim().length() == 0 && editString == null) {
                    removeCallbacks();
                } else if (s.toString().trim().length() == 0 && editString.trim().length() == 0) {
                    removeCallbacks();
                } else {
                    // Restarting the timer debounces typing: if "ab" and then "abc" are entered
                    // within 3 seconds, the "ab" search is cancelled and only "abc" is searched, 3
                    // seconds after the last keystroke.
                    removeCallbacks();
                    editString = s.toString();
                    handler.postDelayed(delayRun, 3000);
                }
            }
        });
    }
    /**
     * Holds the untrimmed text that delayRun reads when it fires.
     */
    private String editString;
    /**
     * The no-argument Handler binds to the Looper of the thread creating the activity, the main
     * thread, so result handling and view updates run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A reply to an older query than mQuery is dropped; a newer search is pending.
                    if (!msg.getData().getString("query").equals(mQuery)) {
                        break;
                    }
                    SearchVideoBody searchVideoBody = (SearchVideoBody) msg.obj;
                    // The progress bar is hidden for every reply to mQuery, including failures.
                    pb.setVisibility(View.GONE);
                    if (searchVideoBody != null) {
                        // A reply whose status is not 1 hides the progress bar but keeps the
                        // previous results and shows no message.
                        if (searchVideoBody.getStatus() == 1) {
                            List<Video> videos = searchVideoBody.getVideos();
                            myVideos = VideoUtils.getVideoList(videos);
                            onLoadFinished();
                        }
                    } else {
                        ToastUtil.showToast(mContext, "网络异常");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            loadQuery(editString);
        }
    };


    private void onLoadFinished() {
        // A new adapter is built on each call, so earlier results are replaced, not appended; an
        // empty myVideos still yields a header row with no cards.
        mCategoryRowAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        //添加剧集
        CardPresenter presenter = new CardPresenter();
        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenter);
        for(int j=0; j < myVideos.size(); j++){
            listRowAdapter.add(myVideos.get(j));
        }
        HeaderItem header = new HeaderItem(0, "搜索‘" + mQuery + "’的结果：");
        mCategoryRowAdapter.add(new ListRow(header, listRowAdapter));
        mBrowseFragment.setAdapter(mCategoryRowAdapter);
    }
    private void setupUIElements() {
        mBrowseFragment.setHeadersState(BrowseFragment.HEADERS_DISABLED);
        mBrowseFragment.setHeadersTransitionOnBackEnabled(false);
    }
    /**
     * Removes only the pending delayRun; result messages already queued are not affected.
     */
    private void removeCallbacks() {
        if (delayRun != null) {
            handler.removeCallbacks(delayRun);
        }
    }
    @Override
    public void onPause() {
        //取消尚未执行的搜索和消息
        handler.removeCallbacksAndMessages(null);
        // Only messages queued at this moment are removed; a request already running on the worker
        // thread still posts its reply afterwards.
        super.onPause();
    }


    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (item instanceof com.solvanor.tv.model.Video) {
                com.solvanor.tv.model.Video video = (com.solvanor.tv.model.Video) item;
                Intent intent = new Intent(mContext, VideoDetailsActivityI.class);
                intent.putExtra(VideoDetailsActivity.VIDEO, video);
                Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(mContext,
                        ((ImageCardView) itemViewHolder.view).getMainImageView(),
                        VideoDetailsActivity.SHARED_ELEMENT_NAME).toBundle();
                mContext.startActivity(intent, bundle);
            } else {
                // Any clicked item that is not a Video is cast to String and shown as a toast.
                Toast.makeText(mContext, (String) item, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadQuery(String query) {
        // Empty text and the literal "nil" start no search.
        if (!TextUtils.isEmpty(query)&&!query.equals("nil")) {
            try {
                // Updating mQuery first makes any earlier in-flight reply stale: after "cat" and
                // then "cats" are sent, a late "cat" reply fails the equality check in the handler
                // and is dropped.
                mQuery = query;
                pb.setVisibility(View.VISIBLE);
                getSearch(query);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void getSearch(final String query){
        // The network call runs off the main thread, and its result always comes back as message
        // 1, with the query it answers.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                SearchVideoBody searchVideoBody = VideoNet.searchVideo(query);

                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = searchVideoBody;
                // The query rides in the message's data Bundle so the handler can compare it with
                // mQuery.
                message.getData().putString("query", query);

                handler.sendMessage(message);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = false;
        // D-pad up is not passed to the superclass; it focuses the search field and raises the
        // keyboard only when the field lacks focus, and the method then returns false.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP){
            if (!search_edittext.hasFocus()) {
                search_edittext.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                // 强制弹出输入法窗口
                imm.showSoftInput(search_edittext,
                        InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(
                        InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }else {
            // Every other key goes to the superclass, whose result is returned.
            isHandle = super.onKeyDown(keyCode, event);
        }
        return isHandle;
    }
}
