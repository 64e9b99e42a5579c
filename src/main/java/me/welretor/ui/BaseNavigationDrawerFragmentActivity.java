/*
 * Builds the drawer from the stored event config and, on first creation only, puts the subclass's
 * pane into root_container. A drawer click goes to a MicroappNavigationClickHandler, and the
 * chosen entry's config map comes back through onItemSelected. That method either swaps the pane
 * for the entry's fragment or starts the entry's activity.
 */
package me.welretor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.model.Admin;
import me.welretor.model.Grid;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.microappnavigation.MicroappNavigationClickHandler;

/**
 * An activity whose pane holds onCreatePane()'s fragment, with the intent's extras as its arguments,
 * beside a navigation drawer that lists the event config's micro apps.
 */
public abstract class BaseNavigationDrawerFragmentActivity extends BaseFragmentActivity
        implements MicroappNavigationClickHandler.MicroAppSelectedCallback {
    private DrawerLayout mDrawerLayout;

    protected abstract Fragment onCreatePane();

    /**
     * Does the reverse of onCreate's step that copies the intent's extras into the pane, so a
     * fragment's arguments survive an activity start; null arguments give an intent with no
     * extras.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        List<String> titles = new ArrayList<>();
        Admin config = CloudConfigFileManager.getEventConfig(this);
        // Without a stored config the drawer is simply empty.
        if (config != null) {
            for (Grid grid : config.getConfiguration().getGrid()) {
                titles.add(grid.getTitle());
            }
        }
        // Row i shows grid entry i, so list positions follow the config's order.
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, titles));
        drawerList.setOnItemClickListener(new MicroappNavigationClickHandler(this, this));
        // Highlights the last chosen item as StateManager saved it.
        drawerList.setItemChecked(StateManager.getMenuSelectedItem(this), true);
        // After recreation the FragmentManager restores the pane itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            Fragment pane = onCreatePane();
            // Extras may be null, which leaves the pane without arguments.
            pane.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, pane).commit();
        }
    }

    /** A fragment replaces the pane under its title; an activity is started with its ARGS. */
    @Override
    public void onItemSelected(Map<String, Object> configMap, View view) {
        // The drawer closes on every click, even when the map names neither a fragment nor an
        // activity.
        mDrawerLayout.closeDrawers();
        // Each cast throws ClassCastException if the map holds another type under that key.
        Fragment fragment = (Fragment) configMap.get("fragment");
        Class<?> activityClass = (Class<?>) configMap.get("activityName");
        String title = (String) configMap.get("TITLE");
        String args = (String) configMap.get("ARGS");
        if (fragment != null) {
            // Existing arguments are kept, and only TITLE and ARGS are overwritten.
            Bundle arguments = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
            arguments.putString("TITLE", title);
            arguments.putString("ARGS", args);
            fragment.setArguments(arguments);
            // replace runs without addToBackStack, so Back leaves the activity rather than
            // returning to the previous pane.
            getSupportFragmentManager().beginTransaction().replace(R.id.root_container, fragment).commit();
            setFlockActionBarTitle(title);
        } else if (activityClass != null) {
            // When neither key is set, nothing happens beyond closing the drawer.
            startActivity(new Intent(this, activityClass).putExtra("TITLE", title).putExtra("ARGS", args));
        }
    }
}
