/*
 * Shows the video details layout, plus an overlay dialog made of llDialog, an image, a confirm
 * button and a backing view, and a progress bar. showPb and killPb toggle the progress bar.
 * initView opens the dialog, and onKeyDown pulls focus back to its confirm button while the dialog
 * is up.
 */
package com.solvanor.tv.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.solvanor.tv.R;

public class VideoDetailsActivity extends LeanbackActivity {

    /**
     * SHARED_ELEMENT_NAME names the card image in the transition from SearchFragment. VIDEO is the
     * extra key that carries the clicked video.
     */
    public static final String SHARED_ELEMENT_NAME = "hero";
    public static final String VIDEO = "Video";
    public static final String NOTIFICATION_ID = "NotificationId";
    private LinearLayout llDialog;
    private ProgressBar pb;
    private ImageView searchImg;
    private Button btn_ensure;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_details);
        llDialog = findViewById(R.id.llDialog);
        pb = findViewById(R.id.pb);
        searchImg = findViewById(R.id.searchImg);
        btn_ensure = findViewById(R.id.btnConfirm);
        view = findViewById(R.id.view);

    }

    public void showPb() {
        pb.setVisibility(View.VISIBLE);
    }

    public void killPb() {
        pb.setVisibility(View.GONE);
    }

    /**
     * Shows the overlay dialog with the image at imageUrl and moves focus to its confirm button.
     * Confirming hides both the dialog and the backing view.
     */
    public void initView(String imageUrl) {
        llDialog.setVisibility(View.VISIBLE);
        btn_ensure.requestFocus();
        view.setVisibility(View.VISIBLE);
        // Glide loads the image asynchronously, so the dialog may appear before its picture does.
        Glide.with(this).load(Uri.parse(imageUrl)).into(searchImg);
        btn_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llDialog.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onKeyDown receives keys the focused view did not handle. While the dialog shows, each
        // such key is consumed and focus is returned to the confirm button.
        if (llDialog.getVisibility() == View.VISIBLE) {
            btn_ensure.requestFocus();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }


    }
}
