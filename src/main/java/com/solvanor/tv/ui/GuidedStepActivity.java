/*
 * Placeholder screen whose entire content is one TextView showing the title string, built in code
 * with no layout.
 */
package com.solvanor.tv.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.solvanor.tv.R;

/** Opened from a text item on the browse screen; it shows its title. */
public class GuidedStepActivity extends LeanbackActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.guidedstep_first_title);
        setContentView(title);
    }
}
