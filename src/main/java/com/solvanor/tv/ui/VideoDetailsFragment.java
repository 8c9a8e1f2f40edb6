/*
 * Builds a one-row details page for the serialized Video in the hosting activity's intent. A
 * DetailsOverviewRow holds the video, a full-width presenter lays it out with DescriptionPresenter
 * filling the text, and Glide sets the row's image once it loads. The activity must be started
 * with VIDEO set; otherwise the video is null and reading cardImageUrl throws.
 */
package com.solvanor.tv.ui;

import android.os.Bundle;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solvanor.tv.model.Video;

/** Shows the video passed to its activity under VideoDetailsActivity.VIDEO. */
public class VideoDetailsFragment extends DetailsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by the time onCreate runs, so getActivity returns its host
        // here.
        Video video = (Video) getActivity().getIntent().getSerializableExtra(VideoDetailsActivity.VIDEO);
        // The row keeps the video as its item, and that item is what onBindDescription receives.
        final DetailsOverviewRow row = new DetailsOverviewRow(video);
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(
                new FullWidthDetailsOverviewRowPresenter(new DescriptionPresenter()));
        adapter.add(row);
        setAdapter(adapter);
        // Loads into a SimpleTarget rather than a view because the image belongs to the row.
        // Glide.with(this) ties the request to the fragment's lifecycle, so it is cancelled if the
        // fragment is destroyed first.
        Glide.with(this).load(video.cardImageUrl).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // Runs on the main thread after decoding; until then the row shows no image.
                row.setImageDrawable(resource);
            }
        });
    }

    /**
     * Static nested class, so it holds no reference to the fragment.
     */
    private static class DescriptionPresenter extends AbstractDetailsDescriptionPresenter {
        @Override
        protected void onBindDescription(ViewHolder viewHolder, Object item) {
            Video video = (Video) item;
            viewHolder.getTitle().setText(video.title);
            // The subtitle shows the author, as the card's content text does.
            viewHolder.getSubtitle().setText(video.author);
            viewHolder.getBody().setText(video.description);
        }
    }
}
