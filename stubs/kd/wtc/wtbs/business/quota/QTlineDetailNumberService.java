// Stand-in for the platform's quota line detail numbering: numbers from a running counter.
package kd.wtc.wtbs.business.quota;

import java.util.concurrent.atomic.AtomicLong;

public class QTlineDetailNumberService {
    private static final QTlineDetailNumberService INSTANCE = new QTlineDetailNumberService();

    private final AtomicLong counter = new AtomicLong();

    public static QTlineDetailNumberService getInstance() {
        return INSTANCE;
    }

    /** The next count numbers, "QT" followed by the counter padded to eight digits. */
    public String[] genBatchNum(int count) {
        String[] numbers = new String[count];
        for (int i = 0; i < count; i++) {
            numbers[i] = String.format("QT%08d", counter.incrementAndGet());
        }
        return numbers;
    }
}
