/*
 * Rebuilds NitrodeskAccount objects for Android's Parcel machinery. createFromParcel makes an
 * empty account and lets its readFromParcel fill the base fields and then the four added ones, and
 * newArray supplies typed arrays.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import android.os.Parcel;
import android.os.Parcelable;

final class NitrodeskAccountCreator implements Parcelable.Creator<NitrodeskAccount> {
    @Override
    public NitrodeskAccount createFromParcel(final Parcel parcel) {
        return readNitrodeskAccount(parcel);
    }

    @Override
    public NitrodeskAccount[] newArray(final int size) {
        return createNitrodeskAccountArray(size);
    }

    /**
     * Expects the layout NitrodeskAccount.writeToParcel wrote, with the base fields first.
     */
    public NitrodeskAccount readNitrodeskAccount(final Parcel parcel) {
        final NitrodeskAccount account = new NitrodeskAccount();
        account.readFromParcel(parcel);
        return account;
    }

    public NitrodeskAccount[] createNitrodeskAccountArray(final int size) {
        return new NitrodeskAccount[size];
    }
}
