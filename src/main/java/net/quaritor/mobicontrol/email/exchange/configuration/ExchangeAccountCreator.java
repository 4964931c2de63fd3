/*
 * Rebuilds ExchangeAccount objects for Android's Parcel machinery. createFromParcel makes an empty
 * account and lets its readFromParcel fill the base fields and then the appended ones, and
 * newArray supplies typed arrays.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import android.os.Parcel;
import android.os.Parcelable;

final class ExchangeAccountCreator implements Parcelable.Creator<ExchangeAccount> {
    @Override
    public ExchangeAccount createFromParcel(final Parcel parcel) {
        return readExchangeAccount(parcel);
    }

    @Override
    public ExchangeAccount[] newArray(final int size) {
        return createExchangeAccountArray(size);
    }

    /**
     * Expects the layout ExchangeAccount.writeToParcel wrote: base fields first, then the twelve
     * added values.
     */
    public ExchangeAccount readExchangeAccount(final Parcel parcel) {
        final ExchangeAccount account = new ExchangeAccount();
        account.readFromParcel(parcel);
        return account;
    }

    public ExchangeAccount[] createExchangeAccountArray(final int size) {
        return new ExchangeAccount[size];
    }
}
