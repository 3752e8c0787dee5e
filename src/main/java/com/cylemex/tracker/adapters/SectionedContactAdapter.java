/*
 * Binds contacts to an alphabetically sectioned RecyclerView in which the first row for each
 * initial letter shows that letter as a header, and supplies fast-scroll bubble text through
 * SectionTitleProvider. rebuildSections maps each upper-case initial to its first index, and
 * onBindViewHolder compares a row's index with that map to decide whether to show the header. Each
 * row shows a name, a number and an avatar. The photo is fetched with a Glide preload and written
 * into the view from the listener only while the holder is still bound to the same contact, with
 * an initials tile from bindInitialsAvatar when there is no photo or the load fails. Avatar and
 * detail taps open UserProfileActivity, the call button dials, and the detail area reports to an
 * optional ContactClickListener.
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
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.cylemex.tracker.Activity.UserProfileActivity;
import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.CommunicationUtils;
import com.cylemex.tracker.contact.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class SectionedContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionTitleProvider {

    /**
     * Read by position on every bind. Every display name must be non-null and non-empty, because
     * rebuildSections, getSectionLetter and bind call methods on it without checks.
     */
    private ArrayList<Contact> items;
    /**
     * Maps each upper-case initial to the index of the first item that has it, in the order first
     * met; filled by rebuildSections.
     */
    private LinkedHashMap<String, Integer> sectionIndex;
    private Context context;
    /**
     * Sorted copy of the map's keys; sectionLetters holds the same letters as an array.
     */
    private ArrayList<String> sectionTitles;
    private String[] sectionLetters;
    private final LetterTileProvider tileGenerator;
    private final int tileSize;
    /**
     * Optional receiver for detail-area taps; while it is null those taps do nothing.
     */
    private ContactClickListener clickListener;


    public SectionedContactAdapter(Context context, ArrayList<Contact> items) {
        this.items = items;
        this.context = context;
        tileGenerator = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // Sections are built once here, so any later change to the list needs another call to
        // rebuildSections.
        rebuildSections();
    }

    /**
     * Rebuilds the letter map from the current list, reusing the same map object. Names of a
     * single character are skipped, so their rows never head a section. Example: "anna", "Bob",
     * "alex" give A at 0 and B at 1, so "alex" at index 2 shows no header. Only the first item
     * with each letter gets a header, so the list has to be grouped by initial for headers to mark
     * whole sections.
     */
    public void rebuildSections() {
        if (sectionIndex == null)
            sectionIndex = new LinkedHashMap<>();
        else
            sectionIndex.clear();

        for (int i = 0; i < items.size(); i++) {
            String name = items.get(i).getDisplayName();
            if (name.length() > 1) {
                String alpha = name.substring(0, 1).toUpperCase();
                // keep the first position of each letter
                if (!sectionIndex.containsKey(alpha))
                    sectionIndex.put(alpha, i);

            }
        }
        // The keys come out in first-seen order; sorting them gives alphabetical titles whatever
        // the list's order.
        Set<String> sectionSet = sectionIndex.keySet();
        sectionTitles = new ArrayList<>(sectionSet);
        Collections.sort(sectionTitles);
        sectionLetters = new String[sectionTitles.size()];
        sectionTitles.toArray(sectionLetters);
    }


    /**
     * Replaces only the list. The sections, and the rows on screen, stay as they were until
     * rebuildSections and a notify call follow.
     */
    public void setItems(ArrayList<Contact> items) {
        this.items = items;
    }

    /**
     * Every view type gets the same contact_item holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
        return new SectionContactViewHolder(v);
    }

    /**
     * A row shows its section header when its index is the one stored for its letter. For a letter
     * missing from the map, as with a one-character name, get returns null and unboxing it throws.
     * The exception is printed and position stays 0, so only row 0 could show a header. Example:
     * "Q" at index 5, with no other name starting with Q, finds no entry, 0 is not 5, and no
     * header is shown.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        Contact localContactItem = getItem(i);
        String localSection = getSectionLetter(localContactItem);
        int position = 0;
        try {
            position = sectionIndex.get(localSection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean titleCondition = (position == i);
        ((SectionContactViewHolder) holder).bind(localContactItem, localSection, i, titleCondition);

    }

    /**
     * Selected items report type 2, but onCreateViewHolder ignores the type, so both types get the
     * same holder and binding; the type only separates their recycling pools.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).isSelected()) {
            return 2; // ads
        } else {
            return 0;
        }
    }


    /**
     * Method to get Section Letter
     */
    private String getSectionLetter(Contact epaItem) {
        // Upper-cases the first character to match the keys built by rebuildSections; an empty
        // name throws here.
        return epaItem.getDisplayName().substring(0, 1).toUpperCase();
    }

    /**
     * Method to get Item
     */
    private Contact getItem(int position) {
        return items.get(position);
    }

    /**
     * Method to get Item Count
     *
     * @return Count
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Bubble text for the fast scroller: the first character as stored, not upper-cased as in the
     * section map, or "..." for a null name. An empty name throws.
     */
    @Override
    public String getSectionTitle(int i) {

        if(items.get(i).getDisplayName()!=null){
            return items.get(i).getDisplayName().substring(0, 1);
        }else{
            return  "...";
        }
    }


    /**
     * Receives the tapped contact's name, unique key, photo string and adapter position.
     */
    public interface ContactClickListener {
        void onItemClick(String title, String number, String photoUrl, int position);
    }

    /**
     * Views of contact_item, looked up once. bind replaces all four click listeners on each call,
     * so a recycled holder never acts for its previous contact.
     */
    class SectionContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView, sectionTitleView, numberView;
        private final ImageView avatarView, favoriteIcon;
        private final LinearLayout detailLayout;
        private final ImageView callButton, detailButton;
        /**
         * The contact last bound here; a photo load for any other contact leaves the row alone.
         */
        private Contact boundContact;

        public SectionContactViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.txtName);
            sectionTitleView = (TextView) view.findViewById(R.id.section_title);
            numberView = (TextView) view.findViewById(R.id.txtNumber);
            avatarView = (ImageView) view.findViewById(R.id.ivProfile);
            favoriteIcon = (ImageView) view.findViewById(R.id.icnFavorite);
            detailLayout = (LinearLayout) view.findViewById(R.id.detailedLayout);
            callButton = (ImageView) view.findViewById(R.id.imgCall);
            detailButton = (ImageView) view.findViewById(R.id.imgDetail);


        }

        /**
         * starredCondition is the header flag passed from onBindViewHolder, not the starred state.
         * The starred state goes into the title's tag as the text "true" or "false", and it shows
         * the favourite icon only on row 0.
         */
        public void bind(final Contact contactItem, String sectionTitle, final int position, boolean starredCondition) {
            boundContact = contactItem;
            nameView.setText(contactItem.getDisplayName());
            sectionTitleView.setText(sectionTitle);
            sectionTitleView.setVisibility(starredCondition ? View.VISIBLE : View.GONE);
            sectionTitleView.setTag("" + contactItem.isStarred());
            if (position == 0 && contactItem.isStarred()) {
                favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                favoriteIcon.setVisibility(View.GONE);
            }

            // Shows the primary numbers when present and otherwise the unique key, which is also
            // what the call and detail actions use.
            String number = (contactItem.getPrimaryPhoneNumbers() != null && !contactItem.getPrimaryPhoneNumbers().equalsIgnoreCase(""))
                    ? contactItem.getPrimaryPhoneNumbers()
                    : contactItem.getUniqueKey();

            numberView.setText(number);

            if (contactItem.getPhotoString() != null && !contactItem.getPhotoString().equals("")) {

                // The check below repeats the one above, so imgurl always ends up as the photo
                // string here.
                String imgurl = "";

                if ((contactItem.getPhotoString() != null) && (contactItem.getPhotoString().length() > 0))
                    imgurl = contactItem.getPhotoString();

                // preload fetches without a view target and the listener writes the drawable
                // itself. Until the load finishes, the avatar keeps whatever image it showed
                // before. Returning false in both callbacks leaves Glide's own handling of the
                // result unchanged.
                Glide.with(context)
                        .load(imgurl)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // a load that ends after the row was bound to another contact is dropped
                                if (boundContact != contactItem) {
                                    return false;
                                }
                                try {
                                    if (contactItem.getDisplayName() != null) {
                                        String[] names = contactItem.getDisplayName().split(" ");
                                        bindInitialsAvatar(names, position, SectionContactViewHolder.this);
                                    } else {
                                        avatarView.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception e2) {
                                    avatarView.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (boundContact == contactItem) {
                                    avatarView.setImageDrawable(drawable);
                                }
                                return false;
                            }
                        }).preload();
            } else {
                // Reached for a null or empty photo string. An empty one still goes through Glide
                // with the same listener as above. A null one goes straight to initials, or to the
                // default avatar when there is no name.
                try {
                    if (contactItem.getPhotoString() != null) {
                        Glide.with(context)
                                .load(contactItem.getPhotoString())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        if (boundContact != contactItem) {
                                            return false;
                                        }
                                        try {
                                            if (contactItem.getDisplayName() != null) {
                                                String[] names = contactItem.getDisplayName().split(" ");
                                                bindInitialsAvatar(names, position, SectionContactViewHolder.this);
                                            } else {
                                                avatarView.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        } catch (Exception e2) {
                                            avatarView.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        if (boundContact == contactItem) {
                                            avatarView.setImageDrawable(drawable);
                                        }
                                        return false;
                                    }
                                }).preload();
                    } else if (contactItem.getDisplayName() != null) {
                        String[] names = contactItem.getDisplayName().split(" ");
                        bindInitialsAvatar(names, position, SectionContactViewHolder.this);
                    } else {
                        avatarView.setImageResource(R.drawable.ic_user_default_white);
                    }
                } catch (Exception e) {
                    avatarView.setImageResource(R.drawable.ic_user_default_white);
                }

            }

            // The avatar and the detail button open the same profile screen with the same extras,
            // including the adapter position from this bind.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contactItem.getContactId());
                    intent.putExtra("contactNumber", contactItem.getUniqueKey());
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });

            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println(">>> number is 00::::" + contactItem.getUniqueKey());

                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contactItem.getContactId());
                    intent.putExtra("contactNumber", contactItem.getUniqueKey());
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });

            // Dials the unique key, not the primary numbers shown in the row. Any exception is
            // printed and the tap has no other effect.
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        CommunicationUtils.callNumber(context, contactItem.getUniqueKey());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Passes the contact's fields and this bind's position to the listener, if one is set.
            detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(contactItem.getDisplayName(), contactItem.getUniqueKey(), contactItem.getPhotoString(), position);
                    }
                }
            });
        }
    }

    /**
     * Same tile rules as in ContactAdapter, except that the deciding character is read only from
     * the first word. When that word is empty, as for a name starting with a space, no tile is
     * drawn and the avatar is left as it was. "Ann Lee" gives "AL", "Ann" gives "A", and "+1 555"
     * gives the default tile keyed by the row position. An empty array or any exception gives the
     * default avatar.
     */
    private void bindInitialsAvatar(String[] names, int position, SectionContactViewHolder holder) {
        if (names.length > 0) {
            try {
                if (names[0].length() > 0) {
                    char ch = names[0].charAt(0);

                    if (('0' <= ch && ch <= '9') || ch == '+') {
                        try {
                            // Numbered tiles are set directly, while letter tiles below go through
                            // Glide.
                            Bitmap tile = tileGenerator.createDefaultTile(position + "", tileSize, tileSize);
                            holder.avatarView.setImageBitmap(tile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap bitmap;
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
                        // Loading the bitmap through Glide into avatarView replaces any Glide
                        // request already aimed at that view; the photo preloads are not aimed at
                        // it.
                        Glide.with(context)
                                .load(bitmap)
                                .into(holder.avatarView);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.avatarView.setImageResource(R.drawable.ic_user_default_white);
        }
    }

}
