/*
 * Gives ad listeners a base whose callbacks all do nothing, so a subclass such as the one in
 * AdManager.loadInterstitial overrides only what it needs and can call super safely.
 */
package com.cylemex.tracker.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class InterstitialAdListener extends AdListener
{
    private Context context;

    public InterstitialAdListener(Context context)
    {
        this.context = context;
    }

    @Override
    public void onAdLoaded()
    {

    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        switch (errorCode)
        {
        }
    }

    @Override
    public void onAdClosed()
    {
    }

    @Override
    public void onAdOpened()
    {
    }

    @Override
    public void onAdLeftApplication()
    {
    }
}
