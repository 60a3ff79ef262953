/*
 * Import plugin for the reset adjustment bill wtte_daydetailreset. Before standard validation,
 * each bill's attendance file is filled in from its code. A custom validator that runs after the
 * built-in ones repeats this with the import log and known error rows, handles entry attendance
 * item units and writes each bill's max and min duty dates. The save-side operation is then
 * flagged as an HR import.
 */
package kd.wtc.wtte.formplugin.web.revision;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.wtc.wtbs.business.bill.BillImportExportService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtte.business.revision.RevisionHRImportHelper;

/**
 * \* @Description: 多维度调整可视化-多维度调整导入处理插件
 */
public class RevisionResetHRImportListPlugin implements HRImportPlugin {


    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        HRImportPlugin.super.beforeValidate(args);
        // Nothing to do for an empty batch. The log and error-row arguments are null here because
        // this hook has no import log to pass.
        if (WTCCollections.isEmpty(args.getBillDatas())) {
            return;
        }
        // 根据编码设置考勤档案到单据上
        RevisionHRImportHelper.setAttByNum(args.getBillDatas(), null, null);
    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        HRImportPlugin.super.beforeInitValidator(args);
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new AbstractValidateHandler() {
            public ValidatorOrderEnum setValidatorRole() {
                // AFTER makes this validator run behind the built-in validators.
                return ValidatorOrderEnum.AFTER;
            }

            public void validate(List<ImportBillData> list, ImportLog importLog) {
                if (WTCCollections.isEmpty(list)) {
                    return;
                }
                // Error row numbers taken from the log so far are handed to every helper call in
                // this validator.
                Set<Integer> errorRowNumber = BillImportExportService.getImportErrorRowNumber(importLog);
                // 根据编码设置考勤档案到单据上
                RevisionHRImportHelper.setAttByNum(list, importLog, errorRowNumber);
                RevisionHRImportHelper.handlerEntryAttItemUnit(list, importLog, "wtte_daydetailreset");
                // Bill data is read under the wtte_daydetailreset key, matching the entity key
                // passed to the unit handling.
                list.forEach(importData -> RevisionHRImportHelper.setMaxAndMinDutyDateToBill(importData.getData()
                        .getJSONObject("wtte_daydetailreset"), errorRowNumber));
            }
        });
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        HRImportPlugin.super.beforeCallOperation(args);
        // Options are looked up by entity number. The flag ishrimport is set to the string true
        // for the wtte_daydetailreset operation.
        OperateOption operateOption = (OperateOption) args.getOperateOptions().get("wtte_daydetailreset");
        operateOption.setVariableValue("ishrimport", "true");
    }
}
