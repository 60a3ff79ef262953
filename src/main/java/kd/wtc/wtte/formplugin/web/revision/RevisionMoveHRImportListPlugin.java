/*
 * Import plugin for the move adjustment bill wtte_daydetailmove. Before standard validation it
 * fills in the attendance file on each bill from its code. A custom validator, ordered after the
 * built-in ones, repeats that lookup with the import log and error rows, handles entry attendance
 * item units and sets each bill's max and min duty dates. Before the operation is called it marks
 * the operation as an HR import.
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
public class RevisionMoveHRImportListPlugin implements HRImportPlugin {


    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        HRImportPlugin.super.beforeValidate(args);
        // An empty batch skips the lookup. At this stage no import log or error rows are given to
        // the helper, so both arguments are null.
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
                // AFTER places this custom validator after the built-in validators in the import's
                // validation order.
                return ValidatorOrderEnum.AFTER;
            }

            public void validate(List<ImportBillData> list, ImportLog importLog) {
                if (WTCCollections.isEmpty(list)) {
                    return;
                }
                // Row numbers already recorded as errors in the log are passed to each helper call
                // below.
                Set<Integer> errorRowNumber = BillImportExportService.getImportErrorRowNumber(importLog);
                // 根据编码设置考勤档案到单据上
                RevisionHRImportHelper.setAttByNum(list, importLog, errorRowNumber);
                RevisionHRImportHelper.handlerEntryAttItemUnit(list, importLog, "wtte_daydetailmove");
                // Each bill's data is read under the wtte_daydetailmove key, the same entity key
                // used for the unit handling above.
                list.forEach(importData -> RevisionHRImportHelper.setMaxAndMinDutyDateToBill(importData.getData()
                        .getJSONObject("wtte_daydetailmove"), errorRowNumber));
            }
        });
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        HRImportPlugin.super.beforeCallOperation(args);
        // The options map is keyed by entity number. The ishrimport variable is set to the string
        // true on the operation for wtte_daydetailmove.
        OperateOption operateOption = (OperateOption) args.getOperateOptions().get("wtte_daydetailmove");
        operateOption.setVariableValue("ishrimport", "true");
    }
}
