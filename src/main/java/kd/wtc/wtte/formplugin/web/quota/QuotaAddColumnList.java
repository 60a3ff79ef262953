/*
 * List plugin whose data-packaging hooks only hand the event to the base list class, so rows are
 * packaged exactly as that class packages them.
 */
package kd.wtc.wtte.formplugin.web.quota;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public final class QuotaAddColumnList extends HRDataBaseList {

    @Override
    public void beforePackageData(final BeforePackageDataEvent evt) {
        super.beforePackageData(evt);
    }

    @Override
    public void packageData(final PackageDataEvent evt) {
        super.packageData(evt);
    }
}
