/*
 * Lets imported accumulation periods (datasource "1") replace stored ones on save.
 * beforeExecuteOperationTransaction groups imported rows by attendance file, item and period
 * number, and tracks the widest start and end dates. It then finds the stored periods and
 * accumulation records that clash and keeps their ids in the instance sets.
 * beginOperationTransaction deletes those ids for the save key, so both methods must run in that
 * order on the same instance. AccmtPeriodValidator is registered to reject duplicate keys within
 * one batch.
 */
package kd.wtc.wtte.formplugin.web.accmt;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashSet;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 累计期间op
 */
public class AccmtPeriodOp extends HRDataBaseOp {

    /**
     * 累计期间主key
     */
    private Set<Long> periodIds = new NullableConcurrentHashSet(16);

    /**
     * 累计记录主key
     */
    private Set<Long> recordBaseIds = new NullableConcurrentHashSet(16);

    /**
     * 累计开始日期
     */
    private Date accmtStartDate;

    /**
     * 累计结束日期
     */
    private Date accmtEndDate;

    public AccmtPeriodOp() {
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new AccmtPeriodValidator());
    }

    /**
     * Loads datasource, attitemid, periodnum and attfileid on the entities, because both the
     * validator and the steps below read them.
     */
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("datasource");
        args.getFieldKeys().add("attitemid");
        args.getFieldKeys().add("periodnum");
        args.getFieldKeys().add("attfileid");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {

        super.beforeExecuteOperationTransaction(args);
        if (null == args.getDataEntities()) {
            return;
        }

        // 档案: (累计项目: [期间数字])
        Map<Long, Map<Long, Set<Integer>>> attFilePeriodMap = Maps.newHashMapWithExpectedSize(16);
        // 筛选导入数据
        List<DynamicObject> cusImportList = Arrays.stream(args.getDataEntities()).filter(dyn -> "1".equals(dyn.getString("datasource")))
                .collect(Collectors.toList());
        // 设置导入数据
        // Builds a map from file to item to period numbers, and widens the date range across
        // imported rows. For example, rows covering day 1 to 10 and day 5 to 20 give a range of
        // day 1 to 20.
        for (DynamicObject dyn : cusImportList) {
            long attFileBoId = dyn.getLong("attfileid.id");
            Map<Long, Set<Integer>> itemMap = attFilePeriodMap.computeIfAbsent(attFileBoId, value -> Maps.newHashMapWithExpectedSize(16));
            long attItemId = dyn.getLong("attitemid.id");
            Set<Integer> periodNums = itemMap.computeIfAbsent(attItemId, value -> Sets.newHashSetWithExpectedSize(10));
            periodNums.add(dyn.getInt("periodnum"));

            if (accmtStartDate == null || accmtStartDate.getTime() > dyn.getDate("accmtstartdate").getTime()) {
                accmtStartDate = dyn.getDate("accmtstartdate");
            }
            if (accmtEndDate == null || accmtEndDate.getTime() < dyn.getDate("accmtenddate").getTime()) {
                accmtEndDate = dyn.getDate("accmtenddate");
            }
        }
        // With no imported rows there is nothing to replace.
        if (WTCCollections.isEmpty(attFilePeriodMap)) {
            return;
        }

        Set<Long> recordPeriodIds = Sets.newHashSetWithExpectedSize(16);
        // The three IN filters are independent, so the query can return combinations that were
        // never imported, such as one file's item paired with another file's period. The loop
        // below re-checks each file, item and period against the map.
        QFilter attFileQf = new QFilter("attfileid", "in", attFilePeriodMap.keySet());
        Set<Long> attItemIds = attFilePeriodMap.values().stream().flatMap(att -> att.keySet().stream()).collect(Collectors.toSet());
        QFilter attItemQf = new QFilter("attitemid", "in", attItemIds);
        Set<Integer> periodNums = attFilePeriodMap.values().stream().flatMap(att -> att.values().stream()
                .flatMap(Collection::stream)).collect(Collectors.toSet());
        QFilter periodNumQf = new QFilter("periodnum", "in", periodNums);

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_accmtperiod");
        DynamicObject[] storedPeriods = serviceHelper.query("attfileid.id,attitemid.id,periodnum,datasource", new QFilter[]{attFileQf, attItemQf, periodNumQf});
        for (DynamicObject periodDyn : storedPeriods) {
            // 当前档案
            long attFileBoId = periodDyn.getLong("attfileid.id");
            Map<Long, Set<Integer>> itemMap = attFilePeriodMap.get(attFileBoId);
            if (WTCCollections.isEmpty(itemMap)) {
                continue;
            }
            long attItemId = periodDyn.getLong("attitemid.id");
            Set<Integer> nums = itemMap.get(attItemId);
            if (WTCCollections.isEmpty(nums)) {
                continue;
            }
            int periodNum = periodDyn.getInt("periodnum");
            // Any stored period that matches an imported key is marked for deletion, whatever its
            // datasource.
            if (nums.contains(periodNum)) {
                // 同档案同项目同期间已存在的累计期间，保存前删除
                this.periodIds.add(periodDyn.getLong("id"));
            }
            // A stored period with datasource "0" is collected once its file and item match, even
            // if its period number did not. Its records are filtered again by period number below.
            if ("0".equals(periodDyn.getString("datasource"))) {
                recordPeriodIds.add(periodDyn.getLong("id"));
            }
        }

        // 对应的累计记录
        if (WTCCollections.isNotEmpty(recordPeriodIds)) {
            // Records are limited to the collected periods, to owndate inside the import's overall
            // date range, and to the file and item filters. Each record is then re-checked by
            // file, item and period as above.
            QFilter accmtPeriodQf = new QFilter("accmtperiodid", "in", recordPeriodIds);
            // 导入数据的累计日期范围
            QFilter accmtStartDateQf = new QFilter("owndate", ">=", this.accmtStartDate);
            QFilter accmtEndDateQf = new QFilter("owndate", "<=", this.accmtEndDate);
            HRBaseServiceHelper accmtRecordHelper = new HRBaseServiceHelper("wtte_accmtrecord");
            DynamicObject[] accmtRecords = accmtRecordHelper.query("id,attfileid.id, attitemid.id, periodnum",
                    new QFilter[]{attFileQf, accmtStartDateQf, accmtEndDateQf, attItemQf, accmtPeriodQf});
            for (DynamicObject recordDyn : accmtRecords) {
                // 当前档案
                long attFileBoId = recordDyn.getLong("attfileid.id");
                Map<Long, Set<Integer>> itemMap = attFilePeriodMap.get(attFileBoId);
                if (WTCCollections.isEmpty(itemMap)) {
                    continue;
                }
                long attItemId = recordDyn.getLong("attitemid.id");
                Set<Integer> nums = itemMap.get(attItemId);
                if (WTCCollections.isEmpty(nums)) {
                    continue;
                }
                int periodNum = recordDyn.getInt("periodnum");
                if (nums.contains(periodNum)) {
                    this.recordBaseIds.add(recordDyn.getLong("id"));
                }
            }
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // Deletion happens only for the save key, using the ids gathered before the transaction.
        // Empty sets skip the delete calls.
        String operateKey = args.getOperationKey();
        if ("save".equals(operateKey)) {
            if (WTCCollections.isNotEmpty(this.periodIds)) {
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_accmtperiod");
                serviceHelper.delete(periodIds.toArray());
            }
            if (WTCCollections.isNotEmpty(this.recordBaseIds)) {
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_accmtrecord");
                serviceHelper.delete(recordBaseIds.toArray());
            }
        }
    }
}
