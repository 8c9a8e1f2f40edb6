package com.solvanor.tv.ui;

import androidx.leanback.app.BrowseFragment;

/** The browse fragment that text items' presenters belong to. */
public class MainFragment extends BrowseFragment {
}
