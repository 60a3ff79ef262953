/*
 * Handles a list of "wtte_accmtrecordhis" history records. The list only shows records that match
 * the employee, owning date and attendance item passed in the custom params; without params it
 * shows nothing. Clicking the attendance item name opens that item in a new tab. The
 * "showcalculate" operation opens a modal of calculation steps, but only when stored steps exist
 * in "wtte_datajson". A custom data provider adds four display columns per page, filled from the
 * references on each record's "attfilevid".
 */
package kd.wtc.wtte.formplugin.web.attrecord;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 考勤记录详情列表插件
 */
public class AccmtrecordDetailHisListPlugin extends AbstractListPlugin {
    /**
     * These static helpers are shared by all instances. This one re-reads a single history row for
     * the hyperlink and "showcalculate" handlers.
     */
    private static HRBaseServiceHelper DETAIL_HIS_SERVICEHELPER = new HRBaseServiceHelper("wtte_accmtrecordhis");
    /**
     * Used by setFilter to find matching ids and by the data provider to load full records for the
     * current page.
     */
    private static HRBaseServiceHelper ATT_MAIN_HIS_SERVICEHELPER = new HRBaseServiceHelper("wtte_accmtrecordhis");
    /**
     * Holds the stored calculation steps, looked up by employee, owning date and version.
     */
    private static HRBaseServiceHelper DATA_JSON_SERVICEHELPER = new HRBaseServiceHelper("wtte_datajson");

    @Override
    public void setEnableCustomSum(EnableCustomSumEvent args) {
        super.setEnableCustomSum(args);
        // Custom summing is always switched off for this list.
        args.setEnableCustomSum(false);
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // When the form was opened without custom params, the list is forced to show no rows.
        if (customParams != null && customParams.size() != 0) {
            Long employeeId = (Long) customParams.get("employeeid");
            // "owndate" arrives as a string in "yyyy-MM-dd" form, while "employeeid" must already
            // be a Long, or the cast fails.
            String ownDate = (String) customParams.get("owndate");
            Date parsedOwnDate = WTCDateUtils.str2Date(ownDate, "yyyy-MM-dd");
            QFilter qFilterEmployee = new QFilter("employeeid", QCP.equals, employeeId);
            QFilter qFilterOwn = new QFilter("owndate", QCP.equals, parsedOwnDate);
            Object attItemId = customParams.get("attitemid");
            QFilter qFilterAttItem = new QFilter("attitemid", QCP.equals, attItemId);
            // Ids are found first with all three equal conditions, and only those ids are then
            // passed to the list filter.
            DynamicObject[] detailInfo = ATT_MAIN_HIS_SERVICEHELPER.query("id", new QFilter[]{qFilterOwn, qFilterEmployee, qFilterAttItem});
            // When nothing matches, the id = -1 filter is added instead of an empty "in" list.
            if (isNull(detailInfo)) {
                setFilterEvent.getCustomQFilters().add(getNoDataQf());
                return;
            }
            List<Long> ids = Arrays.stream(detailInfo).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            setFilterEvent.getCustomQFilters().add(new QFilter("id", QCP.in, ids));
            // Matching rows are shown with the highest id first.
            setFilterEvent.setOrderBy("id desc");
        } else {
            setFilterEvent.getCustomQFilters().add(getNoDataQf());
        }
    }

    private QFilter getNoDataQf() {
        // Adds the condition id = -1, used wherever the list should show nothing.
        return new QFilter("id", QCP.equals, -1);
    }

    private boolean isNull(DynamicObject[] dyn) {
        // Both a null result and a zero-length result count as empty.
        return null == dyn || dyn.length == 0;
    }

    /**
     * 获得考勤项目参数
     *
     * @return 表单参数
     */
    public static BillShowParameter getAttItemFormParameter(Object pkValue) {
        // Opens "wtbd_attitem" read-only in a new main tab, with the app id "wtp" passed as the
        // rights-check parameter.
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("wtbd_attitem");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.setCustomParam("checkRightAppId", "wtp");
        billShowParameter.setPkId(pkValue);
        return billShowParameter;
    }


    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        BillListHyperLinkClickEvent hyperLinkClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        ListSelectedRow currentRow = hyperLinkClickEvent.getCurrentRow();
        Long rowId = (Long) currentRow.getPrimaryKeyValue();
        if ("attitemid_name".equals(fieldName)) {
            args.setCancel(true);// 取消默认超链接处理，改为新标签页打开考勤项目

            // The row is read again by its id, so a record deleted since the list loaded gives
            // null, and the user sees a refresh tip instead of a form.
            DynamicObject record = DETAIL_HIS_SERVICEHELPER.queryOne("attitemid",
                    new QFilter[]{new QFilter("id", QCP.equals, rowId)});
            if (null == record) {
                String message = ResManager.loadKDString("数据已不存在，请刷新页面。",
                        "AttItemSetCheckService_3", "wtc-wtte-formplugin");
                this.getView().showTipNotification(message);
                return;
            }
            // Opens the attendance item referenced by the record, not the history row itself.
            this.getView().showForm(getAttItemFormParameter(record.getDynamicObject("attitemid").getPkValue()));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof Donothing &&
                Objects.equals(((Donothing) args.getSource()).getOperateKey(), "showcalculate")) {
            // Only the first selected row is used, and its primary key is cast to Long.
            Long rowId = (Long) args.getListSelectedData().get(0).getPrimaryKeyValue();
            // Loads the fields needed for the step view. "attfilevid.textname" is later used as
            // the person name in the caption.
            DynamicObject record = DETAIL_HIS_SERVICEHELPER.queryOne("employeeid,attfilevid.textname,attitemid,attitemvid,versionid,sourceattitemids,owndate,valuelong",
                    rowId);
            if (null == record) {
                String message = ResManager.loadKDString("数据已不存在，请刷新页面。",
                        "AttItemSetCheckService_3", "wtc-wtte-formplugin");
                this.getView().showTipNotification(message);
                args.setCancel(true);
                return;
            }
            Long employeeId = record.getLong("employeeid.id");
            String versionId = record.getString("versionid");
            Long attItemId = record.getLong("attitemid.id");
            Long attItemVid = record.getLong("attitemvid.id");
            Date ownDate = record.getDate("owndate");
            String sourceAttItemIds = record.getString("sourceattitemids");
            // A missing source-item list is treated as empty text so the split below still works.
            if (sourceAttItemIds == null) {
                sourceAttItemIds = "";
            }
            BigDecimal valueLong = record.getBigDecimal("valuelong");
            // At least one stored step record for this employee, date and version must exist;
            // otherwise the operation is cancelled with a tip.
            DynamicObject[] storedSteps = DATA_JSON_SERVICEHELPER.query(getQFilter(employeeId, ownDate, versionId));
            if (storedSteps.length == 0) {
                String message = ResManager.loadKDString("核算任务未存储核算步骤。",
                        "AttItemSetCheckService_1", "wtc-wtte-formplugin");
                this.getView().showTipNotification(message);
                args.setCancel(true);
                return;
            }
            // Splits on commas and drops empty pieces. For example, "12,,34," gives ["12", "34"],
            // and "" gives an empty list.
            List<String> parentIds = Arrays.stream(sourceAttItemIds.split(",")).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList());
            Map<String, Object> params = packageParams(employeeId, ownDate, parentIds, attItemId, versionId);
            // Adds the item version, the value and the page type "accmt" on top of the shared
            // keys, so the step view can tell which list opened it.
            params.put("attitemvid", attItemVid);
            params.put("valuelong", valueLong);
            params.put("pageType", "accmt");
            this.getView().showForm(getCalStepFormParameter(params, record.getString("attfilevid.textname")));
        }
    }

    /**
     * 获取查询条件
     *
     * @param employeeId 人员
     * @param ownDate    归属日期
     * @param versionId  核算版本号
     * @return 查询条件
     */
    public static QFilter[] getQFilter(Long employeeId, Date ownDate, String versionId) {
        // Builds the lookup for stored steps. The "version" field is compared with the record's
        // "versionid" string.
        return new QFilter[]{new QFilter("employeeid", QCP.equals, employeeId),
                new QFilter("owndate", QCP.equals, ownDate),
                new QFilter("version", QCP.equals, versionId)};
    }

    /**
     * 封装参数
     *
     * @param employeeId    人员
     * @param ownDate       归属日期
     * @param parentIds     来源考勤项目id
     * @param attItemId     考勤项目id
     * @param versionId     核算版本号
     * @return 参数键值对
     */
    public static Map<String, Object> packageParams(Long employeeId, Date ownDate, List<String> parentIds,
                                                    Long attItemId, String versionId) {
        // Copies the five values under fixed keys that the step view reads from its custom params.
        Map<String, Object> params = new HashMap<>(16);
        params.put("employeeid", employeeId);
        params.put("owndate", ownDate);
        params.put("parentIds", parentIds);
        params.put("attitemid", attItemId);
        params.put("versionid", versionId);
        return params;
    }

    /**
     * 获得计算步骤预览参数
     *
     * @param params     上传参数
     * @param personName 人员姓名
     * @return 表单参数
     */
    public static FormShowParameter getCalStepFormParameter(Map<String, Object> params, String personName) {
        // The step view opens as a read-only 1400×800 modal, with its caption filled from the
        // person name.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_viewcalculatestep");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("1400");
        styleCss.setHeight("800");
        formShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        formShowParameter.setCaption(ResManager.loadKDString("核算步骤-%s",
                "AttItemSetCheckService_2", "wtc-wtte-formplugin", new Object[]{personName}));
        return formShowParameter;
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Replaces the default data provider so that each fetched page gets extra columns before
        // it is returned.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                // An empty page is returned unchanged. This also keeps buildDyProp from calling
                // rows.get(0) on an empty collection.
                if (rows.isEmpty()) {
                    return rows;
                }
                Set<Long> attBaseIdSet = rows.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
                // All records for the page's ids are loaded in one query instead of one query per
                // row.
                DynamicObject[] attBaseDys = ATT_MAIN_HIS_SERVICEHELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", QCP.in, attBaseIdSet)});
                Map<Long, DynamicObject> attBaseMap = new HashMap<>();
                for (DynamicObject attBaseDy : attBaseDys) {
                    // putIfAbsent keeps the first record loaded for an id.
                    attBaseMap.putIfAbsent(attBaseDy.getLong("id"), attBaseDy);
                }
                // The properties must exist on the row type before fillDyProp sets values on them.
                buildDyProp(rows);
                rows.forEach(row -> fillDyProp(attBaseMap, row));
                return rows;
            }
        });
    }

    /**
     * Copies the names of the employee group, dependency, agreed location and workplace from the
     * record's "attfilevid" into the row. Any reference that is null leaves its column unset.
     */
    private void fillDyProp(Map<Long, DynamicObject> attBaseMap, DynamicObject row) {
        DynamicObject base = row;
        if (base == null) {
            return;
        }
        base = attBaseMap.get(base.getLong("id"));
        // The row is skipped when no full record was loaded for its id.
        if (base == null) {
            return;
        }
        DynamicObject attfilevid = base.getDynamicObject("attfilevid");
        if (attfilevid != null) {
            DynamicObject empGroup = attfilevid.getDynamicObject("empgroup");
            if (empGroup != null) {
                row.set("empgroup", empGroup.getString("name"));
            }
            DynamicObject dependency = attfilevid.getDynamicObject("dependency");
            if (dependency != null) {
                row.set("dependency", dependency.getString("name"));
            }
            DynamicObject agreedLocation = attfilevid.getDynamicObject("agreedlocation");
            if (agreedLocation != null) {
                // The agreed location's name goes into the column named "agreedworkplace".
                row.set("agreedworkplace", agreedLocation.getString("name"));
            }
            DynamicObject workplace = attfilevid.getDynamicObject("workplace");
            if (workplace != null) {
                row.set("workplace", workplace.getString("name"));
            }
        }
    }

    /**
     * Adds four simple properties to the entity type of the first row. The row.set calls in
     * fillDyProp write to these properties by name.
     */
    private void buildDyProp(DynamicObjectCollection rows) {
        DynamicSimpleProperty prop = new DynamicSimpleProperty();
        prop.setName("empgroup");
        rows.get(0).getDataEntityType().getProperties().add(prop);
        prop = new DynamicSimpleProperty();
        prop.setName("dependency");
        rows.get(0).getDataEntityType().getProperties().add(prop);
        prop = new DynamicSimpleProperty();
        prop.setName("agreedworkplace");
        rows.get(0).getDataEntityType().getProperties().add(prop);
        prop = new DynamicSimpleProperty();
        prop.setName("workplace");
        rows.get(0).getDataEntityType().getProperties().add(prop);
    }
}
