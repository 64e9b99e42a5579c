/*
 * Opens the home topic list with a signed-in user and taps entries of its navigation drawer by
 * position. Depending on the entry, a tap shows a fragment in the root container and saves the
 * selected position, starts an activity, or shows the generic error toast for a position past the
 * list. The last test changes two event settings and checks that a newly built
 * MicroappNavigationClickHandler maps the people and map grid entries to different screens.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import me.welretor.model.Grid;
import me.welretor.ui.DDPreferencesFragmentActivity;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.PeopleMatchingFragment;
import me.welretor.ui.VenueMapFragment;
import me.welretor.ui.WebSiteFragment;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.channels.TopicListActivity;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.microappnavigation.MicroappNavigationClickHandler;

@RunWith(RobolectricTestRunner.class)
public class MicroappNavigationTest {
    private TopicListActivity mHome;
    private ListView mDrawer;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn("1", "ada@example.com");
        mHome = Robolectric.setupActivity(TopicListActivity.class);
        mDrawer = (ListView) mHome.findViewById(R.id.drawer_list);
    }

    private void click(int position) {
        // Taps by position with no row view and id 0, then idles the main looper so that fragment
        // transactions and started activities are recorded before the assertions.
        mDrawer.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fragmentItemFillsThePaneAndIsSaved() {
        assertEquals("Agenda", mDrawer.getAdapter().getItem(1));
        click(1);
        assertTrue(mHome.getSupportFragmentManager().findFragmentById(R.id.root_container) instanceof AgendaViewFragment);
        assertEquals("Agenda", mHome.getSupportActionBar().getTitle());
        // A fragment entry stores its position as the selected menu item. The out-of-range tap
        // below stores -1 instead.
        assertEquals(1, StateManager.getMenuSelectedItem(mHome));
        click(5);
        assertTrue(mHome.getSupportFragmentManager().findFragmentById(R.id.root_container) instanceof WebSiteFragment);
    }

    @Test
    public void activityItemsAreStarted() {
        click(4);
        Intent settings = shadowOf(mHome).getNextStartedActivity();
        assertEquals(DDPreferencesFragmentActivity.class.getName(), settings.getComponent().getClassName());
        // The settings activity gets the entry's label as its TITLE extra.
        assertEquals("Settings", settings.getStringExtra("TITLE"));
        click(0);
        assertEquals(TopicListActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void positionPastTheListShowsTheGenericError() {
        click(99);
        assertEquals(mHome.getString(R.string.generic_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, StateManager.getMenuSelectedItem(mHome));
    }

    @Test
    public void settingsSwitchPeopleMatchingAndOldMap() {
        // The settings map is changed in place, and the grid entries come from the same event
        // configuration.
        Map<String, Boolean> settings = CloudConfigFileManager.getEventConfig(mHome).getConfiguration().getSettings();
        List<Grid> grid = CloudConfigFileManager.getEventConfig(mHome).getConfiguration().getGrid();
        Grid users = grid.get(2);
        Grid map = grid.get(3);
        try {
            // With both flags off, entry 2 is a CUsersListFragment and entry 3 opens MapsActivity.
            assertTrue(MicroappNavigationClickHandler.getMicroAppConfig(users, mHome).get("fragment") instanceof CUsersListFragment);
            assertEquals(MapsActivity.class, MicroappNavigationClickHandler.getMicroAppConfig(map, mHome).get("activityName"));
            settings.put("ENABLE_PEOPLE_MATCHING", true);
            settings.put("USE_OLD_MAP", true);
            // A new handler is built after the flags change; the assertions that follow depend on
            // it picking up the new settings.
            new MicroappNavigationClickHandler(mHome, null);
            assertTrue(MicroappNavigationClickHandler.getMicroAppConfig(users, mHome).get("fragment") instanceof PeopleMatchingFragment);
            Map<String, Object> oldMap = MicroappNavigationClickHandler.getMicroAppConfig(map, mHome);
            assertTrue(oldMap.get("fragment") instanceof VenueMapFragment);
            // With USE_OLD_MAP on, the map entry becomes a VenueMapFragment and no activity class
            // is given for it.
            assertNull(oldMap.get("activityName"));
        } finally {
            // Puts both flags back to false and builds a handler again, so the changes are undone
            // even when an assertion above fails.
            settings.put("ENABLE_PEOPLE_MATCHING", false);
            settings.put("USE_OLD_MAP", false);
            new MicroappNavigationClickHandler(mHome, null);
        }
    }
}
