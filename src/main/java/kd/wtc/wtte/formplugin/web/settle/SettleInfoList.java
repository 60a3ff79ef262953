/*
 * List plugin for settlement info records. setFilter rewrites filters on "attfile.id" so that
 * incoming file values match the ids stored in the rows. filterContainerInit moves "frozenstatus"
 * and "busstatus" values from the opener's list filter into default values of the common filter
 * columns. The data provider adds computed "attendstatus" and "looptype" values to every loaded
 * page. Hyperlink clicks open either a modal with freeze details or the attendance file detail
 * form.
 */
package kd.wtc.wtte.formplugin.web.settle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.FrozenBO;

/**
 * @description 结算信息列表插件
 */
public final class SettleInfoList extends HRDataBaseList {

    private static final String ATT_FILE_ID = "attfile.id";
    private static final String ATT_PERSON_NAME = "attperson_name";
    private static final String ATTFILE_TEXTNAME = "attfile_textname";
    private static final String QUERY_PROPERTIES = "attfile.id,frozenuser.name,frozendate";
    private static final String ID_BOID_PERSONNUM = "id,boid,empnumber";

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // The copy holds the top-level filters plus their nested filters, flattened one level, so
        // a nested "attfile.id" condition is rewritten too. The copy refers to the same QFilter
        // objects, so __setValue changes the filters the list actually uses.
        List<QFilter> qFilters = new ArrayList<>(setFilterEvent.getQFilters());
        qFilters.addAll(qFilters.stream()
                .map(qFilter -> qFilter.getNests(true).stream()
                        .map(QFilter.QFilterNest::getFilter)
                        .collect(Collectors.toList()))
                .flatMap(Collection::stream)
                .collect(Collectors.toList()));
        for (QFilter qFilter : qFilters) {
            // Only conditions on "attfile.id" are touched, and null entries are skipped.
            if (Objects.isNull(qFilter) || !Objects.equals(ATT_FILE_ID, qFilter.getProperty())) {
                continue;
            }
            Object value = qFilter.getValue();
            if (value instanceof List<?>) {
                // A non-empty list of values is treated as a set of boids, and an empty list stays
                // as it is.
                if (!CollectionUtils.isEmpty((List<?>) value)) {
                    AttFileQueryParam attFileQueryParam = new AttFileQueryParam(Boolean.FALSE);
                    attFileQueryParam.setProperties(ID_BOID_PERSONNUM);
                    attFileQueryParam.setSetBoIds(new HashSet<>((List<Long>) value));
                    // Every history data status is allowed, so all versions of each file match and
                    // not only the current one.
                    Set<String> hisDataStatus = Sets.newHashSet(WTCCommonHisService.getAllDataStatus());
                    attFileQueryParam.setHisStatus(hisDataStatus);
                    List<DynamicObject> dyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
                    // If no versions are found, the original value stays. Otherwise it is replaced
                    // by the version ids; for example, boid [10] with versions 101 and 102 becomes
                    // [101, 102].
                    if (!CollectionUtils.isEmpty(dyList)) {
                        List<Long> versionIds = dyList.stream().map(d -> d.getLong("id")).collect(Collectors.toList());
                        qFilter.__setValue(versionIds);
                    }
                }
            }

            //如果value是long类型
            if (value instanceof Long && 0 != (Long) value) {
                DynamicObject fileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile("boid", value);
                if (fileDy != null) {
                    qFilter.__setValue(fileDy.getLong("boid"));
                }
            }

        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> listColumns = args.getListColumns();
        // Columns at positions 1 and 2 are pinned. The list must therefore have at least three
        // columns, or get throws IndexOutOfBoundsException.
        IListColumn iListColumn = listColumns.get(1);
        if (iListColumn != null) {
            iListColumn.setFixed(true);
        }
        IListColumn iListColumnOne = listColumns.get(2);
        if (iListColumnOne != null) {
            iListColumnOne.setFixed(true);
        }
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs hyperLinkClickArgs) {
        // Cancelling the event prevents the default link behaviour, so only the handling below
        // runs.
        hyperLinkClickArgs.setCancel(true);
        IListView listView = (IListView) this.getView();
        // The focused row's primary key is the settlement info id used in both queries below.
        Long pkId = Long.valueOf(listView.getFocusRowPkId().toString());
        if (StringUtils.equals("frozenstatus", hyperLinkClickArgs.getHyperLinkClickEvent().getFieldName())) {
            //冻结信息
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settleinfo");
            // Only the file id, the freezing user's name and the freeze date are read, because
            // these are all the freeze modal needs.
            DynamicObject settleInfo = helper.queryOne(QUERY_PROPERTIES, pkId);
            if (settleInfo != null) {
                showFrozenInfo(settleInfo.getLong(ATT_FILE_ID), settleInfo.getString("frozenuser.name"),
                        settleInfo.getDate("frozendate"));
            }
        }
        if (StringUtils.equals(ATTFILE_TEXTNAME, hyperLinkClickArgs.getHyperLinkClickEvent().getFieldName())) {
            //考勤档案
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settleinfo");
            DynamicObject settleInfo = helper.queryOne(ATT_FILE_ID, pkId);
            if (settleInfo != null) {
                // The attendance file detail form is opened for the file referenced by this
                // settlement row.
                AttFileBusiness.showAttFileDetailForm(this.getView(), this, null, settleInfo.getLong(ATT_FILE_ID));
            }
        }

    }


    @Override
    public void afterBindData(EventObject e) {
        // This adds nothing beyond the base class behaviour.
        super.afterBindData(e);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> filterColumns = args.getCommonFilterColumns();
        String frozenStatusValue = null;
        String busStatusValue = null;
        // Defaults are taken only when the view was opened with a ListShowParameter.
        if (this.getView().getFormShowParameter() instanceof ListShowParameter) {
            List<QFilter> qFiltersList = ((ListShowParameter) this.getView().getFormShowParameter()).getListFilterParameter().getQFilters();
            if (WTCCollections.isNotEmpty(qFiltersList)) {
                // The loop runs backwards so that removing the current entry does not shift
                // entries that are still unvisited.
                for (int i = qFiltersList.size() - 1; i >= 0; --i) {
                    QFilter next = qFiltersList.get(i);
                    if (next != null) {
                        String property = next.getProperty();
                        Object value = next.getValue();
                        // The value of "frozenstatus" and of a nested "busstatus" filter are both
                        // cast to String. If several such filters exist, the earliest one in the
                        // list wins because it is visited last.
                        if ("frozenstatus".equals(property)) {
                            frozenStatusValue = (String) value;
                            List<QFilter.QFilterNest> nests = next.getNests(true);
                            for (QFilter.QFilterNest nest : nests) {
                                property = nest.getFilter().getProperty();
                                value = nest.getFilter().getValue();
                                if ("busstatus".equals(property)) {
                                    busStatusValue = (String) value;
                                }
                            }
                            // The filter is removed from the opener's list, so these conditions
                            // now come only from the filter column defaults set below.
                            qFiltersList.remove(next);
                        }
                    }

                }
            }
        }

        // When no matching filter was found, the columns receive a null default.
        for (FilterColumn filterColumn : filterColumns) {
            final String fieldName = filterColumn.getFieldName();
            if ("frozenstatus".equals(fieldName)) {
                filterColumn.setDefaultValue(frozenStatusValue);
            } else if ("busstatus".equals(fieldName)) {
                filterColumn.setDefaultValue(busStatusValue);
            }
        }
    }

    /**
     * 显示冻结详情
     */
    private void showFrozenInfo(Long attFileId, String frozenName, Date frozenTime) {
        // The file is loaded by id only to get its boid, because the frozen ranges are keyed by
        // boid. A missing file makes getLong on the next line throw.
        DynamicObject attFile = AttFileQueryServiceImpl.getInstance().queryOneAttFile(AttFileQueryParam.usuallyProperties, attFileId);
        Long attFileBoId = attFile.getLong("boid");

        Map<Long, FrozenBO> longFrozenBOMap = AttStateInfoService.getInstance().queryFrozenRange(Lists.newArrayList(attFileBoId));
        // No frozen range for the file means no modal is shown.
        if (longFrozenBOMap == null || longFrozenBOMap.get(attFileBoId) == null) {
            return;
        }
        FrozenBO frozenBO = longFrozenBOMap.get(attFileBoId);
        Map<String, Object> params = new HashMap<>(16);
        // A null start or end becomes an empty string, and present dates are formatted as
        // yyyy-MM-dd.
        String startDateStr = frozenBO.getStart() == null ? "" : HRDateTimeUtils.format(frozenBO.getStart(), "yyyy-MM-dd");
        String endDateStr = frozenBO.getEnd() == null ? "" : HRDateTimeUtils.format(frozenBO.getEnd(), "yyyy-MM-dd");
        params.put("startdate", startDateStr);
        params.put("enddate", endDateStr);
        params.put("frozenname", frozenName);
        // The freeze time is passed as the Date object itself, not as formatted text.
        params.put("frozentime", frozenTime);

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_frozeninfo");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParams(params);
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The anonymous provider enriches each page of rows after the standard load.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                // The two String properties are added to the entity type shared by the page's
                // rows, so every row can hold them. Nothing is added to an empty page.
                if (!rows.isEmpty()) {
                    rows.get(0).getDataEntityType().getProperties().add(new DynamicSimpleProperty("attendstatus", String.class, ""));
                    rows.get(0).getDataEntityType().getProperties().add(new DynamicSimpleProperty("looptype", String.class, ""));
                }
                // Tag ids are collected without duplicates so that one query serves the whole page
                // instead of one query per row.
                List<Long> attendTagIdList = rows.stream().filter(row -> row.containsProperty("attfile"))
                        .map(info -> info.getLong("attfile.atttag.id"))
                        .distinct()
                        .collect(Collectors.toList());
                // Period master ids are collected the same way, again only from rows that have an
                // "attperiod" property.
                List<Long> attPeriodIdList = rows.stream().filter(row -> row.containsProperty("attperiod"))
                        .map(info -> info.getLong("attperiod.masterid.id"))
                        .distinct()
                        .collect(Collectors.toList());
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_attendtag");
                DynamicObject[] result = serviceHelper.query("attendstatus", new QFilter[]{new QFilter("id", "in", attendTagIdList)});
                // Tag id maps to attendance status, and a duplicate id keeps the first value.
                Map<Long, String> tagMap = Arrays.stream(result).collect(Collectors.toMap(info -> info.getLong("id"), info -> info.getString("attendstatus"), (oldValue, newValue) -> oldValue));

                HRBaseServiceHelper periodServiceHelper = new HRBaseServiceHelper("wtp_attperiod");
                DynamicObject[] pResult = periodServiceHelper.query("looptype", new QFilter[]{new QFilter("id", "in", attPeriodIdList)});
                // Period id maps to loop type, built the same way as the tag map.
                Map<Long, String> periodMap = Arrays.stream(pResult).collect(Collectors.toMap(info -> info.getLong("id"), info -> info.getString("looptype"), (oldValue, newValue) -> oldValue));

                // Rows whose tag or period is not found get null for the matching computed value.
                for (DynamicObject row : rows) {
                    if (row.containsProperty("attfile")) {
                        Long tagId = row.getLong("attfile.atttag.id");
                        String tagStatus = tagMap.get(tagId);
                        row.set("attendstatus", tagStatus);
                    }
                    if (row.containsProperty("attperiod")) {
                        Long periodId = row.getLong("attperiod.masterid.id");
                        String loopType = periodMap.get(periodId);
                        row.set("looptype", loopType);
                    }
                }
                return rows;
            }
        });
    }
}
