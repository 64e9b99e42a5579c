/*
 * Activity base whose entire content is a FrameLayout with the id root_container, so subclasses
 * can add fragments into that id. The two title helpers set the support action bar title from a
 * resource id or from text.
 */
package me.welretor.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.FrameLayout;

import me.welretor.R;

/** An activity whose fragments go in its root_container. */
public class BaseFragmentActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in code rather than inflated from a layout; the id must be set so that fragment
        // transactions can target it.
        FrameLayout rootContainer = new FrameLayout(this);
        rootContainer.setId(R.id.root_container);
        setContentView(rootContainer);
    }

    public void setFlockActionBarTitle(int titleResId) {
        getSupportActionBar().setTitle(titleResId);
    }

    public void setFlockActionBarTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }
}
