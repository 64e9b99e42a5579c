/*
 * Binds the three view fields of a MessageComposeLayout to the views with matching ids in the
 * given source, casting each to its field's type. Each lookup is required, so a missing id fails
 * the whole bind. reset clears the same three fields.
 */
package me.welretor.ui.channels;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.views.ColoredButton;

public class MessageComposeLayout$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final MessageComposeLayout target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.input_msg_text, "field 'mInputMsgEditText'");
        target.mInputMsgEditText = (EditText) view;
        view = finder.findRequiredView(source, R.id.topic_join_button, "field 'mChannelJoinButton'");
        target.mChannelJoinButton = (ColoredButton) view;
        view = finder.findRequiredView(source, R.id.message_post_button, "field 'mSendButton'");
        target.mSendButton = (ImageButton) view;
    }

    public static void reset(MessageComposeLayout target) {
        target.mInputMsgEditText = null;
        target.mChannelJoinButton = null;
        target.mSendButton = null;
    }
}
