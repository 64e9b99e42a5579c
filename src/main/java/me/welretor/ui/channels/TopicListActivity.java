/*
 * Shows a TopicListFragment as the single pane inside a navigation-drawer activity; createIntent
 * builds the plain explicit intent that opens this screen.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;

/**
 * This class is an entry point for viewing topic channel(s).
 */
public class TopicListActivity extends BaseNavigationDrawerFragmentActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, TopicListActivity.class);
    }

    @Override
    protected Fragment onCreatePane() {
        return new TopicListFragment();
    }
}
