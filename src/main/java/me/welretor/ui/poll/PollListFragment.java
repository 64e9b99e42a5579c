package me.welretor.ui.poll;

import android.support.v4.app.Fragment;

/** Placeholder: this micro app's screen is not part of this app. */
public class PollListFragment extends Fragment {}
