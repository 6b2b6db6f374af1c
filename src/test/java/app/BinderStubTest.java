/*
 * Checks how BinderStub.onTransact routes incoming transactions. After the interface token is
 * checked against the descriptor, the kind given to the constructor picks handleTransaction,
 * handleRequest or neither. The inner Stub records each call it gets in handled, so the assertions
 * see which handler ran and with what code and payload.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;

import app.ipc.BinderStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderStubTest {
    private static final String DESCRIPTOR = "app.ipc.ITest";
    private final List<String> handled = new ArrayList<>();

    private final class Stub extends BinderStub {
        Stub(int kind) { super(kind, DESCRIPTOR); }

        @Override public boolean handleTransaction(int txCode, Parcel data, Parcel reply) {
            handled.add("transaction " + txCode + " " + data.readInt());
            return true;
        }

        @Override public boolean handleRequest(int txCode, Parcel data, Parcel reply) {
            handled.add("request " + txCode + " " + data.readInt());
            return true;
        }
    }

    /**
     * Writes the token (unless it is null), then the int 42, and rewinds so onTransact reads from
     * the start. Both parcels are recycled even when onTransact throws.
     */
    private boolean send(BinderStub stub, int code, String token) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            if (token != null) data.writeInterfaceToken(token);
            data.writeInt(42);
            data.setDataPosition(0);
            return stub.onTransact(code, data, reply, 0);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Test
    public void routesUserCallsByKind() throws Exception {
        assertTrue(send(new Stub(1), 5, DESCRIPTOR));
        assertTrue(send(new Stub(2), 6, DESCRIPTOR));
        // Kind 3 reaches neither handler, and onTransact returns false.
        assertFalse(send(new Stub(3), 7, DESCRIPTOR));
        assertEquals(List.of("transaction 5 42", "request 6 42"), handled);
    }

    @Test
    public void checksTheTokenAndLeavesSystemCallsToBinder() throws Exception {
        try {
            // A token for another interface throws SecurityException before any handler runs.
            send(new Stub(1), 5, "app.ipc.IOther");
            throw new AssertionError("a wrong token passed");
        } catch (SecurityException expected) {
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // INTERFACE_TRANSACTION needs no token. Binder answers it with the descriptor, and neither
        // handler runs.
        assertTrue(new Stub(2).onTransact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        reply.setDataPosition(0);
        assertEquals(DESCRIPTOR, reply.readString());
        assertTrue(handled.isEmpty());
    }
}
