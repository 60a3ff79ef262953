// Stand-in for the platform's attendance-file query parameter: the fields and the files wanted, with a filter of its own.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileQueryParam {
    /** The fields attendance calculation reads from a file version. */
    public static final String attCalProperties = "id,boid,number,bsed,bsled,employee.id,wtteinfo.lockto";
    /** The fields of a file version every query reads. */
    public static final String baseProperties = "id,boid,number,name,bsed,bsled,attstatus,usablestatus";

    /** The fields of a file version its pages usually read. */
    public static final String usuallyProperties = "id,boid,number,name,employee,org,affiliateadminorg,atttag";

    private String properties;
    private Set<String> hisStatus;
    private Set<Long> setBoIds;
    private Boolean beCurrent;
    private Set<String> usableStatus;
    private String appId;
    private String formId;
    private String permField;
    private Boolean authCheck;
    private Long boId;
    private Set<String> attStatus;
    private boolean orgAuthCheck;
    private QFilter qFilter;
    private Date startDate;
    private Date endDate;
    private Long employeeId;

    public AttFileQueryParam() {
    }

    /** A query of the current versions only, or of all versions. */
    public AttFileQueryParam(boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    /** Only current versions unless set to false. */
    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public Set<String> getUsableStatus() {
        return usableStatus;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setPermField(String permField) {
        this.permField = permField;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = authCheck;
    }

    public void setOrgAuthCheck(boolean orgAuthCheck) {
        this.orgAuthCheck = orgAuthCheck;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public Set<String> getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(Set<String> attStatus) {
        this.attStatus = attStatus;
    }

    public Date getStartDate() {
        return startDate;
    }

    /** With the end date, the versions in force on some day of the range. */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    /** Only the versions of the person's files. */
    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Set<String> getHisStatus() {
        return hisStatus;
    }

    /** Only the versions in these history data statuses (datastatus). */
    public void setHisStatus(Set<String> hisStatus) {
        this.hisStatus = hisStatus;
    }
}
