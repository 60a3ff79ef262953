// Stand-in for the host platform's transaction manager: a plain transaction over the in-memory store,
// whose writes are committed as they are made.
package kd.bos.db.tx;

public final class TX {
    private TX() {
    }

    /** Starts a transaction, or joins the running one. */
    public static TXHandle required() {
        return new TXHandle();
    }
}
