// Stand-in for the referral-link service, whose servers can't be had here: a session hands the
// opening link's query parameters to the listener as JSON.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static final Branch INSTANCE = new Branch();

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static Branch getInstance(Context context) {
        return INSTANCE;
    }

    public boolean initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        try {
            if (data != null && data.isHierarchical()) {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            }
        } catch (JSONException e) {
            listener.onInitFinished(params, new BranchError());
            return false;
        }
        listener.onInitFinished(params, null);
        return true;
    }

    public void closeSession() {
    }
}
