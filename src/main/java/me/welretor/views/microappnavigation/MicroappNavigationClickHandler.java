/*
 * Resolves a tapped navigation entry into a configuration map and reacts to the tap. The grid list
 * is loaded from the event config at construction. On a click, the grid at the given position is
 * picked, getMicroAppConfig maps its micro-app type to a fragment or an activity class plus
 * arguments, handleMicroAppClick applies context-specific side effects, and the callback receives
 * the map to do the actual navigation. A handler built with a fixed position serves as a plain
 * View click listener; one built without a position serves list items.
 */
package me.welretor.views.microappnavigation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.MicroApps;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.model.Grid;
import me.welretor.model.MicroAppsProperty;
import me.welretor.ui.AboutFragment;
import me.welretor.ui.ActivityFeedFragment;
import me.welretor.ui.BadgesFragment;
import me.welretor.ui.ConnectionsTabFragment;
import me.welretor.ui.DDPreferencesFragmentActivity;
import me.welretor.ui.LeadScannerActivity;
import me.welretor.ui.LeaderBoardFragment;
import me.welretor.ui.ListRouterFragment;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.MicroAppErrorFragment;
import me.welretor.ui.PeopleMatchingFragment;
import me.welretor.ui.ProfileFragment;
import me.welretor.ui.QRCodeActivity;
import me.welretor.ui.SurveyListFragment;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.VenueMapFragment;
import me.welretor.ui.ViewPagerCallbacks;
import me.welretor.ui.WebSiteFragment;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.attendeebadge.AttendeeBadgeFragment;
import me.welretor.ui.bookmarks.BookmarksListFragment;
import me.welretor.ui.channels.ChannelsRoomListActivity;
import me.welretor.ui.channels.TopicListActivity;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.FileLinksListFragment;
import me.welretor.ui.itemlists.SubjectListFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.photofeed.PhotoFeedFragment;
import me.welretor.ui.poll.PollListFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class MicroappNavigationClickHandler implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * -1 means there is no fixed position, and onClick then does nothing.
	 */
	int mPosition=-1;
	private Context mContext;
	Map<String,Object> config;
	/**
	 * Stays empty when there is no event config, so any click raises an IndexOutOfBoundsException,
	 * which onItemClick turns into a toast.
	 */
	List<Grid> mGridList=new ArrayList<>();
    /**
     * Static, but written by every constructor and read by the static getMicroAppConfig, so each
     * call sees the setting loaded by the most recently constructed handler.
     */
    private static boolean isPeopleMatchingEnabled;

	MicroAppSelectedCallback callback;

	public MicroappNavigationClickHandler(Context context, int position, MicroAppSelectedCallback callback) {

		isPeopleMatchingEnabled= CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.ENABLE_PEOPLE_MATCHING);
		mPosition = position;
		this.callback = callback;
		mContext = context;
		Admin config = CloudConfigFileManager.getEventConfig(mContext);
		if (config != null)
			mGridList = config.getConfiguration().getGrid();


	}

	/**
	 * Without a position, the handler works only as a list item listener.
	 */
	public MicroappNavigationClickHandler(Context context, MicroAppSelectedCallback callback) {
		this(context, -1, callback);
	}

	
	/**
	 * Each type sets exactly one of fragment or activityClass and leaves the other null; callers
	 * read the result by the string keys put below. isAffectedByLogin starts as true, so types
	 * that never set it, such as LEADS, SURVEY or CHANNELS, report login as required.
	 */
	public static Map<String,Object> getMicroAppConfig(Grid grid, Context context){
				
		Map<String,Object> configHashMap=new LinkedHashMap<>();

        List<Map<String, Fragment>> fragmentListMap = null;
        String args = null;
        String icon=grid.getIcon();
		Fragment fragment=null;
		boolean isListNavigation=false;
        boolean isAffectedByLogin = true;

        String title=grid.getTitle();
        MicroAppsProperty microAppsProperty=grid.getMicroAppsProperty();
        MicroApps microApps=microAppsProperty.getMicroApps();
		Class activityClass=null;
        switch(microApps){
            case AGENDA: {
                isAffectedByLogin = true;
                args = microAppsProperty.getId();
                fragment = new AgendaViewFragment();
                break;
            }
            case TOPIC: {
                isAffectedByLogin = true;
                args = microAppsProperty.getId();

                // Titles are compared ignoring case: "Schedule" or "AGENDA" opens the agenda view,
                // while any other title, such as "Speakers", opens a list routed by the topic id.
                if (!StringUtils.equalsIgnoreCase(title, "agenda")
                        && !StringUtils.equalsIgnoreCase(title, "schedule"))
                    fragment = ListRouterFragment.createInstance(args, title);
                else
                    fragment = new AgendaViewFragment();
                break;
            }
            case LEADS: {
                activityClass = LeadScannerActivity.class;
                break;
            }
            case FAVORITES: {
                isAffectedByLogin = true;
                fragment = new BookmarksListFragment();
                break;
            }
            case PROFILE: {
                isAffectedByLogin = true;
                fragment = new ProfileFragment();
                // For PROFILE, ARGS carries the current user's row URI as a string rather than a
                // micro-app id.
                args = UserTable.buildGetByUserId(StateManager.getUserId(context).toString()).toString();
                break;
            }
            case LEADERBOARD: {
                fragment = new LeaderBoardFragment();
                isAffectedByLogin = true;
                break;
            }
            case TOPICINFO: {
                args = microAppsProperty.getId();
                fragment = new FileLinksListFragment();
                isAffectedByLogin = true;
                break;
            }
            case ABOUT: {
                fragment = new AboutFragment();
                isAffectedByLogin = false;
                break;
            }
            case WEB: {
                // A badge page is recognised by an Android URL containing
                // "templates/eventbadge.aspx" in any letter case. Every other URL, including a
                // blank one, opens in the web fragment.
                if (StringUtils.isNotBlank(grid.getUrl().getAndroid())
                        && grid.getUrl().getAndroid().toLowerCase().contains("templates/eventbadge.aspx"))
                    fragment = AttendeeBadgeFragment.createInstance(grid.getUrl().getAndroid());
                else
                    fragment = WebSiteFragment.createFragment(grid.getUrl().getAndroid());
                isAffectedByLogin = false;
                break;
            }
            case SETTINGS: {
                activityClass = DDPreferencesFragmentActivity.class;
                isAffectedByLogin = true;
                break;
            }
            case USERS: {
                // When people matching is on and the user has not chosen a group yet, the matching
                // screen comes first and is given the user list to continue to afterwards.
                if(isPeopleMatchingEnabled && !StateManager.hasUserSelectedGroup(context)){
                    fragment = PeopleMatchingFragment.createFragment(false);
                    ((PeopleMatchingFragment)fragment).setContinueToFragment(CUsersListFragment.createFragment());
                }else {
                    fragment = CUsersListFragment.createFragment();
                }
                isAffectedByLogin = true;
                break;
            }
            // Both feed types open the same fragment over the activity group content URI.
            case ACTIVITYFEED:
            case UNIVERSALFEED: {
                args = ActivityGroupTable.CONTENT_URI.toString();
                fragment = new ActivityFeedFragment();
                isAffectedByLogin = true;
                break;
            }
            case ITEM: {
                activityClass = ItemDetailsFragmentActivity.class;
                args = microAppsProperty.getId();
                isAffectedByLogin = true;
                break;
            }
            case UPDATE: {
                activityClass = UpdateFragmentActivity.class;
                isAffectedByLogin = true;
                break;
            }
            case FRIENDS: {
                fragment = ConnectionsTabFragment.createInstance("" + StateManager.getUserId(context), 0);
                isAffectedByLogin = true;
                break;
            }
            case BADGES: {
                fragment = BadgesFragment.createFragment(StateManager.getUserId(context), false);
                isListNavigation = false;
                isAffectedByLogin = true;
                break;
            }
            case AGENDAGROUP:
            case SUBJECTS: {
                fragment = new SubjectListFragment();
                args = microAppsProperty.getId();
                isAffectedByLogin = true;
                break;
            }
            case SURVEY: {
                fragment = new SurveyListFragment();
                break;
            }
            case MAP: {
                // The old-map setting defaults to false, so the map activity opens unless the
                // config turns the setting on.
                if (CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.USE_OLD_MAP, false))
                    fragment = new VenueMapFragment();
                else
                    activityClass = MapsActivity.class;
                isAffectedByLogin = true;
                break;
            }
            case PHOTOFEED: {
                fragment = new PhotoFeedFragment();
                isAffectedByLogin = false;
                break;
            }
            case QRCODESCANNER: {
                activityClass = QRCodeActivity.class;
                break;
            }
            case POLL: {
                fragment = new PollListFragment();
                break;
            }
            case CHANNELS: {
                activityClass = TopicListActivity.class;
                break;
            }
            case MESSAGES: {
                activityClass = ChannelsRoomListActivity.class;
                break;
            }
            // Unrecognised types fall back to an error fragment with no activity class.
            default: {
                fragment = new MicroAppErrorFragment();
            }
        }
			
		configHashMap.put("activityName", activityClass);
			configHashMap.put("ARGS", args);
			// loginRequired is stored as the string "true" or "false", not as a Boolean like
			// isListNavigation.
			configHashMap.put("loginRequired", String.valueOf(isAffectedByLogin));
		configHashMap.put("TITLE", title);
		configHashMap.put("fragment", fragment);
		configHashMap.put("isListNavigation", isListNavigation);
		configHashMap.put("icon", icon);
		configHashMap.put("grid", grid);
		if(isListNavigation){
			configHashMap.put("fragmentListConfig", fragmentListMap);
		}

		return configHashMap;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if(position>=0){
			try{
				// Negative positions are ignored. A position past the end of mGridList throws
				// inside the try and shows a generic error toast instead of crashing.
				config=getMicroAppConfig(mGridList.get(position), mContext);


				// The side effects run before the callback navigates, and the selected menu item
				// is saved only after both succeed.
				handleMicroAppClick(config);
				if (callback != null)
					callback.onItemSelected(config, view);
                StateManager.setMenuSelectedItem(mContext, position);
			}
			catch (IndexOutOfBoundsException e){
				DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
				Toast.makeText(mContext, mContext.getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	public void onClick(View view) {
		// A fixed-position handler replays a list click, with no parent view and an id of 0.
		if(mPosition!=-1)
			onItemClick(null, view, mPosition, 0);
	}



    /**
     * Sends the suicide broadcast, hides the view pager and
     * clears the lead activity UI when the context supports it.
     */
    private void handleMicroAppClick(Map<String, Object> configMap) {
        Utils.sendSuicideBroadcast(mContext);

        if(mContext instanceof ViewPagerCallbacks){
            ViewPagerCallbacks activity=(ViewPagerCallbacks)mContext;
            activity.hideViewPager();
        }

        if (mContext instanceof LeadListFragmentActivity) {
            LeadListFragmentActivity leadListFragmentActivity = (LeadListFragmentActivity) mContext;
            leadListFragmentActivity.clearLeadActivityUI();
        }


    }


	
	/**
	 * Implemented by the host to perform the navigation, using the config map and the tapped view.
	 */
	public interface MicroAppSelectedCallback{
		
		void onItemSelected(Map<String,Object> configMap,View view);
		
	}


	
}
