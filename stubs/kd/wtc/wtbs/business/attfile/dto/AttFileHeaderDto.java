// Stand-in for the platform's header of an attendance file: the person and organisation texts of a file
// version (wtp_attfilebase), read from its fields.
package kd.wtc.wtbs.business.attfile.dto;

import kd.bos.dataentity.entity.DynamicObject;

public class AttFileHeaderDto {
    private final DynamicObject attFile;

    public AttFileHeaderDto(DynamicObject attFile) {
        this.attFile = attFile;
    }

    public String getHeadSculpture() {
        return attFile.getString("employee.headsculpture");
    }

    public String getTextName() {
        return attFile.getString("textname");
    }

    public String getEmpNumber() {
        return attFile.getString("employee.empnumber");
    }

    public String getGenderName() {
        return attFile.getString("employee.gender.name");
    }

    public String getCompanyName() {
        return attFile.getString("company.name");
    }

    public String getAdminOrgName() {
        return attFile.getString("adminorg.name");
    }

    public String getAffiliateAdminOrgName() {
        return attFile.getString("affiliateadminorg.name");
    }

    public String getNumber() {
        return attFile.getString("number");
    }

    /** The attendance status code of the version (attstatus). */
    public String getAttStatus() {
        return attFile.getString("attstatus");
    }

    public String getDependencyName() {
        return attFile.getString("dependency.name");
    }
}
