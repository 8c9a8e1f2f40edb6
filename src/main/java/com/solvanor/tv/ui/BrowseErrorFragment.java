/*
 * Full-screen error page with title, message and button text from string resources. Its button
 * pops the fragment back stack, so the page goes away only if it was added with addToBackStack.
 */
package com.solvanor.tv.ui;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.ErrorFragment;

import com.solvanor.tv.R;

/** An error message whose button takes it off the back stack again. */
public class BrowseErrorFragment extends ErrorFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.browse_title));
        setMessage(getString(R.string.error_fragment_message));
        setButtonText(getString(R.string.dismiss_error));
        setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
    }
}
