// Stand-in for the host platform's database access: global ids come from the in-memory store's sequence.
package kd.bos.db;

import kd.bos.host.Store;

public final class DB {
    private DB() {
    }

    public static long genGlobalLongId() {
        return Store.newId();
    }
}
