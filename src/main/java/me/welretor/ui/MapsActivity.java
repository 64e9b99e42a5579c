package me.welretor.ui;

import me.welretor.activity.BaseFragmentActivity;

/** Placeholder: this micro app's screen is not part of this app. */
public class MapsActivity extends BaseFragmentActivity {}
