/*
 * Maps a slash-separated route to an Intent by its first segment and copies any extras on top of
 * it. An unknown first segment gives null, so callers must check the result.
 */
package me.welretor.api.impl.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.channels.TopicListActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/** Turns a push's route ("channels", "items/<id>", "updates") into the intent of its screen. */
public class RouteHelper {
    public static Intent getIntentFromRoute(String route, Context context, Bundle extras) {
        // For example "items/42" splits into ["items", "42"]. "items" alone splits into ["items"],
        // so ARGS would carry "items". An empty route gives [""] and falls to the default case.
        String[] parts = route.split("/");
        Intent intent;
        switch (parts[0]) {
            case "channels":
                intent = TopicListActivity.createIntent(context);
                break;
            case "items":
                // The last segment becomes the item id in the ARGS extra.
                intent = new Intent(context, ItemDetailsFragmentActivity.class).putExtra("ARGS", parts[parts.length - 1]);
                break;
            case "updates":
                intent = new Intent(context, UpdateFragmentActivity.class);
                break;
            default:
                return null;
        }
        // Extras are added last, so a key named ARGS in them would replace the item id.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
