/*
 * Shows every video of the category picked on the browse screen in a four-column grid. onCreate
 * builds a VerticalGridFragment with a card adapter and a click listener, makes it the whole
 * content and starts a background fetch of the home videos. The Handler receives the reply on the
 * main thread, takes the list stored under Main2Activity.id and adds those videos to the adapter.
 * Main2Activity.name and id must be set before this screen starts. Clicking a card opens
 * VideoDetailsActivityI with that Video.
 */
package com.solvanor.tv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.leanback.app.VerticalGridFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.solvanor.tv.bean.Video;
import com.solvanor.tv.net.VideoNet;
import com.solvanor.tv.net.body.HomeVideosBody;
import com.solvanor.tv.presenter.CardPresenter;
import com.solvanor.tv.ui.compatible.Main2Activity;
import com.solvanor.tv.ui.compatible.VideoDetailsActivityI;
import com.solvanor.tv.utils.ThreadUtil;
import com.solvanor.tv.utils.ToastUtil;
import com.solvanor.tv.utils.VideoUtils;

import java.util.List;

/** All videos of the category chosen on the browse screen (Main2Activity.name and id), as a grid. */
public class VideoListActivity extends LeanbackActivity {
    private static final int NUM_COLUMNS = 4;
    /**
     * Assigned in onCreate before the fetch starts, so the handler always finds it set.
     */
    private ArrayObjectAdapter mAdapter;

    /**
     * A no-argument Handler binds to the looper of the creating thread, here the main thread, so
     * handleMessage may touch the adapter.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HomeVideosBody body = (HomeVideosBody) msg.obj;
            // Null means the request failed. A reply whose status is not 1 is dropped with no
            // message.
            if (body == null) {
                ToastUtil.showToast(VideoListActivity.this, "网络异常");
            } else if (body.getStatus() == 1) {
                // Looked up by the Integer category id; if the reply lacks that category, the grid
                // stays empty.
                List<Video> videos = body.getVideos().get(Main2Activity.id);
                if (videos != null) {
                    // One call inserts all the videos at index 0, so the grid updates once; on the
                    // empty adapter this is the same as appending.
                    mAdapter.addAll(0, VideoUtils.getVideoList(videos));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VerticalGridFragment gridFragment = new VerticalGridFragment();
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter();
        gridPresenter.setNumberOfColumns(NUM_COLUMNS);
        gridFragment.setGridPresenter(gridPresenter);
        gridFragment.setTitle(Main2Activity.name);
        mAdapter = new ArrayObjectAdapter(new CardPresenter());
        gridFragment.setAdapter(mAdapter);
        gridFragment.setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                Intent intent = new Intent(VideoListActivity.this, VideoDetailsActivityI.class);
                // The adapter holds model Videos, so this cast holds, and the extra is stored
                // under the Serializable key the details fragment reads.
                intent.putExtra(VideoDetailsActivity.VIDEO, (com.solvanor.tv.model.Video) item);
                startActivity(intent);
            }
        });
        // Replacing android.R.id.content makes the grid fill the screen; commit runs
        // asynchronously, after onCreate returns.
        getFragmentManager().beginTransaction().replace(android.R.id.content, gridFragment).commit();

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The blocking call runs on the pool thread, and its result, possibly null,
                // travels as msg.obj; the handler ignores the what value 1.
                mHandler.obtainMessage(1, VideoNet.getHomeVideoList()).sendToTarget();
            }
        });
    }
}
