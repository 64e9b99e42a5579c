/*
 * Shows up to two initials from a name, in white, centred in a circle filled with the app's
 * primary colour.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import me.welretor.ui.util.UIUtils;

/** A person's initials in a circle of the primary colour. */
public class CircularPersonView extends TextView {
    public CircularPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // OvalShape fills the view's bounds, so the circle is round only when the view is square.
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(UIUtils.getPrimaryColor(context));
        setBackgroundDrawable(circle);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void setGenericData(String pictureUrl, String name) {
        StringBuilder initials = new StringBuilder();
        // Takes the first letter of each whitespace-separated word, stopping at two. For example,
        // "  ada king lovelace" gives "AK". A blank name gives empty text, and a null name throws.
        for (String part : name.trim().split("\\s+")) {
            if (!part.isEmpty() && initials.length() < 2) {
                initials.append(Character.toUpperCase(part.charAt(0)));
            }
        }
        setText(initials);
    }

    public void shouldHandleClicks(boolean handleClicks) {
        // Clickability is off unless this is called with true.
        setClickable(handleClicks);
    }
}
