// Stand-in for the host platform's HR validator base.
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class HRDataBaseValidator extends AbstractValidator {
    @Override
    public void validate() {
    }
}
