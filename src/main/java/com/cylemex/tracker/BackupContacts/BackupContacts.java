/*
 * Shows a contacts backup screen that reads the last backup time from ContactsDatabase on open and
 * shows how long ago it was. Tapping the backup image swaps the idle layout for a progress layout
 * and calls startBackup. startBackup runs a worker thread that writes each contact's structured
 * name, phones and first email as vCard 4.0 entries into a .vcf file named by a timestamp, and
 * posts progress to the UI thread. At the end it stores the file name, size, time and contact
 * count in the database, restores the idle layout and opens MyBackupActivity. The backingUp flag
 * is set and cleared on the UI thread, and it makes both the toolbar arrow and the back button ask
 * for confirmation before leaving.
 */
package com.cylemex.tracker.BackupContacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylemex.tracker.R;
import com.cylemex.tracker.Model.ContactRecord;
import com.cylemex.tracker.ads.AdManager;
import com.cylemex.tracker.database.ContactsDatabase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

public class BackupContacts extends AppCompatActivity {
    /**
     * True from the tap that starts a backup until the worker's final UI step or the no-contacts
     * branch clears it. The image click reads it to refuse a second start, and both exit paths
     * read it to decide whether to confirm.
     */
    boolean backingUp;
    ImageView backupImage;
    TextView backupInfo;
    TextView backupNowButton;
    private AdManager adManager;
    TextView contactName;
    TextView infoText;
    private TextView latestBackup;
    RelativeLayout myBackupLayout;
    LinearLayout progressLayout;
    ProgressBar progressBar;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_contacts);
        setupToolbar();
        latestBackup = (TextView) findViewById(R.id.txtLatestBackup);
        // The stored value goes to formatElapsed, which parses it with Long.parseLong as epoch
        // milliseconds, so a non-numeric value would throw here and stop onCreate.
        String lastTime = ContactsDatabase.getInstance(this).getLastBackupTime();
        if (lastTime == null) {
            // With no backup yet, the label takes no space.
            latestBackup.setVisibility(View.GONE);
        } else {
            latestBackup.setVisibility(View.VISIBLE);
            latestBackup.setText("Latest Backup : " + formatElapsed(lastTime));
        }
        // Binds the remaining views and listeners. latestBackup is bound above because the label
        // must be set before this runs.
        initViews();
    }

    /**
     * Shows the up arrow with an empty title, and hooks its click so a running backup is confirmed
     * before the screen closes.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a backup runs, Yes closes the screen without setting any result and Cancel
                // leaves everything as it is.
                if (backingUp) {
                    AlertDialog.Builder alertbuilder = new AlertDialog.Builder(BackupContacts.this);
                    alertbuilder.setTitle("Alert");
                    alertbuilder.setMessage("Are you sure you want to stop backing up.?");
                    alertbuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    alertbuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertbuilder.show();
                    return;
                }
                // Only the toolbar arrow sets RESULT_OK; the system back button does not.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Reports only the largest nonzero unit, truncated, and uses singular wording for exactly one.
     * Example: 90,061,000 ms elapsed gives 90061 s, 1501 m, 25 h and 1 d, so the result is "1 day
     * ago". An elapsed time of 45,000 ms stops at the seconds branch and gives "45 seconds ago".
     */
    private String formatElapsed(String backupTime) {
        long then = Long.parseLong(backupTime);
        long seconds = (System.currentTimeMillis() - then) / 1000;
        long m = seconds / 60;
        long h = m / 60;
        long d = h / 24;
        if (d > 0) {
            if (d > 1) {
                return d + " days ago";
            }
            return d + " day ago";
        } else if (h > 0) {
            if (h > 1) {
                return h + " hours ago";
            }
            return h + " hour ago";
        } else if (m > 0) {
            if (m > 1) {
                return m + " minutes ago";
            }
            return m + " minute ago";
        } else if (seconds <= 0) {
            return "a moment ago";
        } else {
            if (seconds > 1) {
                return seconds + " seconds ago";
            }
            return seconds + " second ago";
        }
    }

    private void initViews() {
        this.adManager = AdManager.getInstance(this);
        backupImage = (ImageView) findViewById(R.id.imgBackup);
        backupInfo = (TextView) findViewById(R.id.txtBackupContactInfo);
        contactName = (TextView) findViewById(R.id.txtContactName);
        backupNowButton = (TextView) findViewById(R.id.txtBackupNow);
        infoText = (TextView) findViewById(R.id.txtInfo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        myBackupLayout = (RelativeLayout) findViewById(R.id.myBackupLayout);
        progressLayout = (LinearLayout) findViewById(R.id.backupProgressLinear);
        // The screen starts idle, with the backup entry shown and the progress section hidden.
        myBackupLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        backupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps a second tap during a running backup from starting another file
                // and thread.
                if (!backingUp) {
                    myBackupLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    backupNowButton.setText("Backing up...");
                    try {
                        // The flag and the progress layout are set before the call. If startBackup
                        // throws, for example because the file cannot be opened, the exception is
                        // only printed and both stay as set here.
                        backingUp = true;
                        BackupContacts.this.startBackup();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        myBackupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adManager = AdManager.getInstance(BackupContacts.this);
                // Opens the list of saved backups after the AdManager interstitial call, with the
                // same argument that startBackup passes to loadAdRandomly.
                adManager.showInterstitialRandomly(3);
                startActivity(new Intent(BackupContacts.this, MyBackupActivity.class));
            }
        });
    }

    /**
     * Creates the file on the calling thread, so an IOException from opening it reaches the
     * caller. Reading contacts and writing cards then run on a background thread. With no
     * contacts, no thread starts, no file is made and the screen goes back to idle, but the ad
     * still loads.
     */
    public void startBackup() throws IOException {
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor.moveToFirst()) {
            // These are the raw column names of the Contacts table, looked up once and reused for
            // every row the worker reads.
            final int idIdx = cursor.getColumnIndex("_id");
            final int nameIdx = cursor.getColumnIndex("display_name");
            // The same millisecond timestamp names the file and, with ".vcf" added, the database
            // record.
            final String filename = String.valueOf(System.currentTimeMillis());
            final File file = new File(getExternalFilesDir(null), filename + ".vcf");
            file.setReadable(true);
            // FileWriter creates or truncates the file on this thread. From here on, the worker is
            // the only code that writes to or closes it.
            final FileWriter fw = new FileWriter(file);
            // The count is taken once. It is at least 1 because moveToFirst succeeded, so the
            // progress division below never divides by zero.
            final int total = cursor.getCount();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Positions run from 0 to the count regardless of the earlier moveToFirst,
                        // and the outer cursor is used only by this thread after start.
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);
                            String id = cursor.getString(idIdx);
                            String disName = cursor.getString(nameIdx);
                            String familyName = "";
                            String givenName = "";
                            String middleName = "";
                            Cursor nameCursor = null;
                            try {
                                // Selects the structured-name row for this contact. In
                                // ContactsContract those rows store the given name in data2, the
                                // family name in data3 and the middle name in data5. Only the
                                // first row is read.
                                nameCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "mimetype = ?" + " AND " + "contact_id = ?", new String[]{"vnd.android.cursor.item/name", id}, "data2");
                                // a contact whose name query gives no cursor is left out of the backup
                                if (nameCursor == null) {
                                    continue;
                                }
                                nameCursor.moveToFirst();
                                // With no name row the three parts stay empty strings.
                                if (nameCursor.getCount() > 0) {
                                    givenName = nameCursor.getString(nameCursor.getColumnIndex("data2"));
                                    familyName = nameCursor.getString(nameCursor.getColumnIndex("data3"));
                                    middleName = nameCursor.getString(nameCursor.getColumnIndex("data5"));
                                }
                            } catch (Exception e) {
                                // name parts read so far are kept, the rest stay empty
                            } finally {
                                if (nameCursor != null) {
                                    nameCursor.close();
                                }
                            }
                            // Semicolons are removed because the N line uses them to separate its
                            // parts.
                            givenName = givenName == null ? "" : givenName.replaceAll(";", "");
                            familyName = familyName == null ? "" : familyName.replaceAll(";", "");
                            middleName = middleName == null ? "" : middleName.replaceAll(";", "");
                            // Example: a null display name with family "Lee" and given "Ana"
                            // becomes "Lee Ana". If both parts are empty it becomes " ", which the
                            // blank checks below treat as empty.
                            disName = disName == null ? familyName + " " + givenName : disName.replaceAll(";", "");
                            String phone = "";
                            int hasPhone = cursor.getInt(cursor.getColumnIndex("has_phone_number"));
                            final String name = disName;
                            final int contactIndex = i;
                            HashMap<String, Integer> phoneNos = new HashMap<>();
                            // Only contacts flagged with a phone number get a phone query, and
                            // only those contacts update the progress display.
                            if (hasPhone > 0) {
                                Cursor pCur = null;
                                try {
                                    pCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = " + id, null, null);
                                    // Example of the posted progress: contactIndex 4 with total 8
                                    // shows "Backup contact 5 of 8" and sets the bar to (5*100)/8
                                    // = 62.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (name == null) {
                                                contactName.setText("");
                                            } else {
                                                contactName.setText("" + name);
                                            }
                                            backupInfo.setText("Backup contact " + (contactIndex + 1) + " of " + total);
                                            progressBar.setProgress(((contactIndex + 1) * 100) / total);
                                        }
                                    });
                                    try {
                                        // Adds 50 ms per contact with a phone, so 200 such
                                        // contacts add about ten seconds to the backup.
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (pCur.moveToFirst()) {
                                        // These printouts go only to standard output. The file
                                        // gets its lines later.
                                        System.out.println("N:" + familyName + ";" + givenName + ";" + middleName + ";;");
                                        do {
                                            phone = pCur.getString(pCur.getColumnIndex("data1"));
                                            System.out.println("FN:" + disName + " " + phone);
                                            if ((disName != null && !disName.trim().equalsIgnoreCase("")) || (phone != null && !phone.equalsIgnoreCase(""))) {
                                                int phoneType = pCur.getInt(pCur.getColumnIndex("data2"));
                                                // Numbers are deduplicated by exact string, and the
                                                // type seen first is kept. "555 1234" and "5551234"
                                                // are both kept because the strings differ.
                                                if (!phoneNos.containsKey(phone)) {
                                                    phoneNos.put(phone, phoneType);
                                                }
                                            }
                                        } while (pCur.moveToNext());
                                    }
                                    if (pCur != null) {
                                        pCur.close();
                                    }
                                } catch (Exception e) {
                                    if (pCur != null) {
                                        pCur.close();
                                    }
                                } catch (Throwable t) {
                                    if (pCur != null) {
                                        pCur.close();
                                    }
                                    throw t;
                                }
                            }
                            // The phone variable holds the last number read, or "" if there was
                            // none. So a card is written when the display name is not blank or the
                            // contact had at least one phone row with a non-empty last number.
                            if ((disName != null && !disName.trim().equalsIgnoreCase("")) || (phone != null && !phone.equalsIgnoreCase(""))) {
                                fw.write("BEGIN:VCARD\r\n");
                                fw.write("VERSION:4.0\r\n");
                                fw.write("N:" + familyName + ";" + givenName + ";" + middleName + ";;\r\n");
                                fw.write("FN:" + disName + "\r\n");
                                // HashMap iteration order is unspecified, so TEL lines may not
                                // follow the provider's order.
                                for (String phoneNumber : phoneNos.keySet()) {
                                    Log.d("phoneNumber:", phoneNumber + " Type :- " + phoneNos.get(phoneNumber));
                                    switch (phoneNos.get(phoneNumber)) {
                                        // Numbers of any other type are left out of the card.
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                            fw.write("TEL;TYPE=home,voice;VALUE=uri:tel:" + phoneNumber + "\r\n");
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                            fw.write("TEL;TYPE=mobile,voice;VALUE=uri:tel:" + phoneNumber + "\r\n");
                                            break;
                                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                            fw.write("TEL;TYPE=work,voice;VALUE=uri:tel:" + phoneNumber + "\r\n");
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                String strEmail = "";
                                Cursor emailCurr = null;
                                try {
                                    // Only the first email row is read. It goes into the card only
                                    // if it passes Patterns.EMAIL_ADDRESS below.
                                    emailCurr = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, "contact_id = ?", new String[]{id}, null);
                                    if (emailCurr != null && emailCurr.moveToFirst()) {
                                        strEmail = emailCurr.getString(emailCurr.getColumnIndex("data1"));
                                    }
                                    if (emailCurr != null) {
                                        try {
                                            emailCurr.close();
                                        } catch (Exception e) {
                                        }
                                    }
                                } catch (Exception e) {
                                    if (emailCurr != null) {
                                        try {
                                            emailCurr.close();
                                        } catch (Exception closeError) {
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(strEmail) && Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
                                    fw.write("EMAIL:" + strEmail + "\r\n");
                                }
                                fw.write("END:VCARD\r\n");
                            }
                        }
                        // The writer is closed before file.length() is read, so the stored size
                        // covers every card written.
                        fw.close();
                        cursor.close();
                        ContactsDatabase database = ContactsDatabase.getInstance(BackupContacts.this);
                        ContactRecord record = new ContactRecord();
                        record.setName(filename + ".vcf");
                        // The label holds the size in whole kilobytes, truncated: 2,500 bytes
                        // gives "2".
                        record.setLabel(String.valueOf(file.length() / 1024));
                        // This is the completion time, taken later than the start timestamp in the
                        // file name.
                        record.setNumber(String.valueOf(System.currentTimeMillis()));
                        // The count is the number of contacts queried, including any skipped or
                        // not written as cards.
                        record.setCount(total);
                        database.insertBackupContact(record);
                        // The idle layout comes back and the flag is cleared on the UI thread,
                        // then the list of backups opens.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                myBackupLayout.setVisibility(View.VISIBLE);
                                progressLayout.setVisibility(View.GONE);
                                backupNowButton.setText("Backup Now");
                                Intent intent = new Intent(BackupContacts.this, MyBackupActivity.class);
                                startActivity(intent);
                                backingUp = false;
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            cursor.close();
            myBackupLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            backupNowButton.setText("Backup Now");
            backingUp = false;
        }
        // Runs as soon as the worker is started or the empty branch finishes, not when the backup
        // completes.
        this.adManager.loadAdRandomly(3);
    }

    @Override
    public void onBackPressed() {
        // Uses the same confirmation as the toolbar arrow. When no backup is running, the default
        // back behavior runs.
        if (this.backingUp) {
            AlertDialog.Builder alertbuilder = new AlertDialog.Builder(this);
            alertbuilder.setTitle("Alert");
            alertbuilder.setMessage("Are you sure you want to stop backing up.?");
            alertbuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BackupContacts.this.finish();
                }
            });
            alertbuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertbuilder.show();
            return;
        }
        super.onBackPressed();
    }
}
