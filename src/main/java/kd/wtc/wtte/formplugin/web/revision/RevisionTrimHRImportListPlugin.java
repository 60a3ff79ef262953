/*
 * Import plugin for the trim adjustment bill wtte_daydetailtrim. Before standard validation it
 * sets the attendance file on each bill from its code. A custom validator placed after the
 * built-in ones does the same lookup again with the import log and error rows, handles entry
 * attendance item units and records each bill's max and min duty dates. Just before the operation
 * runs, it sets a variable that marks the call as an HR import.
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
public class RevisionTrimHRImportListPlugin implements HRImportPlugin {


    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        HRImportPlugin.super.beforeValidate(args);
        // An empty batch returns at once. No import log or error rows exist for this call, so null
        // is passed for both.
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
                // AFTER orders this validator after the built-in ones.
                return ValidatorOrderEnum.AFTER;
            }

            public void validate(List<ImportBillData> list, ImportLog importLog) {
                if (WTCCollections.isEmpty(list)) {
                    return;
                }
                // The rows the log already lists as errors are passed along to each helper call
                // below.
                Set<Integer> errorRowNumber = BillImportExportService.getImportErrorRowNumber(importLog);
                // 根据编码设置考勤档案到单据上
                RevisionHRImportHelper.setAttByNum(list, importLog, errorRowNumber);
                RevisionHRImportHelper.handlerEntryAttItemUnit(list, importLog, "wtte_daydetailtrim");
                // The per-bill JSON is taken from the wtte_daydetailtrim key, the same entity key
                // given to the unit handling.
                list.forEach(importData -> RevisionHRImportHelper.setMaxAndMinDutyDateToBill(importData.getData()
                        .getJSONObject("wtte_daydetailtrim"), errorRowNumber));
            }
        });
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        HRImportPlugin.super.beforeCallOperation(args);
        // The option is fetched by entity number, and ishrimport is set to the string true on the
        // wtte_daydetailtrim operation.
        OperateOption operateOption = (OperateOption) args.getOperateOptions().get("wtte_daydetailtrim");
        operateOption.setVariableValue("ishrimport", "true");
    }
}
