package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/** Placeholder: this micro app's screen is not part of this app. */
public class WebSiteFragment extends Fragment {
    public static WebSiteFragment createFragment(String url) {
        WebSiteFragment fragment = new WebSiteFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        fragment.setArguments(arguments);
        return fragment;
    }
}
