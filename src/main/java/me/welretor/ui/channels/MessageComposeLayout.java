package me.welretor.ui.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.Calendar;

import javax.inject.Inject;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.channels.Data;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.ui.util.DDActionMode;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is responsible for handling compose box part of the view.
 * This layout will have view logic for both type of room.
 */
public class MessageComposeLayout extends FrameLayout implements NetworkStateReceiver.NetworkChangeEventListener, View.OnClickListener {

    @Inject
    MessagingManager mChannelCache;

    @InjectView(R.id.input_msg_text) protected EditText mInputMsgEditText;
    @InjectView(R.id.topic_join_button) protected ColoredButton mChannelJoinButton;
    @InjectView(R.id.message_post_button) protected ImageButton mSendButton;


    private Context mContext;
    private String mRoomId;
    private String mRoomType;
    private boolean mIsOnline;
    private User mSender;
    private boolean mIsRoomOpen;
    private BroadcastReceiver mNetworkStateReceiver;
    private boolean mIsMember;
    private boolean mIsTextTypingTracked = false;

    public MessageComposeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MessageComposeLayout(Context context) {
        this(context, null);
    }

    public MessageComposeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /*
    * Implements onClick listener, when user clicks on join button
    * */
    @Override
    public void onClick(View view) {
        // The spinner is shown before the join request. mRoomId must be a numeric string, or
        // parseInt throws a NumberFormatException.
        mChannelJoinButton.showProgress();
        mChannelCache.joinTopicChannel(Integer.parseInt(mRoomId));
        trackJoinButton();
    }

    /*
    * Implements network state change listener.
    * */
    @Override
    public void onReceive(boolean event) {
        mIsOnline = event;
        // Coming back online re-enables send only when there is text in the box, where a saved
        // draft was restored. Going offline always disables it.
        if (mIsOnline) {
            if (StringUtils.isNotBlank(mInputMsgEditText.getText())) {
                makeSendButtonActive();
            }
        } else {
            makeSendButtonInActive();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The trimmed draft is saved before detaching, so setUpEditText can restore it for the
        // same room id later.
        saveState();
        // This releases the connectivity receiver that onAttachedToWindow registered.
        if (mNetworkStateReceiver != null) {
            mContext.unregisterReceiver(mNetworkStateReceiver);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This is paired with unregisterReceiver in onDetachedFromWindow. onReceive is driven by
        // these connectivity broadcasts.
        mContext.registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected void setRoomId(String roomId) {
        mRoomId = roomId;
    }

    protected void setIsRoomOpen(boolean isRoomOpen) {
        mIsRoomOpen = isRoomOpen;
        // The enabled state is recomputed from the new flag. mRoomType must already be set through
        // setInfo, or equals throws.
        enableEditText();
    }

    /**
     * This method will perform initial setup for message compose box view.
     *
     * @param roomId
     * @param roomType
     * @param isOnline
     * @param sender
     * @param isRoomOpen, if true enable direct message edit text
     */
    protected void setInfo(String roomId, String roomType, boolean isOnline, User sender,
                           boolean isRoomOpen, boolean isMember) {
        mRoomId = roomId;
        mRoomType = roomType;
        mIsOnline = isOnline;
        mSender = sender;
        mIsRoomOpen = isRoomOpen;
        mIsMember = isMember;
        // All fields above must be assigned first, because each setup step reads mRoomType,
        // mIsMember, mIsOnline or mSender. The send button starts disabled, so it is set up before
        // the edit text, which enables it for a restored draft.
        setUpTopicChannelJoinButton();
        setUpSendButton();
        setUpEditText();
    }

    private void init(Context context) {
        View.inflate(context, R.layout.msg_compose_layout, this);
        ButterKnife.inject(this);
        mContext = context;
        // Injection must happen before mChannelCache is used by join or send.
        WelreTorApplication.getInstance().inject(this);
        mNetworkStateReceiver = new NetworkStateReceiver(this);
    }

    protected void saveState() {
        // The draft is keyed by room id and stored trimmed. An empty box stores an empty string.
        ChannelStateManager.setEditTextStateForRoomId(mContext, mRoomId, mInputMsgEditText.getText().toString().trim());
    }


    protected void sendMessage(Message message) {
        mChannelCache.sendChatMessage(message);
    }

    /**
     * This method will attach click listener to send button.
     */
    protected void setUpSendButton() {
        makeSendButtonInActive();
        mSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Data data = new Data();
                data.setBody(mInputMsgEditText.getText().toString().trim());
                // The index is read before setCurrentMaxMessageIndex below updates it, so this
                // order must be kept. The room id and the user id must both parse as integers.
                Message message = new Message(ChannelStateManager.getCurrentMaxMessageIndex(mContext, mRoomId),
                        Integer.parseInt(mRoomId), Integer.parseInt(StateManager.getUserId(mContext)),
                        "TEXT", data, Calendar.getInstance().getTime(), 0);
                ChannelStateManager.setCurrentMaxMessageIndex(mContext, mRoomId);
                sendMessage(message);
                // Clearing the text fires onTextChanged with blank text, which disables the
                // button. mIsTextTypingTracked is still true at this point, so no entry metric is
                // sent here.
                mInputMsgEditText.setText("");
                setHintText();
                makeSendButtonInActive();
                trackSendButton();
                // With the flag reset, the next keystroke sends one new "entry" metric.
                mIsTextTypingTracked = false;// reset this field when send is clicked
            }
        });
    }

    private void trackSendButton() {
        MetricBuilder.create().setMetricType("action").setIdentifier("chatTextButton")
                .addMetadata("ChannelId", Integer.parseInt(mRoomId)).addMetadata("Type", "submit").track();
    }

    /**
     * This method will set up edit text for message composing view,
     * if we are store some text in that edit text that we would be put in that edit text,
     * otherwise build the hint text of that edit text on the basis of room type.
     */
    protected void setUpEditText() {

        final String typedData = ChannelStateManager.getEditTextStateForRoomId(mContext, mRoomId);
        // The draft is set before the TextWatcher is added below, so restoring it does not fire
        // the typing metric or the button logic.
        enableEditText();

        if (StringUtils.isNotBlank(typedData)) {
            mInputMsgEditText.setText(typedData);
            if (mIsOnline) {
                makeSendButtonActive();
            }
        } else {
            setHintText();
        }
        mInputMsgEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Whitespace-only text counts as blank and keeps send disabled.
                if (StringUtils.isNotBlank(charSequence)) {
                    makeSendButtonActive();
                } else {
                    makeSendButtonInActive();
                }
                // The "entry" metric is tracked once per composed message, not once per keystroke.
                if (!mIsTextTypingTracked) {
                    trackMessageTyping();
                    mIsTextTypingTracked = true;
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Use a custom {@link android.view.ActionMode} callback when text is selected.
        mInputMsgEditText.setCustomSelectionActionModeCallback(new DDActionMode(mInputMsgEditText));
    }

    private void trackMessageTyping() {
        MetricBuilder.create().setMetricType("action").setIdentifier("chatTextButton")
                .addMetadata("ChannelId", Integer.parseInt(mRoomId)).addMetadata("Type", "entry").track();
    }

    private void enableEditText() {
        // Typing is allowed only in an open GROUP room or in a TOPIC room the user has joined. Any
        // other type, or a non-member, disables the box.
        if (mIsRoomOpen && mRoomType.equals("GROUP")) {
            mInputMsgEditText.setEnabled(true);
        } else if (mIsMember && mRoomType.equals("TOPIC")) {
            mInputMsgEditText.setEnabled(true);
        } else {
            mInputMsgEditText.setEnabled(false);
        }
    }

    /**
     * This method will set the hint text according to room type.
     */
    private void setHintText() {
        if (mRoomType.equals("TOPIC")) {
            if (mIsMember) {
                mInputMsgEditText.setHint(R.string.joined_channel_text);
                mInputMsgEditText.setHintTextColor(getResources().getColor(R.color.text_color));
                // Joined members get the 16sp size; preview text for non-members uses 14sp.
                mInputMsgEditText.setTextSize(16);
            } else {
                mInputMsgEditText.setHint(R.string.join_channel_preview_text);
                mInputMsgEditText.setHintTextColor(getResources().getColor(R.color.chnanel_join_preview_text));
                mInputMsgEditText.setTextSize(14);
            }
        } else {
            mInputMsgEditText.setHint(R.string.write_something);
            mInputMsgEditText.setTextSize(16);
        }
    }

    /**
     * This method will make send button inactive.
     */
    protected void makeSendButtonInActive() {
        mSendButton.setEnabled(false);
        mSendButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat));
        mSendButton.getBackground().setColorFilter(getResources().getColor(R.color.send_message_button_background), PorterDuff.Mode.SRC_ATOP);
        UIUtils.tintDrawable(mSendButton.getDrawable(), getResources().getColor(R.color.send_message_button));
    }

    /**
     * This method will make send button active
     */
    protected void makeSendButtonActive() {
        // The button is enabled only with a live network and, for GROUP rooms, a non-blank sender
        // user id. Otherwise the current state is left unchanged. mSender is dereferenced only for
        // GROUP rooms.
        if (Utils.isNetworkConnected(mContext) && !(mRoomType.equals("GROUP") && StringUtils.isBlank(mSender.getUserId()))) {
            mSendButton.setEnabled(true);
            mSendButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat));
            mSendButton.getBackground().setColorFilter(UIUtils.getPrimaryColor(mContext), PorterDuff.Mode.SRC_ATOP);
            UIUtils.tintDrawable(mSendButton.getDrawable(), Color.WHITE);
        }
    }

    private void setUpTopicChannelJoinButton() {
        // The cast requires the edit text's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mInputMsgEditText.getLayoutParams();
        if (!mIsMember && mRoomType.equals("TOPIC")) {
            mChannelJoinButton.setTypeFace(Typeface.create("sans-serif-light", Typeface.NORMAL));
            mChannelJoinButton.setVisibility(VISIBLE);
            mChannelJoinButton.setTextAllCaps(false);
            Drawable drawable = getResources().getDrawable(R.drawable.sender_rounded_text_view);
            drawable.setColorFilter(UIUtils.getPrimaryColor(mContext), PorterDuff.Mode.SRC_ATOP);
            // This layout is the click listener, so a tap runs onClick above.
            mChannelJoinButton.setData(mContext.getString(R.string.join_channel), drawable, this);

            // A non-member in a TOPIC room sees the join button instead of send, and the edit text
            // is anchored to its left.
            params.addRule(RelativeLayout.LEFT_OF, R.id.topic_join_button);
            mSendButton.setVisibility(View.GONE);
        } else {
            // addRule replaces any earlier LEFT_OF rule, so the anchor switches to the send
            // button.
            params.addRule(RelativeLayout.LEFT_OF, R.id.message_post_button);
            mChannelJoinButton.setVisibility(View.GONE);
            mSendButton.setVisibility(VISIBLE);
        }
    }

    private void trackJoinButton() {
        MetricBuilder.create().setMetricType("action").setIdentifier("chatButton")
                .addMetadata("ChannelId", Integer.parseInt(mRoomId)).addMetadata("Type", "join").track();
    }
}
