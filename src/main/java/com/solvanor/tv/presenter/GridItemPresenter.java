/*
 * Presents plain strings as square, centred text tiles on the fastlane background colour. Only
 * Strings may be bound, because onBindViewHolder casts the item without checking.
 */
package com.solvanor.tv.presenter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.solvanor.tv.R;
import com.solvanor.tv.ui.MainFragment;

/** Shows a text item as a focusable tile. */
public class GridItemPresenter extends Presenter {
    /**
     * Tile size in pixels, applied as layout params so that every tile is the same 200 by 200
     * square.
     */
    private static final int GRID_ITEM_WIDTH = 200;
    private static final int GRID_ITEM_HEIGHT = 200;

    /**
     * The fragment is not attached when rows are built, so the views take their context from
     * their parent instead.
     */
    public GridItemPresenter(MainFragment mainFragment) {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(GRID_ITEM_WIDTH, GRID_ITEM_HEIGHT));
        // Focusable, so D-pad navigation can land on the tile and its clicks reach the row's
        // listener.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setBackgroundColor(parent.getResources().getColor(R.color.fastlane_background));
        view.setGravity(Gravity.CENTER);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ((TextView) viewHolder.view).setText((String) item);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
