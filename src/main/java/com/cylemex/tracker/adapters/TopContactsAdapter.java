/*
 * Shows a ranked list of ContactStats in a RecyclerView, where sourceFragment picks what the third
 * line of each row shows: the call count for "mostcontactFragment", or a value formatted by
 * CallLogManager.formatDuration for "mosttalkingFragment" and "mostreceivingFragment".
 * onBindViewHolder sets the title and second line from getNumber and getId and loads a photo with
 * Picasso from getEmail. When there is no photo URL or loading fails, it falls back to a letter
 * tile from setLetterAvatar. Tapping a row opens the profile screen for the contact's id.
 */
package com.cylemex.tracker.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylemex.tracker.Activity.UserProfileActivity;
import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.Model.ContactStats;
import com.cylemex.tracker.R;
import com.cylemex.tracker.calls.CallLogManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TopContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;

    /**
     * Held by reference; a caller that changes this public list must notify the adapter itself.
     */
    public ArrayList<ContactStats> contacts;
    /**
     * Compared case-insensitively in onBindViewHolder to pick the third line's content.
     */
    private final String sourceFragment;
    private final LetterTileProvider letterTileProvider;
    private final int tileSize;

    public TopContactsAdapter(Context context, ArrayList<ContactStats> objects, String fragment) {
        this.context = context;
        contacts = objects;
        sourceFragment = fragment;
        letterTileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view;

        if(viewType == 1){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.most_contact_item, parent, false);
        }
        return new TopContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ContactStats contact = contacts.get(position);
        if (holder instanceof TopContactViewHolder) {

            final TopContactViewHolder topContactViewHolder = (TopContactViewHolder) holder;

            View itemView = topContactViewHolder.itemView;

            // A non-empty getNumber is the title and a non-empty getId the second line. With no
            // number, getId becomes the title and the second line hides. With neither, the title
            // keeps whatever text the recycled holder had.
            if(contact.getNumber() != null && !contact.getNumber().equalsIgnoreCase("")){
                topContactViewHolder.nameView.setText(contact.getNumber());

                if(contact.getId() != null && !contact.getId().equalsIgnoreCase("")){
                    topContactViewHolder.numberView.setText(contact.getId());
                    topContactViewHolder.numberView.setVisibility(View.VISIBLE);
                }else {
                    topContactViewHolder.numberView.setVisibility(View.GONE);
                }
            }else if(contact.getId() != null && !contact.getId().equalsIgnoreCase("")){
                topContactViewHolder.nameView.setText(contact.getId());
                topContactViewHolder.numberView.setVisibility(View.GONE);
            }else {
                topContactViewHolder.numberView.setVisibility(View.GONE);
            }

            // A source matching none of the three names leaves the third line unchanged. For call
            // counts, a history of 12 entries shows "12 Calls".
            if(sourceFragment.equalsIgnoreCase("mostcontactFragment")){
                if(contact.getCallHistory() != null && contact.getCallHistory().size() > 0){
                    topContactViewHolder.callTimeView.setText(contact.getCallHistory().size() + " Calls");
                }else {
                    topContactViewHolder.callTimeView.setText("0 Calls");
                }
            }else if(sourceFragment.equalsIgnoreCase("mosttalkingFragment")){
                if(contact.getLastTime() > 0){
                    // The value is scaled by 1000 before formatting, so 95 is passed as 95000.
                    topContactViewHolder.callTimeView.setText(CallLogManager.formatDuration(contact.getLastTime() * 1000) +"");
                }else {
                    topContactViewHolder.callTimeView.setText("0s");
                }
            }else if(sourceFragment.equalsIgnoreCase("mostreceivingFragment")){
                if(contact.getDuration() > 0){
                    topContactViewHolder.callTimeView.setText(CallLogManager.formatDuration(contact.getDuration() * 1000) +"");
                }else {
                    topContactViewHolder.callTimeView.setText("0s");
                }
            }

            String name;
            // The avatar name prefers getNumber, then getName, then getId, so the initials follow
            // the title in most rows.
            if(contact.getNumber() != null && !contact.getNumber().equalsIgnoreCase("")){
                name = contact.getNumber();
            }else if(contact.getName() != null && !contact.getName().equalsIgnoreCase("")) {
                name = contact.getName();
            }else {
                name = contact.getId();
            }
            if (contact.getEmail() != null && !contact.getEmail().equals("")) {
                final String finalName = name;
                // Picasso puts a loaded photo into the view itself, so only the error callback has
                // work to do: it replaces the failed photo with the letter tile.
                Picasso.with(context).load(contact.getEmail()).into(topContactViewHolder.profileImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        try {
                            if (finalName != null) {
                                String nameArray[] = finalName.split(" ");
                                setLetterAvatar(nameArray, position, topContactViewHolder);
                            } else {
                                topContactViewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception exception) {
                            topContactViewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                });
            } else {
                // a photo still loading for the row's earlier contact is cancelled
                Picasso.with(context).cancelRequest(topContactViewHolder.profileImage);
                try {
                    if (name != null) {
                        String nameArray[] = name.split(" ");

                        setLetterAvatar(nameArray, position, topContactViewHolder);
                    } else {
                        topContactViewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                    }
                } catch (Exception exception) {
                    topContactViewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            }

            // Set again on every bind so the listener captures this row's contact; the profile
            // receives getId as "contactNumber".
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(context, UserProfileActivity.class);
                    myIntent.putExtra("From", "CallHistory");
                    myIntent.putExtra("contactNumber", contact.getId());
                    context.startActivity(myIntent);
                }
            });
        }
    }

    /**
     * Follows the same rules as the call-history version, but sets the bitmap straight on the
     * view. For example, "Ann Lee" gives "AL", while "42 Main" starts with a digit and gets the
     * default tile keyed by position.
     */
    private void setLetterAvatar(String nameArray[], int position, TopContactViewHolder topContactViewHolder) {
        if (nameArray.length > 0) {
            try {
                if (nameArray[0].length() > 0) {
                    char ch = nameArray[0].charAt(0);

                    if (('0' <= ch && ch <= '9') || ch == '+') {
                        Bitmap bitmap = null;
                        try {
                            bitmap = letterTileProvider.createDefaultTile("" + position, tileSize, tileSize);
                            topContactViewHolder.profileImage.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            topContactViewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider mLetterTileProvider = new LetterTileProvider(context);
                        Bitmap bitmap = null;
                        if (nameArray.length >= 2 && nameArray[0].length() > 0 && nameArray[1].length() > 0) {
                            bitmap = mLetterTileProvider.createLetterTile(String.valueOf(nameArray[0].charAt(0)) + String.valueOf(nameArray[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (nameArray[0] != null && nameArray[0].length() > 0) {
                            bitmap = mLetterTileProvider.createLetterTile(String.valueOf(nameArray[0].charAt(0)), "" + position, tileSize, tileSize);
                        }else if (nameArray[1] != null && nameArray[1].length() > 0) {
                            nameArray[1].replaceAll(" ", "");
                            bitmap = mLetterTileProvider.createLetterTile(String.valueOf(nameArray[1].charAt(0)), "" + position, tileSize, tileSize);
                        }else {
                            bitmap = mLetterTileProvider.createLetterTile("##", "" + position, tileSize, tileSize);
                        }
                        topContactViewHolder.profileImage.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                topContactViewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            topContactViewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is type 0, so onCreateViewHolder inflates the contact-row layout for all of
        // them.
        return 0;
    }


    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Holds the photo, title, second line and third-line views, each looked up once by id when the
     * holder is created.
     */
    class TopContactViewHolder extends RecyclerView.ViewHolder {

        //image
        private final ImageView profileImage;

        //Name
        private TextView nameView;

        //Number
        private TextView numberView;

        private TextView callTimeView;

        public TopContactViewHolder(View v) {
            super(v);

            profileImage = (ImageView) v.findViewById(R.id.ivProfile);
            nameView = (TextView) v.findViewById(R.id.txt_name);
            numberView = (TextView) v.findViewById(R.id.txt_number);
            callTimeView = (TextView) v.findViewById(R.id.txt_call_time);
        }
    }
}
