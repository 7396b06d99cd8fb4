// Stand-in for play-services-wallet's MaskedWallet (Android Pay, a billing service no registry
// serves at the version called): the wallet an Android Pay request hands back. No payment service
// stands behind it, so a wallet is never paid for and names no buyer.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class MaskedWallet implements Parcelable {

    public String getEmail() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
