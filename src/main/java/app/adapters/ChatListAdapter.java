/*
 * Binds a Realm-backed chat list to rows showing name, time, a last-message preview with a type
 * icon and delivery check, the unread count, typing state and photo. Rows are bound from
 * filteredChats, which filterChats() points either at the full collection or at a name search
 * result, and getItemCount() reads the same list. Clicks either open ChatActivity or, while
 * MainActivity reports selection mode, toggle membership in selectedChats. Each select and
 * deselect reports the new count to the activity, and removing the last chat ends the mode.
 * typingStatus is filled by outside callers through getTypingStatus() and read on each bind.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.activities.ChatActivity;
import com.obrador.masolo.activities.MainActivity;
import com.obrador.masolo.model.realms.Chat;
import com.obrador.masolo.model.realms.GroupEvent;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.User;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import store.DataManager;
import app.store.FirebaseUsers;
import app.store.ImageUtils;
import app.store.MessageListChecks;
import app.store.MessageText;
import androidx.appcompat.content.res.AppCompatResources;
import com.bumptech.glide.Glide;
import constants.MessageTypes;
import androidx.core.graphics.drawable.DrawableCompat;
import constants.PresenceFormatter;

public class ChatListAdapter extends RealmRecyclerViewAdapter<Chat, RecyclerView.ViewHolder> {

	/**
	 * Filled only through selectChat(). The click path checks contains() first, so a chat is added
	 * once per selection.
	 */
	List<Chat> selectedChats = new ArrayList<>();
	/**
	 * Maps a chat id to PresenceFormatter.TYPING or RECORDING, and a present key swaps the preview
	 * for typingView on bind. Any other value leaves typingView with whatever text it had before.
	 */
	HashMap<String, Integer> typingStatus = new HashMap<>();
	MainActivity mainActivity;
	/**
	 * chats keeps the collection passed in. filteredChats is what rows and getItemCount() use, and
	 * it starts as that same list.
	 */
	List<Chat> chats, filteredChats;
	private String tag = ChatListAdapter.class.getName();
	private Context context;

	/**
	 * context must be a MainActivity because it is cast for the selection and profile callbacks;
	 * any other Context throws ClassCastException here.
	 */
	public ChatListAdapter(OrderedRealmCollection<Chat> data, boolean autoUpdate, Context context) {
		super(data, autoUpdate);
		this.chats = data;
		this.context = context;
		this.filteredChats = data;
		mainActivity = (MainActivity) context;
	}


	/**
	 * Highlights the given row and reports the new count. Callers must make sure the chat is not
	 * already in the list.
	 */
	private void selectChat(View view, Chat chat) {
		selectedChats.add(chat);
		setHighlighted(view, true);
		mainActivity.onSelectionCountChanged(selectedChats.size());
	}

	/**
	 * Reverses selectChat, and removing the last chat also ends selection mode in the activity.
	 */
	private void deselectChat(View view, Chat chat) {
		setHighlighted(view, false);
		selectedChats.remove(chat);
		mainActivity.onSelectionCountChanged(selectedChats.size());

		if (selectedChats.isEmpty())
			mainActivity.exitSelectionMode();
	}

	/**
	 * Re-applies the highlight on every bind, because a recycled row may still carry the colour of
	 * the chat it showed before.
	 */
	private void updateSelection(View view, Chat chat) {
		if (selectedChats.contains(chat)) {
			setHighlighted(view, true);
		} else
			setHighlighted(view, false);

	}

	//load the user's photo from thumb if user is not a broadcast
	private void loadUserPhoto(final User user, final ImageView photo) {
		// The tag records which user the view was last bound to, so a late thumb callback can tell
		// whether the row has since been recycled. A null user clears it.
		photo.setTag(R.id.user_photo, user == null ? null : user.getUid());
		if (user == null)
			return;
		if (user.getUid() == null)
			return;
		if (user.isBroadcastBool()) {
			photo.setImageDrawable(AppCompatResources.getDrawable(context,
					R.drawable.ic_broadcast_with_bg));
		}
		else {
			// Shows the locally stored thumb at once. Without one, Glide.clear cancels any pending
			// load for a previous user before the placeholder is set.
			if (user.getThumbImg() != null) {
				byte[] img = ImageUtils.decodeImage(user.getThumbImg());
				Glide.with(context)
						.load(img)
						.asBitmap()
						.into(photo);
			} else {
				Glide.clear(photo);
				photo.setImageResource(R.drawable.ph_image);
			}
		}

		if (!user.isBroadcastBool()) {
			//retrieve the latest thumb
			FirebaseUsers.loadThumb(user, new FirebaseUsers.ThumbCallback() {
				@Override
				public void onThumbLoaded(String thumbImg) {
					// Example: the row is rebound to another user before this callback fires; the
					// tag now holds the other uid, so this stale thumb is dropped.
					if (!user.getUid().equals(photo.getTag(R.id.user_photo)))
						return;
					// A decode or load failure only logs, leaving the cached thumb or placeholder
					// in place.
					try {
						byte[] img = ImageUtils.decodeImage(thumbImg);
						Glide.with(context)
								.load(img)
								.asBitmap()
								.into(photo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}


	/**
	 * The position comes from the holder at press time and is NO_POSITION while the row is being
	 * removed or not yet laid out; then nothing happens.
	 */
	private void handleLongClick(View view, int position) {
		if (position == RecyclerView.NO_POSITION)
			return;
		// filteredChats is indexed here because it is the list that is bound.
		if (!isSelectionMode())
			selectChat(view, filteredChats.get(position));

		// Also runs when already in selection mode, so a long press there only re-enters the mode
		// without changing the selection.
		mainActivity.enterSelectionMode();
	}

	private void setHighlighted(View view, boolean isHighlighted) {
		if (isHighlighted)
			view.setBackgroundColor(Color.parseColor("#4fc3f7"));
		else
			view.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Returns a tinted icon for the message type, or null when MessageText maps the type to -1,
	 * meaning no icon.
	 */
	private Drawable buildMessageIcon(Message lastMessage) {
		int res = MessageText.typeIconRes(lastMessage.getType());
		if (res == -1)
			return null;

		final PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
		final Resources resources = context.getResources();
		final Drawable icon = resources.getDrawable(res);
		// mutate() gives this drawable its own state, so tinting it does not recolour other
		// drawables loaded from the same resource.
		icon.mutate();

		int color = resources.getColor(R.color.colorTextDesc);
		// Colour depends on seen state only for the voice type check; type 11 uses the
		// description colour until seen, other matching types use green, and seen ones use blue.
		if (lastMessage.isVoiceType()) {
			if (lastMessage.getType() == MessageTypes.SENT_VOICE_MESSAGE) {
				if (!lastMessage.isVoiceMessageSeen())
					color = resources.getColor(R.color.colorTextDesc);
				else color = resources.getColor(R.color.colorBlue);
			} else {
				if (!lastMessage.isVoiceMessageSeen())
					color = resources.getColor(R.color.colorGreen);
				else color = resources.getColor(R.color.colorBlue);
			}
		} else {
			color = resources.getColor(R.color.colorTextDesc);
		}
		// SRC_IN keeps the icon's shape and fills its pixels with the chosen colour.
		DrawableCompat.setTintMode(icon, mode);
		DrawableCompat.setTint(icon, color);
		return icon;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
	                                            int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chats, parent, false);
		return new ChatViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// Rows come from filteredChats, so positions match getItemCount() after a filter.
		final Chat chat = filteredChats.get(position);
		final User user = chat.getUser();
		final ChatViewHolder chatHolder = (ChatViewHolder) holder;

		// While a chat has a typing entry, the preview is hidden and typingView shows the presence
		// text in its place.
		if (typingStatus.containsKey(chat.getChatId())) {
			chatHolder.typingView.setVisibility(View.VISIBLE);
			chatHolder.lastMessage.setVisibility(View.GONE);
			chatHolder.unreadBadge.setVisibility(View.GONE);
			int stat = typingStatus.get(chat.getChatId());
			if (stat == PresenceFormatter.TYPING) {
				chatHolder.typingView.setText(context.getResources().getString(R.string.typing));
			} else if (stat == PresenceFormatter.RECORDING)
				chatHolder.typingView.setText(context.getResources().getString(R.string.recording));
		} else {
			chatHolder.typingView.setVisibility(View.GONE);
			chatHolder.lastMessage.setVisibility(View.VISIBLE);
			chatHolder.unreadBadge.setVisibility(View.VISIBLE);

		}

		updateSelection(holder.itemView, chat);

		// A chat without a user shows an empty name, and a tap on its photo does nothing.
		String userName = user != null ? user.getProperUserName() : "";

		chatHolder.name.setText(userName);


		final Message lastMessage = chat.getLastMessage();

		chatHolder.time.setText(chat.getFormattedLastMessageTime());

		if (lastMessage != null) {
			final String content = lastMessage.getContent();

			if (lastMessage.isTextType() || lastMessage.getType() == MessageTypes.GROUP_EVENT ||
					MessageTypes.isDeletedType(lastMessage.getType())) {
				//if the last message is a group event extract the proper message from its content
				//else just set the last message directly
				if (lastMessage.getType() == MessageTypes.GROUP_EVENT) {
					// Group events store encoded content that GroupEvent resolves against the
					// group's member list, so this branch expects the chat's user to be a group
					// with members.
					final String newContent = GroupEvent.extractString(lastMessage.getContent(), user.getGroup().getUsers());
					chatHolder.lastMessage.setText(newContent);
				} else if (MessageTypes.isDeletedType(lastMessage.getType())) {
					// Deleted messages show fixed text, worded by whether the current user deleted
					// the message.
					if (lastMessage.getType() == MessageTypes.SENT_DELETED_MESSAGE) {
						chatHolder.lastMessage.setText(context.getResources().getString(R.string.you_deleted_this_message));
					} else
						chatHolder.lastMessage.setText(context.getResources().getString(R.string.this_message_was_deleted));
				} else
					chatHolder.lastMessage.setText(content);
				// Clears an icon left over from a recycled row. The else branch also clears it
				// when buildMessageIcon returns null.
				chatHolder.lastMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else {
				// Media and other types show a generated preview string, with an icon in front
				// when one exists for the type.
				final String messageText = MessageText.previewText(lastMessage);
				chatHolder.lastMessage.setText(messageText);
				Drawable icon = buildMessageIcon(lastMessage);
				if (icon != null) {
					chatHolder.lastMessage.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
					chatHolder.lastMessage.setCompoundDrawablePadding(5);
				} else
					chatHolder.lastMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}

			//show status of messages sent by me
			if (lastMessage.getType() != MessageTypes.GROUP_EVENT && !MessageTypes.isDeletedType(lastMessage.getType())) {
				// Only messages whose sender id equals the signed-in uid get a delivery check.
				// Group events and deleted messages never show one.
				if (lastMessage.getFromId().equals(FirebaseUsers.currentUid())) {
					//we set the status of the message if it is from us
					chatHolder.readTag.setVisibility(View.VISIBLE);
					chatHolder.readTag.setImageDrawable(MessageListChecks.statusDrawable(context, lastMessage.getMessageStat()));
				} else chatHolder.readTag.setVisibility(View.GONE);
			} else chatHolder.readTag.setVisibility(View.GONE);
		} else {
			// With no last message, every preview part is reset, since the row may be recycled
			// from a chat that had one.
			chatHolder.lastMessage.setText("");
			chatHolder.readTag.setVisibility(View.GONE);
			chatHolder.lastMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		// Example: an unread count of 3 shows the badge text "3", while 0 hides the badge.
		if (chat.getUnReadCount() == 0) {
			chatHolder.unreadBadge.setVisibility(View.GONE);
		} else {
			chatHolder.unreadBadge.setVisibility(View.VISIBLE);
			chatHolder.unreadBadge.setText(chat.getUnReadCount() + "");
		}


		// Listeners are replaced on each bind, so the captured chat and user belong to the row's
		// current item.
		chatHolder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isSelectionMode()) {
					// selection is active, toggle selection state
					if (selectedChats.contains(chat)) {
						deselectChat(holder.itemView, chat);
					} else
						selectChat(holder.itemView, chat);
				} else {
					//open chat activity
					// The name line allows a null user, so there is no chat to open then.
					if (user != null) {
						Intent intent = new Intent(context, ChatActivity.class);
						intent.putExtra("uid", user.getUid());
						context.startActivity(intent);
					}
				}

			}
		});

		chatHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// getAdapterPosition is read at press time rather than using position, which can
				// be stale after inserts or removals.
				handleLongClick(holder.itemView, holder.getAdapterPosition());
				return true;
			}
		});


		chatHolder.userPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//view user profile
				if (user != null)
					mainActivity.showProfilePhoto(user);
			}
		});

		loadUserPhoto(user, chatHolder.userPhoto);

	}


	/**
	 * Looks up each row view once at creation, so binds avoid repeated findViewById calls.
	 */
	public class ChatViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout container;
		private ImageView userPhoto;
		public TextView name, lastMessage, time;
		public ImageView readTag;
		public TextView unreadBadge;
		public TextView typingView;

		public ChatViewHolder(View v) {
			super(v);
			container = (RelativeLayout) v.findViewById(R.id.container_layout);
			userPhoto = (ImageView) v.findViewById(R.id.user_photo);
			name = (TextView) v.findViewById(R.id.tv_name);
			lastMessage = (TextView) v.findViewById(R.id.tv_last_message);
			time = (TextView) v.findViewById(R.id.time_chats);
			readTag = (ImageView) v.findViewById(R.id.img_read_tag_chats);
			unreadBadge = (TextView) v.findViewById(R.id.count_unread_badge);
			typingView = (TextView) v.findViewById(R.id.tv_typing_stat);
		}
	}

	/**
	 * Empties the selection and rebinds all rows so updateSelection removes their highlight. It
	 * does not report a count to the activity.
	 */
	public void clearSelection() {
		selectedChats.clear();
		notifyDataSetChanged();
	}

	public void filterChats(String text) {
		// A blank or whitespace query restores the full list; otherwise results come from
		// DataManager and stop tracking the original collection.
		if (text.trim().isEmpty()) {
			filteredChats = chats;
		} else {
			filteredChats = DataManager.getInstance().findChatsByUserName(text);
		}
		notifyDataSetChanged();
	}

	/**
	 * Selection mode is read from MainActivity each time; the adapter keeps no flag of its own.
	 */
	private boolean isSelectionMode() {
		return mainActivity.isInSelectionMode();
	}

	/**
	 * Returns the live map, not a copy, so changes made through it show on the next bind.
	 */
	public HashMap<String, Integer> getTypingStatus() {
		return typingStatus;
	}

	@Override
	public int getItemCount() {
		// Counts filteredChats rather than the collection given to the superclass, so a search
		// shrinks the list.
		return filteredChats.size();
	}

	/**
	 * Returns the live selection list, the same object that clearSelection() empties.
	 */
	public List<Chat> getSelectedChats() {
		return selectedChats;
	}
}
