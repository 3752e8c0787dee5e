/*
 * Binds a call-history RecyclerView from a list of ContentItem records, where getItemViewType
 * turns each record into a native ad row, a section header or a call row from its isEnabled and
 * favorite flags. For call rows, onBindViewHolder picks a display name from the item, then from
 * the cached searched-contacts JSON keyed by the item's description, then from its URL or
 * description. It then draws up to three call-type icons from the item's tags, colors the text by
 * whether the shown calls were all missed, and loads a photo with Glide or falls back to a letter
 * tile from setLetterAvatar. Taps open the profile screen or dial the description. The record list
 * and the contacts JSON are held by reference and replaced through setRecords and
 * refreshPreferences.
 */
package com.cylemex.tracker.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cylemex.tracker.Activity.UserProfileActivity;
import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.CommunicationUtils;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.ads.AdManager;
import com.cylemex.tracker.ads.NativeAdUnitViewHolder;
import com.cylemex.tracker.calls.ContentItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CallHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;

    private AdManager adManager;
    /**
     * Held by reference, not copied; every adapter position indexes straight into this list, so it
     * must match what the RecyclerView was last told about.
     */
    private ArrayList<ContentItem> callRecords;
    /**
     * Searched-contact cards keyed by the same string a row dials (the item's description); each
     * card may hold "name" and "image". Read once in the constructor and again only in
     * refreshPreferences.
     */
    public JSONObject contactJson;
    private final LetterTileProvider letterTileProvider;
    /**
     * Pixel size used for both the width and height of every letter tile.
     */
    private final int tileSize;

    public CallHistoryAdapter(Context context, int resource, ArrayList<ContentItem> objects) {

        this.context = context;
        callRecords = objects;
        adManager = AdManager.getInstance(context);
        contactJson= PreferenceManager.getSearchedContacts();
        letterTileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Reloads the contacts JSON without notifying the adapter, so rows already on screen keep
     * their old names until they are bound again, for example after setRecords.
     */
    public void refreshPreferences(){
        contactJson= PreferenceManager.getSearchedContacts();
    }

    /**
     * Swaps in the new list and redraws every row, since any position may have changed.
     */
    public void setRecords(ArrayList<ContentItem> objects) {
        callRecords = objects;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1){
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
            return new CallHistoryViewHolder(view);
        }else if(viewType == 2){
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_native_ads_item, parent, false);
            return new NativeAdUnitViewHolder(view);
        }
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.callhistorylist_line_item, parent, false);
        return new CallHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(position > callRecords.size()){
            return;
        }
        // Ad rows (isEnabled) are not bound here. The cast below holds because getItemViewType
        // gives every other row type 0 or 1, and both build a CallHistoryViewHolder.
        if(!callRecords.get(position).isEnabled()) {
            final CallHistoryViewHolder callHistoryViewHolder = (CallHistoryViewHolder) holder;
            final ContentItem item = callRecords.get(position);

            final View itemView = callHistoryViewHolder.itemView;
            String name = "";
            String imageURL = "";
            // The item's own name wins. Next comes a cached card for its description, and last its
            // URL or description. For example, an item with no name whose description has a card
            // {"name":"Ann"} shows "Ann" with the verified badge.
            if(item.getName() != null && !item.getName().equalsIgnoreCase("")) {
                name = item.getName();
                if(item.favorite == false) {
                    callHistoryViewHolder.verifiedImage.setVisibility(View.GONE);
                }
            }else if(contactJson.has(item.getDescription())){
                // The caller card saves "image" only when the lookup found one, so it is optional
                // here. Without a "name", the catch replaces name with the URL or description.
                try {
                    // getString throws JSONException when the card has no "name", which sends
                    // control to the catch below.
                    name = contactJson.getJSONObject(item.getDescription()).getString("name");
                    imageURL = contactJson.getJSONObject(item.getDescription()).optString("image");
                    // The verified badge is shown only for names taken from a cached card.
                    if(item.favorite == false && (name != null) && (!name.equalsIgnoreCase(""))) {
                        callHistoryViewHolder.verifiedImage.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (item.getUrl() != null && !item.getUrl().equalsIgnoreCase("")) {
                        name = item.getUrl();
                    } else {
                        name = item.getDescription();
                    }
                }
            }else{
                if (item.getUrl() != null && !item.getUrl().equalsIgnoreCase("")) {
                    name = item.getUrl();
                } else {
                    name = item.getDescription();
                }
                if(item.favorite == false) {
                    callHistoryViewHolder.verifiedImage.setVisibility(View.GONE);
                }
            }

            // An empty name or the literal text "null" falls back to the URL, then the
            // description, and the badge is hidden.
            if(name == null || name.equalsIgnoreCase("") || name.equalsIgnoreCase("null")){
                callHistoryViewHolder.verifiedImage.setVisibility(View.GONE);
                if (item.getUrl() != null && !item.getUrl().equalsIgnoreCase("")) {
                    name = item.getUrl();
                } else {
                    name = item.getDescription();
                }
            }

            callHistoryViewHolder.nameView.setText(name);

            // Header rows get only the larger text; everything below applies to call rows alone.
            if (item.favorite) {
                callHistoryViewHolder.nameView.setTextSize(16);
            }else {

                callHistoryViewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The preference chooses between opening the profile and dialing the
                        // description directly.
                        if (PreferenceManager.isOpenProfileOnCallHistoryTap()) {
                            Intent userProfileIntent = new Intent(context, UserProfileActivity.class);
                            userProfileIntent.putExtra("From", "CallHistory");
                            userProfileIntent.putExtra("contactNumber", item.getDescription());
                            context.startActivity(userProfileIntent);
                        } else {
                            CommunicationUtils.callNumber(context, item.getDescription());
                        }

                    }
                });

                // Tapping the photo always opens the profile, whatever the preference says.
                callHistoryViewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent myIntent = new Intent(context, UserProfileActivity.class);
                        myIntent.putExtra("From", "CallHistory");
                        myIntent.putExtra("contactNumber", item.getDescription());
                        context.startActivity(myIntent);
                    }
                });

                // With an empty path the holder keeps whatever call-time text it showed before.
                if (item.getPath() != null && !item.getPath().equalsIgnoreCase("")) {
                    callHistoryViewHolder.callTimeView.setText(item.getPath());
                }

                //Adding Call type Icon to display if they Incomming, Outgoing calls.
                try {
                    // The count appears only past three tags, for example five tags show "(5),".
                    if (item.getTags().size() > 3) {
                        callHistoryViewHolder.callCountView.setVisibility(View.VISIBLE);
                        callHistoryViewHolder.callCountView.setText("(" + item.getTags().size() + ")" + ",");
                    }else{
                        callHistoryViewHolder.callCountView.setVisibility(View.GONE);
                    }

                    // Only the first three tags are read; the flag holds while all of them are
                    // missed: ["X","Outgoing"] and ["Outgoing","X"] both give false. Any tag other
                    // than "Outgoing" or "Incoming" counts as missed.
                    boolean areAllMissedCalls = item.getTags().size() > 0;
                    // Each pass first hides the icons after its own slot and then shows its own,
                    // so with one to three tags that many icons end up visible. With four or more
                    // tags, all three are visible. Tracing two tags: pass 0 shows icon and hides
                    // icon1 and icon2; pass 1 shows icon and icon1.
                    for (int i = 0; i < item.getTags().size(); i++) {
                        if (i < 3) {
                            if (i == 0) {
                                if (item.getTags().get(i).equals("Outgoing")) {
                                    areAllMissedCalls = false;
                                    callHistoryViewHolder.callTypeIcon.setBackgroundResource(R.drawable.outgoingcall);
                                } else if (item.getTags().get(i).equals("Incoming")) {
                                    areAllMissedCalls = false;
                                    callHistoryViewHolder.callTypeIcon.setBackgroundResource(R.drawable.iv_incomingcall);
                                } else {
                                    callHistoryViewHolder.callTypeIcon.setBackgroundResource(R.drawable.iv_misscalled);
                                }
                                callHistoryViewHolder.callTypeIcon.setVisibility(View.VISIBLE);
                            } else {
                                callHistoryViewHolder.callTypeIcon1.setVisibility(View.GONE);
                                callHistoryViewHolder.callTypeIcon2.setVisibility(View.GONE);
                                callHistoryViewHolder.callTypeIcon.setVisibility(View.GONE);
                            }
                            if (i == 1) {
                                if (item.getTags().get(i).equals("Outgoing")) {
                                    areAllMissedCalls = false;
                                    callHistoryViewHolder.callTypeIcon1.setBackgroundResource(R.drawable.outgoingcall);
                                } else if (item.getTags().get(i).equals("Incoming")) {
                                    areAllMissedCalls = false;
                                    callHistoryViewHolder.callTypeIcon1.setBackgroundResource(R.drawable.iv_incomingcall);
                                } else {
                                    callHistoryViewHolder.callTypeIcon1.setBackgroundResource(R.drawable.iv_misscalled);
                                }
                                callHistoryViewHolder.callTypeIcon.setVisibility(View.VISIBLE);
                                callHistoryViewHolder.callTypeIcon1.setVisibility(View.VISIBLE);
                            } else {
                                callHistoryViewHolder.callTypeIcon2.setVisibility(View.GONE);
                                callHistoryViewHolder.callTypeIcon1.setVisibility(View.GONE);
                            }
                            if (i == 2) {
                                if (item.getTags().get(i).equals("Outgoing")) {
                                    areAllMissedCalls = false;
                                    callHistoryViewHolder.callTypeIcon2.setBackgroundResource(R.drawable.outgoingcall);
                                } else if (item.getTags().get(i).equals("Incoming")) {
                                    areAllMissedCalls = false;
                                    callHistoryViewHolder.callTypeIcon2.setBackgroundResource(R.drawable.iv_incomingcall);
                                } else {
                                    callHistoryViewHolder.callTypeIcon2.setBackgroundResource(R.drawable.iv_misscalled);
                                }
                                callHistoryViewHolder.callTypeIcon.setVisibility(View.VISIBLE);
                                callHistoryViewHolder.callTypeIcon1.setVisibility(View.VISIBLE);
                                callHistoryViewHolder.callTypeIcon2.setVisibility(View.VISIBLE);
                            } else {
                                callHistoryViewHolder.callTypeIcon2.setVisibility(View.GONE);
                            }
                            if (item.getDescription().contains("5550100199")) {
                                System.out.println(">>> are All missed calls 2:::" + areAllMissedCalls);
                            }
                        }
                    }

                    // Both branches set all three colors, because a recycled holder would
                    // otherwise keep the colors of the row it showed before.
                    if (areAllMissedCalls) {
                        callHistoryViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.block));
                        callHistoryViewHolder.callTimeView.setTextColor(context.getResources().getColor(R.color.block));
                        callHistoryViewHolder.callCountView.setTextColor(context.getResources().getColor(R.color.block));
                    } else {
                        callHistoryViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.black));
                        callHistoryViewHolder.callTimeView.setTextColor(context.getResources().getColor(R.color.dark_gray));
                        callHistoryViewHolder.callCountView.setTextColor(context.getResources().getColor(R.color.dark_gray));
                    }
                } catch (Exception e) {
                }

                // An exception thrown while drawing the tags is swallowed above, so the photo
                // below is still bound.
                if ((item.getThumbnail() != null) && (!item.getThumbnail().equals(""))) {
                    // Inside this branch the thumbnail is non-empty, so the first clause holds and
                    // imageURL always becomes the thumbnail, replacing any image read from the
                    // cached card.
                    if((item.getThumbnail() != null) && (item.getThumbnail().length() > 0) || (imageURL == null) || (imageURL.length() == 0)) {
                        imageURL = item.getThumbnail();
                    }
                    final String finalName = name;
                    // preload() fetches without a view target, so the listener itself puts the
                    // drawable into profileImage. Returning false from both callbacks leaves
                    // Glide's own handling in place. On failure the letter tile is drawn from the
                    // words of the name.
                    Glide.with(context).load(imageURL)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    try {
                                        if (finalName != null) {
                                            String nameArray[] = finalName.split(" ");
                                            setLetterAvatar(nameArray, position, callHistoryViewHolder);
                                        } else {
                                            callHistoryViewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                    } catch (Exception exception) {
                                        callHistoryViewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    callHistoryViewHolder.profileImage.setImageDrawable(drawable);
                                    return false;
                                }
                            }).preload();
                } else {
                    try {
                        // Without a thumbnail the item's image URI is tried with the same
                        // listener; with neither, the letter tile is drawn at once.
                        if (item.getImageUri() != null) {
                            final String finalName = name;
                            Glide.with(context).load(item.getImageUri())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            try {
                                                if (finalName != null) {
                                                    String nameArray[] = finalName.split(" ");
                                                    setLetterAvatar(nameArray, position, callHistoryViewHolder);
                                                } else {
                                                    callHistoryViewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                                }
                                            } catch (Exception exception) {
                                                callHistoryViewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            callHistoryViewHolder.profileImage.setImageDrawable(drawable);
                                            return false;
                                        }
                                    }).preload();
                        } else if (name != null) {
                            String nameArray[] = name.split(" ");
                            setLetterAvatar(nameArray, position, callHistoryViewHolder);
                        } else {
                            callHistoryViewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception exception) {
                        callHistoryViewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                    }
                }
            }
        }
    }

    /**
     * Draws an avatar from the words of a display name. A first word starting with a digit or '+',
     * such as "+1 555", gets the default tile; otherwise the initials of the first two words are
     * used, so "John Smith" gives "JS". "John  Smith" with two spaces splits to an empty second
     * word, so only "J" is drawn. A name of only spaces splits to an empty array and gets the
     * default icon, while a name starting with a space has an empty first word and leaves the
     * image as it was.
     */
    private void setLetterAvatar(String nameArray[], int position, CallHistoryViewHolder callHistoryViewHolder){
        if (nameArray.length > 0) {
            try {
                if (nameArray[0].length() > 0) {
                    char ch = nameArray[0].charAt(0);

                    if (('0' <= ch && ch <= '9') || ch == '+') {
                        Bitmap bitmap = null;
                        try {
                            // The row position, as a string, is the key passed to the tile
                            // provider for this tile.
                            bitmap = letterTileProvider.createDefaultTile("" + position, tileSize, tileSize);
                            callHistoryViewHolder.profileImage.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callHistoryViewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider mLetterTileProvider = new LetterTileProvider(context);
                        Bitmap bitmap = null;
                        if (nameArray.length >= 2 && nameArray[0].length() > 0 && nameArray[1].length() > 0) {
                            bitmap = mLetterTileProvider.createLetterTile(String.valueOf(nameArray[0].charAt(0)) + String.valueOf(nameArray[1].charAt(0)), "" + position, tileSize, tileSize);
                        } else if (nameArray[0] != null && nameArray[0].length() > 0) {
                            bitmap = mLetterTileProvider.createLetterTile(String.valueOf(nameArray[0].charAt(0)), "" + position, tileSize, tileSize);
                        }
                        else if (nameArray[1] != null && nameArray[1].length() > 0) {
                            nameArray[1].replaceAll(" ", "");
                            bitmap = mLetterTileProvider.createLetterTile(String.valueOf(nameArray[1].charAt(0)), "" + position, tileSize, tileSize);
                        }else {
                            bitmap = mLetterTileProvider.createLetterTile("##", "" + position, tileSize, tileSize);
                        }
                        // The finished letter bitmap is handed to Glide, which sets it into the
                        // photo view.
                        Glide.with(context)
                                .load(bitmap)
                                .into(callHistoryViewHolder.profileImage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                callHistoryViewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            callHistoryViewHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(callRecords.get(position).isEnabled()) {
            return 2;
        }else {
            return callRecords.get(position).favorite ? 1 : 0;
        }
    }

    @Override
    public int getItemCount() {
        return this.callRecords.size();
    }

    /**
     * Looks up each child view by id once, at creation, for both the header and the call-row
     * layouts.
     */
    class CallHistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView searchFlagView;
        private TextView callCountView;
        private TextView callTimeView;

        public CallHistoryViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.text);
            searchFlagView = (TextView) itemView.findViewById(R.id.search_flag);
            callCountView = (TextView) itemView.findViewById(R.id.txtCallCount);
            callTimeView = (TextView) itemView.findViewById(R.id.txtCallTime);
            profileImage = (ImageView) itemView.findViewById(R.id.ivProfile);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.detailLayout);
            callTypeIcon = (ImageView) itemView.findViewById(R.id.ivCallType);
            callTypeIcon1 = (ImageView) itemView.findViewById(R.id.ivCallType1);
            callTypeIcon2 = (ImageView) itemView.findViewById(R.id.ivCallType2);
            verifiedImage = (ImageView) itemView.findViewById(R.id.imgVerified);
        }

        ImageView callTypeIcon, callTypeIcon1, callTypeIcon2;
        private LinearLayout detailLayout;
        private ImageView verifiedImage;

        //image
        private ImageView profileImage;

        @Override
        public String toString() {
            return nameView.getText().toString();
        }
    }

    private boolean expanded;

    /**
     * Stores the flag and then rebinds only the favorite (header) rows, with one notifyItemChanged
     * per matching index.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        refreshExpandedItems();
    }

    private void refreshExpandedItems() {
        for (int i = 0; i < callRecords.size(); i++) {
            if (callRecords.get(i).favorite) {
                notifyItemChanged(i);
            }
        }
    }
}
