// Stand-in for the platform's tuples: plain carriers of their items.
package kd.wtc.wtbs.common.util;

public final class Tuples {
    private Tuples() {
    }

    public static class Tuple3<A, B, C> {
        public final A item1;
        public final B item2;
        public final C item3;

        public Tuple3(A item1, B item2, C item3) {
            this.item1 = item1;
            this.item2 = item2;
            this.item3 = item3;
        }
    }
}
