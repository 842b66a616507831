// Stand-in for the ads service's listener: the callbacks an AdView reports a load through.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
