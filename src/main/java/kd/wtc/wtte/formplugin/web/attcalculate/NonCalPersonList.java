/*
 * Lists attendance-file records for choosing people to calculate. It pre-fills filter columns from
 * the page's custom parameters. On the first setFilter call it takes the dates from every
 * "firstbsed" condition and neutralises those conditions. It then uses the date range to build a
 * fixed set of extra conditions, including a boid list taken from an attendance-file query. That
 * set is cached in remainFilter and appended to every query. The "calculate" operation passes the
 * selected primary keys to a new "wtte_attcalculate" tab.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attfile.AttFileServiceHelper;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

public final class NonCalPersonList extends HRDataBaseList implements IAttCalculateConstants {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // The helper is given the same "empgroup.name" column that receives its default values
        // from the custom parameter further down.
        AttFileServiceHelper.getInstance().empGroupFilterContainer(args, "empgroup.name");
        initDefaultFilterValue(args, "empposorgrel.adminorg.name");
        initDefaultFilterValue(args, "affiliateadminorg.name");
        initDefaultFilterValue(args, "empgroup.name");
        initDefaultFilterValue(args, "firstbsed");
    }

    /**
     * Reads the custom parameter whose key equals the filter column key. Only a JSONArray or List
     * value is used: each element is turned into a string, so [101, 102] becomes ["101", "102"] as
     * the column's default values. A null value or any other type leaves the column untouched.
     */
    private void initDefaultFilterValue(FilterContainerInitArgs args, String key) {
        Object customParam = getView().getFormShowParameter().getCustomParam(key);
        if (customParam == null) {
            return;
        }
        List<Object> defaultValues;
        if (customParam instanceof JSONArray) {
            defaultValues = (List) ((JSONArray) customParam).stream().map(Object::toString).collect(Collectors.toList());
        } else if (!(customParam instanceof List)) {
            return;
        } else {
            defaultValues = (List) ((List<?>) customParam).stream().map(Object::toString).collect(Collectors.toList());
        }
        args.getFilterColumn(key).setDefaultValues(defaultValues);
    }

    /**
     * Makes the filter rewrite run once per plugin instance; later setFilter calls only append the
     * cached remainFilter.
     */
    private boolean isLoad = false;
    /**
     * Extra conditions built on the first setFilter call and added unchanged to every query after
     * that.
     */
    private List<QFilter> remainFilter = new ArrayList<>(16);

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // Must run before remainFilter is read, because the first call is what fills it.
        remainQueryFilterAndRewriteSQL(event);
        List<QFilter> queryFilter = getRemainQueryFilter();
        event.getQFilters().addAll(queryFilter);
        // Rows are always sorted by employee number ascending, whatever sort the list had.
        event.setOrderBy("employee.empnumber asc");
    }

    /**
     * 获取剩余的查询条件
     *
     * @return List
     */
    private List<QFilter> getRemainQueryFilter() {
        return remainFilter;
    }

    /**
     * 1.重写首次加入日期过滤器，使其不参与查询。
     * <p>
     * 2.在当前首次加入考勤档案指定日期前一天范围的考勤档案转换为boid in ()的条件传递给控件中进行过滤查询。
     *
     * @param event SetFilterEvent
     */
    private void remainQueryFilterAndRewriteSQL(SetFilterEvent event) {
        // The guard is set at the start, so a failure inside this block is not retried on the next
        // setFilter call.
        if (!isLoad) {
            isLoad = true;
            Date dateRangeEndDate = null;
            Date dateRangeBeginDate = null;
            // Finds the earliest and latest "firstbsed" dates across top-level and nested
            // conditions. For example, conditions on day 1 and day 31 of a month give begin = day
            // 1 and end = day 31.
            for (QFilter filter : event.getQFilters()) {
                String property = filter.getProperty();
                if (property.equals("firstbsed")) {
                    Date date = (Date) filter.getValue();
                    if (dateRangeEndDate == null || date.after(dateRangeEndDate)) {
                        dateRangeEndDate = date;
                    }
                    if (dateRangeBeginDate == null || date.before(dateRangeBeginDate)) {
                        dateRangeBeginDate = date;
                    }
                    // The condition becomes 1 = 1, so the date no longer restricts the list
                    // directly; its effect comes back through the boid condition built below.
                    filter.__setProperty("1");
                    filter.__setCP("=");
                    filter.__setValue(1);
                }
                // Nested conditions from getNests(true) get the same date capture and the same 1 =
                // 1 rewrite as top-level ones.
                for (QFilter.QFilterNest nest : filter.getNests(true)) {
                    QFilter nestFilter = nest.getFilter();
                    String nestProperty = nestFilter.getProperty();
                    if (nestProperty.equals("firstbsed")) {
                        Date date = (Date) nestFilter.getValue();
                        if (dateRangeEndDate == null || date.after(dateRangeEndDate)) {
                            dateRangeEndDate = date;
                        }
                        if (dateRangeBeginDate == null || date.before(dateRangeBeginDate)) {
                            dateRangeBeginDate = date;
                        }
                        nestFilter.__setProperty("1");
                        nestFilter.__setCP("=");
                        nestFilter.__setValue(1);
                    }
                }
            }
            //2.在当前首次加入考勤档案指定日期前一天范围的考勤档案转换为boid in ()的条件传递给控件中进行过滤查询
            if (dateRangeEndDate == null || dateRangeBeginDate == null) {
                // With no "firstbsed" date in the filters, the only extra restriction is the
                // current version.
                remainFilter.add(new QFilter("iscurrentversion", "=", Boolean.TRUE));
            } else {
                //结束日期取指定日期的前一天
                dateRangeEndDate = WTCDateUtils.getZeroDate(DateUtils.addDays(dateRangeEndDate, -1));
                AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
                attFileQueryParam.setStartDate(dateRangeBeginDate);
                attFileQueryParam.setEndDate(dateRangeEndDate);
                // The file query skips the permission check and reads only boid.
                attFileQueryParam.setAuthCheck(Boolean.FALSE);
                attFileQueryParam.setProperties("boid");
                // Keeps only files whose wtteinfo.accountto is empty or earlier than the adjusted
                // end date.
                QFilter accountToFilter = new QFilter("wtteinfo.accountto", "<", dateRangeEndDate).or(new QFilter("wtteinfo.accountto", "is null", null));
                attFileQueryParam.setqFilter(accountToFilter);
                List<DynamicObject> fileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
                if (WTCCollections.isNotEmpty(fileList)) {
                    // The boids are gathered into a set, so files that share a boid give a single
                    // entry.
                    Set<Long> boIdSet = fileList.stream().map(fileDyn -> fileDyn.getLong("boid")).collect(Collectors.toSet());
                    remainFilter.add(new QFilter("iscurrentversion", "=", Boolean.TRUE));
                    remainFilter.add(new QFilter("boid", "in", boIdSet));
                } else {
                    // When no file qualifies, a condition on id = 0 is used in place of the
                    // current-version and boid conditions.
                    remainFilter.add(new QFilter("id", "=", 0));
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final String operateKey = afterDoOperationEventArgs.getOperateKey();

        // The selection is read only after the "calculate" operation has finished in the base
        // class.
        if (HRStringUtils.equals("calculate", operateKey)) {
            BillList billList = getControl("billlistap");
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            if (CollectionUtils.isEmpty(selectedRows)) {
                // Without a selection, a tip is shown and no form opens.
                getView().showTipNotification(ResManager.loadKDString("未选择核算人员。", "NonCalPersonList_0", "wtc-wtte-formplugin", new Object[0]));
                return;
            }

            Set<Long> ids = new HashSet<>(16);
            for (ListSelectedRow row : selectedRows) {
                // Primary keys are cast to Long; the set drops any repeated key.
                ids.add((Long) row.getPrimaryKeyValue());
            }
            FormShowParameter parameter = new FormShowParameter();
            // The selected keys, together with opstatus "new" and source "1", are passed as custom
            // parameters to "wtte_attcalculate", opened in a new main tab.
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setFormId("wtte_attcalculate");
            parameter.setCustomParam("opstatus", "new");
            parameter.setCustomParam("source", "1");
            parameter.setCustomParam("ids", ids);
            getView().showForm(parameter);
        }
    }

}
