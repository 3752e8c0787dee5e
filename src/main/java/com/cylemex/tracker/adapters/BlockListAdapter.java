/*
 * Shows the stored blocked entries in a RecyclerView and removes one when its unblock button is
 * tapped. Each row shows a number line, an optional name line and an image. Entries flagged
 * favorite or blocked get fixed icons; others load the URL held in key with Picasso and fall back
 * to an initials tile or a default icon. removeBlockedContact rewrites the Gson-encoded list held
 * by PreferenceManager and then refills the adapter's list from the result, so the stored list and
 * the shown one must keep the same order.
 */
package com.cylemex.tracker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.CustomViews.RoundedImageView;
import com.cylemex.tracker.Model.ContactDetail2;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter
{
	private final Context context;
	private final LetterTileProvider letterTileProvider;
	private final int tileSize;
	private ArrayList<ContactDetail2> blockedContacts;
	/**
	 * The anonymous TypeToken subclass keeps the generic type List<ContactDetail2> at runtime,
	 * which Gson needs to build typed elements instead of maps.
	 */
	Type listType = new TypeToken<List<ContactDetail2>>()
	{
	}.getType();

	public BlockListAdapter(Context context, ArrayList<ContactDetail2> contacts)
	{
		this.context = context;
		// Kept by reference; removeBlockedContact clears and refills this same list object, so the
		// caller's list changes with it.
		blockedContacts = contacts;
		letterTileProvider = new LetterTileProvider(context);
		tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
	}

	@Override
	public BlockListViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blocklist_select_item, parent, false);
		BlockListViewHolder viewHolder = new BlockListViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindItem((BlockListViewHolder) holder, position);
	}

	public void bindItem(final BlockListViewHolder holder, final int position)
	{
		final ContactDetail2 contact = blockedContacts.get(position);

		// lastName, when present, is used for the number line; for favorite or blocked entries
		// every '%' in the label is shown as '?'.
		if (contact.getLastName() != null && !contact.getLastName().equalsIgnoreCase(""))
		{
			holder.numberText.setText(contact.getLastName());
		}
		else if (contact.isFavorite() || contact.isBlocked())
		{
			holder.numberText.setText(contact.getLabel().replaceAll("%", "?"));

		}
		else
		{
			holder.numberText.setText(contact.getLabel());
		}

		// shownName feeds the initials tile: the email when set, else lastName, which may be null
		// or empty.
		final String shownName;
		if (contact.getEmail() != null && !contact.getEmail().equalsIgnoreCase(""))
		{
			holder.nameText.setVisibility(View.VISIBLE);
			holder.nameText.setText(contact.getEmail());
			shownName = contact.getEmail();
		}
		else
		{
			holder.nameText.setVisibility(View.GONE);
			shownName = contact.getLastName();
		}

		// position is captured at bind time; removeBlockedContact ends with notifyDataSetChanged,
		// which rebinds every row so each captured position stays current.
		holder.unblockButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				removeBlockedContact(position);
			}
		});

		if (contact.isFavorite() || contact.isBlocked())
		{
			// Favorite is checked first, so an entry with both flags gets the number_begins_with
			// icon.
			if (contact.isFavorite())
			{
				holder.profileImage.setImageResource(R.drawable.number_begins_with);
			}
			else
			{
				holder.profileImage.setImageResource(R.drawable.icn_number_contains);
			}
			holder.profileImage.setBorderWidth(1);
		}
		else
		{
			if (contact.getKey() != null && !contact.getKey().equals(""))
			{
				holder.profileImage.setBorderWidth(0);
				// Picasso loads key as the image source; an initials tile is built only if that
				// load fails.
				Picasso.with(context).load(contact.getKey()).into(holder.profileImage, new Callback()
				{
					@Override
					public void onSuccess()
					{

					}

					@Override
					public void onError()
					{
						try
						{
							if (shownName != null)
							{
								String[] parts = shownName.split(" ");
								loadInitialsIcon(parts, position, holder);
							}
							else
							{
								holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
							}
						}
						catch (Exception e)
						{
							holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
						}
					}
				});

			}
			else
			{
				try
				{
					if (shownName != null)
					{
						String[] parts = shownName.split(" ");
						loadInitialsIcon(parts, position, holder);
					}
					else
					{
						holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
					}
				}
				catch (Exception e)
				{
					holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
				}
				holder.profileImage.setBorderWidth(0);
			}
		}
	}

	/**
	 * Picks an image from the words of the shown name. A first word starting with a digit or '+'
	 * gets a default tile keyed by position; otherwise the tile shows the first letters of the
	 * first two words, e.g. "Blue Sky" gives "BS" and "Blue" gives "B". An empty first word sets
	 * no image here, and any exception sets the default user icon.
	 */
	private void loadInitialsIcon(String[] parts, int position, BlockListViewHolder holder)
	{
		if (parts.length > 0)
		{
			try
			{
				if (parts[0].length() > 0)
				{
					if ('0' <= parts[0].charAt(0) && parts[0].charAt(0) <= '9' || parts[0].charAt(0) == '+')
					{
						try
						{
							Bitmap bm = letterTileProvider.createDefaultTile("" + position, tileSize, tileSize);
							holder.profileImage.setImageBitmap(bm);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
						}
					}
					else
					{
						LetterTileProvider tileProvider = new LetterTileProvider(context);
						Bitmap letterTile = null;

						if (parts.length >= 2 && parts[0].length() > 0 && parts[1].length() > 0)
						{
							letterTile = tileProvider.createLetterTile(String.valueOf(parts[0].charAt(0)) + String.valueOf(parts[1].charAt(0)), "" + position, tileSize, tileSize);
						}
						else if (parts[0] != null && parts[0].length() > 0)
						{
							letterTile = tileProvider.createLetterTile(String.valueOf(parts[0].charAt(0)), "" + position, tileSize, tileSize);
						}
						else if (parts[1] != null && parts[1].length() > 0)
						{
							String name = parts[1].replaceAll(" ", "");
							letterTile = tileProvider.createLetterTile(String.valueOf(parts[1].charAt(0)), "" + position, tileSize, tileSize);
						}
						else
						{
							letterTile = tileProvider.createLetterTile("##", "" + position, tileSize, tileSize);
						}
						holder.profileImage.setImageBitmap(letterTile);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
			}
		}
		else
		{
			holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
		}
	}

	public void removeBlockedContact(int position)
	{
		ArrayList<ContactDetail2> blockedList;
		try
		{
			if (!PreferenceManager.getBlockedContacts().equals(""))
				blockedList = (new Gson()).fromJson(PreferenceManager.getBlockedContacts(), listType);
			else
				blockedList = new ArrayList<ContactDetail2>();
		}
		catch (Exception e)
		{
			blockedList = new ArrayList<ContactDetail2>();
		}

		// position indexes the stored list, so it must match the adapter's order; an index past
		// the end throws IndexOutOfBoundsException, which is not caught here.
		blockedList.remove(position);

		if (blockedList.size() >= 0)
		{
			PreferenceManager.setBlockedContacts((new Gson()).toJson(blockedList));
		}

		// clear and addAll refill the list object shared with the caller instead of replacing it.
		blockedContacts.clear();
		blockedContacts.addAll(blockedList);

		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return blockedContacts.size();
	}

	class BlockListViewHolder extends RecyclerView.ViewHolder
	{
		private RoundedImageView profileImage;
		private TextView numberText;
		private TextView nameText;
		private TextView unblockButton;

		public BlockListViewHolder(View itemView)
		{
			super(itemView);
			profileImage = (RoundedImageView) itemView.findViewById(R.id.ivProfile);
			numberText = (TextView) itemView.findViewById(R.id.txt_number);
			nameText = (TextView) itemView.findViewById(R.id.txt_name);
			unblockButton = (TextView) itemView.findViewById(R.id.unblock);
		}
	}
}
