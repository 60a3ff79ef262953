// Stand-in for the host platform's archive route: while open, queries of the route's entities read the
// archive database of the key. The store has no archive databases, so queries in a route read the store.
package kd.bos.db.archive;

public class ArchiveRoute implements AutoCloseable {
    public static ArchiveRoute mapRoute(String routeKey, String archiveKey) {
        return new ArchiveRoute();
    }

    @Override
    public void close() {
    }
}
