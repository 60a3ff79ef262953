// Stand-in for the platform's history-model service: filters on the current version of history rows.
package kd.wtc.wtbs.business.history.service;

import kd.bos.orm.query.QFilter;

public final class WTCHisServiceHelper {
    private WTCHisServiceHelper() {
    }

    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }
}
