/*
 * Shows a list of notification records in a RecyclerView, with two row kinds chosen by each
 * record's sort mode: location-request rows with accept and decline buttons, and profile rows with
 * a name, number, location and avatar. A row's avatar is loaded by Glide when the record's phone
 * field holds a usable value, and is otherwise a letter tile built from the words of its token.
 * Request rows show how long ago the record's stored time was. They offer the buttons only while a
 * version-2 request is under 30 minutes old. Pressing a button changes the record's version and
 * message, sends the answer, saves the record through ContactsDatabase and rebinds the row.
 */
package com.cylemex.tracker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.CustomViews.RoundedImageView;
import com.cylemex.tracker.Model.AppSettings;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.EventTypes;
import com.cylemex.tracker.Utils.LocationTracker2;
import com.cylemex.tracker.Utils.NotificationSender;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.database.ContactsDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes: sort mode 0 maps to typeAction, and any other value maps to typeProfile.
     */
    private final int typeAction = 0;
    private final int typeProfile = 1;
    /**
     * The caller's list itself, reversed in place by the constructor; it is both the data shown
     * and the objects the buttons modify.
     */
    ArrayList<AppSettings> items;
    private Context context;
    /**
     * Database that the button handlers write updated records to.
     */
    private ContactsDatabase store;
    
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getSortMode() == 0 ? typeAction : typeProfile;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // typeAction rows use RequestViewHolder with the notifications layout, and all other types
        // use the profile layout.
        if (viewType == typeAction) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notifications_list_item, parent, false);
            return new RequestViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.searched_data_item, parent, false);
            return new ProfileViewHolder(itemView);
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (this.items.get(position).getSortMode() != 0) {
            // Any sort mode but 0 was inflated as a ProfileViewHolder in onCreateViewHolder.
            final ProfileViewHolder profileHolder = (ProfileViewHolder) holder;
            System.out.println(">>>>> profile pic...:::" + items.get(position).getPhone());
            // A usable image source must be non-null, non-empty and not the literal text "null",
            // compared without case.
            if (this.items.get(position).getPhone() != null && !this.items.get(position).getPhone().equalsIgnoreCase("") && !this.items.get(position).getPhone().equalsIgnoreCase("null")) {
                System.out.println(">>>>> profile pic set glide image...:::" + items.get(position).getPhone());
                Glide.with(context).load(this.items.get(position).getPhone()).listener(new RequestListener<Drawable>() {
                    // If the picture fails to load, a letter tile is drawn instead, and any
                    // exception while building it leaves the white default avatar. Returning true
                    // keeps Glide from putting its empty error image over it.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            String[] nameArray = items.get(position).getToken().split(" ");
                            loadLetterTile(nameArray, position, profileHolder.profileImage);
                        } catch (Exception tempException) {
                            tempException.printStackTrace();
                            profileHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                        
                        return true;
                    }
                    
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide set the loaded drawable itself.
                        return false;
                    }
                }).into(profileHolder.profileImage);
            } else {
                // a picture still loading for the row's earlier item is cancelled
                Glide.with(context).clear(profileHolder.profileImage);
                try {
                    System.out.println(">>>>> profile pic set user image...:::" + items.get(position).getPhone());
                    String[] nameArray = this.items.get(position).getToken().split(" ");
                    loadLetterTile(nameArray, position, profileHolder.profileImage);
                } catch (Exception tempException) {
                    tempException.printStackTrace();
                    profileHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            }
            
            // isEnabled decides whether the requested label shows.
            if (this.items.get(position).isEnabled()) {
                profileHolder.requestedText.setVisibility(View.VISIBLE);
            } else {
                profileHolder.requestedText.setVisibility(View.GONE);
            }
            
            profileHolder.nameText.setText(this.items.get(position).getToken());
            // e.g. device id "44" and street "7700" show as "(+44) - 7700".
            profileHolder.phoneText.setText("(+" + this.items.get(position).getDeviceId() + ") - " + this.items.get(position).getStreet());
            // A null or empty region hides the location line, so a recycled row does not show an
            // earlier region.
            if (this.items.get(position).getRegion() != null && !this.items.get(position).getRegion().equalsIgnoreCase("")) {
                profileHolder.locationText.setText(this.items.get(position).getRegion());
                profileHolder.locationText.setVisibility(View.VISIBLE);
            } else {
                profileHolder.locationText.setVisibility(View.GONE);
            }
            
            profileHolder.simNameText.setText(this.items.get(position).getDistrict());
        } else {
            
            RequestViewHolder requestHolder = (RequestViewHolder) holder;
            if (this.items.get(position).getPhone() != null && !this.items.get(position).getPhone().equalsIgnoreCase("") && !this.items.get(position).getPhone().equalsIgnoreCase("null")) {
                // Request rows load with no failure listener, so no letter tile is drawn if this
                // load fails.
                Glide.with(context).load(this.items.get(position).getPhone()).into(requestHolder.profileImage);
            } else {
                // Clearing first stops an earlier load for this recycled view from replacing the
                // tile.
                Glide.with(context).clear(requestHolder.profileImage);
                try {
                    String[] nameArray = this.items.get(position).getToken().split(" ");
                    loadLetterTile(nameArray, position, requestHolder.profileImage);
                } catch (Exception tempException) {
                    tempException.printStackTrace();
                    requestHolder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            }
            
            
            // The stored message holds "{}" where the token goes, e.g. "You accepted {}
            // request..." with token "Sam" reads "You accepted Sam request..."; a null message or
            // token throws here.
            String messageText = this.items.get(position).getUserName().replace("{}", this.items.get(position).getToken());
            requestHolder.messageText.setText(messageText);
            
            // The country field holds the record's time in epoch milliseconds as text; a
            // non-numeric value throws NumberFormatException out of this bind.
            long previousTime = Long.parseLong(items.get(position).getCountry());
            long currentTime = System.currentTimeMillis();
            // Each unit is a floor division of the one before, e.g. a difference of 5,400,000 ms
            // gives 5400 s, 90 min, 1 h and 0 days.
            long timeDiffSeconds = (currentTime - previousTime) / 1000;
            long timeDiffMinutes = timeDiffSeconds / 60;
            long timeDiffHours = timeDiffMinutes / 60;
            long timeDiffDays = timeDiffHours / 24;
            
            final AppSettings item = this.items.get(position);
            // At 29 minutes the buttons show; at 30 they hide and a version-2 message is replaced
            // by the missed-request text. A time up to an hour ahead gives zero hours and negative
            // minutes, so the buttons still show and the label reads "a moment ago".
            if (item.getVersion() == 2 && timeDiffDays == 0 && timeDiffHours == 0 && timeDiffMinutes < 30) {
                requestHolder.actionButtons.setVisibility(View.VISIBLE);
            } else {
                requestHolder.actionButtons.setVisibility(View.GONE);
                if (item.getVersion() == 2) {
                    requestHolder.messageText.setText("You didn't respond to the request of " + item.getToken() + "'s to get your location.");
                }
            }
            
            String timeText;
            // Only the largest non-zero unit is shown, singular for exactly 1, e.g. 90 minutes
            // reads "1 hour ago".
            if (timeDiffDays > 0) {
                if (timeDiffDays > 1) {
                    timeText = timeDiffDays + " days ago";
                } else {
                    timeText = timeDiffDays + " day ago";
                }
            } else if (timeDiffHours > 0) {
                if (timeDiffHours > 1) {
                    timeText = timeDiffHours + " hours ago";
                } else {
                    timeText = timeDiffHours + " hour ago";
                }
            } else if (timeDiffMinutes > 0) {
                if (timeDiffMinutes > 1) {
                    timeText = timeDiffMinutes + " minutes ago";
                } else {
                    timeText = timeDiffMinutes + " minute ago";
                }
            } else if (timeDiffSeconds > 0) {
                if (timeDiffSeconds > 1) {
                    timeText = timeDiffSeconds + " seconds ago";
                } else {
                    timeText = timeDiffSeconds + " second ago";
                }
            } else {
                timeText = "a moment ago";
            }
            
            // Both handlers act on the item and position captured in this bind.
            requestHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println(">>>> button pressed.......ACCEPT");
                    // Version 1 marks the request accepted, so when notifyItemChanged rebinds the
                    // row the buttons hide and the template message is shown with the token filled
                    // in.
                    item.setVersion(1);
                    item.setUserName("You accepted {} request to track your location.");
                    // Sends the location for the request's address through LocationTracker2, using
                    // the shared app context held by PreferenceManager.
                    LocationTracker2.sendLocation(PreferenceManager.appContext, item.getAddress());
                    store.updateNotification(item);
                    notifyItemChanged(position);
                }
            });
            
            requestHolder.declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Version 3 marks a decline; the rebind hides the buttons in the same way.
                    item.setVersion(3);
                    item.setUserName("You declined {} request to track your location.");
                    sendDecline(item.getAddress());
                    store.updateNotification(item);
                    notifyItemChanged(position);
                }
            });
            
            requestHolder.timeText.setText(timeText);
        }
        
    }
    
    /**
     * Passes NotificationSender the response event, the answer "decline" and the request's address
     * as its three arguments.
     */
    private void sendDecline(String address) {
        NotificationSender sender = new NotificationSender();
        sender.execute(new String[]{EventTypes.locationRequestResponseEvent, "decline", address});
    }
    
    
    @Override
    public int getItemCount() {
        return this.items.size();
    }
    
    public NotificationsAdapter(Context context, ArrayList<AppSettings> requests) {
        // Reverses the caller's list in place rather than a copy, so the caller sees the new order
        // too; items keeps that same list.
        Collections.reverse(requests);
        this.items = requests;
        this.context = context;
        store = ContactsDatabase.getInstance(context);
    }
    
    /**
     * Builds an initials tile into view. When the first word is empty, as for a token starting
     * with a space, nothing is set and the view keeps what it had. A token of only spaces splits
     * to an empty array, so name[0] throws and the white default is shown.
     */
    private void loadLetterTile(String[] name, int position, ImageView view) {
        // Tile size in pixels, used for both sides.
        int currentHeightPixels = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        
        try {
            if (name[0].length() > 0) {
                LetterTileProvider tileProvider = new LetterTileProvider(context);
                Bitmap contactProfilePicture;
                
                if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                    try {
                        int tileNumber = 0;
                        ArrayList<String> tempNameInitials = new ArrayList<>();
                        // Takes the first characters of up to two pieces whose trimmed first
                        // character is a letter or digit, e.g. "Sam & Lee" skips "&" and gives
                        // "SL".
                        while ((tileNumber < name.length) && (tempNameInitials.size() < 2)) {
                            if (!name[tileNumber].trim().equalsIgnoreCase("") && Character.isLetterOrDigit(name[tileNumber].trim().charAt(0))) {
                                tempNameInitials.add(String.valueOf(name[tileNumber].trim().charAt(0)));
                            }
                            tileNumber++;
                        }
                        
                        // With fewer than two usable pieces, as in "Sam &", get(1) throws, and the
                        // catch uses the first characters of the first two pieces, giving "S&".
                        String nameInitial = tempNameInitials.get(0) + tempNameInitials.get(1);
                        String tileColorString = "" + position;
                        
                        contactProfilePicture = tileProvider.createLetterTile(nameInitial, tileColorString, currentHeightPixels, currentHeightPixels);
                    } catch (Exception tempException) {
                        String nameInitial = String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0));
                        String tileColorString = "" + position;
                        contactProfilePicture = tileProvider.createLetterTile(nameInitial, tileColorString, currentHeightPixels, currentHeightPixels);
                    }
                    
                } else {
                    // Reached with one piece or an empty second piece, e.g. "Sam" or "Sam  Lee",
                    // both giving "S"; name[0] is non-empty here because of the outer check.
                    if (name[0] != null && name[0].length() > 0) {
                        String nameInitial = String.valueOf(name[0].charAt(0));
                        String tileColorString = "" + position;
                        contactProfilePicture = tileProvider.createLetterTile(nameInitial, tileColorString, currentHeightPixels, currentHeightPixels);
                        
                    } else if (name[1] != null && name[1].length() > 0) {
                        name[1] = name[1].replaceAll(" ", "");
                        String nameInitial = String.valueOf(name[1].charAt(0));
                        String tileColorString = "" + position;
                        contactProfilePicture = tileProvider.createLetterTile(nameInitial, tileColorString, currentHeightPixels, currentHeightPixels);
                        
                    } else {
                        String nameInitial = "##";
                        String tileColorString = "0";
                        contactProfilePicture = tileProvider.createLetterTile(nameInitial, tileColorString, currentHeightPixels, currentHeightPixels);
                        
                    }
                }
                
                view.setImageBitmap(contactProfilePicture);
            }
        } catch (Exception tempException) {
            tempException.printStackTrace();
            view.setImageResource(R.drawable.ic_user_default_white);
        }
        
    }
    
    /**
     * Views of a profile row, looked up once per inflated view.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView profileImage;
        TextView nameText;
        TextView phoneText;
        TextView locationText;
        TextView simNameText;
        TextView requestedText;
        
        public ProfileViewHolder(View view) {
            super(view);
            profileImage = (RoundedImageView) view.findViewById(R.id.imgProfile);
            nameText = (TextView) view.findViewById(R.id.txtName);
            phoneText = (TextView) view.findViewById(R.id.txtPhoneNumber);
            locationText = (TextView) view.findViewById(R.id.txtLocation);
            simNameText = (TextView) view.findViewById(R.id.txtSimCardName);
            requestedText = (TextView) view.findViewById(R.id.txtRequested);
        }
        
    }
    
    /**
     * Views of a request row; the constructor also applies the light font and sizes that
     * PreferenceManager scales from fixed base values.
     */
    public class RequestViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView profileImage;
        ImageView statusImage;
        Button acceptButton;
        Button declineButton;
        TextView messageText;
        TextView timeText;
        LinearLayout actionButtons;
        
        public RequestViewHolder(View view) {
            super(view);
            actionButtons = (LinearLayout) view.findViewById(R.id.actionButtonsLinear);
            profileImage = (RoundedImageView) view.findViewById(R.id.imgProfile);
            statusImage = (ImageView) view.findViewById(R.id.imgStatus);
            acceptButton = (Button) view.findViewById(R.id.btnAccept);
            declineButton = (Button) view.findViewById(R.id.btnDecline);
            messageText = (TextView) view.findViewById(R.id.txtMessage);
            timeText = (TextView) view.findViewById(R.id.txtTime);
            
            
            messageText.setTypeface(PreferenceManager.fontLight);
            timeText.setTypeface(PreferenceManager.fontLight);
            
            // These casts need the image views' parents in the layout to be LinearLayouts.
            LinearLayout.LayoutParams imgProfileParams = (LinearLayout.LayoutParams) profileImage.getLayoutParams();
            imgProfileParams.height = PreferenceManager.scaleWidthInt(110);
            
            LinearLayout.LayoutParams imgStatusParams = (LinearLayout.LayoutParams) statusImage.getLayoutParams();
            imgStatusParams.height = PreferenceManager.scaleWidthInt(20);
            imgStatusParams.width = PreferenceManager.scaleWidthInt(20);
            
            // Text sizes are set in raw pixels from the scaled values, so they do not follow the
            // system font scale.
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleWidth(34));
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleWidth(22));
        }
    }
}
