/*
 * Binds a list of Contact objects to a RecyclerView in which each item becomes one of three row
 * kinds, chosen by getItemViewType from two flags on the item. Selected items become native ad
 * rows, hidden ones become header rows showing the display name, and all others become contact
 * rows. A contact row opens UserProfileActivity when tapped and shows the contact's photo through
 * Picasso. When there is no photo, or the photo fails to load, bindInitialsAvatar draws a letter
 * tile from the display name instead. setItems swaps the list and redraws every row.
 */
package com.cylemex.tracker.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylemex.tracker.Activity.UserProfileActivity;
import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.R;
import com.cylemex.tracker.ads.AdManager;
import com.cylemex.tracker.ads.NativeAdUnitViewHolder;
import com.cylemex.tracker.contact.Contact;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The Contact list is held by reference, not copied, so the items' order and flags decide each
 * row's kind on every bind.
 */
public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private final Context context;
    private AdManager adManager;
    private ArrayList<Contact> items;


    /**
     * Draws the numbered default tile for names that start with a digit or '+'; letter tiles are
     * drawn by a new LetterTileProvider created on each call instead.
     */
    private final LetterTileProvider tileGenerator;
    /**
     * Edge length in pixels of every tile, used for both width and height, read once from the
     * letter_tile_size dimension.
     */
    private final int tileSize;

    public ContactAdapter(Context context, ArrayList<Contact> items) {
        this.context = context;
        this.items = items;
        adManager = AdManager.getInstance(this.context);
        tileGenerator = new LetterTileProvider(this.context);
        tileSize = this.context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These numbers match getItemViewType: 1 is a hidden item's header row, 2 is a selected
        // item's ad row, and any other value is a contact row.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_item, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fb_native_ads_item, parent, false);
            return new NativeAdUnitViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_line_item, parent, false);
        return new ContactViewHolder(view);
    }

    /**
     * Binds header and contact rows only. Selected items are ad rows and are skipped entirely, so
     * their NativeAdUnitViewHolder gets nothing from this method.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Contact contact = items.get(position);
        final View itemView = holder.itemView;
        if (!(items.get(position).isSelected())) {
            // Selected items were filtered out above, so anything that is not type 1 here is type
            // 0, and the cast to ContactViewHolder holds.
            if (holder.getItemViewType() == 1) {
                ((HeaderViewHolder) holder).titleView.setText(contact.getDisplayName());
            } else {
                final ContactViewHolder contactHolder = (ContactViewHolder) holder;

                contactHolder.nameView.setText(contact.getDisplayName());

                // A new listener is attached on every bind and replaces the one from the row's
                // previous contact, so a tap always opens the contact now shown.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(context, UserProfileActivity.class);
                        // The extras carry a fixed "From" marker, the contact id, and the unique
                        // key under "contactNumber".
                        intent.putExtra("From", "Contact");
                        intent.putExtra("contactID", contact.getContactId());
                        intent.putExtra("contactNumber", contact.getUniqueKey());
                        context.startActivity(intent);
                    }
                });

                // A non-empty photo string is handed to Picasso as the image to load; initials are
                // drawn only if that load fails.
                if (contact.getPhotoString() != null && !contact.getPhotoString().equals("")) {

                    final String displayName = contact.getDisplayName();

                    // Picasso puts the loaded image into avatarView itself, so onSuccess has
                    // nothing left to do.
                    Picasso.with(context).load(contact.getPhotoString()).into(contactHolder.avatarView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // Splitting on single spaces keeps an empty first word for a name that
                            // starts with a space, which bindInitialsAvatar handles. Any exception
                            // on this path ends on the default avatar.
                            try {
                                if (displayName != null) {
                                    String[] names = displayName.split(" ");
                                    bindInitialsAvatar(names, position, contactHolder);
                                } else {
                                    contactHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                                }
                            } catch (Exception e) {
                                contactHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                            }
                        }
                    });
                } else {

                    // With no photo, the row goes straight to an initials tile, or to the default
                    // avatar when the name is null; a photo still loading for the row's earlier
                    // contact is cancelled.
                    Picasso.with(context).cancelRequest(contactHolder.avatarView);
                    try {
                        if (contact.getDisplayName() != null) {
                            String[] names = contact.getDisplayName().split(" ");
                            bindInitialsAvatar(names, position, contactHolder);
                        } else {
                            contactHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception e) {
                        contactHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                    }

                }
            }
        }
    }

    /**
     * Draws a tile for the row from the words of a display name, with the row position as the
     * tile's key string. The deciding character comes from the first word, or from the second word
     * when the first is empty. A leading digit or '+' gives a default tile with no letters.
     * Otherwise two non-empty words give two initials ("Ann Lee" gives "AL") and one word gives
     * one initial. An empty array, which a name made only of spaces produces, or any exception,
     * gives the default avatar.
     */
    private void bindInitialsAvatar(String[] names, int position, ContactViewHolder contactHolder) {
        if (names.length > 0) {
            try{
                // A name starting with a space gives an empty first word, and the second word
                // gives the initial.
                if (names[0].length() > 0 || names.length > 1) {
                    char ch = (names[0].length() > 0 ? names[0] : names[1]).charAt(0);

                    if (('0' <= ch && ch <= '9') || ch == '+') {
                        try {
                            Bitmap tile = tileGenerator.createDefaultTile(position + "", tileSize, tileSize);
                            contactHolder.avatarView.setImageBitmap(tile);
                        }catch (Exception e){
                            e.printStackTrace();
                            contactHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap bitmap;
                        // Example: " Bob Lee" splits to "", "Bob", "Lee". This test fails on the
                        // empty first word, the next test fails too, and the one-letter tile "B"
                        // is then taken from names[1].
                        if (names.length >= 2 && names[0].length() > 0 && names[1].length() > 0) {
                            bitmap = tileProvider.createLetterTile(names[0].charAt(0) + "" + names[1].charAt(0), position + "", tileSize, tileSize);
                        } else {

                            if (names[0] != null && names[0].length() > 0) {
                                bitmap = tileProvider.createLetterTile(names[0].charAt(0) + "", position + "", tileSize, tileSize);

                            } else {
                                if (names[1] != null && names[1].length() > 0) {
                                    names[1].replaceAll(" ", "");
                                    bitmap = tileProvider.createLetterTile(names[1].charAt(0) + "", position + "", tileSize, tileSize);

                                } else {
                                    bitmap = tileProvider.createLetterTile("##", position + "", tileSize, tileSize);
                                }
                            }
                        }
                        // Letter tiles are set directly as a bitmap, which also replaces the image
                        // of any earlier contact shown in this recycled row.
                        contactHolder.avatarView.setImageBitmap(bitmap);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                contactHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            contactHolder.avatarView.setImageResource(R.drawable.ic_user_default_white);
        }
    }


    /**
     * Selected takes priority over hidden, so an item with both flags is an ad row. If reading the
     * item throws, for example for a position outside the list, the error is logged and the row
     * falls back to the header type 1.
     */
    @Override
    public int getItemViewType(int position) {

        try{
            if(items.get(position).isSelected()){
                return 2; // ads
            }else{
                return (items.get(position).hidden) ? 1 : 0;
            }
        }catch (Exception e){
            Log.d("adapter", "getItemViewType: Error>>>>>>>>>>>>>");
            e.printStackTrace();
        }

        return 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Views of a contact row, looked up once from list_line_item so that later binds reuse them
     * instead of searching the layout again.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rootLayout;
        private final ImageView avatarView;
        private TextView nameView;
        private TextView countView;


        public ContactViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            avatarView = (ImageView) view.findViewById(R.id.ivProfile);
            nameView = (TextView) view.findViewById(R.id.text);
            countView = (TextView) view.findViewById(R.id.tvCount);
        }

        @Override
        public String toString() {
            return nameView.getText().toString();
        }
    }


    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public HeaderViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.text);
        }

        @Override
        public String toString() {
            return titleView.getText().toString();
        }
    }

    /**
     * Swaps in a new list by reference and redraws every row, so each view type is recomputed from
     * the new items' flags.
     */
    public void setItems(ArrayList<Contact> items) {
        this.items = items;
        notifyDataSetChanged();
    }

}
