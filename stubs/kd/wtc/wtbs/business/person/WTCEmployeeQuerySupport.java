// Stand-in for the platform's person query: an employee (hrpi_employee) of the store.
package kd.wtc.wtbs.business.person;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class WTCEmployeeQuerySupport {
    private WTCEmployeeQuerySupport() {
    }

    /** The employee of the id with the comma-separated fields, or null. */
    public static DynamicObject queryEmployeeById(long employeeId, String properties) {
        return new HRBaseServiceHelper("hrpi_employee").queryOne(properties, employeeId);
    }
}
