package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/** Placeholder: this micro app's screen is not part of this app. */
public class ConnectionsTabFragment extends Fragment {
    public static ConnectionsTabFragment createInstance(String userId, int tab) {
        ConnectionsTabFragment fragment = new ConnectionsTabFragment();
        Bundle arguments = new Bundle();
        arguments.putString("userId", userId);
        arguments.putInt("tab", tab);
        fragment.setArguments(arguments);
        return fragment;
    }
}
