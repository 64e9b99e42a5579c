/*
 * Gives fragments an options menu and access to the host's support action bar.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/** A fragment with options in its activity's action bar. */
public class BaseFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the host never asks the fragment for its menu items.
        setHasOptionsMenu(true);
    }

    public ActionBar getFlockActionBar() {
        // The host must be an ActionBarActivity, or this throws ClassCastException.
        return ((ActionBarActivity) getActivity()).getSupportActionBar();
    }
}
