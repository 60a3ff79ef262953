// Stand-in for the host platform's transaction handle: a rollback mark changes nothing; the store's writes stand.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
