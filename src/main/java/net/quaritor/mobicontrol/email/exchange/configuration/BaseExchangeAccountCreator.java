/*
 * Rebuilds BaseExchangeAccount objects for Android's Parcel machinery. createFromParcel makes an
 * empty account and lets readFromParcel fill it from the parcel's current position, and newArray
 * supplies typed arrays.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import android.os.Parcel;
import android.os.Parcelable;

final class BaseExchangeAccountCreator implements Parcelable.Creator<BaseExchangeAccount> {
    @Override
    public BaseExchangeAccount createFromParcel(final Parcel parcel) {
        return readBaseAccount(parcel);
    }

    @Override
    public BaseExchangeAccount[] newArray(final int size) {
        return createBaseAccountArray(size);
    }

    /**
     * Only reads correctly from data written by BaseExchangeAccount.writeToParcel, since it
     * expects the same fixed field order.
     */
    public BaseExchangeAccount readBaseAccount(final Parcel parcel) {
        final BaseExchangeAccount account = new BaseExchangeAccount();
        account.readFromParcel(parcel);
        return account;
    }

    public BaseExchangeAccount[] createBaseAccountArray(final int size) {
        return new BaseExchangeAccount[size];
    }
}
