package com.cylemex.tracker.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Every callback is empty, so subclasses may call super in any override.
 */
public class InterstitialAdListener extends AdListener
{
    private Context context;

    public InterstitialAdListener(Context context)
    {
        this.context = context;
    }

    @Override
    public void a()
    {

    }

    @Override
    public void onAdFailedToLoad(int errorCode)
    {
        // With no cases, every error code is ignored.
        switch (errorCode)
        {
        }
    }

    @Override
    public void b()
    {
    }

    @Override
    public void c()
    {
    }

    @Override
    public void d()
    {
    }
}
