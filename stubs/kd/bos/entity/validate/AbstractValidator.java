// Stand-in for the host platform's operation validator base: the operation key and rows it checks, and
// the errors it adds to the operation result.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;

public abstract class AbstractValidator {
    private String operateKey;
    private ExtendedDataEntity[] dataEntities;
    private OperationResult result;

    /** Host's part: hands the validator the operation before validate runs. */
    public void prepare(String operateKey, ExtendedDataEntity[] dataEntities, OperationResult result) {
        this.operateKey = operateKey;
        this.dataEntities = dataEntities;
        this.result = result;
    }

    public abstract void validate();

    public String getOperateKey() {
        return operateKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        result.addError(dataEntity.getDataEntityIndex(), message);
    }
}
