/*
 * Hosts the search layout and lends its fragment one reusable progress dialog: showLog creates it
 * lazily and shows it, and killLog dismisses it.
 */
package com.solvanor.tv.ui;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.solvanor.tv.R;

/** Hosts SearchFragment, which shows a progress dialog while a search runs. */
public class SearchActivity extends LeanbackActivity {
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }

    public void showLog() {
        // Created once and reused, so repeated searches do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.searching));
        }
        progressDialog.show();
    }

    public void killLog() {
        // Does nothing if showLog was never called.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
