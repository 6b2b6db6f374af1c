/*
 * A Binder base class that routes incoming calls by a fixed kind. Kind 1 sends user-range calls to
 * handleTransaction, kind 2 sends them to the abstract handleRequest, and any other kind falls
 * back to plain Binder handling. The constructor registers the object as its own local interface
 * under the given descriptor, and that descriptor is what incoming parcels are checked against.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {

    public final int kind;

    public BinderStub(int kind, String descriptor) {
        this.kind = kind;
        attachInterface(this, descriptor);
    }

    @Override public IBinder asBinder() { return this; }

    /**
     * Returns false, so a kind-1 call is reported as unhandled unless a subclass overrides this.
     */
    public boolean handleTransaction(int txCode, Parcel data, Parcel reply) {
        return false;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (kind) {
            case 1:
                // Codes above the user range are system transactions handled by Binder first
                if (code > LAST_CALL_TRANSACTION) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    // enforceInterface throws SecurityException when the parcel's interface token
                    // differs from this descriptor, so no handler reads a mismatched parcel.
                    data.enforceInterface(getInterfaceDescriptor());
                }
                // System codes that Binder did not handle also arrive here, without the interface
                // check.
                return handleTransaction(code, data, reply);
            case 2:
                if (code > LAST_CALL_TRANSACTION) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(getInterfaceDescriptor());
                }
                return handleRequest(code, data, reply);
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    public abstract boolean handleRequest(int txCode, Parcel data, Parcel reply);
}
