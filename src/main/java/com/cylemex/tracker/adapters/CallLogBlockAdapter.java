/*
 * Lets the user pick contacts to block from a list, with a search filter and a running count. Each
 * row's name comes from the email, else from the searched-contacts JSON keyed by label (which may
 * also give an image URL), else lastName, else the label. The caller's list is shown and filtered
 * in place, while allContacts keeps the unfiltered entries and selected holds one flag per entry
 * of it, so checks survive filtering. Tapping a row or its box goes through toggleSelection, which
 * updates the count, the "N selected" text and the done button.
 */
package com.cylemex.tracker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cylemex.tracker.CustomViews.CustomTextView;
import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.CustomViews.RoundedImageView;
import com.cylemex.tracker.Model.ContactDetail2;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CallLogBlockAdapter extends RecyclerView.Adapter
{
	private Context context;
	private ArrayList<ContactDetail2> contacts;
	private final LetterTileProvider letterTileProvider;
	private final int tileSize;
	/**
	 * One flag per entry of the starting list, indexed by the entry's place in that unfiltered list.
	 */
	public boolean[] selected;
	/**
	 * Kept in step by toggleSelection, not recounted from selected.
	 */
	private int selectedCount = 0;
	/**
	 * Read once at construction; maps a label to an object with "name" and "image".
	 */
	private JSONObject contactNames;
	private ArrayList<ContactDetail2> allContacts;
	private FloatingActionButton doneFab;
	private TextView selectedText;

	public CallLogBlockAdapter(Context context, ArrayList<ContactDetail2> contacts, TextView selectedText, FloatingActionButton doneFab)
	{
		this.context = context;
		// Kept by reference; filter clears and refills this same list, so the caller's list
		// changes with it.
		this.contacts = contacts;
		this.selectedText = selectedText;
		this.doneFab = doneFab;
		contactNames = PreferenceManager.getSearchedContacts();
		allContacts = new ArrayList<ContactDetail2>();
		allContacts.addAll(contacts);
		// Sized once from the starting list. Filtering changes positions but not this array, so
		// each flag belongs to an entry, not to a position.
		selected = new boolean[contacts.size()];
		letterTileProvider = new LetterTileProvider(context);
		tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
	}

	@Override
	public CallLogBlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.call_log_for_block_item, parent, false);
		CallLogBlockViewHolder viewHolder = new CallLogBlockViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindItem((CallLogBlockViewHolder) holder, position);
	}

	public void bindItem(final CallLogBlockViewHolder holder, final int position)
	{
		final ContactDetail2 contact = contacts.get(position);
		String name = "";
		String imageUrl = "";

		if (contact.getEmail() != null && !contact.getEmail().equalsIgnoreCase(""))
		{
			name = contact.getEmail();
		}
		else if (contactNames.has(contact.getLabel()))
		{
			try
			{
				name = contactNames.getJSONObject(contact.getLabel()).getString("name");
				imageUrl = contactNames.getJSONObject(contact.getLabel()).getString("image");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				if (contact.getLastName() != null && !contact.getLastName().equalsIgnoreCase(""))
					name = contact.getLastName();
				else
					name = contact.getLabel();
			}
		}
		else
		{
			if (contact.getLastName() != null && !contact.getLastName().equalsIgnoreCase(""))
				name = contact.getLastName();
			else
				name = contact.getLabel();
		}
		final String finalName = name;
		holder.nameText.setText(finalName);


		// indexOf finds the entry's place in the unfiltered list, so the check follows the entry
		// rather than its filtered position. An entry not found there gives -1, which throws
		// ArrayIndexOutOfBoundsException.
		if (selected[allContacts.indexOf(contact)])
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);

		// key is used as the image source when set; the JSON image URL is used only when key is
		// null or empty.
		if ((contact.getKey() != null && !contact.getKey().equals("")) || (imageUrl != null && imageUrl.length() > 0))
		{
			if ((contact.getKey() == null || !(contact.getKey().length() > 0)) && imageUrl != null && imageUrl.length() > 0)
			{
				imageUrl = imageUrl;
			}
			else
				imageUrl = contact.getKey();
			// preload fetches without a view target, so the listener itself puts the drawable on
			// the row in onResourceReady, or builds an initials tile in onLoadFailed. Returning
			// false leaves Glide's own handling in place.
			Glide.with(context)
					.load(imageUrl)
					.listener(new RequestListener<Drawable>()
					{
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
						{
							try
							{
								if (finalName != null)
								{
									String[] parts = finalName.split(" ");
									loadInitialsIcon(parts, position, holder);
								}
								else
									holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
							}
							catch (Exception ex)
							{
								holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
							}

							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
						{
							holder.profileImage.setImageDrawable(resource);
							return false;
						}
					}).preload();

		}
		else
		{
			try
			{
				if (finalName != null)
				{
					String[] parts = finalName.split(" ");
					loadInitialsIcon(parts, position, holder);
				}
				else
					holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
			}
			catch (Exception e)
			{
				holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
			}
		}

		// The box and the whole row both toggle the same flag.
		holder.checkBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleSelection(position, holder);
			}
		});

		holder.container.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleSelection(position, holder);
			}
		});
	}

	/**
	 * Flips the flag of the entry at position and keeps selectedCount in step, never below 0. The button shows
	 * only while the count is above 0, and the text reads e.g. "2 selected".
	 */
	private void toggleSelection(int position, CallLogBlockViewHolder holder)
	{
		// Maps the filtered position back to the entry's index in allContacts; e.g. with entries
		// A, B, C filtered down to C, position 0 flips selected[2].
		int entry = allContacts.indexOf(contacts.get(position));
		selected[entry] = !selected[entry];
		if (selected[entry])
			selectedCount++;
		else
		{
			if (selectedCount > 0)
				selectedCount--;
		}

		if (selectedCount > 0)
		{
			doneFab.setVisibility(View.VISIBLE);
		}
		else
		{
			doneFab.setVisibility(View.GONE);
		}

		selectedText.setText(selectedCount + " selected");
		// Rebinding this row applies the new check state from selected.
		notifyItemChanged(position);

	}

	/**
	 * Chooses the tile the same way the blocked list does: a default tile for a name starting with
	 * a digit or '+', else initials from the first two words. The letter tile is handed to Glide
	 * to show.
	 */
	private void loadInitialsIcon(String[] parts, int position, CallLogBlockViewHolder holder)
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
						Glide.with(context).load(letterTile).into(holder.profileImage);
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

	/**
	 * Rows were appended to the caller's list: they join the unfiltered copy and the selection, then the list redraws.
	 */
	public void refresh()
	{
		allContacts.clear();
		allContacts.addAll(contacts);
		// copyOf keeps the old flags and pads new places with false, e.g. flags for 3 entries
		// grown to 5 end in two false values; if the list shrank, the extra flags are cut.
		selected = java.util.Arrays.copyOf(selected, contacts.size());
		notifyDataSetChanged();
	}

	public void filter(String charText)
	{
		if (charText == null)
			return;
		// Lowercasing both sides with the default locale makes matching case-insensitive for that
		// locale.
		charText = charText.toLowerCase(Locale.getDefault());
		contacts.clear();
		// An empty query restores every entry. Otherwise an entry stays if its lastName, label or
		// email contains the query, and kept entries follow the order of allContacts.
		if (charText.length() == 0)
		{
			contacts.addAll(allContacts);
		}
		else
		{
			for (ContactDetail2 o : allContacts)
			{
				if (o.getLastName() != null && o.getLastName().toLowerCase(Locale.getDefault()).contains(charText) ||
						(o.getEmail() != null && o.getEmail().toLowerCase(Locale.getDefault()).contains(charText)))
				{
					contacts.add(o);
				}
				else if ((o.getLabel() != null && o.getLabel().toLowerCase(Locale.getDefault()).contains(charText)) ||
						(o.getEmail() != null && o.getEmail().toLowerCase(Locale.getDefault()).contains(charText)))
					contacts.add(o);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount()
	{
		return contacts.size();
	}

	class CallLogBlockViewHolder extends RecyclerView.ViewHolder
	{
		RoundedImageView profileImage;
		CustomTextView nameText;
		CheckBox checkBox;
		RelativeLayout container;

		public CallLogBlockViewHolder(View itemView)
		{
			super(itemView);
			container = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
			profileImage = (RoundedImageView) itemView.findViewById(R.id.ivProfile);
			nameText = (CustomTextView) itemView.findViewById(R.id.txtNameOrNumber);
			checkBox = (CheckBox) itemView.findViewById(R.id.chk_contact);
		}
	}
}
