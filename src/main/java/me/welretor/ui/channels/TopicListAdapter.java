/*
 * Shows topic rooms from one shared Cursor as cards in a RecyclerView. Each bind and each click
 * first moves that cursor to the row's position and builds a Room from it, so every read depends
 * on repositioning first. Tapping a card or its join button opens MessagingActivity for that room
 * and logs an action metric. The two paths differ only in the final flag passed to
 * createIntentChannel and in the metric Type. swapCursor is how a new query result replaces the
 * rows.
 */
package me.welretor.ui.channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.ui.util.UIUtils;

public class TopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	private Cursor mCursor;
	private Context mContext;

	/**
	 * Holds the inflated card. Its click listeners are set once here and look up the room by
	 * getAdapterPosition only when clicked, because a recycled holder shows different rows over
	 * its life.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public View mView;

		public ViewHolder(View v) {
			super(v);
			mView = v;
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCursor.moveToPosition(getAdapterPosition());
					Room room = new Room(mCursor);
					Intent intent = MessagingActivity.createIntentChannel(mContext, room.getId(), room.getTitle(), 0, room.isMember(), room.getMemberCount(), false);
					mContext.startActivity(intent);
					trackTopicChannelTap(room.getId());
				}
			});

			Button joinButton = (Button)mView.findViewById(R.id.topic_join_button);
			joinButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCursor.moveToPosition(getAdapterPosition());
					Room room = new Room(mCursor);
					trackJoinButton(room.getId());

					// Same intent as a card tap except that the last argument is true. Here the
					// metric is sent before the activity starts, while the card tap sends it
					// after.
					Intent intent = MessagingActivity.createIntentChannel(mContext, room.getId(), room.getTitle(), 0, room.isMember(), room.getMemberCount(), true);
					mContext.startActivity(intent);
				}
			});
		}
	}

	public TopicListAdapter(Context context, Cursor cursor) {
		mContext = context;
	    mCursor = cursor;
	}
	
	public Cursor swapCursor(Cursor cursor) {
		// Passing the cursor already held returns null and skips the refresh. Otherwise the
		// previous cursor is handed back to the caller and is not closed here.
		if (mCursor == cursor) {
			return null;
		}
		Cursor oldCursor = mCursor;
		mCursor = cursor;
		// A null cursor empties the list, so the view is told of it too.
		notifyDataSetChanged();
		return oldCursor;
	}
	
	@Override
	public int getItemCount() {
		// No cursor yet means zero rows, so the list can be shown before the first query finishes.
		if (mCursor == null) {
			return 0;
		} else return mCursor.getCount();
	}
	
	// Create new views (invoked by the layout manager)
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    // create a new view
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_card_layout, parent, false);
		return new ViewHolder(v);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		mCursor.moveToPosition(position);
		Room room = new Room(mCursor);

		ImageView imageView = (ImageView) ((ViewHolder)holder).mView.findViewById(R.id.topic_card_image);
		TextView nameText = (TextView) ((ViewHolder)holder).mView.findViewById(R.id.topic_name_text);
		TextView descText = (TextView) ((ViewHolder)holder).mView.findViewById(R.id.topic_description_text);
		Button joinButton = (Button) ((ViewHolder)holder).mView.findViewById(R.id.topic_join_button);

		// Picasso loads the density-sized image and scales it to the view's bounds. If the load
		// fails, the card shows a flat primary-color fill instead.
		Picasso.with(mContext)
				.load(getTopicRoomImageUrl(room.getImage()))
				.error(new ColorDrawable(UIUtils.getPrimaryColor(mContext)))
				.fit().into(imageView);
		nameText.setText(room.getTitle());
		descText.setText(room.getDescription());
		// The join button appears only for rooms whose member count is exactly zero. Any other
		// count hides it and removes its space (GONE).
		if (room.getMemberCount() == 0) {
			joinButton.setVisibility(View.VISIBLE);
			joinButton.setTextColor(UIUtils.getPrimaryColor(mContext));
		} else {
			joinButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Selects the topic channel image size from a hardcoded list based on the screen density.
     */
	private String getTopicRoomImageUrl(String imageUrl) {
		DisplayMetrics metrics = new DisplayMetrics();
		// The cast needs the adapter's context to be an Activity; the fragment builds this adapter
		// with getActivity().
		Activity currentActivity = (Activity)mContext;
		currentActivity.getWindowManager()
				.getDefaultDisplay()
				.getMetrics(metrics);

		String appendUrlWithSize;
		// Example: on an xhdpi screen densityDpi equals DENSITY_XHIGH, so an image value "abc"
		// becomes "abc_750x400". TV and medium share one size, and densities not listed, such as
		// xxxhdpi, fall to the default "640x341".
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_TV:
			appendUrlWithSize = "480x256";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			appendUrlWithSize = "480x256";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			appendUrlWithSize = "640x341";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			appendUrlWithSize = "750x400";
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			appendUrlWithSize = "1500x800";
			break;
		default:
			appendUrlWithSize = "640x341";
			break;
		}

		return imageUrl + "_" + appendUrlWithSize;
	}

	private void trackJoinButton(String roomID) {
		MetricBuilder.create().setMetricType("action")
				.setIdentifier("chatButton")
				.addMetadata("ChannelId", Integer.parseInt(roomID))
				.addMetadata("Type", "firstjoin")
				.track();
	}

	private void trackTopicChannelTap(String roomID) {
		MetricBuilder.create().setMetricType("action")
				.setIdentifier("chatButton")
				.addMetadata("ChannelId", Integer.parseInt(roomID))
				.addMetadata("Type", "channel")
				.track();
	}
}
