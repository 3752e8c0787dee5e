/*
 * Caches the views of a compact native ad row: the LinearLayout container, title, social context,
 * call-to-action button and icon. Unlike the body holder it keeps no body text view, and each
 * lookup runs once when the holder is built.
 */
package com.cylemex.tracker.ads;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylemex.tracker.R;

public class NativeAdUnitViewHolder extends RecyclerView.ViewHolder
{

    private Button ctaButton;

    private ImageView iconView;
    private LinearLayout adUnit;


    private TextView titleView;

    private TextView socialContextView;


    public NativeAdUnitViewHolder(View v)
    {
        super(v);
        // The layout needs a LinearLayout with id native_ad_unit. Another view type there makes
        // the cast throw, and a missing id leaves adUnit null.
        adUnit = (LinearLayout)v.findViewById(R.id.native_ad_unit);
        titleView = (TextView)v.findViewById(R.id.native_ad_title);
        socialContextView = (TextView)v.findViewById(R.id.native_ad_social_context);
        ctaButton = (Button)v.findViewById(R.id.native_ad_call_to_action);
        iconView = (ImageView)v.findViewById(R.id.native_ad_icon);


    }
}
