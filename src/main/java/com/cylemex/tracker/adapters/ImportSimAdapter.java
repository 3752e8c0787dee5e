/*
 * Lists ContactItem entries, each with a checkbox, and flips an item's selected flag when either
 * the checkbox or the row is tapped. The label shows the name with the number below it, or the
 * number alone when there is no name. Items are changed in place and the whole list is rebound
 * after each toggle. getItemViewType returns 0 for every position, so only import_sim_item rows
 * are inflated, though onCreateViewHolder also handles type 1 with the header layout.
 */
package com.cylemex.tracker.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cylemex.tracker.R;
import com.cylemex.tracker.Model.ContactItem;

import java.util.ArrayList;

public class ImportSimAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Public and held by reference, so selections made here are visible to any holder of the same
     * list.
     */
    public ArrayList<ContactItem> items;

    public ImportSimAdapter(Context context, ArrayList<ContactItem> splitedContacts) {
        this.context = context;
        this.items = splitedContacts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);

        } else {

            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.import_sim_item, parent, false);
        }
        // Both layouts are wrapped in ImportSimHolder, which looks up the name, number and
        // checkbox views by id.
        return new ImportSimAdapter.ImportSimHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ContactItem contactItem = items.get(position);
        // onCreateViewHolder creates only ImportSimHolder, so this check passes for every holder
        // the adapter creates.
        if (holder instanceof ImportSimAdapter.ImportSimHolder) {
            ImportSimAdapter.ImportSimHolder importSimHolder = (ImportSimAdapter.ImportSimHolder) holder;
            final View itemView = importSimHolder.itemView;
            // Name "Ann" with number 0123 shows both lines; no name with 0123 shows 0123 as the
            // name and hides the number line.
            if (contactItem.getName() != null && !contactItem.getName().equalsIgnoreCase("")) {
                importSimHolder.nameText.setText(contactItem.getName());
                if(contactItem.getNumber()!=null && !contactItem.getNumber().equalsIgnoreCase("")){
                    importSimHolder.numberText.setText(contactItem.getNumber());
                    importSimHolder.numberText.setVisibility(View.VISIBLE);
                }else{
                    importSimHolder.numberText.setVisibility(View.GONE);
                }
            } else if (contactItem.getNumber() != null && !contactItem.getNumber().equalsIgnoreCase("")) {
                importSimHolder.nameText.setText(contactItem.getNumber());
                importSimHolder.numberText.setVisibility(View.GONE);

            } else {
                // When there is neither a name nor a number, only the number line is hidden and
                // nameText is not written.
                importSimHolder.numberText.setVisibility(View.GONE);
            }
            // Rewritten on every bind because holders are reused for other items.
            if (items.get(position).isSelected()) {
                importSimHolder.checkBox.setChecked(true);
            } else {
                importSimHolder.checkBox.setChecked(false);
            }
            importSimHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Flips the flag of the item at the bind-time position, then rebinds
                    // everything so each checkbox matches its flag.
                    boolean select = !items.get(position).isSelected();
                    items.get(position).setSelected(select);
                    notifyDataSetChanged();
                }
            });
            // A tap on the row does the same toggle as the checkbox, with any exception only
            // printed.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        boolean select = !items.get(position).isSelected();
                        items.get(position).setSelected(select);
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    public void setItems(ArrayList<ContactItem> items) {
        // Replaces the list without notifying, so the caller must trigger a redraw.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
            return 0;
    }

    /**
     * Holds the name, number and checkbox views found once at creation.
     */
    class ImportSimHolder extends RecyclerView.ViewHolder {
        private TextView nameText, numberText;
        private CheckBox checkBox;

        public ImportSimHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            numberText = (TextView) itemView.findViewById(R.id.txt_number);
            checkBox = (CheckBox) itemView.findViewById(R.id.chk_contact);
        }
    }

}
