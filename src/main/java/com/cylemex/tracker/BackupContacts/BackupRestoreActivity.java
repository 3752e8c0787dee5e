/*
 * Reads a vCard backup file from the app's external files directory into a list of ContactGroup
 * objects, shows them sorted by title in a selectable RecyclerView, and writes the selected ones
 * back into the device contacts. onCreate calls loadContacts before the list is built, so the
 * adapter receives the parsed, sorted list. The list, the options menu and selectionListener are
 * state shared by the handlers. Selection changes flow through selectionListener, which shows the
 * restore item once anything is active. The restore action runs an AsyncTask that calls
 * insertContact for each active entry and reports progress in a dialog.
 */
package com.cylemex.tracker.BackupContacts;

import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.cylemex.tracker.BackupContacts.adapter.ContactListAdapter;
import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.CustomViews.RoundedImageView;
import com.cylemex.tracker.Model.ContactGroup;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.Utils.ListDividerDecoration;
import com.cylemex.tracker.ads.AdManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class BackupRestoreActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Filled by loadContacts in file order, then sorted in onCreate. It is read by the adapter,
     * the mark handler, the selection listener and the restore task, and isActive on each entry is
     * its selection flag.
     */
    ArrayList<ContactGroup> contacts = new ArrayList<>();
    ContactListAdapter contactAdapter;
    /**
     * Saved in onCreateOptionsMenu and null until then, which is why selectionListener checks it
     * first.
     */
    Menu menu;
    /**
     * Kept so that a second Restore tap can cancel a task that is still running before it starts a
     * new one.
     */
    AsyncTask<Void, Void, Void> restoreTask;
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_restore);
        setupToolbar();
        // The launching intent must carry extras with a fileName key; loadContacts resolves that
        // name against getExternalFilesDir(null).
        String restoreFile = getIntent().getExtras().getString("fileName");
        getIntent().getExtras().getString("backupTime");
        // A read failure is only logged. Contacts gathered up to that point stay in the list, and
        // the screen still opens, with an empty list if nothing was read.
        try {
            loadContacts(restoreFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        RecyclerView backedUpContacts = (RecyclerView) findViewById(R.id.backedUpContactList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        backedUpContacts.setLayoutManager(layoutManager);
        backedUpContacts.setItemAnimator(new DefaultItemAnimator());
        backedUpContacts.addItemDecoration(new ListDividerDecoration(backedUpContacts.getContext(), LinearLayoutManager.VERTICAL));
        FastScroller fastScroller = (FastScroller) findViewById(R.id.fastscroll);
        fastScroller.setBubbleColor(Color.RED);
        fastScroller.setHandleColor(Color.parseColor("#0059ac"));
        fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);
        fastScroller.setRecyclerView(backedUpContacts);
        fastScroller.setVisibility(View.VISIBLE);
        // With no contacts the list is hidden and no adapter is created, so code that uses
        // contactAdapter must allow for null, as the mark handler does.
        if (contacts.size() > 0) {
            Collections.sort(contacts, new Comparator<ContactGroup>() {
                public int compare(ContactGroup o1, ContactGroup o2) {
                    return compareNames(o1, o2);
                }

                // Orders by title ignoring case, so "bob" sorts before "Carol". When either title
                // is null it answers -1, and any exception counts as equal.
                public int compareNames(ContactGroup h1, ContactGroup h2) {
                    try {
                        if (h1.getTitle() != null && h2.getTitle() != null)
                            return h1.getTitle().toLowerCase().compareTo(h2.getTitle().toLowerCase());
                        else
                            return -1;
                    } catch (Exception e) {
                        return 0;
                    }
                }

            });
            contactAdapter = new ContactListAdapter(BackupRestoreActivity.this, contacts);
            backedUpContacts.setAdapter(contactAdapter);
        } else {
            backedUpContacts.setVisibility(View.GONE);
        }
        // The listener is registered through a static setter on the adapter class, so checkbox
        // changes in the list come back here to update the menu.
        ContactListAdapter.setCheckListener(selectionListener);

        adManager = AdManager.getInstance(this);
        adManager.showInterstitialRandomly(1);

    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        // Up navigation returns RESULT_OK to the caller and closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                BackupRestoreActivity.this.finish();
            }
        });
    }

    /**
     * Parses the file line by line, keeping one current ContactGroup. A BEGIN:VCARD line replaces
     * it with a new object, and an END:VCARD line appends it to contacts. Properties are
     * recognised only by line prefix, and each line is handled on its own, with its value cut from
     * the colon-separated pieces. Each card's properties must come after its BEGIN:VCARD, because
     * they are written into the current object.
     */
    private void loadContacts(String fileName) throws IOException {
        ContactGroup contact = null;

        File file = new File(getExternalFilesDir(null), fileName);
        FileReader fReader = new FileReader(file);
        BufferedReader bReader = new BufferedReader(fReader);
        String data;
        while ((data = bReader.readLine()) != null) {
            Log.d("Line is ::", data);
            if (data.contains("BEGIN:VCARD")) {
                contact = new ContactGroup();
            }
            // For "N:Doe;Jane;Q;;", String.split drops the trailing empty pieces and leaves Doe,
            // Jane and Q, stored as label, name and key; insertContact reads them back as family,
            // given and middle name. Empty pieces are skipped, so "N:;Jane;;;" sets only the name,
            // and fewer than two pieces set nothing.
            if (data.startsWith("N")) {
                String[] split = data.split(":");
                if (split.length > 1) {
                    String name = split[1];
                    String[] splitName = name.split(";");
                    if (splitName != null && splitName.length >= 2) {
                        String lastName = splitName[0];
                        String firstName = splitName[1];
                        String middleName = splitName.length >= 3 ? splitName[2] : null;
                        if (lastName != null && !lastName.equals(""))
                            contact.setLabel(lastName);
                        if (firstName != null && !firstName.equals(""))
                            contact.setName(firstName);
                        if (middleName != null && !middleName.equals(""))
                            contact.setKey(middleName);
                    }
                }
            }
            // The formatted name becomes the title, which is used for sorting, for display and for
            // the display-name row. Only the text between the first and second colon is kept, so
            // "FN:Jane Doe" gives "Jane Doe".
            if (data.startsWith("FN")) {
                String[] split = data.split(":");
                if (split != null && split.length >= 2) {
                    String title = split[1];
                    if (title != null && !title.equals(""))
                        contact.setTitle(title);
                }
            }
            // The phone type comes from the part before the first colon, compared
            // case-insensitively, and the number from the last colon-separated piece, so both
            // "TEL;TYPE=work:+1..." and "TEL;TYPE=work,voice;VALUE=uri:tel:+1..." give it. Work
            // numbers go to incoming, home to outgoing and mobile to missed; insertContact maps
            // these lists back to TYPE_WORK, TYPE_HOME and TYPE_MOBILE, so both sides must change
            // together. A TEL line with none of these words is ignored.
            if (data.startsWith("TEL")) {
                String[] split = data.split(":");
                if (split[0].toLowerCase(Locale.US).contains("work")) {
                    if (split.length >= 2) {
                        ArrayList<String> workNumbers = contact.getIncoming();
                        if (workNumbers == null)
                            workNumbers = new ArrayList<>();
                        workNumbers.add(split[split.length - 1]);
                        contact.setIncoming(workNumbers);
                    }
                } else if (split[0].toLowerCase(Locale.US).contains("home")) {
                    if (split.length >= 2) {
                        ArrayList<String> homeNumbers = contact.getOutgoing();
                        if (homeNumbers == null)
                            homeNumbers = new ArrayList<>();
                        homeNumbers.add(split[split.length - 1]);
                        contact.setOutgoing(homeNumbers);
                    }
                } else if (split[0].toLowerCase(Locale.US).contains("mobile")) {
                    if (split.length >= 2) {
                        ArrayList<String> mobileNumbers = contact.getMissed();
                        if (mobileNumbers == null)
                            mobileNumbers = new ArrayList<>();
                        mobileNumbers.add(split[split.length - 1]);
                        contact.setMissed(mobileNumbers);
                    }
                }

            }

            // The text after the first colon is stored as the note. Each EMAIL line overwrites it,
            // so with two addresses the later one wins, and insertContact writes it as a single
            // work email.
            if (data.startsWith("EMAIL")) {
                String[] split = data.split(":");
                if (split != null && split.length >= 2) {
                    String noteText = split[1];
                    contact.setNote(noteText);
                }
            }

            // The object appended is the one the properties were written into; a new one is
            // created only at the next BEGIN:VCARD.
            if (data.contains("END:VCARD")) {
                contacts.add(contact);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.restore_menu, menu);
        // The restore item starts hidden; selectionListener shows it once any contact is active.
        MenuItem item = menu.findItem(R.id.menu_restore_selected);
        item.setVisible(false);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The item's title sets the direction. A title containing "un" (Unmark All) clears
            // every active flag; otherwise every flag is set. The title then flips, and
            // selectionListener recomputes the restore item and the title from the flags.
            case R.id.menu_mark:
                MenuItem markItem = menu.findItem(R.id.menu_mark);
                for (int m = 0; m < contacts.size(); m++) {
                    if (markItem.getTitle().toString().toLowerCase().contains("un"))
                        contacts.get(m).setActive(false);
                    else
                        contacts.get(m).setActive(true);
                }
                if (markItem.getTitle().toString().toLowerCase().contains("un"))
                    markItem.setTitle("Mark All");
                else
                    markItem.setTitle("Unmark All");
                // contactAdapter is null when the backup held no contacts.
                if (contactAdapter != null)
                    contactAdapter.notifyDataSetChanged();
                selectionListener.onCheckedChanged();
                break;
            case R.id.menu_restore_selected:
                showRestoreDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recomputes the menu from the active flags. The restore item is visible if at least one
     * contact is active, and the title reads "Unmark All" only when every contact is active. With
     * an empty list isAllSelected stays true, so the title reads "Unmark All".
     */
    ContactListAdapter.ContactCheckListener selectionListener = new ContactListAdapter.ContactCheckListener() {

        @Override
        public void onCheckedChanged() {
            // Callers can reach this before onCreateOptionsMenu has stored the menu, in which case
            // there is nothing to update.
            if (menu == null)
                return;
            MenuItem restoreItem = menu.findItem(R.id.menu_restore_selected);
            MenuItem markItem = menu.findItem(R.id.menu_mark);
            Log.d("_Mark item::", "listener is called");
            boolean isAnySelected = false, isAllSelected = true;
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).isActive()) {
                    Log.d("_Mark item::", "one checked item found");
                    isAnySelected = true;
                } else {
                    isAllSelected = false;
                }
            }
            if (isAnySelected)
                restoreItem.setVisible(true);
            else restoreItem.setVisible(false);

            if (isAllSelected)
                markItem.setTitle("Unmark All");
            else markItem.setTitle("Mark All");
        }
    };

    /**
     * Asks for confirmation. Only the Restore button starts the background task; Cancel just
     * closes the dialog.
     */
    private void showRestoreDialog() {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        aBuilder.setTitle("Restore Contacts");
        aBuilder.setMessage("Restore selected contacts ?");

        aBuilder.setPositiveButton("Restore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A task still running from an earlier tap is cancelled before the new one
                // replaces it in restoreTask.
                if (restoreTask != null && restoreTask.getStatus() == AsyncTask.Status.RUNNING) {
                    restoreTask.cancel(true);
                }

                // The task's views are created in onPreExecute on the UI thread, filled from
                // doInBackground through runOnUiThread, and torn down in onPostExecute.
                // restoredCount is reset in onPreExecute and read by the posted runnables and by
                // the final toast.
                restoreTask = new AsyncTask<Void, Void, Void>() {
                    RotateAnimation rotation;
                    View progressView;
                    RoundedImageView profileImage;
                    TextView countText;
                    int tileSize;
                    int restoredCount = 0;
                    AlertDialog.Builder dialogBuilder;
                    AlertDialog progressDialog;


                    // Walks the whole list and inserts each active contact on this background
                    // thread. restoredCount counts only batches that succeeded, and each success
                    // posts a UI update for that position, so the dialog shows the contact just
                    // written.
                    @Override
                    protected Void doInBackground(Void... params) {
                        for (int i = 0; i < contacts.size(); i++) {
                            if (contacts.get(i).isActive()) {
                                if (insertContact(contacts.get(i))) {
                                    restoredCount++;
                                    Log.d("Restore Contact", "doInBackground: restore " + restoredCount);
                                    // Copied to a final local so the anonymous Runnable can use
                                    // the loop index.
                                    final int position = i;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            try {
                                                if (contacts.get(position).getTitle() != null){
                                                    // Tile letters come from the title's space-separated
                                                    // words: "Jane Doe" gives "JD" and "Cher" gives "C".
                                                    // The position, as a string, is passed as the tile
                                                    // provider's second argument.
                                                    String name[] = contacts.get(position).getTitle().split(" ");
                                                    if (name.length > 0) {
                                                        try {
                                                            LetterTileProvider tileProvider = new LetterTileProvider(BackupRestoreActivity.this);
                                                            Bitmap letterBitmap = null;
                                                            if (name.length >= 2 && name[0].length() > 0 && name[1].length() > 0) {
                                                                String c = String.valueOf(name[0].charAt(0)) + String.valueOf(name[1].charAt(0));
                                                                letterBitmap = tileProvider.createLetterTile(c, position + "", tileSize, tileSize);
                                                            } else if (name[0] != null && name[0].length() > 0) {
                                                                letterBitmap = tileProvider.createLetterTile(String.valueOf(name[0].charAt(0)), position + "", tileSize, tileSize);
                                                            } else if (name[1] != null && name[1].length() > 0) {
                                                                // Reached when the first piece is empty: " Doe"
                                                                // splits into "" and "Doe", which yields "D".
                                                                name[1] = name[1].replaceAll(" ", "");
                                                                letterBitmap = tileProvider.createLetterTile(String.valueOf(name[1].charAt(0)), position + "", tileSize, tileSize);
                                                            } else {
                                                                letterBitmap = tileProvider.createLetterTile("##", position + "", tileSize, tileSize);
                                                            }
                                                            profileImage.setImageBitmap(letterBitmap);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else
                                                        profileImage.setImageResource(R.drawable.ic_user_default_white);
                                                }

                                                else
                                                    profileImage.setImageResource(R.drawable.ic_user_default_white);

                                            } catch (Exception e) {
                                                // Any failure while drawing the tile falls back to
                                                // the default avatar.
                                                profileImage.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                            // The count is out of all loaded contacts, not only
                                            // the selected ones. With 10 loaded and 4 selected,
                                            // the third success shows "3/10 Contact restore" with
                                            // that contact's title on the next line.
                                            countText.setText(restoredCount + "/" + contacts.size() + " Contact restore" + System.getProperty("line.separator") + contacts.get(position).getTitle());

                                        }
                                    });
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        try {
                            // The try covers the case where onPreExecute failed before
                            // progressView was set.
                            progressView.clearAnimation();
                        } catch (Exception e) {

                        }
                        progressDialog.dismiss();
                        // The saved list is synced again from the phone, with the restored contacts, by the next contacts tab.
                        PreferenceManager.setContactListData("");

                        // No toast appears when nothing was restored. Otherwise the wording
                        // follows the count: 1 gives "1 contact is restored." and 3 gives "3
                        // contacts are restored."
                        if (restoredCount > 0) {
                            String msg = "";
                            if (restoredCount == 1)
                                msg = restoredCount + " contact is restored.";
                            else msg = restoredCount + " contacts are restored.";
                            Toast.makeText(BackupRestoreActivity.this, msg, Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        restoredCount = 0;
                        // dialog is the confirmation dialog from the enclosing onClick; it closes
                        // before the progress dialog opens.
                        dialog.dismiss();
                        try {
                            tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

                            // Turns from 360 to 0 degrees around the view's centre, one turn every
                            // 2000 ms. It repeats without end, and the linear interpolator keeps
                            // the speed even.
                            rotation = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                            rotation.setRepeatCount(Animation.INFINITE);
                            rotation.setDuration(2000);
                            LinearInterpolator interpolator = new LinearInterpolator();
                            rotation.setInterpolator(interpolator);

                            LayoutInflater inflater = LayoutInflater.from(BackupRestoreActivity.this);
                            View dialogView = inflater.inflate(R.layout.dialogue_sync_contact, null);
                            dialogBuilder = new AlertDialog.Builder(BackupRestoreActivity.this);
                            dialogBuilder.setView(dialogView);
                            countText = (TextView) dialogView.findViewById(R.id.tvcount);
                            countText.setText("Contacts are restoring.");
                            try {
                                // A missing font asset only leaves the default typeface in place.
                                Typeface tf = Typeface.createFromAsset(getAssets(), "Roboto_Light.ttf");
                                countText.setTypeface(tf);
                            } catch (Exception e) {

                            }

                            profileImage = (RoundedImageView) dialogView.findViewById(R.id.ivProfile);
                            progressView = dialogView.findViewById(R.id.img_progress);
                            progressView.setAnimation(rotation);
                            progressDialog = dialogBuilder.create();
                            // Not cancelable, so it stays up until onPostExecute dismisses it.
                            progressDialog.setCancelable(false);
                            progressDialog.getWindow().setBackgroundDrawable(
                                    new ColorDrawable(Color.TRANSPARENT));
                            progressDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // From Honeycomb on, execute() runs tasks one after another on a shared serial
                // executor; the thread pool lets this task start without waiting behind other
                // AsyncTasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    restoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    restoreTask.execute();

            }
        });

        aBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        aBuilder.create().show();
    }

    /**
     * Builds one ContentProviderOperation batch for the contact and applies it in a single
     * applyBatch call. It returns true on success and false, after logging, on any exception. The
     * first operation inserts the raw contact with null account type and name. Every data row
     * takes its id from that first result through withValueBackReference(RAW_CONTACT_ID, 0), so
     * that insert must stay at index 0.
     */
    private boolean insertContact(ContactGroup backupModel) {
        String contactName = backupModel.getTitle();
        String firstName = backupModel.getName();
        String middleName = backupModel.getKey();
        String lastName = backupModel.getLabel();
        ArrayList<String> mobileNumbers = backupModel.getMissed();
        ArrayList<String> homeNumbers = backupModel.getOutgoing();
        ArrayList<String> workNumbers = backupModel.getIncoming();
        String email = backupModel.getNote();

        Log.d("names are here..", ":::" + contactName + "::" + firstName + "::" + middleName + "::" + lastName);

        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        operationList.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null).withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        // A null title adds no display-name row. First, last and middle names are each added
        // further down as their own StructuredName row.
        if (contactName != null) {
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactName).build());
        }


        // One Phone row for each stored number; the list a number came from decides its type.
        if (mobileNumbers != null) {
            for (String num : mobileNumbers) {
                operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, num).withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
            }
        }

        if (homeNumbers != null) {
            for (String num : homeNumbers) {
                operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, num).withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME).build());
            }
        }


        if (workNumbers != null) {
            for (String num : workNumbers) {
                operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, num).withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK).build());
            }
        }

        // The single stored address is written as a work email, whatever type it had in the file.
        if (email != null)
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email).withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());

        if (firstName != null) {
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName).build());
        }

        if (lastName != null) {
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName).build());
        }

        if (middleName != null) {
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middleName).build());
        }

        // On failure the false result keeps this contact out of restoredCount.
        try {
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
