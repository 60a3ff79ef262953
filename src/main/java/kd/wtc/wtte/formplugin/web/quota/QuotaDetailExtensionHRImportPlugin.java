/*
 * Validates spreadsheet rows imported into wtte_qtdetailextension and prepares the saved objects
 * before the import operation runs. Each hook reads a row's fields from the JSON object stored
 * under the entity name, so every call here must use that same key. Validation happens in a custom
 * validator that runs after the built-in ones. It first checks row numbers against a map built
 * once for the whole batch, then checks rows against quota pools and carry-record ids, which are
 * also loaded once per batch. Before the operation, the pool lookup is done once and shared by
 * every object, so there is no per-row query.
 */
package kd.wtc.wtte.formplugin.web.quota;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hies.common.dto.WriteRowLogParam;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtte.business.quota.QuotaDetailAdjustmentHRImportHelper;

/**
 * wtte_qtdetailextension-导入插件
 *
 */
public class QuotaDetailExtensionHRImportPlugin implements HRImportPlugin {

    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        HRImportPlugin.super.beforeValidate(args);

        // An empty batch returns early, so the helper is never asked to query with no rows.
        List<ImportBillData> list = args.getBillDatas();
        if (WTCCollections.isEmpty(list)) {
            return;
        }

        // The map is built once from all rows and then looked up by each row's number check.
        Map<String, JSONObject> attMap = QuotaDetailAdjustmentHRImportHelper.queryImportDataQTPoolsByNum(list, "wtte_qtdetailextension");
        list.forEach(importBillData -> {
            JSONObject billData = importBillData.getData().getJSONObject("wtte_qtdetailextension");
            QuotaDetailAdjustmentHRImportHelper.validateByNum(billData, attMap);
        });
    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        HRImportPlugin.super.beforeInitValidator(args);

        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new AbstractValidateHandler() {
            @Override
            public ValidatorOrderEnum setValidatorRole() {
                // AFTER places this handler after the platform's built-in validators.
                return ValidatorOrderEnum.AFTER;
            }

            @Override
            public void validate(List<ImportBillData> list, ImportLog importLog) {
                if (WTCCollections.isEmpty(list)) {
                    return;
                }

                Map<String, JSONObject> attMap = QuotaDetailAdjustmentHRImportHelper.queryImportDataQTPoolsByNum(list, "wtte_qtdetailextension");
                list.forEach(importBillData -> {
                    JSONObject billData = importBillData.getData().getJSONObject("wtte_qtdetailextension");
                    //主表编码和编号分录的编号是否为该员工所有
                    String errorMsgNum = QuotaDetailAdjustmentHRImportHelper.validateByNum(billData, attMap);
                    if (WTCStringUtils.isNotEmpty(errorMsgNum)) {
                        // The log entry covers the row range from start to end index, points at
                        // the start index and passes 0 as the next argument. A row that fails both
                        // passes gets two entries.
                        importLog.writeRowLog(new WriteRowLogParam(importBillData.getSheetName(),
                                importBillData.getStartIndex(),
                                importBillData.getEndIndex(),
                                importBillData.getStartIndex(),
                                0,
                                errorMsgNum
                        ));
                    }
                });

                // Pools and carry-record ids are loaded once, after the number pass and before the
                // per-row loop. onValidator checks each row against these shared results.
                List<QTPool> qtPools = QuotaDetailAdjustmentHRImportHelper.queryImportDataQTPools(list, "wtte_qtdetailextension");

                Set<Long> qtCarryRecordIdSet = QuotaDetailAdjustmentHRImportHelper.queryCarryRecord(qtPools);

                list.forEach(importBillData -> {
                    JSONObject billData = importBillData.getData().getJSONObject("wtte_qtdetailextension");
                    String errorMsg = QuotaDetailAdjustmentHRImportHelper.onValidator(billData, qtPools, qtCarryRecordIdSet);
                    if (WTCStringUtils.isNotEmpty(errorMsg)) {
                        importLog.writeRowLog(new WriteRowLogParam(importBillData.getSheetName(),
                                importBillData.getStartIndex(),
                                importBillData.getEndIndex(),
                                importBillData.getStartIndex(),
                                0,
                                errorMsg
                        ));
                    }
                });
            }
        });

    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        HRImportPlugin.super.beforeCallOperation(args);

        // The objects are cast into a list so the pools for all of them load in one call before
        // any object is handed to beforeInvokeOp.
        List<DynamicObject> dataList = Arrays.stream(args.getDynamicObjects())
                .map(dynamicObject -> (DynamicObject) dynamicObject)
                .collect(Collectors.toList());
        List<QTPool> qtPools = QuotaDetailAdjustmentHRImportHelper.queryImportDataQTPoolsBeforeInvokeOp(dataList);

        // Every object gets the same batch-wide pool list, in the order of the event's array.
        for (Object dynamicObject : args.getDynamicObjects()) {
            DynamicObject quotaDetailAdjustment = (DynamicObject) dynamicObject;
            QuotaDetailAdjustmentHRImportHelper.beforeInvokeOp(quotaDetailAdjustment, qtPools);
        }
    }
}
