/*
 * Lists LocationData groups in a RecyclerView, showing each group's state name and contact count,
 * with section headers and native ad slots mixed in. getItemViewType maps pending entries to ads,
 * visible entries to headers and the rest to rows. onBindViewHolder fills headers and rows and
 * leaves ad slots as inflated. Tapping a row stores that group's contact list in the static
 * selectedContacts field, then starts ContactSubListActivity with the state name. Row avatars are
 * letter tiles built from the state name's initials and loaded into the ImageView through Glide.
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

import com.bumptech.glide.Glide;
import com.cylemex.tracker.Activity.ContactSubListActivity;
import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.Model.LocationData;
import com.cylemex.tracker.R;
import com.cylemex.tracker.ads.NativeAdUnitViewHolder;
import com.cylemex.tracker.contact.Contact;

import java.util.ArrayList;

public class ListOfContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static and shared: written on each row tap just before ContactSubListActivity starts, and
     * replaced by the next tap.
     */
    public static ArrayList<Contact> selectedContacts;
    private Context context;
    private ArrayList<LocationData> locations;
    private int tileSize;

    public ListOfContactsAdapter(Context context, ArrayList<LocationData> locations) {
        this.context = context;
        this.locations = locations;
        // Tile edge in pixels, used as both width and height of each letter tile.
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from getItemViewType: 1 gives the header layout, 2 the ad layout,
        // anything else a contact row.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
            return new ListOfContactsAdapter.HeaderHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_native_ads_item, parent, false);
            return new NativeAdUnitViewHolder(itemView);

        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_line_item, parent, false);
        return new ListOfContactsAdapter.ContactRowHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final LocationData location = locations.get(position);
        View itemView = holder.itemView;

        // Pending entries are ad slots, so no binding happens for them.
        if (!locations.get(position).isPending()) {
            // The type recorded on the holder decides the cast, so it always matches the layout
            // that onCreateViewHolder inflated.
            if (holder.getItemViewType() == 1) {
                HeaderHolder headerHolder = (HeaderHolder) holder;
                // A header for state "Texas" with count 5 reads "Texas (5)"; it uses getCount,
                // while rows use the size of the contact list.
                headerHolder.titleText.setText(location.getState() + " (" + location.getCount() + ")");

            } else {
                final ContactRowHolder rowHolder = (ContactRowHolder) holder;
                rowHolder.nameText.setText(location.getState());
                rowHolder.countText.setText(location.getContactDatas().size() + "");
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            Intent intent = new Intent(context, ContactSubListActivity.class);
                            intent.putExtra("state", location.getState());
                            // Assigned before startActivity, so the field already holds this
                            // group's list when the new activity starts; any exception here is
                            // swallowed.
                            selectedContacts = location.getContactDatas();
                            context.startActivity(intent);
                        } catch (Exception e) {
                        }


                    }
                });
                // Rows with a null or empty state name get no setProfileTile call.
                if (location.getState() != null && !location.getState().equals("")) {
                    try {
                        if (location.getState() != null) {
                            String name[] = location.getState().split(" ");
                            setProfileTile(name, position, rowHolder);
                        } else {
                            Log.d("ListOfContactsAdapter", "setProfileTile: 0");

                            rowHolder.avatar.setImageResource(R.drawable.ic_user_default_white);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        Log.d("ListOfContactsAdapter", "setProfileTile: 1");

                        rowHolder.avatar.setImageResource(R.drawable.ic_user_default_white);

                    }
                }

            }
        }
    }

    /**
     * Builds a letter tile from the space-split state name and loads it with Glide. Any exception,
     * or an empty token array, shows the white default user icon; an empty first token sets
     * nothing.
     */
    private void setProfileTile(String[] name, int position, ContactRowHolder holder) {
        try {
            if (name.length > 0) {

                if (name[0].length() > 0) {

                    Bitmap bitmap;
                    LetterTileProvider tileProvider1 = new LetterTileProvider(context);
                    // Takes the first character of up to two non-blank tokens that start with a
                    // letter or digit: "New York" gives "NY". "New (York)" yields only "N", so
                    // letter.get(1) throws and the catch uses "N(". "New  York" leaves name[1]
                    // empty, which gives the one-letter "N".
                    if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {

                        try {
                            ArrayList<String> letter = new ArrayList<>();
                            for (int i = 0; i < name.length; i++) {
                                if (letter.size() < 2) {

                                    if (!name[i].trim().equalsIgnoreCase("")) {

                                        if (Character.isLetterOrDigit(name[i].trim().charAt(0)))
                                            letter.add(String.valueOf(name[i].trim().charAt(0)));
                                    }
                                }

                            }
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
                        // A single-word state such as "Ohio" gets the tile "O".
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

                    // The generated Bitmap is handed to Glide, which sets it into the avatar view.
                    Glide.with(context).load(bitmap).into(holder.avatar);

                }
            } else {
                Log.d("ListOfContactsAdapter", "setProfileTile: 3");

                holder.avatar.setImageResource(R.drawable.ic_user_default_white);

            }
        } catch (Exception e) {
            e.printStackTrace();

            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
            Log.d("ListOfContactsAdapter", "setProfileTile: 2");
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Pending outranks visible, so an entry that is both is treated as an ad slot.
        try {
            if (locations.get(position).isPending()) {

                return 2;
            } else if (locations.get(position).visible)
                return 1;
            else
                return 0;
        } catch (Exception e) {
            Log.d("adapter", "getItemViewType: Error>>>>>>>>>>>>>");
            e.printStackTrace();
        }
        // When the lookup throws, for example for a position past the end, the error is logged and
        // the entry is treated as a header (type 1).
        return 1;
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    /**
     * Holds the views of a contact row, looked up once when the row is created.
     */
    class ContactRowHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rowLayout;
        private final ImageView avatar;
        private TextView nameText, countText;

        public ContactRowHolder(View itemView) {
            super(itemView);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
            avatar = (ImageView) itemView.findViewById(R.id.ivProfile);
            nameText = (TextView) itemView.findViewById(R.id.text);
            countText = (TextView) itemView.findViewById(R.id.tvCount);
        }

        @Override
        public String toString() {
            // Returns the row's current state name text.
            return nameText.getText().toString();
        }
    }

    /**
     * Holds the single title view of a header row.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public HeaderHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.text);
        }

        @Override
        public String toString() {
            return titleText.getText().toString();
        }
    }
}
