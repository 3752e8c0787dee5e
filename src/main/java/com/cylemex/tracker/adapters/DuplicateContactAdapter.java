/*
 * Shows groups of possibly duplicate contacts, with one ContactSummary per row and that row's
 * contacts listed in a nested RecyclerView. Each nested list is driven by a
 * DuplicateContactAdapter2 kept in subAdapters at the row's position. A row's merge button works
 * only while at least two of its contacts are visible, and it hands the summary to the hosting
 * DuplicateCotactsActivity. Dismissing a row asks for confirmation, removes the summary, records
 * its photo path through PreferenceManager, and offers an undo that puts it back at the same
 * position. Summaries flagged as loaded use the native ad layout and get no binding.
 */
package com.cylemex.tracker.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylemex.tracker.Activity.DuplicateCotactsActivity;
import com.cylemex.tracker.CustomViews.LetterTileProvider;
import com.cylemex.tracker.Model.ContactSummary;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.PreferenceManager;
import com.cylemex.tracker.ads.AdManager;
import com.cylemex.tracker.ads.NativeAdBodyViewHolder;
import com.cylemex.tracker.contact.Contact;

import java.util.ArrayList;
import java.util.Arrays;

public class DuplicateContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final Context context;
    private AdManager adManager;
    private ArrayList<ContactSummary> contacts;
    DuplicateCotactsActivity activity;
    private final LetterTileProvider tileGenerator;

    /**
     * One nested adapter per row, indexed by list position and created lazily in onBindViewHolder.
     * The array's length is fixed from the list size at construction, so every bound position has
     * to stay below that length.
     */
    DuplicateContactAdapter2[] subAdapters;
    private final int tileSize;
    /**
     * Anchor view for the dismiss and undo snackbars.
     */
    private CoordinatorLayout coordinatorLayout;

    public DuplicateContactAdapter(Context context, CoordinatorLayout coordinatorLayout, ArrayList<ContactSummary> contacts) {
        this.context = context;
        this.contacts = contacts;
        this.coordinatorLayout = coordinatorLayout;
        // The context is cast once so that merges can reach the activity; constructing the adapter
        // with any other kind of context throws ClassCastException here.
        activity = (DuplicateCotactsActivity) context;
        adManager = AdManager.getInstance(this.context);
        tileGenerator = new LetterTileProvider(this.context);
        tileSize = this.context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        subAdapters = new DuplicateContactAdapter2[contacts.size()];
    }

    @Override
    public int getItemViewType(int position) {
        // A summary's isLoaded flag marks an ad row, type 1, which onCreateViewHolder inflates
        // from native_ad_layout.
        if (contacts.get(position).isLoaded()) {
            return 1; // ads
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_layout, parent, false);
            return new NativeAdBodyViewHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.duplicate_contact_item, parent, false);
            return new DuplicateViewHolder(view);

        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ContactSummary summary = contacts.get(position);


        System.out.println(">>>>> mItems isNative::::" + position + ":::" + contacts.get(position).isLoaded());
        if (contacts.get(position).isLoaded()) {
            // Ad rows get no binding beyond this cast, which fails if the holder is not a
            // NativeAdBodyViewHolder.
            NativeAdBodyViewHolder objAdViewHolder = (NativeAdBodyViewHolder) holder;


        } else {

            DuplicateViewHolder duplicateViewHolder = (DuplicateViewHolder) holder;
            duplicateViewHolder.mainNameView.setText(summary.getId());
            ArrayList<Contact> contactDatas = summary.getContactDatas();

            int checkedCount = 0;
            // A nested adapter is made only on the first bind of a position, or again after a
            // dismiss or an undo clears the array. The length check avoids indexing into an empty
            // array.
            if (subAdapters.length > 0 && subAdapters[position] == null) {
                subAdapters[position] = new DuplicateContactAdapter2(context, contactDatas, new DataChangeListener() {
                    // When onDataChanged is called, every nested adapter that exists is refreshed
                    // first and then this adapter, so each row recounts its visible contacts and
                    // resets its merge button.
                    @Override
                    public void onDataChanged() {
                        Log.d("DuplicateContactAdapter", "dataChanged: ");
                        for (int i = 0; i < subAdapters.length; i++) {
                            if (subAdapters[i] != null) {
                                subAdapters[i].notifyDataSetChanged();

                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            }

            // checkedCount counts the contacts whose isVisible is true. For a group of three with
            // one visible contact the count is 1, so merge is disabled below.
            for (Contact contact : contactDatas) {
                if (contact.isVisible()) checkedCount++;
            }

            if (checkedCount < 2) {
                duplicateViewHolder.mergeView.setEnabled(false);
                duplicateViewHolder.mergeView.setClickable(false);
            } else {
                duplicateViewHolder.mergeView.setEnabled(true);
                duplicateViewHolder.mergeView.setClickable(true);
            }

            // The nested adapter is attached on every bind because this holder may be recycled
            // from another row, and it is refreshed so it reflects the summary's current contacts.
            if (subAdapters.length > 0 && subAdapters[position] != null) {
                duplicateViewHolder.subRecyclerView.setAdapter(subAdapters[position]);
                subAdapters[position].notifyDataSetChanged();
            }
            // This overwrites the id set at the top. A null or empty id shows the photo path
            // instead, and that path is also the key stored when the row is dismissed.
            if (summary.getId() != null && !summary.getId().equalsIgnoreCase("")) {
                duplicateViewHolder.mainNameView.setText(summary.getId());
            } else {
                duplicateViewHolder.mainNameView.setText(summary.getPhotoPath());
            }

            duplicateViewHolder.dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the row's position now, which moves when rows above it go.
                    confirmDismiss(holder.getAdapterPosition());
                }
            });


            duplicateViewHolder.mergeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the summary captured at this bind to the activity to merge.
                    activity.mergeContacts(summary, false);

                }
            });

        }
    }

    /**
     * Asks before removing the row at position. On confirm, the summary is dropped from the list,
     * its photo path is stored as dismissed, the removal is announced, and then the undo snackbar
     * is shown. A position that does not fit the list, such as -1 from getAdapterPosition for a
     * row being removed, throws inside the try and is only printed, so nothing changes.
     */
    private void confirmDismiss(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Dismiss Contact");
        builder.setMessage("This contact will be removed permanently from this list. Are you sure, you want to dismiss it?");
        builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ContactSummary currContact = contacts.get(position);
                    contacts.remove(position);
                    // The nested adapters are kept by position, so they are made again for the
                    // rows that moved.
                    Arrays.fill(subAdapters, null);
                    // The photo path is the key stored with PreferenceManager, so undo has to
                    // remove that same path.
                    PreferenceManager.addDismissedContact(currContact.getPhotoPath());

                    // Only the removed row is announced, so the list animates that one removal
                    // rather than redrawing everything.
                    notifyItemRemoved(position);
                    showDismissUndo(currContact, position);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Offers an undo for a dismissed summary. The summary goes back into the list at its old
     * position, the nested adapters are cleared for the same reason as on dismiss, its photo path
     * is taken off the dismissed list, and the row is announced as inserted.
     */
    private void showDismissUndo(final ContactSummary dismissedContact, final int position) {
        Snackbar snackbarDelete = Snackbar
                .make(coordinatorLayout, "Contact dismissed.", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reinsertion uses the position recorded at dismissal; after a single
                        // dismissal with no other change, that is the row's old place.
                        contacts.add(position, dismissedContact);
                        Arrays.fill(subAdapters, null);
                        PreferenceManager.removeDismissedContact(dismissedContact.getPhotoPath());
                        notifyItemInserted(position);
                        Snackbar.make(coordinatorLayout, "Contact is restored.", Snackbar.LENGTH_SHORT).show();
                    }
                });
        snackbarDelete.show();

    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Each holder gives its nested RecyclerView its own LinearLayoutManager, since a layout
     * manager belongs to a single RecyclerView. The adapter itself is attached later, on bind.
     */
    class DuplicateViewHolder extends RecyclerView.ViewHolder {

        private final RecyclerView subRecyclerView;
        private TextView mainNameView;
        private TextView dismissView;
        private TextView mergeView;


        public DuplicateViewHolder(View view) {
            super(view);

            subRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_subcontact);
            subRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            mainNameView = (TextView) view.findViewById(R.id.txt_main_name);
            dismissView = (TextView) view.findViewById(R.id.txt_dismiss);
            mergeView = (TextView) view.findViewById(R.id.txt_merge);
        }


    }

    /**
     * Callback given to each nested adapter so that a change in one group can refresh every group
     * and the outer list.
     */
    public interface DataChangeListener {
        public void onDataChanged();
    }

}
