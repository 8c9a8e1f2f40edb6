/*
 * Main Leanback browse screen. It fetches the category types and the home video lists on
 * background threads and sends each result back to mHandler as a message (what 2 for types, what 1
 * for videos). Whichever result arrives second calls loadRows, which builds one row per type from
 * the shared tvTypes and values fields. Types are cached through TypeServcie so rows can still be
 * built from the cache when the types request returns null. Selecting a card restarts a 300 ms
 * timer that changes the window background, and clicking an item opens details, a list or another
 * screen.
 */
package com.solvanor.tv.ui.compatible;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.core.app.ActivityOptionsCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solvanor.tv.R;
import com.solvanor.tv.bean.TypesBean;
import com.solvanor.tv.bean.Video;
import com.solvanor.tv.data.TypeServcie;
import com.solvanor.tv.global.ContentInfo;
import com.solvanor.tv.net.VideoNet;
import com.solvanor.tv.net.body.HomeVideosBody;
import com.solvanor.tv.net.body.TVTypesBody;
import com.solvanor.tv.presenter.CardPresenter;
import com.solvanor.tv.presenter.GridItemPresenter;
import com.solvanor.tv.recommendation.UpdateRecommendationsService;
import com.solvanor.tv.ui.BrowseErrorFragment;
import com.solvanor.tv.ui.GuidedStepActivity;
import com.solvanor.tv.ui.LeanbackActivity;
import com.solvanor.tv.ui.MainFragment;
import com.solvanor.tv.ui.SettingsActivity;
import com.solvanor.tv.ui.VerticalGridActivity;
import com.solvanor.tv.ui.VideoDetailsActivity;
import com.solvanor.tv.ui.VideoListActivity;
import com.solvanor.tv.utils.ThreadUtil;
import com.solvanor.tv.utils.ToastUtil;
import com.solvanor.tv.utils.VideoUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Main2Activity extends LeanbackActivity {
	/**
	 * Delay in milliseconds between the last card selection and the background image load.
	 */
	private static final int BACKGROUND_UPDATE_DELAY = 300;
	private BrowseFragment mBrowseFragment;
	private ArrayObjectAdapter mCategoryRowAdapter;
	private DisplayMetrics mMetrics;
	private Timer mBackgroundTimer;
	private Uri mBackgroundURI;
	private BackgroundManager mBackgroundManager;
	private Drawable mDefaultBackground;
	private Main2Activity mContext;

	private List<TypesBean> tvTypes;

	private TypeServcie typeServcie;

	/**
	 * Set just before VideoListActivity is started: the clicked row's header name and the type id
	 * from getTitleId, which is 0 when no type matches.
	 */
	public static String name=null;
	public static int id=0;

	/**
	 * Clears the table before saving each type, so the cache holds only the latest successful
	 * list; an empty list leaves it empty.
	 */
	private void saveTypes(List<TypesBean> tvTypes) {
		typeServcie.clearClasstableTable();
		for (int i = 0; i < tvTypes.size(); i++) {
			typeServcie.saveObject(tvTypes.get(i));
		}
	}

	private ImageView iv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maini);
		iv = findViewById(R.id.iv);
		mContext = this;
		pb = findViewById(R.id.pb);

		mBrowseFragment = (BrowseFragment) getFragmentManager()
				.findFragmentById(R.id.browse_fragment);

		// Prepare the manager that maintains the same background image between
		// activities.
		prepareBackgroundManager();
		typeServcie = new TypeServcie(this);

		// The splash image shows only while ContentInfo.startApp is false. Because startApp is set
		// to true at the end of onCreate, later instances, such as the one started by the menu
		// key, load at once without the 3000 ms delay.
		if (!ContentInfo.startApp) {// 启动的动画
			iv.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Animation splashOut = AnimationUtils.loadAnimation(
							Main2Activity.this, R.anim.main_bg);
					iv.startAnimation(splashOut);
					iv.setVisibility(View.GONE);

					// getTVTypes starts now, while getVideos waits 100 ms first, but either
					// response can arrive first; mHandler copes with both orders.
					getTVTypes();
					getVideos();
					setupUIElements();
					pb.setVisibility(View.VISIBLE);

					updateRecommendations();

				}
			}, 3000);
		} else {

			getTVTypes();
			getVideos();
			setupUIElements();
			pb.setVisibility(View.VISIBLE);

			updateRecommendations();

		}
		ContentInfo.startApp = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu are handled here and return false; every other key goes to the superclass.
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Static flag read by showToast, so the refresh hint is not shown again in the
			// recreated activity.
			ContentInfo.isShowToast = true;
			Intent intent = new Intent(this, Main2Activity.class);
			startActivity(intent);
			this.finish();
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	private long exitTime = 0;

	/**
	 * The first press, and any press more than 2000 ms after the last prompt, shows the prompt and
	 * records the time; a press within 2 s finishes and ends the process. Example: presses at 0
	 * and 1500 ms exit; presses at 0 and 2500 ms prompt twice.
	 */
	public void exit() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();

			exitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	private void getTVTypes() {

		// The network call runs off the main thread; the body, which may be null, is handed to
		// mHandler as what 2.
		ThreadUtil.execute(new Runnable() {
			public void run() {

				TVTypesBody types = VideoNet.getTVTypes();
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.obj = types;
				mHandler.sendMessage(msg);
			}
		});
	}

	private void getVideos() {
		// Delayed on mHandler's thread, then fetched on a worker thread and delivered as what 1.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ThreadUtil.execute(new Runnable() {

					public void run() {
						HomeVideosBody videos = VideoNet.getHomeVideoList();
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.obj = videos;
						mHandler.sendMessage(msg);

					}
				});

			}
		}, 100);

	}

	/**
	 * Type id to converted video list. Entries are overwritten per id and never removed, so
	 * loadRows reads whatever the last response stored.
	 */
	private Map<Integer, List<com.solvanor.tv.model.Video>> values = new HashMap<Integer, List<com.solvanor.tv.model.Video>>();
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A null body shows a network toast. A non-1 status does nothing, and the progress bar
			// stays visible. Rows are built here only if the types have already arrived.
			case 1:
				HomeVideosBody videoListBody = (HomeVideosBody) msg.obj;
				if (videoListBody != null) {
					if (videoListBody.getStatus() == 1) {
						Map<Integer, List<Video>> map = videoListBody
								.getVideos();

						for (Integer id : map.keySet()) {
							List<com.solvanor.tv.model.Video> videos = VideoUtils
									.getVideoList(map.get(id));
							values.put(id, videos);
						}
						if (tvTypes != null) {
							loadRows();
						}
					}
				} else {
					ToastUtil.showToast(mContext, "网络异常");
				}

				break;

			// On success, the types are stored and cached, and rows are built only if videos are
			// already present.
			case 2:

				TVTypesBody tvTypesBody = (TVTypesBody) msg.obj;
				if (tvTypesBody != null) {
					if (tvTypesBody.getStatus() == 1) {

						tvTypes = tvTypesBody.getTypes();
						saveTypes(tvTypes);
						if (values != null && values.size() > 0) {
							loadRows();
						}
					}
				} else {
					// Fallback to the cached types. Rows are built even if no videos have arrived,
					// so each row may be empty. If the cache is empty, no rows are built and the
					// progress bar stays visible.
					tvTypes = typeServcie.getObject();
					if (tvTypes.size() > 0) {
						loadRows();
					}
					ToastUtil.showToast(Main2Activity.this, "网络异常");
				}
				break;

			}
		}
	};
	private ProgressBar pb;

	@Override
	public void onDestroy() {
		// Cancelling stops any pending UpdateBackgroundTask from posting after destruction.
		if (mBackgroundTimer != null) {
			mBackgroundTimer.cancel();
			mBackgroundTimer = null;
		}
		mBackgroundManager = null;
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Releases the background bitmap whenever the activity leaves the screen.
		mBackgroundManager.release();
		super.onStop();
	}

	private void setupUIElements() {
		mBrowseFragment.setTitle(getString(R.string.browse_title));
		mBrowseFragment.setHeadersState(BrowseFragment.HEADERS_ENABLED);
		mBrowseFragment.setHeadersTransitionOnBackEnabled(true);

		// set fastLane (or headers) background color
		mBrowseFragment.setBrandColor(getResources().getColor(
				R.color.fastlane_background));
		// set search icon color
		mBrowseFragment.setSearchAffordanceColor(getResources().getColor(
				R.color.selected_background));
	}

	private void prepareBackgroundManager() {
		// Relies on mContext being assigned in onCreate before this call. The metrics are kept to
		// size the background bitmap to the screen.
		mBackgroundManager = BackgroundManager.getInstance(mContext);
		mBackgroundManager.attach(getWindow());
		mDefaultBackground = getResources().getDrawable(
				R.drawable.default_background);
		mMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
	}

	/**
	 * Called from loadRows, so search and item listeners are attached only once rows exist.
	 */
	private void setupEventListeners() {
		mBrowseFragment.setOnSearchClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, SearchActivityI.class);
				startActivity(intent);
			}
		});

		mBrowseFragment.setOnItemViewClickedListener(new ItemViewClickedListener());
		mBrowseFragment.setOnItemViewSelectedListener(new ItemViewSelectedListener());
	}

	private void updateBackground(String uri) {
		int width = mMetrics.widthPixels;
		int height = mMetrics.heightPixels;
		// Loads the image center-cropped to the full screen size and hands the bitmap to the
		// background manager when ready.
		Glide.with(this).load(uri).asBitmap().centerCrop().error(mDefaultBackground).into(new SimpleTarget<Bitmap>(width, height) {
			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				mBackgroundManager.setBitmap(resource);
			}
		});
		// The timer runs a single task, so it is cancelled once that task has posted its work.
		mBackgroundTimer.cancel();
	}

	/**
	 * Debounces selection: each call cancels the previous timer. Example: selections at 0 ms and
	 * 200 ms leave only the second task, which runs at about 500 ms.
	 */
	private void startBackgroundTimer() {
		if (null != mBackgroundTimer) {
			mBackgroundTimer.cancel();
		}
		mBackgroundTimer = new Timer();
		mBackgroundTimer.schedule(new UpdateBackgroundTask(), BACKGROUND_UPDATE_DELAY);
	}

	private void updateRecommendations() {
		Intent recommendationIntent = new Intent(mContext, UpdateRecommendationsService.class);
		startService(recommendationIntent);
	}

	private final class ItemViewSelectedListener implements OnItemViewSelectedListener {
		@Override
		public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
								   RowPresenter.ViewHolder rowViewHolder, Row row) {
			// Only Video items change the background; the URI is read later by
			// UpdateBackgroundTask, and a parse failure is only logged.
			if (item instanceof com.solvanor.tv.model.Video) {
				try {
					mBackgroundURI = Uri.parse(((com.solvanor.tv.model.Video) item).bgImageUrl);
					startBackgroundTimer();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	private final class ItemViewClickedListener implements OnItemViewClickedListener {
		@Override
		public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
								  RowPresenter.ViewHolder rowViewHolder, Row row) {

			// The cast to ImageCardView assumes a Video card was drawn by CardPresenter; its image
			// is the shared element for the transition.
			if (item instanceof com.solvanor.tv.model.Video) {
				com.solvanor.tv.model.Video video = (com.solvanor.tv.model.Video) item;
				Intent intent = new Intent(mContext, VideoDetailsActivityI.class);
				intent.putExtra(VideoDetailsActivity.VIDEO, video);

				Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
								mContext,
								((ImageCardView) itemViewHolder.view).getMainImageView(),
								VideoDetailsActivity.SHARED_ELEMENT_NAME).toBundle();
				startActivity(intent, bundle);
			} else if (item instanceof String) {
				// String items are matched with contains against string resources, in order, and
				// the first match wins; unmatched text is shown as a toast.
				if (((String) item).contains(getString(R.string.grid_view))) {
					Intent intent = new Intent(mContext, VerticalGridActivity.class);
					Bundle bundle =
							ActivityOptionsCompat.makeSceneTransitionAnimation(mContext)
									.toBundle();
					startActivity(intent, bundle);
				} else if (((String) item).contains(getString(R.string.guidedstep_first_title))) {
					Intent intent = new Intent(mContext, GuidedStepActivity.class);
					Bundle bundle =
							ActivityOptionsCompat.makeSceneTransitionAnimation(mContext)
									.toBundle();
					startActivity(intent, bundle);
				} else if (((String) item).contains(getString(R.string.error_fragment))) {
					BrowseErrorFragment errorFragment = new BrowseErrorFragment();
					getFragmentManager().beginTransaction()
							.replace(R.id.main_frame, errorFragment)
							.addToBackStack(null)
							.commit();
				} else if (((String) item).contains(getString(R.string.personal_settings))) {
					Intent intent = new Intent(mContext, SettingsActivity.class);
					Bundle bundle =
							ActivityOptionsCompat.makeSceneTransitionAnimation(mContext)
									.toBundle();
					startActivity(intent, bundle);
				} else {
					Toast.makeText(mContext, ((String) item), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// Any other item, such as the nested load-more row added by setHomeVideos, opens
				// VideoListActivity for the clicked row's category, passed through the static
				// fields.
				Intent intent = new Intent(mContext, VideoListActivity.class);
				name = row.getHeaderItem().getName();
				id = getTitleId(name);
				startActivity(intent);
			}
		}
	}

	private void loadRows() {
		// Rebuilds the whole adapter on each call, so a second call replaces every row rather than
		// appending.
		mCategoryRowAdapter = new ArrayObjectAdapter(new ListRowPresenter());

		pb.setVisibility(View.GONE);
		showToast();

		CardPresenter presenter = new CardPresenter();
		for (int i = 0; i < tvTypes.size(); i++) {
			ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenter);
			// A type with no entry in values gets null here, and setHomeVideos then leaves the row
			// empty.
			setHomeVideos(listRowAdapter, values.get(tvTypes.get(i).getId()));

			// The header id is the position in tvTypes, not the type id.
			HeaderItem header = new HeaderItem(i, tvTypes.get(i).getName());
			mCategoryRowAdapter.add(new ListRow(header, listRowAdapter));
		}

		mBrowseFragment.setAdapter(mCategoryRowAdapter);
		setupEventListeners();
	}

	private void showToast() {
		// The refresh hint appears only after onboarding is complete and not in an instance
		// created by the menu key.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPreferences.getBoolean("completed_onboarding", false) && !ContentInfo.isShowToast) {
			try {
				ToastUtil.showToast(mContext,
						"按菜单键刷新界面~");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every video but the last becomes a card, and the last position is taken by a nested ListRow
	 * holding one load-more string drawn by GridItemPresenter. Example: 5 videos give 4 cards plus
	 * the load-more item; 1 video gives only the load-more item.
	 */
	private void setHomeVideos(ArrayObjectAdapter listRowAdapter,
							   List<com.solvanor.tv.model.Video> videos) {
		if (videos != null) {
			for (int j = 0; j < videos.size(); j++) {
				if (j < videos.size() - 1) {
					listRowAdapter.add(videos.get(j));
				} else {
					GridItemPresenter mGridPresenter = new GridItemPresenter(
							new MainFragment());
					ArrayObjectAdapter gridRowAdapter =
							new ArrayObjectAdapter(mGridPresenter);
					gridRowAdapter.add("加载更多视频");
					listRowAdapter.add(new ListRow(gridRowAdapter));
				}
			}
		}
	}

	/**
	 * Runs on the Timer thread, so the Glide work is posted to mHandler's thread.
	 */
	private class UpdateBackgroundTask extends TimerTask {

		@Override
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mBackgroundURI != null) {
						updateBackground(mBackgroundURI.toString());
					}
				}
			});

		}
	}

	/**
	 * Returns the id of the first type whose name is the same String reference as the one passed
	 * in, or 0 if none is.
	 */
	private int getTitleId(String name) {
		int id = 0;
		for (int i = 0; i < tvTypes.size(); i++) {
			if (tvTypes.get(i).getName() == name) {
				id = tvTypes.get(i).getId();
				break;
			}
		}
		return id;
	}

}
