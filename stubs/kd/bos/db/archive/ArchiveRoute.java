// Stand-in for the host platform's archive route: while open, the store reads the named archive's tables.
package kd.bos.db.archive;

import kd.bos.host.Store;

public final class ArchiveRoute implements AutoCloseable {
    private ArchiveRoute() {
    }

    public static ArchiveRoute mapRoute(String appId, String archiveRoute) {
        Store.setRoute(archiveRoute);
        return new ArchiveRoute();
    }

    @Override
    public void close() {
        Store.setRoute(null);
    }
}
