// Plain stand-in for the app-attestation SDK (com.ralrarex.approovsdk, proprietary, not served), written
// only so that the first commit's AttestationCallback compiles; nothing in the app reaches it.
// The binder interface an AIDL file would generate: a search run in the isolated service's process.
package com.ralrarex.approovsdk.isoproc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIsolatedService extends IInterface {
    /** Positive when found, 0 when not, negative on error. */
    int performFileSearch(String startPath, String endPath) throws RemoteException;

    abstract class Stub extends Binder implements IIsolatedService {
        private static final String DESCRIPTOR = "com.ralrarex.approovsdk.isoproc.IIsolatedService";
        private static final int TRANSACTION_PERFORM_FILE_SEARCH = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIsolatedService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IIsolatedService ? (IIsolatedService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_PERFORM_FILE_SEARCH) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            int result = performFileSearch(data.readString(), data.readString());
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static final class Proxy implements IIsolatedService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int performFileSearch(String startPath, String endPath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(startPath);
                    data.writeString(endPath);
                    remote.transact(TRANSACTION_PERFORM_FILE_SEARCH, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
