// Stand-in for the platform's archive control settings: a control is on when the store holds its row
// (wtbs_archivectrl: number, enable) switched on.
package kd.wtc.wtbs.business.archctrl;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class ArchiveControlSupport {
    private static final ArchiveControlSupport INSTANCE = new ArchiveControlSupport();
    private static final HRBaseServiceHelper CONTROLS = new HRBaseServiceHelper("wtbs_archivectrl");

    private ArchiveControlSupport() {
    }

    public static ArchiveControlSupport getInstance() {
        return INSTANCE;
    }

    public boolean isEnableCtrl(String number) {
        return CONTROLS.query(new QFilter[]{new QFilter("number", "=", number), new QFilter("enable", "=", true)})
                .length > 0;
    }
}
