package me.welretor.ui.bookmarks;

import android.support.v4.app.Fragment;

/** Placeholder: this micro app's screen is not part of this app. */
public class BookmarksListFragment extends Fragment {}
