/*
 * Shared steps of the quota detail adjustment imports (supplementary details and detail
 * modifications) and of their export. An imported row names its attendance file (attfileid, with
 * its boid), its quota type (qttypeid), its org and the number of the quota detail it adjusts
 * (detailnum). The checks follow the ones the edit forms apply to imported rows: the detail must
 * be an active one of the row's file and type, from an allowed source, of the row's org, and not
 * carried down; the scope, when given, must be known. Before the save the chosen detail's period
 * and dates are copied onto each object.
 */
package kd.wtc.wtte.business.quota;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.wtc.wtbs.common.enums.quota.QTTypleEnum;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtte.common.enums.qt.QTDetailScopeEnum;

/**
 * 定额明细补录、定额明细变更-导入导出辅助
 */
public final class QuotaDetailAdjustmentHRImportHelper {

    /**
     * Source codes of the details that may be adjusted, as the edit forms allow them.
     */
    private static final List<String> SOURCES = Arrays.asList("DT-000", "DT-002", "DT-005");

    private QuotaDetailAdjustmentHRImportHelper() {
    }

    /**
     * The attendance file boid of each quota detail that a row names by number, keyed by that
     * number, from one query for the whole batch.
     */
    public static Map<String, JSONObject> queryImportDataQTPoolsByNum(List<ImportBillData> list, String entityName) {
        Set<String> detailNums = rows(list, entityName).stream().map(row -> row.getString("detailnum"))
                .filter(WTCStringUtils::isNotEmpty).collect(Collectors.toSet());
        Map<String, JSONObject> attMap = new HashMap<>();
        if (detailNums.isEmpty()) {
            return attMap;
        }
        DynamicObject[] details = QTLineDetailDBService.lineDetailDao.query("number,attfilebo",
                new QFilter[]{new QFilter("number", "in", detailNums)});
        for (DynamicObject detail : details) {
            attMap.put(detail.getString("number"), new JSONObject().fluentPut("boid", detail.getLong("attfilebo")));
        }
        return attMap;
    }

    /**
     * The error of a row whose detail number belongs to another attendance file than the row's, or
     * null. A number that finds no detail is left to onValidator.
     */
    public static String validateByNum(JSONObject billData, Map<String, JSONObject> attMap) {
        String detailNum = billData.getString("detailnum");
        JSONObject detailAttFile = detailNum == null ? null : attMap.get(detailNum);
        if (detailAttFile == null || billData.getJSONObject("attfileid") == null) {
            return null;
        }
        if (detailAttFile.getLongValue("boid") != refId(billData, "attfileid", "boid")) {
            return QuotaKDStringHelper.detailNumNotOwn(detailNum);
        }
        return null;
    }

    /**
     * The pools of the rows' files and quota types that hold the rows' active details, in one
     * query for the whole batch.
     */
    public static List<QTPool> queryImportDataQTPools(List<ImportBillData> list, String entityName) {
        List<JSONObject> rows = rows(list, entityName);
        return loadPools(rows.stream().map(row -> refId(row, "attfileid", "boid")),
                rows.stream().map(row -> refId(row, "qttypeid", "id")),
                rows.stream().map(row -> row.getString("detailnum")));
    }

    /**
     * The line-detail ids among the pools' details that have been carried down.
     */
    public static Set<Long> queryCarryRecord(List<QTPool> qtPools) {
        List<Long> detailIds = qtPools.stream().flatMap(pool -> pool.getLineDetailList().stream())
                .map(QTLineDetail::getId).collect(Collectors.toList());
        if (detailIds.isEmpty()) {
            return Collections.emptySet();
        }
        return QuotaDetailCarryRecordService.getInstance()
                .getQTCarryDownDetailIds(new QFilter("qtlinedetail", "in", detailIds));
    }

    /**
     * The first error of the row against the batch's pools and carried-down details, or null.
     */
    public static String onValidator(JSONObject billData, List<QTPool> qtPools, Set<Long> qtCarryRecordIdSet) {
        String detailNum = billData.getString("detailnum");
        if (WTCStringUtils.isEmpty(detailNum)) {
            return QuotaKDStringHelper.detailNumIsEmpty();
        }
        QTLineDetail detail = findLineDetail(qtPools, refId(billData, "attfileid", "boid"),
                refId(billData, "qttypeid", "id"), detailNum);
        if (detail == null) {
            return QuotaKDStringHelper.qtdetailIsEmpty();
        }
        if (!SOURCES.contains(detail.getSource())) {
            return QuotaKDStringHelper.sourceTyple();
        }
        if (refId(billData, "org", "id") != detail.getOrgId()) {
            return QuotaKDStringHelper.autDetail();
        }
        String qtdetailscope = billData.getString("qtdetailscope");
        if (WTCStringUtils.isNotEmpty(qtdetailscope) && QTDetailScopeEnum.getCode(qtdetailscope) == null) {
            return QuotaKDStringHelper.qtDetailScope();
        }
        if (qtCarryRecordIdSet.contains(detail.getId())) {
            return QuotaKDStringHelper.qtHaveCarryOver();
        }
        return null;
    }

    /**
     * The pools that hold the active details of the objects about to be saved, in one query.
     */
    public static List<QTPool> queryImportDataQTPoolsBeforeInvokeOp(List<DynamicObject> dataList) {
        return loadPools(dataList.stream().map(data -> data.getLong("attfileid.boid")),
                dataList.stream().map(data -> data.getLong("qttypeid.id")),
                dataList.stream().map(data -> data.getString("detailnum")));
    }

    /**
     * Copies the object's quota detail from the pools onto it: the detail itself, its cycle,
     * period number, source, cross-day flag and dates; an empty scope becomes the generation
     * scope, whose start date (or the use start date for the use scope) fills querymonth for a
     * dynamic quota type or queryyear for a fixed one.
     */
    public static void beforeInvokeOp(DynamicObject quotaDetailAdjustment, List<QTPool> qtPools) {
        QTLineDetail detail = findLineDetail(qtPools, quotaDetailAdjustment.getLong("attfileid.boid"),
                quotaDetailAdjustment.getLong("qttypeid.id"), quotaDetailAdjustment.getString("detailnum"));
        if (detail == null) {
            return;
        }
        if (WTCStringUtils.isEmpty(quotaDetailAdjustment.getString("qtdetailscope"))) {
            quotaDetailAdjustment.set("qtdetailscope", QTDetailScopeEnum.DETAIL_GENSCOPE.getCode());
        }
        quotaDetailAdjustment.set("qtdetailid", emptyObject(QTLineDetailDBService.lineDetailDao, detail.getId()));
        quotaDetailAdjustment.set("periodcircleid",
                emptyObject(new HRBaseServiceHelper("wtbd_cycset"), detail.getpCycleId()));
        quotaDetailAdjustment.set("periodnum", detail.getPeriodNum());
        quotaDetailAdjustment.set("source", detail.getSource());
        quotaDetailAdjustment.set("crossday", detail.getCrossEnddate());
        quotaDetailAdjustment.set("genstartdate", detail.getGenStartDate());
        quotaDetailAdjustment.set("genenddate", detail.getGenEndDate());
        quotaDetailAdjustment.set("usestartdate", detail.getUseStartDate());
        quotaDetailAdjustment.set("useenddate", detail.getUseEndDate());
        Date queryDate = QTDetailScopeEnum.DETAIL_USESCOPE.getCode()
                .equals(quotaDetailAdjustment.getString("qtdetailscope"))
                ? detail.getUseStartDate() : detail.getGenStartDate();
        String genType = quotaDetailAdjustment.getString("qttypeid.gentype");
        if (QTTypleEnum.DY_TYPLE.getCode().equals(genType)) {
            quotaDetailAdjustment.set("querymonth", queryDate);
        } else if (QTTypleEnum.FIX_TYPLE.getCode().equals(genType)) {
            quotaDetailAdjustment.set("queryyear", queryDate);
        }
    }

    /**
     * Copies each exported row's source field (the linked detail's number) into its target field,
     * for rows of the entity that hold the target field.
     */
    public static void beforeExportData(List<DynamicObject> dataList, String entityName, String sourceField,
            String targetField) {
        for (DynamicObject data : dataList) {
            if (entityName.equals(data.getDataEntityType().getName()) && data.containsProperty(targetField)) {
                data.set(targetField, data.getString(sourceField));
            }
        }
    }

    private static List<JSONObject> rows(List<ImportBillData> list, String entityName) {
        return list.stream().map(importBillData -> importBillData.getData().getJSONObject(entityName))
                .filter(Objects::nonNull).collect(Collectors.toList());
    }

    /** The key of the row's reference field, 0 when the row lacks it. */
    private static long refId(JSONObject row, String field, String key) {
        JSONObject reference = row.getJSONObject(field);
        return reference == null ? 0L : reference.getLongValue(key);
    }

    private static List<QTPool> loadPools(Stream<Long> attFileBoIds, Stream<Long> qtTypeIds, Stream<String> detailNums) {
        Set<String> numbers = detailNums.filter(WTCStringUtils::isNotEmpty).collect(Collectors.toSet());
        if (numbers.isEmpty()) {
            return new ArrayList<>();
        }
        QFilter qFilter = new QFilter("number", "in", numbers);
        qFilter.and(new QFilter("busstatus", "=", "0"));
        return QTLineDetailDBService.loadPoolBatch(attFileBoIds.distinct().collect(Collectors.toList()),
                qtTypeIds.distinct().collect(Collectors.toList()), qFilter);
    }

    private static QTLineDetail findLineDetail(List<QTPool> qtPools, long attFileBoId, long qtTypeId, String detailNum) {
        return qtPools.stream().filter(pool -> pool.getAttFileBoId() == attFileBoId && pool.getQtTypeId() == qtTypeId)
                .flatMap(pool -> pool.getLineDetailList().stream())
                .filter(detail -> Objects.equals(detailNum, detail.getNumber())).findFirst().orElse(null);
    }

    private static DynamicObject emptyObject(HRBaseServiceHelper serviceHelper, long id) {
        DynamicObject emptyObject = serviceHelper.generateEmptyDynamicObject();
        emptyObject.set("id", id);
        return emptyObject;
    }
}
