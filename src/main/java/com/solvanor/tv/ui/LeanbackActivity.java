/*
 * Shared base class, so every screen reacts to the search key the same way.
 */
package com.solvanor.tv.ui;

import android.app.Activity;
import android.content.Intent;

/** Base of every screen: a search request (the remote's search key) opens SearchActivity. */
public abstract class LeanbackActivity extends Activity {
    @Override
    public boolean onSearchRequested() {
        startActivity(new Intent(this, SearchActivity.class));
        // Returning true reports the request as handled, so the system search UI does not also
        // start.
        return true;
    }
}
