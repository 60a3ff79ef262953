// Stand-in for the host platform's operation service. Its static execute is the host's part for
// operations: it runs the operation plug-ins and their validators over the rows, then writes the store.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;

public final class OperationService {
    private OperationService() {
    }

    /**
     * Host's part: runs the operation on the rows. It fires onPreparePropertys and onAddValidators, runs
     * the validators, leaves out the rows they flagged, fires beforeExecuteOperationTransaction and
     * beginOperationTransaction with the rest, and on "save" writes those to the store.
     */
    public static OperationResult execute(String operationKey, DynamicObject[] rows,
            AbstractOperationServicePlugIn... plugins) {
        return execute(operationKey, rows, OperateOption.create(), plugins);
    }

    /** As execute, with the option that the plug-ins read (getOption()). */
    public static OperationResult execute(String operationKey, DynamicObject[] rows, OperateOption option,
            AbstractOperationServicePlugIn... plugins) {
        Arrays.stream(plugins).forEach(plugin -> plugin.setOption(option));
        OperationResult result = new OperationResult();
        PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        for (AbstractOperationServicePlugIn plugin : plugins) {
            plugin.onPreparePropertys(prepareArgs);
            plugin.onAddValidators(validatorArgs);
        }
        ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[rows.length];
        for (int i = 0; i < rows.length; i++) {
            dataEntities[i] = new ExtendedDataEntity(rows[i], i);
        }
        for (AbstractValidator validator : validatorArgs.getValidators()) {
            validator.prepare(operationKey, dataEntities, result);
            validator.validate();
        }
        List<DynamicObject> passed = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            if (!result.getErrors().containsKey(i)) {
                passed.add(rows[i]);
            }
        }
        if (passed.isEmpty()) {
            return result;
        }
        DynamicObject[] dataRows = passed.toArray(new DynamicObject[0]);
        Arrays.stream(plugins).forEach(p -> p.beforeExecuteOperationTransaction(new BeforeOperationArgs(dataRows)));
        Arrays.stream(plugins).forEach(p -> p.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey)));
        if ("save".equals(operationKey)) {
            passed.forEach(Store::save);
        }
        return result;
    }
}
