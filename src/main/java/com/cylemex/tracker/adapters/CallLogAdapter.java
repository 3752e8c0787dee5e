/*
 * Binds call log entries to rows showing the time, number, duration and a call-type icon. bindItem
 * reads each ContentItem through its generic fields: the timestamp is formatted by CallLogManager,
 * description is used as the number, mimeType as the duration text and label as the call type.
 * setItems swaps in a whole new list and redraws.
 */
package com.cylemex.tracker.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cylemex.tracker.CustomViews.CustomTextView;
import com.cylemex.tracker.R;
import com.cylemex.tracker.calls.CallLogManager;
import com.cylemex.tracker.calls.ContentItem;

import java.util.ArrayList;

public class CallLogAdapter extends RecyclerView.Adapter
{
	private Context context;
	private ArrayList<ContentItem> items;

	@Override
	public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Inflates with the adapter's stored context rather than the parent's.
		View view = LayoutInflater.from(context).inflate(R.layout.user_profile_calllog_item, parent, false);
		CallLogViewHolder viewHolder = new CallLogViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		bindItem((CallLogViewHolder) holder, position);
	}

	public CallLogAdapter(Context context, ArrayList<ContentItem> items)
	{
		this.context = context;
		this.items = items;
	}

	public void setItems(ArrayList<ContentItem> contentItems)
	{
		items = contentItems;
		notifyDataSetChanged();
	}

	public void bindItem(CallLogViewHolder holder, int position)
	{
		ContentItem item = items.get(position);
		holder.timeText.setText(CallLogManager.formatCallDate(item.getTimestamp()));
		holder.numberText.setText(item.getDescription());
		holder.durationText.setText(item.getMimeType());

		// The label comparison is exact and case-sensitive. Any label other than "Outgoing" or
		// "Incoming", including a differently cased one, gets the missed-call icon.
		if (item.getLabel().equals("Outgoing"))
			holder.typeIcon.setImageResource(R.drawable.outgoingcall);
		else if (item.getLabel().equals("Incoming"))
			holder.typeIcon.setImageResource(R.drawable.iv_incomingcall);
		else
			holder.typeIcon.setImageResource(R.drawable.iv_misscalled);
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	class CallLogViewHolder extends RecyclerView.ViewHolder
	{
		CustomTextView timeText, numberText, durationText;
		ImageView typeIcon;

		public CallLogViewHolder(View itemView)
		{
			super(itemView);
			timeText = itemView.findViewById(R.id.txtCallTime);
			numberText = itemView.findViewById(R.id.txtNumber);
			durationText = itemView.findViewById(R.id.txtCallDuration);
			typeIcon = itemView.findViewById(R.id.icnCallType);
		}
	}
}
