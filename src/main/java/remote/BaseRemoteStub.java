/*
 * Server-side base that registers itself under a descriptor token and routes incoming transactions
 * to handleTransaction after checking the caller's interface token.
 */
package remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BaseRemoteStub extends Binder implements IInterface {
    protected BaseRemoteStub(String token) {
        this.attachInterface(this, token);
    }

    public final boolean onTransact(int transactionCode, Parcel request, Parcel response, int flags) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are Binder's own system transactions; only when Binder
        // does not handle one does it fall through to the subclass.
        if (transactionCode > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(transactionCode, request, response, flags)) {
                return true;
            }
        } else {
            // Throws SecurityException if the request's token differs from this stub's descriptor.
            request.enforceInterface(this.getInterfaceDescriptor());
        }

        return this.handleTransaction(transactionCode, request, response, flags);
    }

    /**
     * Returning false reports the code as unhandled; subclasses override this to serve their
     * codes.
     */
    protected boolean handleTransaction(int transactionCode, Parcel request, Parcel response, int flags) throws RemoteException {
        return false;
    }

    public final IBinder asBinder() {
        return this;
    }
}
