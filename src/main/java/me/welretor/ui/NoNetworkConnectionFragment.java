/*
 * Shows a white-on-coloured notice that the network is unavailable. Its initial visibility follows
 * the connectivity at the moment the view is built, and afterwards the host toggles it with the
 * show and hide methods.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.image.Utils;

/** A frame that tells the user the network is gone; shown and hidden by its host. */
public class NoNetworkConnectionFragment extends Fragment {
    private View mFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView frame = new TextView(getActivity());
        frame.setText(R.string.no_network_connection);
        frame.setTextColor(0xFFFFFFFF);
        frame.setBackgroundColor(getResources().getColor(R.color.text_color));
        frame.setPadding(24, 24, 24, 24);
        mFrame = frame;
        // Reads connectivity once, when the view is built. Later changes are not picked up unless
        // the host calls the show or hide method.
        frame.setVisibility(Utils.isNetworkConnected(getActivity()) ? View.GONE : View.VISIBLE);
        return frame;
    }

    /**
     * mFrame is null until onCreateView has run, so a call made before then does nothing instead
     * of failing.
     */
    public void showNoNetworkErrorFrame() {
        if (mFrame != null) {
            mFrame.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoNetworkErrorFrame() {
        if (mFrame != null) {
            mFrame.setVisibility(View.GONE);
        }
    }
}
