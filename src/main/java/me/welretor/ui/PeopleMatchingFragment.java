package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/** Placeholder: this micro app's screen is not part of this app. */
public class PeopleMatchingFragment extends Fragment {
    private Fragment mContinueToFragment;

    public static PeopleMatchingFragment createFragment(boolean fromProfile) {
        PeopleMatchingFragment fragment = new PeopleMatchingFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("fromProfile", fromProfile);
        fragment.setArguments(arguments);
        return fragment;
    }

    /** The screen that follows once a group is chosen. */
    public void setContinueToFragment(Fragment continueToFragment) {
        mContinueToFragment = continueToFragment;
    }
}
