/*
 * Import plugin for quota detail add bills that resolves each entry row's attendance file from its
 * person number. Before validation, it fills entry rows through BillImportMatchAttFileService
 * without a log. A custom validator, which runs after the built-in ones, repeats the match with
 * the import log for bills not already in error. It then logs an error for each row that has a
 * person number but still no attfilebase.
 */
package kd.wtc.wtte.formplugin.web.quota;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.wtc.wtbs.business.bill.BillImportExportService;
import kd.wtc.wtbs.business.bill.BillImportMatchAttFileService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * description: 假勤额度导入插件
 */
public final class QuotaDetailAddHRImportPlugin implements HRImportPlugin {

    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        HRImportPlugin.super.beforeValidate(args);
        if (WTCCollections.isNotEmpty(args.getBillDatas())) {
            for (ImportBillData billData : args.getBillDatas()) {
                // Bills lacking data or a main entity id are skipped rather than failing the
                // import.
                if (billData.getData() == null || billData.getMainEntityId() == null) {
                    continue;
                }
                JSONObject quotaDetailAddObj = billData.getData().getJSONObject(billData.getMainEntityId());
                // Both an absent entryentity key and a null array are skipped, so only bills with
                // entry rows reach the matcher.
                if (quotaDetailAddObj == null || quotaDetailAddObj.isEmpty() || quotaDetailAddObj.get("entryentity") == null) {
                    continue;
                }
                JSONArray entryentity = quotaDetailAddObj.getJSONArray("entryentity");
                if (entryentity == null) {
                    continue;
                }
                // The matcher reads personnumber and genestartdate from each row and writes the
                // resolved file to attfilebase. The loaded string is the bill label. The null log
                // means problems found at this stage are not recorded.
                new BillImportMatchAttFileService(
                        "personnumber",
                        "genestartdate",
                        "attfilebase",
                        ResManager.loadKDString("定额明细新增",
                                "QuotaDetailAddHRImportPlugin_0",
                                "wtc-wtte-formplugin",
                                new Object[0])).setSourceDataAttFileNum(entryentity, null);
            }
        }
    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        HRImportPlugin.super.beforeInitValidator(args);
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new AbstractValidateHandler() {

            @Override
            public ValidatorOrderEnum setValidatorRole() {
                // AFTER places this validator behind the standard ones, so the error rows they
                // record can be read from importLog.
                return ValidatorOrderEnum.AFTER;
            }

            @Override
            public void validate(List<ImportBillData> list, ImportLog importLog) {
                // Rows that already failed earlier validation are skipped, which keeps their
                // errors from being reported twice.
                Set<Integer> errorRowNumber = BillImportExportService.getImportErrorRowNumber(importLog);
                for (ImportBillData importBillData : list) {
                    // Bills lacking data, a main entity id or its object are skipped, as in
                    // beforeValidate.
                    if (importBillData.getData() == null || importBillData.getMainEntityId() == null) {
                        continue;
                    }
                    JSONObject billData = importBillData.getData().getJSONObject(importBillData.getMainEntityId());
                    if (billData == null) {
                        continue;
                    }
                    Integer rowNumber = billData.getInteger("$excelIndex");
                    if (errorRowNumber.contains(rowNumber)) {
                        continue;
                    }
                    JSONArray entryentity = billData.getJSONArray("entryentity");
                    if (entryentity == null) {
                        continue;
                    }
                    // The match is repeated, this time with importLog, so failures are recorded.
                    new BillImportMatchAttFileService(
                            "personnumber",
                            "genestartdate",
                            "attfilebase",
                            ResManager.loadKDString("定额明细新增",
                                    "QuotaDetailAddHRImportPlugin_0",
                                    "wtc-wtte-formplugin",
                                    new Object[0])).setSourceDataAttFileNum(entryentity, importLog);
                    for (Object entryRow : entryentity) {
                        JSONObject entryRowJson = (JSONObject) entryRow;
                        JSONObject attFileBase = entryRowJson.getJSONObject("attfilebase");
                        // Only rows that carry a person number but resolved no attfilebase are
                        // reported, and rows without a person number get no error here. The
                        // message is written against the bill's whole sheet range, from start
                        // index to end index, not against the single entry row.
                        if (attFileBase == null && null != entryRowJson.get("personnumber")) {
                            importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), BillUnifyKDStringHelper.attErrorByPersonNum(entryRowJson.getString("personnumber")));
                        }
                    }
                }
            }
        });
    }
}
