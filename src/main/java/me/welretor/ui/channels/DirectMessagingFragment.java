/*
 * Direct-room variant of the messaging screen. It takes the room id and the sender in its
 * arguments, and its setUpRoom titles the screen with the sender's name. It treats the user as a
 * member from the start.
 */
package me.welretor.ui.channels;

import android.os.Bundle;

import me.welretor.activity.BaseFragmentActivity;
import me.welretor.image.Utils;
import me.welretor.model.User;

/** The messages of a direct (GROUP) room with one sender, above an open compose box. */
public class DirectMessagingFragment extends ChannelMessagingFragment {
    public static DirectMessagingFragment newInstance(String roomId, int beginIndex, User sender) {
        DirectMessagingFragment fragment = new DirectMessagingFragment();
        Bundle arguments = new Bundle();
        arguments.putString(MessagingActivity.ARG_ROOM_ID, roomId);
        arguments.putInt(MessagingActivity.ARG_BEGIN_INDEX, beginIndex);
        arguments.putSerializable(MessagingActivity.ARG_SENDER, sender);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void setUpRoom() {
        // The sender must be in the arguments, as newInstance puts it. Without it, getName fails.
        User sender = (User) getArguments().getSerializable(MessagingActivity.ARG_SENDER);
        // Set before the base onCreateView checks mIsMember. This skips the join click there and
        // the member switch in onLoadFinished, whatever ARG_JOINED_TOPIC_CHANNEL (absent, so
        // false) would say.
        mIsMember = true;
        ((BaseFragmentActivity) getActivity()).setFlockActionBarTitle(sender.getName());
        mComposeLayout.setInfo(mRoomId, "GROUP", Utils.isNetworkConnected(getActivity()), sender, true, true);
    }
}
