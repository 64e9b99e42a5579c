package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/** Placeholder: this micro app's screen is not part of this app. */
public class ListRouterFragment extends Fragment {
    public static ListRouterFragment createInstance(String id, String title) {
        ListRouterFragment fragment = new ListRouterFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ARGS", id);
        arguments.putString("TITLE", title);
        fragment.setArguments(arguments);
        return fragment;
    }
}
