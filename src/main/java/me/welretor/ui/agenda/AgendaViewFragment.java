package me.welretor.ui.agenda;

import android.support.v4.app.Fragment;

/** Placeholder: this micro app's screen is not part of this app. */
public class AgendaViewFragment extends Fragment {}
