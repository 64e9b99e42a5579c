package me.welretor.ui.itemlists;

import android.support.v4.app.Fragment;

/** Placeholder: this micro app's screen is not part of this app. */
public class CUsersListFragment extends Fragment {
    public static CUsersListFragment createFragment() {
        return new CUsersListFragment();
    }
}
