/*
 * Leanback presenter that creates fixed-size image cards and fills them from whatever item a row
 * adapter holds. onCreateViewHolder builds each card view once. onBindViewHolder runs for every
 * item shown and branches on the item's type. onUnbindViewHolder clears the image when a card is
 * recycled.
 */
package com.solvanor.tv.presenter;

import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.solvanor.tv.R;
import com.solvanor.tv.model.Video;

/**
 * Shows a Video as an ImageCardView with its title, author and cover. A nested ListRow item, such
 * as the "load more" entry that Main2Activity puts last in a row, becomes a card titled with the
 * first item of that row's adapter.
 */
public class CardPresenter extends Presenter {
    /**
     * Image size in pixels; 313 by 176 is close to 16:9 (313 / 176 ≈ 1.78).
     */
    private static final int CARD_WIDTH = 313;
    private static final int CARD_HEIGHT = 176;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());
        // Focusable, so the D-pad can land on the card and fire the row's selection and click
        // listeners.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setMainImageDimensions(CARD_WIDTH, CARD_HEIGHT);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        if (item instanceof Video) {
            Video video = (Video) item;
            cardView.setTitleText(video.title);
            cardView.setContentText(video.author);
            // Glide loads asynchronously and ties the request to this image view, so a recycled
            // card's earlier load is replaced; a failed load shows default_background.
            Glide.with(cardView.getContext())
                    .load(video.cardImageUrl)
                    .centerCrop()
                    .error(R.drawable.default_background)
                    .into(cardView.getMainImageView());
        } else {
            // A non-Video item must be a ListRow whose adapter holds at least one element, or this
            // cast or get(0) throws. Its first element, such as the load-more label, becomes the
            // title.
            cardView.setTitleText(String.valueOf(((ListRow) item).getAdapter().get(0)));
            // Clears author text left over from a Video that was bound to this recycled card.
            cardView.setContentText(null);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ImageCardView) viewHolder.view).setMainImage(null);
    }
}
