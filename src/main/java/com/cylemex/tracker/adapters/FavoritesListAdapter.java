/*
 * Shows a list of Contact entries in a RecyclerView with three row types, chosen in
 * getItemViewType: native ad rows, header rows and favorite contact rows. Contact rows show the
 * display name, dial the primary number through CommunicationUtils on tap, and show a
 * Picasso-loaded photo or a tile from setProfileTile. setContacts swaps the list and rebinds every
 * row. setSelectedPosition and setHighlighted store a value and rebind only header rows through
 * refreshHeaders.
 */
package com.cylemex.tracker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylemex.tracker.R;
import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.Utils.CommunicationUtils;
import com.cylemex.tracker.ads.AdManager;
import com.cylemex.tracker.ads.NativeAdBodyViewHolder;
import com.cylemex.tracker.contact.Contact;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FavoritesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final int tileSize;
    private final LetterTileProvider tileProvider;
    /**
     * Written by setSelectedPosition; changing it triggers a rebind of header rows only.
     */
    int selectedPosition;
    private boolean highlighted;
    /**
     * Held by reference, so getItemCount and getItemViewType read the caller's current list until
     * setContacts replaces it.
     */
    private ArrayList<Contact> contacts;
    private AdManager adManager;

    public FavoritesListAdapter(Context context, ArrayList<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
        adManager = AdManager.getInstance(context);
        tileProvider = new LetterTileProvider(context);
        // Tile edge in pixels, used as both width and height of generated tiles.
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    public void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
        // Rebinds every row, because the new list may differ in length and row types.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows (type 1) reuse FavoriteHolder with the header layout, so binding can set
        // their title through the same titleText field; type 2 gets the ad holder and anything
        // else a favorite row.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
            return new FavoritesListAdapter.FavoriteHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_layout, parent, false);
            return new NativeAdBodyViewHolder(itemView);

        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.favoriteslist_line_item, parent, false);
        return new FavoritesListAdapter.FavoriteHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Both branches below use the same isSelected test as getItemViewType, so each cast
        // matches the holder created for that type.
        final Contact contact = contacts.get(position);
        System.out.println(">>>> item type:::::" + contact.isSelected());

        if (contacts.get(position).isSelected()) {
            // Ad rows are not bound here
            NativeAdBodyViewHolder nativeAdViewHolder = (NativeAdBodyViewHolder) holder;
        } else {

            // Non-selected entries get type 0 or 1, and onCreateViewHolder creates a
            // FavoriteHolder for both, so this cast holds.
            final FavoriteHolder favoriteHolder = (FavoriteHolder) holder;

            final View view = favoriteHolder.itemView;
            favoriteHolder.titleText.setText(contact.displayName);
            // Header entries only get their title and a 16sp text size; they get no click listener
            // and no avatar.
            if (contact.hidden) {
                favoriteHolder.titleText.setTextSize(16);
            } else {
                favoriteHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dials the primary number of the contact captured at bind time.
                        CommunicationUtils.callNumber(context, contact.getPrimaryPhoneNumbers());
                    }
                });
                if (contact.getPhotoString() != null && !contact.getPhotoString().equals("")) {

                    //Set Profile Photo
                    Picasso.with(context)
                            .load(contact.getPhotoString())
                            .into(favoriteHolder.avatar, new Callback() {
                                @Override
                                public void onError() {

                                    // Photo failed to load: fall back to a letter tile
                                    try {
                                        // A failed photo load falls back to initials from the
                                        // display name, or to the white default icon when the name
                                        // is null or tile drawing throws.
                                        if (contact.getDisplayName() != null) {
                                            String name[] = contact.getDisplayName().split(" ");
                                            setProfileTile(name, position, favoriteHolder);
                                        } else {
                                            favoriteHolder.avatar.setImageResource(R.drawable.ic_user_default_white);

                                        }
                                    } catch (final Exception e) {
                                        favoriteHolder.avatar.setImageResource(R.drawable.ic_user_default_white);

                                    }
                                }

                                @Override
                                public void onSuccess() {
                                }
                            });
                } else {
                    // a photo still loading for the row's earlier contact is cancelled
                    Picasso.with(context).cancelRequest(favoriteHolder.avatar);
                    // Without a photo, the fallback icon in this branch is the blue default, not
                    // the white one used elsewhere in this class.
                    try {
                        if (contact.getDisplayName() != null) {
                            String name[] = contact.getDisplayName().split(" ");
                            setProfileTile(name, position, favoriteHolder);

                        } else {
                            favoriteHolder.avatar.setImageResource(R.drawable.ic_user_default_blue);
                        }
                    } catch (Exception e) {
                        favoriteHolder.avatar.setImageResource(R.drawable.ic_user_default_blue);

                    }
                }
            }

        }

    }

    /**
     * Chooses the avatar from the space-split display name, passing the row position as a string
     * key to the tile provider. A first token starting with a digit or '+' gets a default tile.
     * Otherwise a letter tile is drawn from up to two initials. Any exception shows the white
     * default icon.
     */
    private void setProfileTile(String[] name, int position, final FavoriteHolder favoriteHolder) {
        if (name.length > 0) {
            try {
                if (name[0].length() > 0) {
                    char c = name[0].charAt(0);
                    // Names that look like numbers, starting with a digit or '+', get a default
                    // tile instead of initials.
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            Bitmap bitmap =
                                    tileProvider.createDefaultTile("" + position, tileSize, tileSize);
                            favoriteHolder.avatar.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            favoriteHolder.avatar.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        Bitmap bitmap;
                        LetterTileProvider tileProvider1 = new LetterTileProvider(context);
                        // Collects up to two initials from the non-blank tokens, taking each
                        // token's first character if it is a letter or digit, else its second.
                        // "(Ann) Lee" gives "A" then "L", so "AL".
                        if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                            try {
                                ArrayList<String> letter = new ArrayList<>();
                                for (int i = 0; i < name.length; i++) {
                                    if (letter.size() < 2) {

                                        // Blank tokens, such as the empty string between two
                                        // spaces, add no initial.
                                        if (!name[i].trim().equalsIgnoreCase("")) {

                                            if (Character.isLetterOrDigit(name[i].trim().charAt(0))) {


                                                letter.add(String.valueOf(name[i].trim().charAt(0)));
                                            } else if (Character.isLetterOrDigit(name[i].trim().charAt(1))) {
                                                letter.add(String.valueOf(name[i].trim().charAt(1)));
                                                Log.d("FavoritesListAdapter", "setProfileTile: " + name[i].trim().charAt(1));

                                            }
                                        }
                                    }

                                }
                                // With fewer than two initials collected, letter.get(1) throws and
                                // the catch below builds the tile instead.
                                bitmap =
                                        tileProvider1.createLetterTile(
                                                letter.get(0) + letter.get(1),
                                                "" + position,
                                                tileSize,
                                                tileSize);


                            } catch (Exception e) {
                                bitmap =
                                        tileProvider1.createLetterTile(
                                                String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0)),
                                                "" + position,
                                                tileSize,
                                                tileSize);

                            }
                        } else if (name[0] != null && name[0].length() > 0) {
                            // A single-token name such as "Ann" gets the one-letter tile "A".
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

                        // Only the letter branch sets the tile here; the number branch sets its
                        // own bitmap above.
                        favoriteHolder.avatar.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                favoriteHolder.avatar.setImageResource(R.drawable.ic_user_default_white);
            }

        } else {
            favoriteHolder.avatar.setImageResource(R.drawable.ic_user_default_white);

        }
    }

    @Override
    public int getItemViewType(int position) {
        System.out.println(">>> ");
        // Ad slots are marked by isSelected on the contact, hidden header contacts take the header
        // layout, and every other entry is type 0.
        if (contacts.get(position).isSelected())
            return 2;
        else if (contacts.get(position).hidden)
            return 1;
        else
            return 0;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Stores the value and rebinds header rows.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        refreshHeaders();
    }

    /**
     * Stores the flag and rebinds header rows, as setSelectedPosition does.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        refreshHeaders();
    }

    private void refreshHeaders() {
        // Calls notifyItemChanged only for hidden (header) entries, so contact and ad rows are not
        // rebound.
        for (int i = 0; i < contacts.size(); i++) if (contacts.get(i).hidden) notifyItemChanged(i);
    }

    class FavoriteHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private ImageView avatar;

        public FavoriteHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.text);
            avatar = (ImageView) itemView.findViewById(R.id.ivProfile);
        }

        /**
         * Returns the row's current title text.
         */
        @Override
        public String toString() {
            return titleText.getText().toString();
        }
    }

}
