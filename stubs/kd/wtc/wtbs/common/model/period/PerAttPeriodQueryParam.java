// Stand-in for the platform's query parameter of persons' attendance periods: the persons, the attendance files
// (business ids) and a filter of its own.
package kd.wtc.wtbs.common.model.period;

import java.util.Set;

import kd.bos.orm.query.QFilter;

public class PerAttPeriodQueryParam {
    private Set<Long> employeeIdSet;
    private Set<Long> attFileBoIdSet;
    private QFilter extendQFilter;

    public Set<Long> getEmployeeIdSet() {
        return employeeIdSet;
    }

    public void setEmployeeIdSet(Set<Long> employeeIdSet) {
        this.employeeIdSet = employeeIdSet;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public QFilter getExtendQFilter() {
        return extendQFilter;
    }

    public void setExtendQFilter(QFilter extendQFilter) {
        this.extendQFilter = extendQFilter;
    }
}
