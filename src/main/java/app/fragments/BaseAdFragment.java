/*
 * Subclasses decide through isAdEnabled whether a banner is requested, hand the banner to
 * setAdView while building their view, and may override onQueryChanged and onRefresh, which do
 * nothing here. The host is captured in onAttach and the request is made in onActivityCreated.
 * setAdView therefore has to run before onActivityCreated for any ad to load.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import listeners.FragmentHostListener;

/**
 * Base fragment that owns an optional banner ad. It shows or hides the ad as loading succeeds or
 * fails, and reports each change to the host when the host implements FragmentHostListener.
 */
public abstract class BaseAdFragment extends Fragment {

    AdView adView;
     FragmentHostListener callback;

    public abstract boolean isAdEnabled();

    public void setAdView(AdView adView){
        this.adView = adView;

        // Both callbacks reach the banner through the field, so they act on whichever AdView was
        // set last.
        AdListener listener = new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                BaseAdFragment.this.adView.setVisibility(View.GONE);

                if (callback != null){
                    callback.adjustFabBottomMargin(false);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                BaseAdFragment.this.adView.setVisibility(View.VISIBLE);

                if (callback != null){
                    callback.adjustFabBottomMargin(true);
                }
            }
        };

        this.adView.setAdListener(listener);

    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // No request is made when no banner was set or when the subclass disables ads; the banner
        // then keeps whatever visibility its layout gave it.
        if (adView != null && isAdEnabled()){
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    public void onQueryChanged(String query){

    }

    public void onRefresh() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Hosts that do not implement FragmentHostListener leave callback null, and the ad
        // callbacks then skip the margin updates.
        try {
            callback = (FragmentHostListener) context;
        } catch (ClassCastException e){

        }
    }

    /**
     * Returns true only when a banner exists and is currently visible, which the load listener
     * sets after a successful load.
     */
    public boolean isAdVisible(){
        return (adView != null && adView.getVisibility() == View.VISIBLE);
    }
}
