package com.cylemex.tracker.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.cylemex.tracker.MainActivity;
import com.cylemex.tracker.R;
import com.cylemex.tracker.Utils.RateDialog;

import java.util.Random;

/**
 * Single shared instance, bound to the latest MainActivity that getInstance was given.
 */
public class AdManager
{

    private static AdManager instance;
    private RateDialog loader;
    private boolean shown = false;
    private Context context;

    private AdManager(MainActivity context)
    {
        this.context = context;

        loader = new RateDialog(context);


    }

    /**
     * The first call uses c, which must be a MainActivity or the cast throws. A later call with
     * another MainActivity, one newly created, binds the instance and its rate dialog to it; other
     * contexts are ignored.
     */
    public static AdManager getInstance(Context c)
    {
        if (instance == null)
        {
            instance = new AdManager((MainActivity)c);
        }
        else if (c instanceof MainActivity && c != instance.context)
        {
            instance.context = c;
            instance.loader = new RateDialog((MainActivity) c);
        }

        return instance;
    }


    /**
     * Shows the rate dialog with chance 1 in randomNumber, for example 1 in 5 for 5. A bound of 1
     * never shows it, since nextInt(1) is always 0; zero or a negative bound throws.
     */
    public void loadAdRandomly(final int randomNumber)
    {
        Random rand = new Random();
        int num = rand.nextInt(randomNumber);
        if (num == 1)
        {

            // The handler binds to the calling thread's looper, so this must run on a looper
            // thread, usually the main one.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {

                    // Errors from the dialog are only printed so the delayed callback cannot crash
                    // the app.
                    try
                    {
                        loader.showRateDialog();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, 4000L);

        }
    }

    /**
     * Called on a call history refresh that finds its counter at 0, to start the ad state afresh.
     */
    public void reset()
    {
        shown = false;
    }

    public void loadAd()
    {
        loader.showRateDialog();
    }

    public void loadInterstitial()
    {
        // Each call builds and requests a new interstitial.
        final InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getResources().getString(R.string.intersial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        interstitial.setAdListener(new InterstitialAdListener(context)
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                if (interstitial.isLoaded())
                {
                    interstitial.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i)
            {
                super.onAdFailedToLoad(i);
            }
        });
    }

    /**
     * Loads an interstitial with chance 1 in randomNumber; zero or a negative bound throws from
     * nextInt.
     */
    public void showInterstitialRandomly(int randomNumber)
    {
        Random rand = new Random();
        int num = rand.nextInt(randomNumber);
        Log.d("Advert random", "Ads num :- " + num);
        // nextInt(1) never returns 1, so a bound of 1 always loads the interstitial
        if (randomNumber == 1)
        {
            loadInterstitial();
        } else if (num == 1)
        {
            loadInterstitial();
        }
    }


    public void setupBannerAd(final AdView adView)
    {
        // The banner stays GONE until the listener's onAdLoaded callback makes it visible.
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B7E4AB8930F7BA901E0AEFBDCE66D852").build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }


}
