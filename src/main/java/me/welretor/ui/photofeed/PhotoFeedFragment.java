package me.welretor.ui.photofeed;

import android.support.v4.app.Fragment;

/** Placeholder: this micro app's screen is not part of this app. */
public class PhotoFeedFragment extends Fragment {}
