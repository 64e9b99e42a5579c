/*
 * Small stateless helpers for building an email intent, tinting a drawable, and reading the
 * primary colour and the app icon.
 */
package me.welretor.ui.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import me.welretor.R;

public class UIUtils {
    public static Intent newEmailIntent(String toAddress, String subject, String body, String cc) {
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; fromParts encodes the
        // address into the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", toAddress, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // EXTRA_CC takes a String array, so one address is wrapped. A null cc leaves the extra out
        // entirely.
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        return intent;
    }

    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate gives this drawable its own state, so the filter does not tint other
            // drawables loaded from the same resource. SRC_ATOP keeps the drawable's alpha shape.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static int getPrimaryColor(Context context) {
        return context.getResources().getColor(R.color.primary);
    }

    public static Bitmap getAppIconAsBitmap(Context context) {
        // decodeResource yields null when the icon resource is not a bitmap image.
        return BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
    }
}
