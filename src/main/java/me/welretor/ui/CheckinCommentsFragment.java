package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/** The comments of a check-in, opened in the item details screen. */
public class CheckinCommentsFragment extends Fragment {
    public static final String ARG_ACTIVITY_ID = "activityId";
    public static final String ARG_TITLE = "title";
    public static final String ARG_SHOW_KEYBOARD = "showKeyboard";
    public static final String ARG_NOTIFICATION_ID = "notificationId";

    public static Intent createIntent(Context context, String activityId, String title) {
        return createIntent(context, activityId, title, false, 0);
    }

    /** showKeyboard opens the comment box at once; the notification id is the one to clear. */
    public static Intent createIntent(Context context, String activityId, String title, boolean showKeyboard, int notificationId) {
        return new Intent(context, ItemDetailsFragmentActivity.class).putExtra(ARG_ACTIVITY_ID, activityId)
                .putExtra(ARG_TITLE, title).putExtra(ARG_SHOW_KEYBOARD, showKeyboard).putExtra(ARG_NOTIFICATION_ID, notificationId);
    }
}
