/*
 * Shows a list of contacts in a RecyclerView, one row each, with a name or number label, an avatar
 * and a checkbox bound to the contact's visible flag. onCreateViewHolder and onBindViewHolder hand
 * off to createHolder and bindHolder. bindHolder loads a photo with Picasso when one exists; with
 * no photo, or when the load fails, setProfileTile draws a tile from the label instead. Checkbox
 * taps change the caller's Contact objects in place and then call onDataChanged on the
 * DuplicateContactAdapter.DataChangeListener. Tapping a row opens UserProfileActivity for that
 * contact.
 */
package com.cylemex.tracker.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylemex.tracker.Activity.UserProfileActivity;
import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.R;
import com.cylemex.tracker.contact.Contact;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DuplicateContactAdapter2 extends RecyclerView.Adapter {

    private final Context context;
    private final LetterTileProvider tileProvider;
    /**
     * Tile edge in pixels, read once from R.dimen.letter_tile_size and used as both width and
     * height of every generated tile.
     */
    private final int tileSize;
    /**
     * Held by reference, so visibility toggles made here reach the caller's Contact objects, and
     * getItemCount reads the current size on each call.
     */
    private final ArrayList<Contact> contacts;
    /**
     * Called after every checkbox toggle, in both directions.
     */
    private final DuplicateContactAdapter.DataChangeListener listener;

    public DuplicateContactAdapter2(Context context, ArrayList<Contact> contacts, DuplicateContactAdapter.DataChangeListener listener) {
        this.context = context;
        this.contacts = contacts;
        this.listener = listener;
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return DuplicateContactAdapter2.this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only factory for this adapter's holders.
        DuplicateContactAdapter2.this.bindHolder((DuplicateContactHolder) holder, position);
    }

    public DuplicateContactAdapter2.DuplicateContactHolder createHolder(ViewGroup parent, int type) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.duplicate_contact_subitem, parent, false);
        return new DuplicateContactAdapter2.DuplicateContactHolder(itemView);
    }


    public void bindHolder(final DuplicateContactAdapter2.DuplicateContactHolder holder, final int position) {
        final Contact contact = contacts.get(position);
        holder.numberText.setText(contact.getPrimaryPhoneNumbers());
        String displayName;
        // An empty display name falls back to the primary number: a contact with name "" and
        // number 0123 shows 0123 in both text views, and 0123 also feeds the avatar tile.
        if (!contact.getDisplayName().equalsIgnoreCase("")) {
            holder.nameText.setText(contact.getDisplayName());
            displayName = contact.getDisplayName();
        } else {
            displayName = contact.getPrimaryPhoneNumbers();
            holder.nameText.setText(displayName);
        }
        // Holders are reused, so the check state must be rewritten on every bind or a row would
        // keep the previous contact's tick.
        if (contacts.get(position).isVisible()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // The listener captures the position from bind time, flips that contact's visible flag and
        // forces the checkbox to match the new flag rather than relying on the widget's own
        // toggle.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!contacts.get(position).isVisible()) {
                    holder.checkBox.setChecked(true);
                    contacts.get(position).setVisible(true);
                } else {
                    holder.checkBox.setChecked(false);
                    contacts.get(position).setVisible(false);
                }
                listener.onDataChanged();
            }
        });
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile screen gets "From" set to "Contact", the contact id, and the unique
                // key under the "contactNumber" extra.
                Intent intent = new Intent(context, UserProfileActivity.class);
                intent.putExtra("From", "Contact");
                intent.putExtra("contactID", contact.getContactId());
                intent.putExtra("contactNumber", contact.getUniqueKey());
                context.startActivity(intent);
            }
        });
        // A final copy is needed so the anonymous Picasso Callback can capture the label.
        final String finalDisplayName = displayName;
        // A photo is loaded only when the photo string is non-null and non-empty.
        if (contact.getPhotoString() != null && !contact.getPhotoString().equals("")) {
            Picasso.with(context)
                    .load(contact.getPhotoString())
                    .into(holder.avatar, new Callback() {
                        @Override
                        public void onError() {

                            // Photo failed to load: fall back to a letter tile
                            try {
                                if (finalDisplayName != null) {
                                    // The label is split on single spaces, so "Ann Lee" gives
                                    // ["Ann", "Lee"], which setProfileTile turns into initials.
                                    String name[] = finalDisplayName.split(" ");
                                    setProfileTile(name, position, holder);
                                }else{
                                    holder.avatar.setImageResource(R.drawable.ic_user_default_white);

                                }
                            } catch (final Exception e) {
                                holder.avatar.setImageResource(R.drawable.ic_user_default_white);

                            }
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
        } else {
            // With no photo the tile is drawn straight away; any exception falls back to the white
            // default user icon.
            try {
                if (finalDisplayName != null) {
                    String name[] = finalDisplayName.split(" ");
                    setProfileTile(name, position, holder);

                }else {
                    holder.avatar.setImageResource(R.drawable.ic_user_default_white);

                }
            } catch (Exception e) {
                holder.avatar.setImageResource(R.drawable.ic_user_default_white);

            }
        }

    }
    /**
     * Chooses the avatar from the space-split label. If the first token starts with a digit or
     * '+', it draws a default tile; otherwise it draws a letter tile of one or two initials.
     * Either way the row position is passed to the tile provider as a string key. Any exception
     * leaves the white default user icon.
     */
    private void setProfileTile(String[] name, int position, final DuplicateContactHolder holder) {
        // A label made only of spaces, such as "  ", splits to an empty array and takes the
        // default-icon branch below.
        if (name.length > 0) {
            try {
                // A label starting with a space, such as " Ann", splits to ["", "Ann"]; its first
                // token is empty, so no branch here sets an image.
                if (name[0].length() > 0) {
                    char c = name[0].charAt(0);
                    // A label beginning with a digit or '+' is treated as a phone number, as when
                    // bindHolder fell back to the number, and gets a default tile instead of
                    // initials.
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            Bitmap bitmap =
                                    tileProvider.createDefaultTile("" + position, tileSize, tileSize);
                            holder.avatar.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap bitmap;
                        LetterTileProvider tileProvider1 = new LetterTileProvider(context);


                        // Two non-empty tokens give two initials: "Ann Lee" becomes "AL". "Ann
                        // Lee" splits to ["Ann", "", "Lee"], so name[1] is empty and only "A" is
                        // used.
                        if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0)
                            bitmap =
                                    tileProvider1.createLetterTile(
                                            String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)),
                                            "" + position,
                                            tileSize,
                                            tileSize);
                        else if (name[0] != null && name[0].length() > 0) {
                            bitmap =
                                    tileProvider1.createLetterTile(
                                            String.valueOf(name[0].charAt(0)), "" + position, tileSize, tileSize);

                        } else if (name[1] != null && name[1].length() > 0) {
                            name[1].replaceAll(" ", "");
                            bitmap =
                                    tileProvider1.createLetterTile(
                                            String.valueOf(name[1].charAt(0)), "" + position, tileSize, tileSize);

                        } else
                            bitmap = tileProvider1.createLetterTile("##", "" + position, tileSize, tileSize);

                        // The tile is set only in the letter branch; the number branch sets its
                        // own bitmap above.
                        holder.avatar.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.avatar.setImageResource(R.drawable.ic_user_default_white);
            }

        } else {
            holder.avatar.setImageResource(R.drawable.ic_user_default_white);

        }
    }


    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Looks up each row's child views once, so binding does not search the view tree again.
     */
    class DuplicateContactHolder extends RecyclerView.ViewHolder {
        private final LinearLayout itemLayout;
        private ImageView avatar;
        private TextView numberText;
        private TextView nameText;
        private CheckBox checkBox;

        public DuplicateContactHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.ivProfile);
            checkBox = (CheckBox) itemView.findViewById(R.id.itemCheckBox);
            numberText = (TextView) itemView.findViewById(R.id.txt_number);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
            // Reads the list size when the holder is created, so with two or fewer contacts the
            // checkboxes are hidden and cannot be toggled.
            if (contacts.size() <= 2) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
            }
        }
    }

}
