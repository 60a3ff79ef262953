// Stand-in for the platform's history-model service: filters on the current version of history rows, and the
// earliest and latest end dates a version may have.
package kd.wtc.wtbs.business.history.service;

import java.util.Date;
import java.util.GregorianCalendar;

import kd.bos.orm.query.QFilter;

public final class WTCHisServiceHelper {
    private WTCHisServiceHelper() {
    }

    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }

    public static Date getMinEndDate() {
        return new GregorianCalendar(1900, 0, 1).getTime();
    }

    public static Date getMaxEndDate() {
        return new GregorianCalendar(2999, 11, 31).getTime();
    }
}
