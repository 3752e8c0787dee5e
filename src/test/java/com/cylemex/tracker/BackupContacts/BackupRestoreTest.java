/*
 * Runs a full backup and restore through the screens. The backup screen writes a vCard file and a
 * record in ContactsDatabase, and the backup list opens the restore screen for that file.
 * Restoring all marked contacts into an emptied provider must give back the same phone listing as
 * before. A second test feeds the restore screen a hand-written vCard by file name.
 */
package com.cylemex.tracker.BackupContacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.cylemex.tracker.Model.ContactRecord;
import com.cylemex.tracker.R;
import com.cylemex.tracker.database.ContactsDatabase;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import phone.PhoneSetUp;
import phone.PhoneStandIn;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /** A backup writes every contact to a vCard file; restoring it into an emptied phone brings them back. */
    @Test
    public void aBackupRestoresTheContactsWithTheirNamesAndNumbers() throws Exception {
        Application app = PhoneSetUp.setUp();
        PhoneStandIn.insertContact(app.getContentResolver(), "Ann Lee", false, new String[]{"+91 98100 12345:2", "+91 11 2345 6789:1"}, "ann@example.com");
        PhoneStandIn.insertContact(app.getContentResolver(), "Bob Ray", false, new String[]{"+1 415 555 0101:3"}, "");
        // The phone listing taken before the backup is what the restore must reproduce.
        List<String> before = PhoneSetUp.phones(app);
        PhoneSetUp.startApp();

        Activity backup = Robolectric.buildActivity(BackupContacts.class).setup().get();
        backup.findViewById(R.id.imgBackup).performClick();
        // The progress text is checked right after the click, before any settling.
        assertTrue(PhoneSetUp.onScreen(backup.getWindow().getDecorView(), "Backing up..."));
        // Settles at most five times, stopping as soon as a backup record exists.
        for (int i = 0; i < 5 && ContactsDatabase.getInstance(app).getBackupContacts().isEmpty(); i++) {
            PhoneSetUp.settle();
        }
        ContactRecord record = ContactsDatabase.getInstance(app).getBackupContacts().get(0);
        // The record counts the two contacts, and its name is the file's name in the app's
        // external files directory.
        assertEquals(2, record.getCount());
        assertTrue(new File(app.getExternalFilesDir(null), record.getName()).exists());

        // The backup screen started the list of backups, so running that intent reaches the list
        // as the user would.
        Activity list = Robolectric.buildActivity(MyBackupActivity.class, shadowOf(backup).getNextStartedActivity()).setup().get();
        RecyclerView backups = (RecyclerView) list.findViewById(R.id.backupList);
        backups.getChildAt(0).findViewById(R.id.mainLayout).performClick();
        // Clicking the first backup starts the restore screen; the intent is kept until the
        // contacts are gone.
        Intent restoreIntent = shadowOf(list).getNextStartedActivity();
        // Marking on the list shows the delete action.
        shadowOf(list).clickMenuItem(R.id.menu_mark);
        assertTrue(shadowOf(list).getOptionsMenu().findItem(R.id.menu_delete).isVisible());

        // Deleting every raw contact empties the phone, so whatever appears later comes from the
        // file.
        app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        Activity restore = Robolectric.buildActivity(BackupRestoreActivity.class, restoreIntent).setup().get();
        shadowOf(restore).clickMenuItem(R.id.menu_mark);
        assertTrue(shadowOf(restore).getOptionsMenu().findItem(R.id.menu_restore_selected).isVisible());
        // Restore selected is confirmed in the dialog, then three settles let the writes finish.
        shadowOf(restore).clickMenuItem(R.id.menu_restore_selected);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 3; i++) {
            PhoneSetUp.settle();
        }
        // The same listing as before means both contacts and all three numbers came back.
        assertEquals(before, PhoneSetUp.phones(app));
    }

    /** A card in the standard form, one colon on its TEL line, is listed with its number. */
    @Test
    public void aStandardTelLineIsRead() throws Exception {
        Application app = PhoneSetUp.setUp();
        PhoneSetUp.startApp();
        File card = new File(app.getExternalFilesDir(null), "standard.vcf");
        // A single card with CRLF line endings, whose TEL line has a TYPE parameter and one colon
        // before the number.
        java.nio.file.Files.write(card.toPath(), "BEGIN:VCARD\r\nN:Ray;Bob;;;\r\nFN:Bob Ray\r\nTEL;TYPE=work:+1 415 555 0101\r\nEND:VCARD\r\n".getBytes("UTF-8"));
        // The restore screen finds the file through its fileName extra alone, in the external
        // files directory where it was written.
        Activity restore = Robolectric.buildActivity(BackupRestoreActivity.class,
                new Intent(app, BackupRestoreActivity.class).putExtra("fileName", "standard.vcf")).setup().get();
        List<String> shown = PhoneSetUp.texts(restore.findViewById(R.id.backedUpContactList));
        assertTrue(shown.toString(), shown.contains("Bob Ray") && shown.toString().contains("+1 415 555 0101"));
    }
}
