/*
 * Caches the views of a RecyclerView row that shows a native ad with body text: title, body,
 * social context, call-to-action button and icon. They are looked up once when the holder is
 * built, so binding never searches the tree again.
 */
package com.cylemex.tracker.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylemex.tracker.R;

public class NativeAdBodyViewHolder extends RecyclerView.ViewHolder
{

    private Button ctaButton;

    private ImageView iconView;


    private TextView titleView;

    private TextView bodyView;

    private TextView socialContextView;


    public NativeAdBodyViewHolder(View v)
    {
        super(v);
        // A missing id leaves that field null, and an id on a view of another type makes the cast
        // throw.
        titleView = (TextView)v.findViewById(R.id.native_ad_title);
        bodyView = (TextView)v.findViewById(R.id.native_ad_body);
        socialContextView = (TextView)v.findViewById(R.id.native_ad_social_context);
        ctaButton = (Button)v.findViewById(R.id.native_ad_call_to_action);
        iconView = (ImageView)v.findViewById(R.id.native_ad_icon);


    }
}
