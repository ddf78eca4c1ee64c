/*
 * Binder contract and client proxy for a remote bank service that checks availability, verifies a
 * token, decrypts and signs data. Stub.asInterface turns a raw IBinder into a BankService,
 * returning the local object when it lives in the same process and otherwise a Proxy. For each
 * call, the Proxy writes the interface token and the arguments into a pooled Parcel, sends them
 * with a fixed transaction code, rethrows any remote exception and then reads the result. The
 * descriptor string and each method's code must match what the serving side expects.
 */
package app.bank.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface BankService extends IInterface {

    boolean isAvailable() throws RemoteException;

    boolean verifyToken(String t) throws RemoteException;

    byte[] decrypt(byte[] data) throws RemoteException;

    byte[] sign(byte[] data, String signAlgo) throws RemoteException;

    public static abstract class Stub extends Binder implements BankService {

        /**
         * A null binder yields null, a local implementation is returned as is, and anything else
         * is wrapped in a new Proxy.
         */
        public static BankService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds an object only if it was registered under this exact
            // descriptor in the same process.
            IInterface iin = obj.queryLocalInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            if (iin != null && (iin instanceof BankService)) {
                return (BankService) iin;
            }
            return new Stub.Proxy(obj);
        }

        private static final class Proxy implements BankService {
            /**
             * The binder that every call is sent through; asBinder hands it back unchanged.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final boolean isAvailable() throws RemoteException {
                // Parcels come from a shared pool, and the finally block returns both of them even
                // when transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    // Each method has a fixed transaction code (isAvailable 4, verifyToken 8,
                    // decrypt 2, sign 7) that must agree with the server's numbering.
                    remote.transact(4, _data, _reply, 0);
                    // Must come before reading the result because the reply begins with a status
                    // header; without it a remote failure would be misread as data.
                    _reply.readException();
                    // The boolean arrives as an int, and any nonzero value means true.
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final boolean verifyToken(String t) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    _data.writeString(t);
                    remote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final byte[] decrypt(byte[] data) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                byte[] _result = null;
                try {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    // writeByteArray writes the length before the bytes, and a null array is sent
                    // as length -1, which createByteArray on the other side turns back into null.
                    _data.writeByteArray(data);
                    remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public final byte[] sign(byte[] data, String signAlgo) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                byte[] _result = null;
                try {
                    _data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
                    _data.writeByteArray(data);
                    // The write order, data first and then the algorithm name, must match the
                    // order in which the server reads.
                    _data.writeString(signAlgo);
                    remote.transact(7, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }

}
