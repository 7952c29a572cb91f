/*
 * Client-side base for Binder calls: subclasses get a request Parcel from obtainRequestParcel,
 * write their arguments, and pass it to transact, which sends it to the remote IBinder and returns
 * the reply.
 */
package remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BaseRemoteProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected final Parcel transact(int transactionCode, Parcel req) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            // Flags 0 makes this a two-way call that blocks until the reply is filled.
            remote.transact(transactionCode, req, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            // On an exception the reply is recycled before rethrowing; on return the caller owns it
            // and must recycle it.
            reply.recycle();
            throw e;
        } finally {
            // The request is recycled on success too, so callers must not touch it after transact.
            req.recycle();
        }

        return reply;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel req = Parcel.obtain();
        // The token must come first because the receiving stub checks it with enforceInterface
        // before reading arguments.
        req.writeInterfaceToken(this.descriptor);
        return req;
    }

    protected BaseRemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    public final IBinder asBinder() {
        return this.remote;
    }
}
