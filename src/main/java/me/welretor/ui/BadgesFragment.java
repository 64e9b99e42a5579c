package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/** Placeholder: this micro app's screen is not part of this app. */
public class BadgesFragment extends Fragment {
    public static BadgesFragment createFragment(String userId, boolean isListNavigation) {
        BadgesFragment fragment = new BadgesFragment();
        Bundle arguments = new Bundle();
        arguments.putString("userId", userId);
        arguments.putBoolean("isListNavigation", isListNavigation);
        fragment.setArguments(arguments);
        return fragment;
    }
}
