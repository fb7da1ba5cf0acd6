package com.drariza.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariza.entities.ChatMessage;
import com.drariza.learningEnglish.R;
import com.drariza.untils.Utils;
import com.drariza.view.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of a chat room. A row with no time is a date header (no name) or a join/leave note; the
 * others are messages, the current user's on the right. Name and avatar show only on the first
 * message of a run (background 1 or 2).
 */
public class ChatArrayAdapter extends RecyclerView.Adapter<ChatArrayAdapter.ViewHolder> {

	private Context context;
	/** Held by reference: the chat screen rebuilds this list in place. */
	private ArrayList<ChatMessage> listChat;
	private String userid;
	private String mainAppDomain;

	public ChatArrayAdapter(Context context, ArrayList<ChatMessage> listChat, String userid, String mainAppDomain) {
		this.context = context;
		this.listChat = listChat;
		this.userid = userid;
		this.mainAppDomain = mainAppDomain;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView tvChatNote, tvChatName, tvChatMsg;
		LinearLayout llChatRow, llChatBubble;
		ImageView ivChatAvatar;

		public ViewHolder(View v) {
			super(v);
			tvChatNote = (TextView) v.findViewById(R.id.tvChatNote);
			tvChatName = (TextView) v.findViewById(R.id.tvChatName);
			tvChatMsg = (TextView) v.findViewById(R.id.tvChatMsg);
			llChatRow = (LinearLayout) v.findViewById(R.id.llChatRow);
			llChatBubble = (LinearLayout) v.findViewById(R.id.llChatBubble);
			ivChatAvatar = (ImageView) v.findViewById(R.id.ivChatAvatar);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.chat_item, parent, false);
		Utils.getChangeFont(v, context, Utils.FontStyle.LIGHT.getVal());
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		ChatMessage chatObj = listChat.get(position);

		if (chatObj.getOn().equals("")) {
			// date header or join/leave note
			holder.llChatRow.setVisibility(View.GONE);
			holder.tvChatNote.setVisibility(View.VISIBLE);
			holder.tvChatNote.setText(chatObj.getMsg());
			return;
		}
		holder.tvChatNote.setVisibility(View.GONE);
		holder.llChatRow.setVisibility(View.VISIBLE);
		holder.tvChatMsg.setText(chatObj.getMsg());

		boolean first = chatObj.getBackground() > 0;
		if (chatObj.getUserid().equals(userid)) {
			holder.llChatRow.setGravity(Gravity.RIGHT);
			holder.llChatBubble.setBackgroundColor(0xFFDCF8C6);
			holder.ivChatAvatar.setVisibility(View.GONE);
			holder.tvChatName.setVisibility(View.GONE);
			return;
		}
		holder.llChatRow.setGravity(Gravity.LEFT);
		holder.llChatBubble.setBackgroundColor(0xFFFFFFFF);
		holder.tvChatName.setVisibility(first ? View.VISIBLE : View.GONE);
		holder.tvChatName.setText(chatObj.getUsername());
		// a follow-up keeps the avatar's room so the bubbles line up
		holder.ivChatAvatar.setVisibility(first ? View.VISIBLE : View.INVISIBLE);
		if (first) {
			String urlImage = chatObj.getImg();
			if (urlImage.equals("")) {
				holder.ivChatAvatar.setImageResource(R.drawable.ic_message_circle);
			} else {
				if (urlImage.indexOf("/") == 0) {
					urlImage = mainAppDomain + urlImage;
				}
				Picasso.with(context).load(urlImage).transform(new CircleTransform())
						.error(R.drawable.ic_message_circle).resize(200, 200).centerCrop()
						.placeholder(R.drawable.ic_message_circle).into(holder.ivChatAvatar);
			}
		}
	}

	@Override
	public int getItemCount() {
		return listChat.size();
	}
}
