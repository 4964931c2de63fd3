package com.garravel.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the TouchDown bridge, written as the aidl tool would generate it. Both ends
 * speak it: the agent app calls the client service (doRegister, configComplete, requestConfig)
 * and the client sends registration replies and commands to the agent's service (doRegister,
 * doCommand).
 */
public interface IMDMClientService extends IInterface {

    ServiceResponse doRegister(RegisterRequest request) throws RemoteException;

    ServiceResponse configComplete(String cfgData) throws RemoteException;

    ServiceResponse doCommand(String commandData) throws RemoteException;

    ServiceResponse requestConfig() throws RemoteException;

    abstract class Stub extends Binder implements IMDMClientService {
        /**
         * Must be the same string in both apps. It is written as the interface token and checked
         * by enforceInterface on every call.
         */
        static final String DESCRIPTOR = "com.garravel.android.aidl.IMDMClientService";

        /**
         * The codes follow the order of the methods and must match on both ends. Renumbering or
         * reordering sends calls to the wrong method in the other app.
         */
        static final int TRANSACTION_doRegister = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_configComplete = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_doCommand = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_requestConfig = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Lets queryLocalInterface find this object, so callers in the same process get it
            // directly, without parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy.
         */
        public static IMDMClientService asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMDMClientService) {
                return (IMDMClientService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            final ServiceResponse result;
            switch (code) {
                // Answers the framework's descriptor query, which carries no interface token to
                // enforce.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_doRegister:
                    data.enforceInterface(DESCRIPTOR);
                    // The int is a presence flag written by the proxy. 0 means a null request;
                    // anything else means a parcelled request follows.
                    final RegisterRequest request = data.readInt() != 0 ? RegisterRequest.CREATOR.createFromParcel(data) : null;
                    result = doRegister(request);
                    break;
                case TRANSACTION_configComplete:
                    data.enforceInterface(DESCRIPTOR);
                    result = configComplete(data.readString());
                    break;
                case TRANSACTION_doCommand:
                    data.enforceInterface(DESCRIPTOR);
                    result = doCommand(data.readString());
                    break;
                case TRANSACTION_requestConfig:
                    data.enforceInterface(DESCRIPTOR);
                    result = requestConfig();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // The exception header must come before the result, because Proxy.call reads it with
            // readException first.
            reply.writeNoException();
            writeResponse(reply, result);
            return true;
        }

        /**
         * Uses the same 1/0 presence flag as requests, so a null result reaches the caller as
         * null.
         */
        static void writeResponse(final Parcel reply, final ServiceResponse result) {
            if (result != null) {
                reply.writeInt(1);
                result.writeToParcel(reply, 0);
            } else {
                reply.writeInt(0);
            }
        }

        private static class Proxy implements IMDMClientService {
            private final IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public ServiceResponse doRegister(final RegisterRequest request) throws RemoteException {
                final Parcel data = Parcel.obtain();
                // The token is written first in both branches, then the presence flag that
                // onTransact reads.
                if (request != null) {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(1);
                    request.writeToParcel(data, 0);
                } else {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(0);
                }
                return call(TRANSACTION_doRegister, data);
            }

            @Override
            public ServiceResponse configComplete(final String cfgData) throws RemoteException {
                final Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(cfgData);
                return call(TRANSACTION_configComplete, data);
            }

            @Override
            public ServiceResponse doCommand(final String commandData) throws RemoteException {
                final Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(commandData);
                return call(TRANSACTION_doCommand, data);
            }

            @Override
            public ServiceResponse requestConfig() throws RemoteException {
                final Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return call(TRANSACTION_requestConfig, data);
            }

            private ServiceResponse call(final int code, final Parcel data) throws RemoteException {
                final Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes a two-way call that blocks until the reply arrives.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? ServiceResponse.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels are recycled even when the transaction or reading the reply
                    // throws, so data must not be used after call returns.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
