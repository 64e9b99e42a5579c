package me.welretor.ui.attendeebadge;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/** Placeholder: this micro app's screen is not part of this app. */
public class AttendeeBadgeFragment extends Fragment {
    public static AttendeeBadgeFragment createInstance(String url) {
        AttendeeBadgeFragment fragment = new AttendeeBadgeFragment();
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        fragment.setArguments(arguments);
        return fragment;
    }
}
