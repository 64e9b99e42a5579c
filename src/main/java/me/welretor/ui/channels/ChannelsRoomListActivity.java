package me.welretor.ui.channels;

import me.welretor.activity.BaseFragmentActivity;

/** Placeholder: this micro app's screen is not part of this app. */
public class ChannelsRoomListActivity extends BaseFragmentActivity {}
