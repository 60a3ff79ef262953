/*
 * Validates imported accumulation-period rows and fills in their derived fields before they are
 * saved. Before the rows are checked, initImportData reads every row once and loads shared caches:
 * file versions, accumulation items, cycle lists per cycle set, and existing periods. check then
 * tests each row against those caches only and returns the first error message, or null.
 * beforeCallOperation later reads the same caches to set version ids, organisation, dimension and
 * cycle bounds on each saved entity, so validation must have run on the same plugin instance
 * first. All state lives in the instance maps, which each loader replaces as a whole.
 */
package kd.wtc.wtte.formplugin.web.accmt;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.wtc.wtbs.business.model.CircleConfigVo;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.model.accmt.AccumulationCycInfo;
import kd.wtc.wtbs.business.util.duringcycle.CircleCalHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class AccmtPeriodHRImportListPlugin extends HRDataBaseList implements HRImportPlugin {
    private static final Log LOG = LogFactory.getLog(AccmtPeriodHRImportListPlugin.class);

    @Override
    public void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
        HRImportPlugin.super.afterLoadStartPage(args);
    }

    /**
     * Accumulation items keyed by the id that the rows supply as boid. Only current-version items
     * with the accumulation flag are present, so a missing key means the item failed one of those
     * filters.
     */
    private Map<Long, DynamicObject> attItemMap = new NullableConcurrentHashMap<>(16);

    // attItemId&cycSetId
    private Map<Long, Long> attItemAndCycSetMap = new NullableConcurrentHashMap<>(16);
    /**
     * File versions grouped by boid, as returned by the permission-checked query; a boid the user
     * may not see has no key, and check reports that as no authority.
     */
    private Map<Long, List<DynamicObject>> attFileMap = new NullableConcurrentHashMap<>(16);
    /**
     * For each item boid, the earliest and latest start date among rows that passed the
     * pre-checks, kept at zero time; these bounds decide which cycles get generated.
     */
    private Map<Long, RangeDate> attItemRangeMap = new NullableConcurrentHashMap<>(16);
    /**
     * For each cycle set, either the list of cycles from the earliest imported start date onward
     * or an error message; check surfaces the message for every row whose item uses that set.
     */
    private Map<Long, AccumulationCycInfo> cycSetInfoMap = new NullableConcurrentHashMap<>(16);
    /**
     * Existing period records grouped by their attfileid.id value, used only by getPeriodDyn for
     * the duplicate and lock checks.
     */
    private Map<Long, List<DynamicObject>> accmtPeriodMap = new NullableConcurrentHashMap<>(16);


    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        HRImportPlugin.super.beforeInitValidator(args);
        // Registers a custom validator with AFTER order, so rows already flagged by earlier
        // validators appear in importLog's row errors and are skipped here.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new AbstractValidateHandler() {
            @Override
            public ValidatorOrderEnum setValidatorRole() {
                return ValidatorOrderEnum.AFTER;
            }

            @Override
            public void validate(List<ImportBillData> list, ImportLog importLog) {
                // The caches must be built before the loop, because check never queries anything
                // and reads only the instance maps.
                initImportData(list,importLog);
                for (ImportBillData importBillData : list) {
                    JSONObject data = importBillData.getData();
                    // 检查行级错误
                    ConcurrentHashMap<Integer, ImportRowErrorLog> errorLogMap = (ConcurrentHashMap<Integer, ImportRowErrorLog>) importLog.getRowErrors().get(importBillData.getSheetName());
                    // Fields of the row are nested under the entity key; a row without it makes
                    // check return null, so it passes this validator.
                    JSONObject dataObject = data.getJSONObject("wtte_accmtperiod");
                    String errorMsg = check(dataObject, errorLogMap);
                    if (StringUtils.isNotEmpty(errorMsg)) {
                        // The message is written against the row's whole start-to-end index span;
                        // a null or empty result writes nothing.
                        importLog.writeRowLog(importBillData.getSheetName(),
                                importBillData.getStartIndex(), importBillData.getEndIndex(), errorMsg);
                    }
                }
            }
        });
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        HRImportPlugin.super.beforeCallOperation(args);
        // Each object is cast to DynamicObject and filled in place; nothing here rejects a row,
        // since rejection happens during validation.
        for (Object dynamicObject : args.getDynamicObjects()) {
            beforeCallOperation((DynamicObject) dynamicObject);
        }
    }

    /**
     * Precondition: attFileMap and attItemMap hold entries for this row's file boid and item id,
     * which validation loads and checks before any row reaches saving.
     */
    public void beforeCallOperation(DynamicObject dataEntity) {
        DynamicObject attFile = dataEntity.getDynamicObject("attfileid");
        long attFileBoId = attFile.getLong("boid");
        Date accmtStartDate = dataEntity.getDate("accmtstartdate");
        Date accmtStartDateZero = WTCDateUtils.getZeroDate(accmtStartDate);
        List<DynamicObject> attFileList = attFileMap.get(attFileBoId);
        // Picks the file version whose bsed..bsled range contains the zero-time start date. When
        // none matches, the imported file reference itself is used as the fallback.
        DynamicObject attFileDyn = attFileList.stream().filter(file ->
                accmtStartDateZero.getTime() >= file.getDate("bsed").getTime()
                        && accmtStartDateZero.getTime() <= file.getDate("bsled").getTime()).findFirst().orElse(attFile);
        dataEntity.set("attfilevid_id", attFileDyn.getLong("id"));
        dataEntity.set("employeeid_id", attFileDyn.getLong("employee.id"));
        Date date = new Date();
        dataEntity.set("createtime", date);
        dataEntity.set("calculatedate", date);
        dataEntity.set("reckoner_id", RequestContext.get().getCurrUserId());
        dataEntity.set("orgid_id", attFileDyn.getLong("org.id"));

        DynamicObject attItem = dataEntity.getDynamicObject("attitemid");
        DynamicObject attItemDyn = attItemMap.get(attItem.getLong("id"));
        // attitemvid_id gets the same id as attitemid, because attItemMap is keyed by that id and
        // only current versions are loaded.
        dataEntity.set("attitemvid_id", attItem.getLong("id"));
        dataEntity.set("accmtdimension", attItemDyn.getString("accumulationset.dimension"));

        long cycSetId = attItemDyn.getLong("accumulationset.cycset.id");
        dataEntity.set("cycsetid_id", cycSetId);

        // Finds the cycle that contains the start date and stores its bounds instead of the typed
        // date. For example, with a cycle from day 1 to day 30 and a typed start of day 15,
        // accmtstartdate is stored as day 1 and accmtenddate as day 30, with periodnum set to that
        // cycle's index. When no cycle matches, the typed dates are left unchanged.
        CircleRestVo restVo = cycSetInfoMap.get(cycSetId).getRestVos().stream().filter(vo -> accmtStartDateZero.getTime() >= vo.getStartDate().getTime() && accmtStartDateZero.getTime() <= vo.getEndDate().getTime()).findFirst().orElse(null);
        if (null != restVo) {
            dataEntity.set("accmtcycunit", restVo.getCircleUnit());
            dataEntity.set("accmtstartdate", WTCDateUtils.getZeroDate(restVo.getStartDate()));
            dataEntity.set("accmtenddate", WTCDateUtils.getZeroDate(restVo.getEndDate()));
            dataEntity.set("periodnum", restVo.getIndex());
        }

        // Saved rows get datasource "1". getPeriodDyn only looks at rows with "0", so rows written
        // by this import are never treated as an existing period in a later duplicate check.
        dataEntity.set("datasource", "1");
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, returning its message. A
     * null result means the row passes. Any exception is turned into a message instead of being
     * thrown.
     */
    private String check(JSONObject dataObject, ConcurrentHashMap<Integer, ImportRowErrorLog> errorLogMap) {
        try {
            if (dataObject == null) {
                return null;
            }
            // 如果已经有错误，则不再校验
            if (WTCCollections.isNotEmpty(errorLogMap) && null != errorLogMap.get(dataObject.getInteger("$excelIndex"))) {
                return null;
            }

            // 归属人
            JSONObject attFileObj = dataObject.getJSONObject("attfileid");
            // A missing or zero boid is reported as a missing file number before any cache lookup.
            if (attFileObj == null || null == attFileObj.getLong("boid") || 0L == attFileObj.getLong("boid")) {
                return AccmtKdStringHelper.attFileNumberNullError();
            }
            Long attFileBoId = attFileObj.getLong("boid");
            // No list for this boid means the permission-checked query in initAttFile returned
            // nothing for it.
            List<DynamicObject> attFileList = attFileMap.get(attFileObj.getLong("boid"));
            if(WTCCollections.isEmpty(attFileList)){
                return AccmtKdStringHelper.noAuthAttFIle();
            }

            // 计算起始日期
            Date accmtStartDate = dataObject.getDate("accmtstartdate");
            // Without a start date, neither the file version nor the cycle can be chosen, so the
            // row stops here.
            if (null == accmtStartDate) {
                return AccmtKdStringHelper.accmtStartDateNullError();
            }
            Date accmtStartDateZero = WTCDateUtils.getZeroDate(accmtStartDate);
            // The file must have a version valid on the zero-time start date; this is the same
            // version rule beforeCallOperation later uses to fill attfilevid_id.
            DynamicObject attFileDyn = attFileList.stream().filter(attFile -> accmtStartDateZero.getTime() >= attFile.getDate("bsed").getTime()
                    && accmtStartDateZero.getTime() <= attFile.getDate("bsled").getTime()).findFirst().orElse(null);
            if (null == attFileDyn) {
                return AccmtKdStringHelper.noAuthAttFIle();
            }

            //归属项目
            JSONObject attItem = dataObject.getJSONObject("attitemid");
            // Missing or zero item boid; such rows were also left out of attItemRangeMap during
            // initialisation.
            if (attItem == null || null == attItem.getLong("boid") || 0L == attItem.getLong("boid")) {
                return AccmtKdStringHelper.attItemNumberNullError();
            }
            DynamicObject attItemDyn = attItemMap.get(attItem.getLong("boid"));
            if (null == attItemDyn) {
                return AccmtKdStringHelper.attItemNumberError();
            }
            long cycSetId = attItemDyn.getLong("accumulationset.cycset.id");
            // A zero cycle-set id means the item has no cycle set to split periods by.
            if (0L == cycSetId) {
                return AccmtKdStringHelper.attItemNumberError();
            }
            AccumulationCycInfo accumulationCycInfo = cycSetInfoMap.get(cycSetId);
            if (null == accumulationCycInfo) {
                return AccmtKdStringHelper.attItemNumberError();
            }
            // Returns the specific reason stored by initCycSet, such as a missing cycle set or no
            // cycles in range.
            if (!accumulationCycInfo.isSuccessFlag()) {
                return accumulationCycInfo.getErrorMsg();
            }
            List<CircleRestVo> restVos = accumulationCycInfo.getRestVos();
            // The start date must fall within one generated cycle. Dates before the first kept
            // cycle, or in a gap between cycles, are reported with periodBeginDate.
            CircleRestVo restVo = restVos.stream().filter(vo -> accmtStartDateZero.getTime() >= vo.getStartDate().getTime() && accmtStartDateZero.getTime() <= vo.getEndDate().getTime()).findFirst().orElse(null);
            if (null == restVo) {
                return AccmtKdStringHelper.periodBeginDate();
            }

            // 累计值
            BigDecimal valueLong = stringToBigDecimal(dataObject.getString("valuestr"));
            // stringToBigDecimal throws KDBizException for a null or non-numeric value, and the
            // catch below returns its message. The scale must not exceed the item's dataaccuracy:
            // with accuracy 2, "1.20" (scale 2) passes and "1.234" (scale 3) fails.
            if (valueLong.scale() > attItemDyn.getInt("dataaccuracy")) {
                return AccmtKdStringHelper.dataAccuracy(attItemDyn.getInt("dataaccuracy"));
            }
            // Stores the parsed number back into the row under valuelong, where the import reads
            // the field to be saved.
            dataObject.fluentPut("valuelong",valueLong);

            // Uses the start date as typed, not the zero-time one, to look for an existing period
            // that covers it.
            DynamicObject periodDyn = getPeriodDyn(attFileBoId, accmtStartDate);

            // 是否清洗数据
            String cleanData = dataObject.getString("cleandata");
            // The clean flag counts as set only for "true" or "Y", in any case; any other text
            // counts as not set.
            boolean isCleanData = Boolean.TRUE.toString().equalsIgnoreCase(cleanData) || "Y".equalsIgnoreCase(cleanData);
            // 重复数据
            if ((StringUtils.isEmpty(cleanData) || !isCleanData) && null != periodDyn) {
                return AccmtKdStringHelper.oldValueLongError();
            }

            /*
             *   清洗锁定期的校验
             */
            if (StringUtils.isNotEmpty(cleanData) && isCleanData && null != periodDyn) {
                if (compareDate(periodDyn.getDate("accmtstartdate"), attFileDyn.getDate("wtteinfo.lockto"))) {
                    return AccmtKdStringHelper.lockError();
                }
            }
            /*
                导入锁定期的校验
             */
            if(!compareDate(restVo.getStartDate(),attFileDyn.getDate("wtteinfo.lockto"))){
                return null;
            }

            return AccmtKdStringHelper.lockAddError();
        } catch (KDBizException e) {
            return e.getMessage();
        } catch (Exception e) {
            return "error : " + e.getMessage();
        }
    }

    /**
     * Returns the first cached period for this file whose datasource is "0" and whose start..end
     * range contains the date, inclusive at both ends; returns null when the file has none.
     */
    private DynamicObject getPeriodDyn(Long attFileBoId, Date accmtStartDate) {
        List<DynamicObject> dynList = accmtPeriodMap.get(attFileBoId);
        if (WTCCollections.isNotEmpty(dynList)) {
            return dynList.stream().filter(dyn -> "0".equals(dyn.getString("datasource")))
                    .filter(dyn -> accmtStartDate.getTime() >= dyn.getDate("accmtstartdate").getTime()
                            && accmtStartDate.getTime() <= dyn.getDate("accmtenddate").getTime()).findFirst().orElse(null);
        }
        return null;
    }


    /**
     * True only when both dates are present and date1 is on or before date2; a null date always
     * gives false.
     */
    private boolean compareDate(Date date1, Date date2) {
        if (null != date1 && null != date2 && date1.getTime() <= date2.getTime()) {
            return true;
        }
        return false;
    }

    /**
     * Any parse failure, including a null string, is rethrown as KDBizException so that check
     * returns the valueLongError message.
     */
    private BigDecimal stringToBigDecimal(String valueStr) {
        try {
            return new BigDecimal(valueStr);
        } catch (Exception e) {
            throw new KDBizException(AccmtKdStringHelper.valueLongError());
        }
    }

    /**
     * Makes one pass over the rows to collect file boids and per-item date ranges. The loaders
     * then run in a fixed order, because each one reads what the one before it filled.
     * initAttItemMap fills attItemAndCycSetMap, which initCycSet needs. initCycSet fills
     * cycSetInfoMap, whose cycle indices initAccmtPeriod needs.
     */
    private void initImportData(List<ImportBillData> sourceDataList,ImportLog importLog) {
        if (CollectionUtils.isEmpty(sourceDataList)) {
            return;
        }
        Set<Long> attFileBoIds = Sets.newHashSetWithExpectedSize(sourceDataList.size());
        for (ImportBillData importBillData : sourceDataList) {
            JSONObject data = importBillData.getData();
            JSONObject dataJSON = data.getJSONObject("wtte_accmtperiod");
            if (null == dataJSON || dataJSON.isEmpty()) {
                continue;
            }

            // 检查行级错误
            ConcurrentHashMap<Integer, ImportRowErrorLog> errorLogMap = (ConcurrentHashMap<Integer, ImportRowErrorLog>) importLog.getRowErrors().get(importBillData.getSheetName());
            // Rows that already failed an earlier validator add nothing to the caches, so they
            // cannot widen an item's date range.
            if (WTCCollections.isNotEmpty(errorLogMap) && null != errorLogMap.get(dataJSON.getInteger("$excelIndex"))) {
                continue;
            }

            // 归属人
            JSONObject attFileObj = dataJSON.getJSONObject("attfileid");
            if (null != attFileObj && null != attFileObj.getLong("boid") && 0L != attFileObj.getLong("boid")) {
                attFileBoIds.add(attFileObj.getLong("boid"));
            }

            //归属项目
            JSONObject attItem = dataJSON.getJSONObject("attitemid");
            Long attItemBoId = null;
            // An item boid is taken only when the row also has a file object; without one the item
            // is left out of attItemRangeMap, and so it is never loaded.
            if (null != attFileObj && null != attItem && null != attItem.getLong("boid") && 0L != attItem.getLong("boid")) {
                attItemBoId = attItem.getLong("boid");
            }

            // 计算起始日期
            Date accmtStartDate = dataJSON.getDate("accmtstartdate");
            // Rows missing a start date or item contribute a file boid but no date range.
            if (null == accmtStartDate || null == attItemBoId) {
                continue;
            }
            // Widens the item's range to include this row's date. For example, start dates of day
            // 5, day 2 and day 9 give a range from day 2 to day 9. The first date creates the
            // range and skips the comparisons.
            RangeDate rangeDate = attItemRangeMap.get(attItemBoId);
            if (null == rangeDate) {
                attItemRangeMap.put(attItemBoId, new RangeDate(accmtStartDate, accmtStartDate));
                continue;
            }
            if (accmtStartDate.getTime() < rangeDate.getBeginDate().getTime()) {
                rangeDate.setBeginDate(accmtStartDate);
            }
            if (accmtStartDate.getTime() > rangeDate.getEndDate().getTime()) {
                rangeDate.setEndDate(accmtStartDate);
            }
        }
        initAttFile(attFileBoIds);
        initAttItemMap(attItemRangeMap.keySet());
        initCycSet();
        initAccmtPeriod();
        // Logs the loaded caches at info level, but only when debug logging is on, because the
        // maps can be large.
        if (LOG.isDebugEnabled()) {
            LOG.info("AccmtPeriodHRImportPlugin_init_cycSetInfoMap_{}", cycSetInfoMap);
            LOG.info("AccmtPeriodHRImportPlugin_init_initAccmtPeriod_{}", accmtPeriodMap);
            LOG.info("AccmtPeriodHRImportPlugin_init_initAttItemRangeMap_{}", attItemRangeMap);
        }
    }

    /**
     * Loads existing periods that could clash with the imported rows. It filters on files, items,
     * cycle sets and period numbers all at once. It returns early, and leaves accmtPeriodMap as it
     * was, when there are no files, no items or no cycle indices.
     */
    private void initAccmtPeriod() {
        if(WTCCollections.isEmpty(attItemMap) || WTCCollections.isEmpty(attFileMap)){
            return;
        }
        // Cycle indices are gathered only from cycle sets that were built without error, across
        // every set.
        Set<Integer> periodNums = cycSetInfoMap.values().stream().filter(AccumulationCycInfo::isSuccessFlag).map(AccumulationCycInfo::getRestVos)
                .filter(WTCCollections::isNotEmpty).flatMap(Collection::stream).map(CircleRestVo::getIndex).collect(Collectors.toSet());
        if(WTCCollections.isEmpty(periodNums)){
         return;
        }
        QFilter attFileQf = new QFilter("attfileid","in",attFileMap.keySet());
        QFilter cycSetQf = new QFilter("cycsetid","in", attItemAndCycSetMap.values());
        QFilter periodNumQf = new QFilter("periodnum","in", periodNums);
        QFilter attItemQf = new QFilter("attitemid","in", attItemMap.keySet());
        HRBaseServiceHelper accmtPeriodHelper = new HRBaseServiceHelper("wtte_accmtperiod");
        DynamicObject[] accmtPeriodDyn = accmtPeriodHelper.query("employeeid.id, attfileid.id, accmtdimension, accmtcycunit, accmtstartdate,"
                + " accmtenddate, accmtactstartdate, accmtactenddate, datasource, cycsetid, periodnum, attitemid.id, attitemvid.id, valuelong", new QFilter[]{attFileQf,attItemQf,cycSetQf,periodNumQf});
        if(null == accmtPeriodDyn || accmtPeriodDyn.length == 0){
            return;
        }
        // Replaces the cache with the query result grouped by attfileid.id; getPeriodDyn looks up
        // this map by the row's file boid.
        accmtPeriodMap = Arrays.stream(accmtPeriodDyn).collect(Collectors.groupingBy(dyn -> dyn.getLong("attfileid.id")));
    }

    /**
     * Builds the cycle list once for each cycle set used by the loaded items, storing a result or
     * an error message for every set, so check always finds an entry.
     */
    private void initCycSet() {
        if (WTCCollections.isEmpty(attItemMap) || WTCCollections.isEmpty(attItemRangeMap)) {
            return;
        }
        HRBaseServiceHelper cycSetHelper = new HRBaseServiceHelper("wtbd_cycset");
        QFilter qFilter = new QFilter("id", "in", attItemAndCycSetMap.values());
        DynamicObject[] cycleArr = cycSetHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        // Cycle-set rows keyed by id; a duplicate id keeps the first row.
        Map<Long, DynamicObject> setMap = Arrays.stream(cycleArr).collect(Collectors.toMap(dyn -> dyn.getLong("id"), value -> value, (v1, v2) -> v1));
        // Reverse mapping from cycle set to items, so items that share a set get one combined date
        // range.
        Map<Long, Set<Long>> cycSetAndAttItemMap = Maps.newHashMapWithExpectedSize(attItemAndCycSetMap.size());
        for (Map.Entry<Long, Long> entry : attItemAndCycSetMap.entrySet()) {
            Long attItemId = entry.getKey();
            Long cycSetId = entry.getValue();
            Set<Long> attItemIds = cycSetAndAttItemMap.computeIfAbsent(cycSetId, k -> Sets.newHashSetWithExpectedSize(3));
            attItemIds.add(attItemId);
        }
        Long attItemId;
        Long cycSetId;
        for (Map.Entry<Long, Long> entry : attItemAndCycSetMap.entrySet()) {
            attItemId = entry.getKey();
            cycSetId = entry.getValue();
            AccumulationCycInfo accumulationCycInfo;
            try {
                // A set already handled for an earlier item is skipped, because its range already
                // covered all items in that set.
                accumulationCycInfo = cycSetInfoMap.get(cycSetId);
                if (null != accumulationCycInfo) {
                    continue;
                }
                DynamicObject setInfoDyn = setMap.get(cycSetId);
                if (null == setInfoDyn) {
                    // Items whose cycle set id was not found in wtbd_cycset get a cycSetError
                    // entry.
                    cycSetInfoMap.put(cycSetId, new AccumulationCycInfo(AccmtKdStringHelper.cycSetError()));
                    continue;
                }
                RangeDate rangeDate = getRangeDate(cycSetAndAttItemMap, cycSetId, attItemId);
                if (null == rangeDate) {
                    cycSetInfoMap.put(cycSetId, new AccumulationCycInfo(AccmtKdStringHelper.periodBeginDate()));
                    continue;
                }
                // Cycles are generated up to the latest imported start date of all items in this
                // set; initCycles then cuts off the ones before the earliest date.
                CircleConfigVo config = CircleCalHelper.getConfigToAccmt(setInfoDyn,null,null,rangeDate.getEndDate());
                List<CircleRestVo> circleList = CircleCalHelper.getCircleByConfig(config);
                if (WTCCollections.isEmpty(circleList)) {
                    cycSetInfoMap.put(cycSetId, new AccumulationCycInfo(AccmtKdStringHelper.periodBeginDate()));
                    continue;
                }
                // An empty result means every generated cycle ended before the earliest imported
                // date, which is reported with periodEndDate.
                List<CircleRestVo> restVos = initCycles(circleList, rangeDate);
                if (WTCCollections.isEmpty(restVos)) {
                    cycSetInfoMap.put(cycSetId, new AccumulationCycInfo(AccmtKdStringHelper.periodEndDate()));
                    continue;
                }
                cycSetInfoMap.put(cycSetId, new AccumulationCycInfo(restVos));
            } catch (Exception e) {
                // Any failure while building one set is stored as that set's error, so the other
                // sets are still built.
                LOG.info("AccmtPeriodHRImportPlugin_initCycSet_error_{}", e.getMessage());
                cycSetInfoMap.put(cycSetId, new AccumulationCycInfo(e.getMessage()));
            }
        }
    }

    /**
     * Merges the ranges of every item that shares the cycle set into the widest begin..end span.
     * For example, item ranges of day 3 to day 8 and day 1 to day 5 give day 1 to day 8. It falls
     * back to the single item's range when the reverse map has no entry.
     */
    private RangeDate getRangeDate(Map<Long, Set<Long>> cycSetAndAttItemMap, Long cycSetId, Long attItemId) {
        if (WTCCollections.isEmpty(cycSetAndAttItemMap)) {
            return attItemRangeMap.get(attItemId);
        }
        Set<Long> attItemIds = cycSetAndAttItemMap.get(cycSetId);
        if (WTCCollections.isEmpty(attItemIds)) {
            return attItemRangeMap.get(attItemId);
        }
        RangeDate res = null;
        for (Long itemId : attItemIds) {
            RangeDate rangeDate = attItemRangeMap.get(itemId);
            if (null == rangeDate) {
                continue;
            }
            if (null == res) {
                res = rangeDate;
                continue;
            }
            if (res.getEndDate().getTime() < rangeDate.getEndDate().getTime()) {
                res.setEndDate(rangeDate.getEndDate());
            }
            if (rangeDate.getBeginDate().getTime() < res.getBeginDate().getTime()) {
                res.setBeginDate(rangeDate.getBeginDate());
            }
        }
        return res;
    }

    /**
     * Loads only current-version items that have the accumulation flag, filtering by id with the
     * row boids. Both maps are replaced only when rows come back; a duplicate id keeps the first
     * row.
     */
    private void initAttItemMap(Set<Long> attItemBoIds) {
        if (WTCCollections.isEmpty(attItemBoIds)) {
            return;
        }
        QFilter idQf = new QFilter("id", "in", attItemBoIds);
        QFilter isCurrQf = new QFilter("iscurrentversion", "=", true);
        QFilter isAccmt = new QFilter("isaccumulation", "=", true);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_attitem");
        DynamicObject[] accumulation = serviceHelper.queryOriginalArray(
                "id,dataaccuracy ,isaccumulation,accumulationset.id, accumulationset.dimension, accumulationset.cycset.id",
                new QFilter[]{idQf, isCurrQf, isAccmt});
        if (null == accumulation || accumulation.length == 0) {
            return;
        }
        attItemMap = Arrays.stream(accumulation).collect(Collectors.toMap(dyn -> dyn.getLong("id"), value -> value, (v1, v2) -> v1));
        attItemAndCycSetMap = Arrays.stream(accumulation).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("accumulationset.cycset.id"), (v1, v2) -> v1));
    }

    /**
     * Queries file versions through the permission-checked service, limited to the imported boids.
     * The query also returns non-current versions, so that a version can be matched to each row's
     * start date. Only files with usable status "0" or "-1" are returned.
     */
    private void initAttFile(Set<Long> attFileBoIds) {
        if (CollectionUtils.isEmpty(attFileBoIds)) {
            return;
        }
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        attFileQueryParam.setProperties(AttFileQueryParam.attCalProperties + ",org.id");
        if (WTCCollections.isNotEmpty(attFileBoIds)) {
            attFileQueryParam.setSetBoIds(attFileBoIds);
        }
        attFileQueryParam.setBeCurrent(Boolean.FALSE);
        attFileQueryParam.setAppId("wtte");
        attFileQueryParam.setFormId("wtte_accmtperiod");
        attFileQueryParam.setPermField("attfilevid");
        attFileQueryParam.setAuthCheck(Boolean.TRUE);
        attFileQueryParam.setOrgAuthCheck(true);
        Set<String> usableStatus = Sets.newHashSet("0", "-1");
        attFileQueryParam.setUsableStatus(usableStatus);
        List<DynamicObject> attFileDyn = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(attFileQueryParam);
        // Every version of the same file lands in one list under its boid, in the order the
        // service returns them.
        attFileMap = attFileDyn.stream().collect(Collectors.groupingBy(attFile -> attFile.getLong("boid")));
    }

    /**
     * An inclusive date span whose bounds are always cut to zero time, both in the constructor and
     * in the setters.
     */
    private class RangeDate {
        private Date beginDate;
        private Date endDate;

        public RangeDate(Date beginDate, Date endDate) {
            this.beginDate = WTCDateUtils.getZeroDate(beginDate);
            this.endDate = WTCDateUtils.getZeroDate(endDate);
        }

        public Date getBeginDate() {
            return beginDate;
        }

        public void setBeginDate(Date beginDate) {
            this.beginDate = WTCDateUtils.getZeroDate(beginDate);
        }

        public Date getEndDate() {
            return endDate;
        }

        public void setEndDate(Date endDate) {
            this.endDate = WTCDateUtils.getZeroDate(endDate);
        }

        @Override
        public String toString() {
            return "RangeDate{" +
                    "beginDate=" + beginDate +
                    ", endDate=" + endDate +
                    '}';
        }
    }

    /**
     * Keeps the cycles from the first one that ends on or after the range begin, assuming the
     * cycles are ordered by date. If the begin falls in a gap before that cycle, the previous
     * cycle is kept too. With cycles day 1–10, 11–20 and 21–30 and a begin of day 15, the last two
     * are returned. With cycles day 1–10 and 16–20 and a begin of day 15, both are kept.
     */
    private List<CircleRestVo> initCycles(List<CircleRestVo> cycles, RangeDate rangeDate) {
        long floorTime = rangeDate.getBeginDate().getTime();
        // When even the last cycle ends before the begin date, no cycle can hold any imported
        // date.
        if (cycles.get(cycles.size() - 1).getEndDate().getTime() < floorTime) {
            return Collections.emptyList();
        }
        int floorIdx = 0;
        while (floorIdx < cycles.size() && cycles.get(floorIdx).getEndDate().getTime() < floorTime) {
            floorIdx++;
        }
        if (floorIdx >= cycles.size()) {
            return Collections.emptyList();
        }

        long startTime = rangeDate.getBeginDate().getTime();
        // Stepping back one cycle lets a begin date in a gap match the earlier cycle; index 0 has
        // nothing before it.
        if (startTime < cycles.get(floorIdx).getStartDate().getTime()
                && floorIdx > 0) {
            floorIdx--;
        }
        // Returns a new list copied from the tail view, so the list stored in cycSetInfoMap does
        // not depend on the list it was cut from.
        return new ArrayList<>(cycles.subList(floorIdx, cycles.size()));
    }
}
