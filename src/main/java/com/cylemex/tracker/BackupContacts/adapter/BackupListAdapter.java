/*
 * Lists backup records in a RecyclerView, one row per ContactRecord, showing the backup time, the
 * size, a title with the record count and a selection checkbox. onCreateViewHolder inflates a row
 * and onBindViewHolder fills it through bindBackupView. Ticking a box writes the selected flag
 * back into items and then notifies the static listener. Tapping a row opens BackupRestoreActivity
 * for that backup. The items list is held by reference, so the caller reads selections back from
 * the same list it passed in.
 */
package com.cylemex.tracker.BackupContacts.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylemex.tracker.BackupContacts.BackupRestoreActivity;
import com.cylemex.tracker.Model.ContactRecord;
import com.cylemex.tracker.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BackupListAdapter extends RecyclerView.Adapter {

    Activity activity;
    public ArrayList<ContactRecord> items;
    /**
     * Static, so one listener is shared by every adapter instance and stays set until it is
     * replaced; it may be null, which the check handler allows for.
     */
    private static CheckChangeListener checkListener;

    @Override
    public BackupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBackupViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBackupView((BackupViewHolder) holder, position);
    }

    public BackupListAdapter(Activity activity, ArrayList<ContactRecord> backups) {
        items = backups;
        this.activity = activity;
    }

    public static void setCheckListener(CheckChangeListener checkChangeListener) {
        checkListener = checkChangeListener;
    }

    public interface CheckChangeListener {
        void onCheckedChanged();
    }

    public BackupViewHolder createBackupViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.backup_list_item, parent, false);
            BackupViewHolder vh = new BackupViewHolder(v);
            return vh;
    }

    class BackupViewHolder extends RecyclerView.ViewHolder {

        ImageView accountImage;
        AppCompatCheckBox backupCheckBox;
        TextView backupTitle;
        TextView backupTime;
        TextView backupSize;
        RelativeLayout mainLayout;

        public BackupViewHolder(View v) {
            super(v);
            mainLayout = (RelativeLayout) v.findViewById(R.id.mainLayout);
            accountImage = (ImageView) v.findViewById(R.id.imgAccount);
            backupCheckBox = (AppCompatCheckBox) v.findViewById(R.id.chkBackup);
            backupTitle = (TextView) v.findViewById(R.id.txtBackup);
            backupTime = (TextView) v.findViewById(R.id.txtTimeOfBackup);
            backupSize = (TextView) v.findViewById(R.id.txtFileSize);
        }
    }

    public void bindBackupView(final BackupViewHolder backupViewHolder, final int position) {
        Calendar calendar = Calendar.getInstance();
        // The record's number field holds the backup time as epoch milliseconds; a non-numeric
        // value throws NumberFormatException while the row is being bound.
        calendar.setTimeInMillis(Long.parseLong(items.get(position).getNumber()));

        // Gives an abbreviated month, day and year, then 12-hour time with an AM/PM marker, in the
        // device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM, dd yyyy  hh:mm aa");
        final String date = sdf.format(calendar.getTime());
        backupViewHolder.backupTime.setText(date);

        // The label is shown as the size, so a label of "512" reads "512 Kb".
        backupViewHolder.backupSize.setText(items.get(position).getLabel() + " Kb");
        backupViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The restore screen receives the record's name as "fileName" and the already
                // formatted time text as "backupTime".
                Intent in = new Intent(activity, BackupRestoreActivity.class);
                in.putExtra("fileName" , items.get(position).getName() );
                in.putExtra("backupTime" , date );
                activity.startActivity(in);
            }
        });

        // Detach the listener of a recycled view so setting the state doesn't update its previous item
        backupViewHolder.backupCheckBox.setOnCheckedChangeListener(null);
        backupViewHolder.backupCheckBox.setChecked(items.get(position).isSelected());
        backupViewHolder.backupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // position is the index captured at this bind; each rebind replaces the listener,
                // so the index follows whatever item the row currently shows.
                items.get(position).setSelected(isChecked);

                if(checkListener!=null){
                    checkListener.onCheckedChanged();
                }
            }
        });

        // A count of 42 gives the title "Full backup (42)".
        backupViewHolder.backupTitle.setText("Full backup (" + items.get(position).getCount() + ")");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
