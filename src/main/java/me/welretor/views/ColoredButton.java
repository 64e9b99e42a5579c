/*
 * A frame holding a button with a centred spinner above it. setData configures the button and
 * resets it to the idle state, and showProgress puts it into the busy state. Calling setData again
 * after showProgress restores the clickable button.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A button on a coloured background that can show a spinner in its place while its action runs. */
public class ColoredButton extends FrameLayout {
    private final Button mButton;
    private final ProgressBar mProgressBar;

    public ColoredButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mButton = new Button(context);
        // The button is added first, so the spinner added after it draws on top.
        addView(mButton);
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setTypeFace(Typeface typeface) {
        mButton.setTypeface(typeface);
    }

    public void setTextAllCaps(boolean allCaps) {
        mButton.setAllCaps(allCaps);
    }

    public void setData(String text, Drawable background, OnClickListener listener) {
        mButton.setText(text);
        mButton.setBackgroundDrawable(background);
        mButton.setOnClickListener(listener);
        // Re-enabling here and hiding the spinner undo showProgress, so one setData call ends a
        // busy state.
        mButton.setEnabled(true);
        mProgressBar.setVisibility(GONE);
    }

    public void showProgress() {
        // The button stays visible but disabled, so repeat taps do nothing while the spinner
        // shows.
        mButton.setEnabled(false);
        mProgressBar.setVisibility(VISIBLE);
    }
}
