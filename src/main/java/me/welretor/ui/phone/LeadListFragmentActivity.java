package me.welretor.ui.phone;

import me.welretor.activity.BaseFragmentActivity;

/** Placeholder: this micro app's screen is not part of this app. */
public class LeadListFragmentActivity extends BaseFragmentActivity {
    public void clearLeadActivityUI() {
    }
}
