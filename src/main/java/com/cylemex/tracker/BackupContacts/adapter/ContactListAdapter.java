/*
 * Lists contact groups in a RecyclerView with a letter tile or default icon, a display name, a
 * block of labelled numbers and a checkbox. onBindViewHolder passes each row to bindContactView,
 * which derives the name, draws initials from it and joins the group's three number lists into one
 * text. Toggling a checkbox writes the active flag back into the shared contacts list, then
 * notifies the static listener.
 */
package com.cylemex.tracker.BackupContacts.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.CustomViews.RoundedImageView;
import com.cylemex.tracker.Model.ContactGroup;
import com.cylemex.tracker.R;

import java.util.ArrayList;

public class ContactListAdapter extends RecyclerView.Adapter {

    Activity activity;
    ArrayList<ContactGroup> contacts;
    /**
     * Pixel size of the letter tile, read once from the letter_tile_size dimension and used for
     * both width and height.
     */
    int tileSize;

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContactView((ContactViewHolder) holder, position);
    }

    public ContactListAdapter(Activity activity, ArrayList<ContactGroup> contacts) {
        this.contacts = contacts;
        this.activity = activity;
        tileSize = activity.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    public static void setCheckListener(ContactCheckListener checkChangeListener) {
        checkListener = checkChangeListener;
    }

    /**
     * Static, so a single listener serves every instance of this adapter; a null value is checked
     * before each call.
     */
    private static ContactCheckListener checkListener;

    public interface ContactCheckListener {
        void onCheckedChanged();
    }

    public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.restore_contact_list_item, parent, false);
        ContactViewHolder vh = new ContactViewHolder(v);
        return vh;
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView tileImage;
        TextView nameText;
        TextView numberText;
        AppCompatCheckBox contactCheckBox;

        public ContactViewHolder(View v) {
            super(v);
            tileImage = (RoundedImageView) v.findViewById(R.id.imgNameTile);
            nameText = (TextView) v.findViewById(R.id.txtUserName);
            numberText = (TextView) v.findViewById(R.id.txtNumber);
            contactCheckBox = (AppCompatCheckBox) v.findViewById(R.id.chkContact);
        }
    }

    public void bindContactView(final ContactViewHolder contactViewHolder, final int position) {

        // The display name is the title when it is non-empty. Otherwise it is the name and the
        // label, each stripped of spaces and joined with no separator: name "Ann Marie" and label
        // "Lee" give "AnnMarieLee". If all three are null or empty, the name stays "".
        String fname = "";
        if (contacts.get(position).getTitle() != null && contacts.get(position).getTitle().length() > 0) {
            fname = contacts.get(position).getTitle();
        } else if (contacts.get(position).getName() != null || contacts.get(position).getLabel() != null) {
            if (contacts.get(position).getName() != null && contacts.get(position).getName().length() > 0) {
                fname = contacts.get(position).getName().replaceAll(" ", "");
            }
            if (contacts.get(position).getLabel() != null && contacts.get(position).getLabel().length() > 0) {
                String lastName = contacts.get(position).getLabel().replaceAll(" ", "");
                if (fname.length() > 0) {
                    fname = fname + lastName;
                } else {
                    fname = lastName;
                }

            }
        }

        // A blank name gets the default user icon instead of a letter tile.
        if (fname.trim().length() > 0) {
            try {
                // Initials come from the first two space-separated parts, so the title "John
                // Smith" gives "JS" and a single part such as "AnnMarieLee" gives "A". The row
                // position, as text, is the tile's second argument.
                String[] nameSplit = fname.split(" ");
                LetterTileProvider mLetterTileProvider = new LetterTileProvider(activity);
                Bitmap bitmap;
                if (nameSplit.length >= 2 && nameSplit[0].length() > 0 && nameSplit[1].length() > 0) {
                    bitmap = mLetterTileProvider.createLetterTile(String.valueOf(nameSplit[0].charAt(0)) + String.valueOf(nameSplit[1].charAt(0)), position + "", tileSize, tileSize);
                } else if (nameSplit[0] != null && nameSplit[0].length() > 0) {
                    bitmap = mLetterTileProvider.createLetterTile(String.valueOf(nameSplit[0].charAt(0)), position + "", tileSize, tileSize);
                } else if (nameSplit[1] != null && nameSplit[1].length() > 0) {
                    nameSplit[1] = nameSplit[1].replaceAll(" ", "");
                    bitmap = mLetterTileProvider.createLetterTile(String.valueOf(nameSplit[1].charAt(0)), position + "", tileSize, tileSize);
                } else {
                    bitmap = mLetterTileProvider.createLetterTile("##", position + "", tileSize, tileSize);
                }

                contactViewHolder.tileImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                // A failure while building the tile is only logged, and the image view is left as
                // it was.
                e.printStackTrace();
            }

        } else {
            contactViewHolder.tileImage.setImageResource(R.drawable.ic_user_default_white);
        }

        contactViewHolder.nameText.setText(fname);
        // Adds one line per number: missed ones are labelled "Mo", incoming ones "Work" and
        // outgoing ones "Home", each line ending in a newline. Missed ["555"] and outgoing ["777"]
        // give "Mo : 555\nHome : 777\n". A null list adds nothing.
        String number = "";
        if (contacts.get(position).getMissed() != null) {
            for (String nm : contacts.get(position).getMissed()) {
                number = number + "Mo : " + nm + "\n";
            }
        }
        if (contacts.get(position).getIncoming() != null) {
            for (String nm : contacts.get(position).getIncoming()) {
                number = number + "Work : " + nm + "\n";
            }
        }
        if (contacts.get(position).getOutgoing() != null) {
            for (String nm : contacts.get(position).getOutgoing()) {
                number = number + "Home : " + nm + "\n";
            }
        }
        contactViewHolder.numberText.setText(number);

        // The group's active flag drives the checkbox; the handler below stores the new state with
        // setActive before it notifies the listener.
        boolean isChecked = contacts.get(position).isActive();
        // Detach the listener of a recycled view so setting the state doesn't update its previous item
        contactViewHolder.contactCheckBox.setOnCheckedChangeListener(null);
        contactViewHolder.contactCheckBox.setChecked(isChecked);
        contactViewHolder.contactCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                contacts.get(position).setActive(isChecked);
                if (checkListener != null) {
                    checkListener.onCheckedChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

}
