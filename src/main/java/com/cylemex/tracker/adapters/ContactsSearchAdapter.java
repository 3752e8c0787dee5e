/*
 * Shows a searchable list of contacts in a RecyclerView, each row with a name and number that have
 * the current query highlighted in green, plus an avatar. The constructor keeps the given list as
 * the shown rows and copies it into a full list. filter rebuilds the shown rows from that copy and
 * stores the lowercased query, which bindContact and highlightMatch read while rebinding. Each
 * bound row gets its avatar in one of three ways: a fixed icon for action rows, a photo loaded by
 * Picasso, or a letter tile from LetterTileProvider when there is no photo or it fails to load.
 */
package com.cylemex.tracker.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.R;
import com.cylemex.tracker.contact.Contact;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class ContactsSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private final Context context;
    private final LetterTileProvider tileGenerator;
    /**
     * Palette read once from letter_tile_colors; setContactIcon picks entries 6 and 0 from it.
     */
    private final TypedArray tileColors;
    /**
     * Pixel size of every tile this adapter draws, used for both width and height.
     */
    private final int tileSize;
    Resources resources;
    /**
     * The list passed to the constructor itself, not a copy, so filter's clear and add change the
     * caller's list as well; getItemCount and binding read it.
     */
    private ArrayList<Contact> contacts;
    /**
     * Snapshot of every contact taken at construction; filter always searches this, so contacts
     * dropped by one filter come back with the next.
     */
    private ArrayList<Contact> allContacts;
    /**
     * Lowercased text of the last non-null filter call; while it is empty, highlightMatch adds no
     * colour.
     */
    private String query = "";
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent, viewType);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createContactViewHolder, so this cast holds for both view types.
        bindContact((ContactViewHolder) holder, position);
    }
    
    
    public ContactsSearchAdapter(Context context, ArrayList<Contact> contactList) {
        this.context = context;
        contacts = contactList;
        allContacts = new ArrayList<>();
        allContacts.addAll(contactList);
        resources = context.getResources();
        tileColors = context.getResources().obtainTypedArray(
                R.array.letter_tile_colors);
        tileGenerator = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(
                R.dimen.letter_tile_size);
    }
    
    public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // View type 1, which getItemViewType gives hidden contacts, inflates the header layout,
        // but the holder class is the same for both.
        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_item, parent, false);
        } else {
            
            // Inflate the layout for the contact list items.
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_contact_line_item, parent, false);
        }
        return new ContactViewHolder(itemView);
    }
    
    public void bindContact(final ContactViewHolder holder, final int position) {
        // position indexes contacts, the filtered list, not allContacts.
        Contact contact = contacts.get(position);
        final View itemView = holder.itemView;
        
        // A null name is replaced on the contact object itself, so later reads of displayName see
        // the empty string.
        if (contact.displayName == null) {
            contact.displayName = "";
        }
        
        if (query == null) {
            query = "";
        }
        // The name is lowercased before highlighting, so rows show it in lower case; e.g. "John
        // Smith" with query "sm" becomes "john <font color='#00c853'>sm</font>ith", which
        // Html.fromHtml renders with the match in green.
        holder.nameText.setText(Html.fromHtml(highlightMatch(
                contact.displayName.toLowerCase(), query.toLowerCase())));
        // filter matched numbers after stripping all but digits and '+', but highlighting uses the
        // raw text, so query "5551" matches "555-1234" yet nothing is coloured, since "5551" does
        // not occur literally.
        if (contact.getPrimaryPhoneNumbers() != null) {
            
            holder.numberText.setText(Html
                    .fromHtml(highlightMatch(contact.getPrimaryPhoneNumbers()
                            .toLowerCase(), query.toLowerCase())));
        } else {
            holder.numberText.setText("");
        }
        
        
        itemView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
            
            }
        });
        // A photo still loading for the row's earlier contact is cancelled first. Contacts whose
        // email is "DefaultOptions" are action rows, and their display name picks a fixed icon.
        // Any other name carrying that marker gets no icon set.
        Picasso.with(this.context).cancelRequest(holder.photoView);
        if (contact.getEmail() != null
                && contact.getEmail().equalsIgnoreCase("DefaultOptions")) {
            
            if (contact.getDisplayName().equals("Create new contact")) {
                setContactIcon(holder.photoView, "Create new contact");
                
            } else if (contact.getDisplayName().equals("Add to contact")) {
                setContactIcon(holder.photoView, "Add to contact");
                
            } else if (contact.getDisplayName().equals("Send SMS")) {
                setContactIcon(holder.photoView, "Send SMS");
                
            } 
        } else if (contact.getPhotoString() != null
                && !contact.getPhotoString().equals("")) {
            
            // On failure the name's letter tile replaces the photo, with the white default when
            // there is no name or building the tile throws; on success Picasso has already set the
            // image, so nothing more is done.
            Picasso.with(this.context).load(contact.getPhotoString())
                    .into(holder.photoView, new Callback() {
                        
                        @Override
                        public void onError() {
                            try {
                                if (contact.getDisplayName() != null) {
                                    String[] name = contact
                                            .getDisplayName()
                                            .split(" ");
                                    setLetterTile(name, position, holder);
                                } else {
                                    holder.photoView
                                            .setImageResource(R.drawable.ic_user_default_white);
                                }
                            } catch (Exception tempException) {
                                holder.photoView
                                        .setImageResource(R.drawable.ic_user_default_white);
                            }
                            
                        }
                        
                        @Override
                        public void onSuccess() {
                            
                        }
                    });
            
        } else {
            
            // With no photo the letter tile is used directly; this path falls back to the blue
            // default rather than the white one.
            try {
                if (contact.getDisplayName() != null) {
                    
                    String[] name = contact
                            .getDisplayName().split(" ");
                    setLetterTile(name, position,
                            holder);
                } else {
                    holder.photoView.setImageResource(R.drawable.ic_user_default_blue);
                }
            } catch (Exception tempException) {
                holder.photoView
                        .setImageResource(R.drawable.ic_user_default_blue);
            }
        }
        
    }
    
    /**
     * If match occurs anywhere in text, every occurrence is replaced by the field query wrapped in
     * a colour tag; otherwise text is returned as is. The emptiness test and the coloured text
     * read the field query while the search uses the match parameter, so the two agree because
     * bindContact passes query lowercased. Null inputs count as empty, and empty text gives an
     * empty string.
     */
    public String highlightMatch(String text, String match) {
        if (match == null) {
            match = "";
        }
        if (text == null) {
            text = "";
        }
        
        char[] contactsChar = text.toCharArray();
        
        StringBuilder stringBuilder = new StringBuilder(contactsChar.length);
        String matchingString = null;
        if (text.length() > 0) {
            if (query.toLowerCase().length() > 0) {
                if (text.toLowerCase().indexOf(match.toLowerCase()) != -1) {
                    matchingString = wrapColor("#00C853", query);
                    
                } else {
                    stringBuilder.append(text);
                }
            } else {
                stringBuilder.append(text);
            }
            
            if (matchingString != null) {
                // Lowercasing the whole wrapper keeps the coloured text equal to the lowercased
                // text it replaces.
                matchingString = matchingString.toLowerCase();
                // String.replace swaps every occurrence, so "anna" with query "a" gets both a's
                // coloured.
                stringBuilder.append(text
                        .replace(match.toLowerCase(), matchingString));
            }
            
        }
        
        return stringBuilder.toString();
    }
    
    /**
     * e.g. ("#00C853", "sm") gives <font color='#00C853'>sm</font>.
     */
    public String wrapColor(String color, String matchingString) {
        String result = String.format("<font color='%s'>%s</font>", color,
                matchingString);
        return result;
    }
    
    /**
     * Draws an action icon on a coloured tile: the three action titles use palette entry 6,
     * anything else the user thumbnail on entry 0. getColor falls back to lightgrey when that
     * entry holds no colour, and any exception while decoding or drawing leaves the white default
     * avatar.
     */
    private void setContactIcon(ImageView icon, String title) {
        Bitmap bitmap = null;
        int color = 0;
        try {
            switch (title) {
                case "Create new contact":
                    bitmap = BitmapFactory.decodeResource(resources, R.drawable
                            .create_contacts);
                    color = 6;
                    break;
                case "Add to contact":
                    bitmap = BitmapFactory.decodeResource(resources, R.drawable
                            .ic_add_contact);
                    color = 6;
                    break;
                case "Send SMS":
                    bitmap = BitmapFactory.decodeResource(resources, R.drawable
                            .ic_message);
                    color = 6;
                    break;
                
                default:
                    bitmap = BitmapFactory.decodeResource(resources, R.drawable
                            .user_thumb);
                    color = 0;
                    break;
            }
            bitmap = tileGenerator.createImageTile(tileSize, tileSize, tileColors.getColor(color, context.getResources().getColor(R.color
                    .lightgrey)), bitmap);
            icon.setImageBitmap(bitmap);
        } catch (Exception tempException) {
            tempException.printStackTrace();
            icon.setImageResource(R.drawable.ic_user_default_white);
        }
        
        
    }
    
    /**
     * Phone numbers, meaning a first character that is a digit or '+', get a plain tile with no
     * letters. Names get one or two initials, so "John Smith" gives "JS", and the colour is keyed
     * by the position text. A name made only of spaces splits into an empty array and shows the
     * white default. A leading space leaves the first piece empty, and the second gives the initial.
     */
    private void setLetterTile(String[] name, final int position, ContactViewHolder holder) {
        
        if (name.length > 0) {
            try {
                // If the first piece is empty and no second piece exists, as for an empty display
                // name, which split turns into one empty piece, nothing is set and the view keeps
                // its previous image.
                if (name[0].length() > 0 || name.length > 1) {
                    
                    // Two leading spaces leave the first two pieces empty, so charAt throws here
                    // and the outer catch shows the white default.
                    char initial = (name[0].length() > 0 ? name[0] : name[1]).charAt(0);
                    /*
                        * Don't use the avatar for stranger numbers.
                        */
                    if (('0' <= initial && initial <= '9') || initial == '+') {
                        
                        try {
                            // Number-like names get a tile with no letters, still coloured by the
                            // position text.
                            Bitmap contactProfilePicture = tileGenerator.createDefaultTile(
                                    "" + position, tileSize, tileSize);
                            holder.photoView.setImageBitmap(contactProfilePicture);
                        } catch (Exception tempException) {
                            tempException.printStackTrace();
                            holder.photoView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        
                        Bitmap contactProfilePicture;
                        
                        // Both of the first two pieces are non-empty, giving two initials, e.g.
                        // "Mary Ann Lee" gives "MA"; later pieces are ignored.
                        if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                            String letterTile = String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0));
                            // The colour key is the row position as text, e.g. "7", so a contact's
                            // tile colour can change when filtering moves it to another row.
                            String tileColorString = "" + position;
                            contactProfilePicture = tileProvider.createLetterTile(letterTile, tileColorString, tileSize, tileSize);
                            
                        } else {
                            // A usable first piece with no usable second one, as in "Sam" or "Sam
                            // Lee" (whose second piece is empty), gives the single initial "S".
                            if (name[0] != null && name[0].length() > 0) {
                                String letterTile = String.valueOf(name[0].charAt(0));
                                String tileColorString = "" + position;
                                contactProfilePicture = tileProvider.createLetterTile(letterTile, tileColorString, tileSize, tileSize);
                                
                            } else if (name[1] != null && name[1].length() > 0) {
                                name[1] = name[1].replaceAll(" ", "");
                                String letterTile = String.valueOf(name[1].charAt(0));
                                String tileColorString = "" + position;
                                contactProfilePicture = tileProvider.createLetterTile(letterTile, tileColorString, tileSize, tileSize);
                                
                            } else {
                                String letterTile = "##";
                                String tileColorString = "" + position;
                                contactProfilePicture = tileProvider.createLetterTile(letterTile, tileColorString,
                                        tileSize, tileSize);
                                
                            }
                        }
                        
                        holder.photoView.setImageBitmap(contactProfilePicture);
                    }
                }
            } catch (Exception tempException) {
                tempException.printStackTrace();
                holder.photoView.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.photoView.setImageResource(R.drawable.ic_user_default_white);
        }

    }
    
    @Override
    public int getItemViewType(int position) {
        // Hidden contacts get view type 1, which createContactViewHolder inflates with the header
        // layout; they are still bound through bindContact like any other row.
        return (contacts.get(position).hidden) ? 1 : 0;
    }
    
    @Override
    public int getItemCount() {
        int size = 0;
        size = contacts.size();
        
        return size;
    }
    
    /**
     * A null constraint leaves both the list and the query untouched. Otherwise a contact matches
     * when the query is a substring of its number's digits or of its name, with case folded in the default locale,
     * and an empty query restores every contact. Each match is tagged with setSearchText, and the
     * whole list is then rebound.
     */
    public void filter(String constraint) {
        if (constraint == null) {
            return;
        }
        
        // Lowercased with the default locale so it compares with names lowercased the same way
        // below.
        constraint = constraint.toLowerCase(Locale.getDefault());
        query = constraint;
        
        contacts.clear();
        if (query.length() == 0) {
            contacts.addAll(allContacts);
        } else {
            for (Contact contact : allContacts) {
                // Numbers are compared after removing everything but digits and '+', so "+1 (555)
                // 012" becomes "+1555012" and query "555" matches; a query containing letters,
                // spaces or dashes never matches a number.
                if ((contact.getPrimaryPhoneNumbers() != null && contact.getPrimaryPhoneNumbers()
                        .replaceAll("[^0-9+]", "")
                        .contains(query)) || (contact.getDisplayName() != null && contact.getDisplayName()
                        .toLowerCase(Locale.getDefault())
                        .contains(query))) {
                    contact.setSearchText(query);
                    contacts.add(contact);
                }
            }
        }
        // The whole list is rebound, which also redraws the highlights for the new query.
        notifyDataSetChanged();
    }
    
    /**
     * Holds the three views of a row, looked up once per inflated view; header rows go through the
     * same lookups.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private TextView nameText;
        private TextView numberText;
        
        
        public ContactViewHolder(View itemView) {
            super(itemView);
            
            // Retrieve references to the TextViews holding each column's data.
            numberText = (TextView) itemView.findViewById(R.id.textNumber);
            nameText = (TextView) itemView.findViewById(R.id.text);
            photoView = (ImageView) itemView.findViewById(R.id.ivProfile);
        }
        
        @Override
        public String toString() {
            return nameText.getText().toString();
        }
    }
}
