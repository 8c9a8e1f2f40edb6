package com.solvanor.tv.ui.compatible;

import com.solvanor.tv.ui.VideoDetailsActivity;

/** The details screen as the compatible screens open it; it shows the same details. */
public class VideoDetailsActivityI extends VideoDetailsActivity {
}
