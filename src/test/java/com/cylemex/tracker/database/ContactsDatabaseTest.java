package com.cylemex.tracker.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cylemex.tracker.Model.AppSettings;
import com.cylemex.tracker.Model.ContactRecord;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactsDatabaseTest {

    @Test
    public void backupRecordsAndNotificationsAreStoredAndReadBack() {
        ContactsDatabase db = new ContactsDatabase(RuntimeEnvironment.getApplication());
        assertNull(db.getLastBackupTime());
        ContactRecord record = new ContactRecord();
        record.setName("1700000000000.vcf");
        record.setNumber("1700000000000");
        record.setLabel("12");
        record.setCount(7);
        db.insertBackupContact(record);
        ArrayList<ContactRecord> backups = db.getBackupContacts();
        assertEquals(1, backups.size());
        assertEquals("1700000000000.vcf", backups.get(0).getName());
        assertEquals(7, backups.get(0).getCount());
        assertEquals("1700000000000", db.getLastBackupTime());

        AppSettings request = new AppSettings();
        request.setLanguage("noti-1");
        request.setToken("Ann");
        request.setVersion(2);
        db.insertNotification(request);
        request.setVersion(1);
        db.updateNotification(request);
        assertEquals(1, db.getNotificationByNotiId("noti-1").getVersion());
        db.clearNotifications();
        assertEquals(0, db.getAllNotifications().size());
    }
}
