/*
 * Builds the attendance detail list from query parameters and adds links, a calculation-step view
 * and four extra display columns. setFilter reads employeeid, owndate, attitemid and attitemtype
 * from the form's custom params and resolves them in two queries: first the matching base records,
 * then the detail rows under them. The list is then limited to exactly those detail ids.
 * Hyperlinks on the shift and attendance-item name columns open the referenced bill read-only. The
 * showcalculate operation checks that stored calculation data exists before opening a modal step
 * view. A wrapped data provider copies names from each row's attendance file version into columns
 * it adds to the row type at runtime.
 */
package kd.wtc.wtte.formplugin.web.attrecord;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 考勤数据明细
 */
public final class AttrecordDetailHisListPlugin extends AbstractListPlugin {

    /**
     * Reads the detail entity this list shows; setFilter, the hyperlink handler and showcalculate
     * all query it by id or filter.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_attrecorddetailhis");

    /**
     * Base-record entity: setFilter searches it by employee and date, and the data provider
     * batch-loads full base objects from it to read attfilevid.
     */
    private static HRBaseServiceHelper ATT_MAIN_HIS = new HRBaseServiceHelper("wtte_attrecordbasehis");
    /**
     * Used only by showcalculate to check that data exists for employee, date and version before
     * the step form opens.
     */
    private static HRBaseServiceHelper dataJsonHelper = new HRBaseServiceHelper("wtte_datajson");

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // A list opened with no custom params shows no rows.
        if (customParams != null && customParams.size() != 0) {
            Long employeeId = (Long) customParams.get("employeeid");
            String ownDate = (String) customParams.get("owndate");
            Date parsedOwnDate = WTCDateUtils.str2Date(ownDate, "yyyy-MM-dd");
            // 查询主表数据
            QFilter qFilterPerson = new QFilter("employeeid", "=", employeeId);
            QFilter qFilterOwn = new QFilter("owndate", "=", parsedOwnDate);
            // Step one: ids of base records for this employee on this date; more than one may
            // match, so all are kept.
            DynamicObject[] baseInfo = ATT_MAIN_HIS.query("id", new QFilter[]{qFilterOwn, qFilterPerson});
            if (isNull(baseInfo)) {
                setFilterEvent.getCustomQFilters().add(getNoDataQf());
                return;
            }
            // For example, base ids 101 and 102 give attmain in (101, 102), so detail rows under
            // either record qualify.
            List<Long> mIds = Arrays.stream(baseInfo).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            QFilter qFilterMIds = new QFilter("attmain", "in", mIds);
            // 查询明细表数据
            Object attItemId = customParams.get("attitemid");
            String attItemType = (String) customParams.get("attitemtype");
            QFilter qFilterAttItem = new QFilter("attitemid", "=", attItemId);
            QFilter qFilterAttItemType = new QFilter("attitemtype", "=", attItemType);
            // The owndate filter is applied again on the detail entity, together with the parent
            // ids and the item id and type.
            DynamicObject[] detailInfo = serviceHelper.query("id", new QFilter[]{qFilterOwn, qFilterMIds, qFilterAttItem, qFilterAttItemType});
            if (isNull(detailInfo)) {
                setFilterEvent.getCustomQFilters().add(getNoDataQf());
                return;
            }
            List<Long> ids = Arrays.stream(detailInfo).map(dy -> dy.getLong("id")).collect(Collectors.toList());
            // The list filter is reduced to the resolved ids, with newer base records first
            // through the descending attmain order.
            setFilterEvent.getCustomQFilters().add(new QFilter("id", "in", ids));
            setFilterEvent.setOrderBy("attmain desc");
        } else {
            setFilterEvent.getCustomQFilters().add(getNoDataQf());
        }
    }

    /**
     * Added wherever the list must be empty; it depends on no stored record having id -1.
     */
    private QFilter getNoDataQf() {
        return new QFilter("id", "=", -1);
    }

    /**
     * Treats a null result and an empty result the same way, so both take the no-data path.
     */
    private boolean isNull(DynamicObject[] dyn) {
        if (null == dyn || dyn.length == 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取班次表单参数
     *
     * @return 表单参数
     */
    public static BillShowParameter getShiftFormParameter(Object pkValue) {

        BillShowParameter billShowParameter = new BillShowParameter();

        //设置表单编号
        billShowParameter.setFormId("wtbd_shift");

        // 设置打开方式为主页新标签页
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        //设置单据的操作状态
        billShowParameter.setStatus(OperationStatus.VIEW);

        //设置用户自定义参数
        billShowParameter.setCustomParam("checkRightAppId", "wtp");

        billShowParameter.setPkId(pkValue);

        return billShowParameter;
    }

    /**
     * 获取考勤项目表单参数
     *
     * @return 表单参数
     */
    public static BillShowParameter getAttItemFormParameter(Object pkValue) {

        // Built the same way as getShiftFormParameter; only the form id differs.
        BillShowParameter billShowParameter = new BillShowParameter();

        //设置表单编号
        billShowParameter.setFormId("wtbd_attitem");

        // 设置打开方式为主页新标签页
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        //设置单据的操作状态
        billShowParameter.setStatus(OperationStatus.VIEW);

        //设置用户自定义参数
        billShowParameter.setCustomParam("checkRightAppId", "wtp");

        billShowParameter.setPkId(pkValue);

        return billShowParameter;
    }


    /**
     * 超链接点击事件监听
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);

        String fieldName = args.getFieldName();

        // Reads the clicked row's primary key and casts it to Long, so the list's key must be a
        // Long.
        Long rowId = (Long) ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        if ("shiftid_name".equals(fieldName)) {
            // Cancelling replaces the default hyperlink action, which would open the detail row,
            // with a view of the referenced shift.
            args.setCancel(true);
            // Reloads the row by id because it may have been deleted since the page loaded; if so,
            // a refresh tip is shown.
            DynamicObject record = serviceHelper.queryOne("attmain.shiftid", new QFilter[]{new QFilter("id", "=", rowId)});
            if (null == record) {
                String message = ResManager.loadKDString("数据已不存在，请刷新页面。", "AttItemSetCheckService_3", "wtc-wtte-formplugin", new Object[0]);
                this.getView().showTipNotification(message);
                return;
            }
            this.getView().showForm(getShiftFormParameter(record.getDynamicObject("attmain.shiftid").getPkValue()));

        } else if ("attitemid_name".equals(fieldName)) {
            args.setCancel(true);
            // Same pattern as the shift link, but it loads the row's own attitemid reference.
            DynamicObject record = serviceHelper.queryOne("attitemid", new QFilter[]{new QFilter("id", "=", rowId)});
            if (null == record) {
                String message = ResManager.loadKDString("数据已不存在，请刷新页面。", "AttItemSetCheckService_3", "wtc-wtte-formplugin", new Object[0]);
                this.getView().showTipNotification(message);
                return;
            }
            this.getView().showForm(getAttItemFormParameter(record.getDynamicObject("attitemid").getPkValue()));
        }
    }

    /**
     * 操作之前
     *
     * @param args 操作前参数
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only Donothing operations are intercepted, and only the key showcalculate.
        if (args.getSource() instanceof Donothing) {
            String operateKey = ((Donothing) args.getSource()).getOperateKey();

            if (Objects.equals(operateKey, "showcalculate")) {
                // When nothing is selected, the key falls back to 0, so the queryOne below returns
                // no row and the refresh tip appears instead of an exception.
                Long rowId = (Long) (WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(), 0).isPresent() ?
                        WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(), 0).get().getPrimaryKeyValue()
                        : Long.valueOf(0L));
                // Loads only the fields that the step form and its caption need.
                DynamicObject record = serviceHelper.queryOne("attmain.employeeid,attmain.attfilevid.textname,attitemid,attmain.versionid,sourceattitemids,owndate", rowId);
                if (null == record) {
                    String message = ResManager.loadKDString("数据已不存在，请刷新页面。", "AttItemSetCheckService_3", "wtc-wtte-formplugin", new Object[0]);
                    this.getView().showTipNotification(message);
                    args.setCancel(true);
                    return;
                }


                // The ".id" suffix reads the id of a referenced object, not the reference itself.
                Long employeeId = record.getLong("attmain.employeeid.id");
                String versionId = record.getString("attmain.versionid");
                Long attItemId = record.getLong("attitemid.id");
                Date ownDate = record.getDate("owndate");
                String sourceAttItemIds = record.getString("sourceattitemids");

                // With no stored data for this employee, date and version, the operation is
                // cancelled with a tip and no form opens.
                DynamicObject[] storedSteps = dataJsonHelper.query(getQFilter(employeeId, ownDate, versionId));
                if (storedSteps.length == 0) {
                    String message = ResManager.loadKDString("核算任务未存储核算步骤。", "AttItemSetCheckService_1", "wtc-wtte-formplugin", new Object[0]);
                    this.getView().showTipNotification(message);
                    args.setCancel(true);
                    return;
                }

                // Splits the comma list and drops empty pieces, so "12,,34" gives ["12", "34"] and
                // an empty string gives an empty list.
                List<String> parentIds = Arrays.stream(sourceAttItemIds.split(",")).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList());

                // 进行数据组装
                Map<String, Object> params = packageParams(employeeId, ownDate, parentIds, attItemId, versionId);

                // The caption shows the attendance file's textname.
                this.getView().showForm(getCalStepFormParameter(params, record.getString("attmain.attfilevid.textname")));
            }

        }
    }

    /**
     * Shared by showcalculate; all three equality filters must match.
     */
    public static QFilter[] getQFilter(Long personId, Date ownDate, String versionId) {
        return new QFilter[]{new QFilter("employeeid", "=", personId),
                new QFilter("owndate", "=", ownDate),
                new QFilter("version", "=", versionId)};
    }

    /**
     * Collects the values that become the step form's custom params; the key names are what that
     * form receives.
     */
    public static Map<String, Object> packageParams(Long employeeId, Date ownDate, List<String> parentIds, Long attItemId, String versionId) {
        Map<String, Object> params = new HashMap<>(16);
        params.put("employeeid", employeeId);
        params.put("owndate", ownDate);
        params.put("parentIds", parentIds);
        params.put("attitemid", attItemId);
        params.put("versionid", versionId);
        return params;
    }

    /**
     * 查看核算步骤界面参数
     */
    public static FormShowParameter getCalStepFormParameter(Map<String, Object> params, String personName) {
        // Opens a modal, view-only step page sized 1400 by 800.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_viewcalculatestep");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("1400");
        styleCss.setHeight("800");
        formShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        // The %s in the caption pattern is replaced by personName.
        formShowParameter.setCaption(ResManager.loadKDString("核算步骤-%s", "AttItemSetCheckService_2", "wtc-wtte-formplugin", new Object[]{personName}));
        return formShowParameter;
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Wraps the default provider so that each page fetched can be enriched before it is shown.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // Gets the page from the standard provider first; an empty page is returned
                // unchanged.
                DynamicObjectCollection rows = super.getData(start, limit);
                // step1 提取考勤数据基础信息ID
                if (WTCCollections.isEmpty(rows)) {
                    return rows;
                }
                // 判断是否有考勤数据基础信息ID
                Optional<DynamicObject> eleOpt = WTCCollectionIndexUtil.getEleFromList(rows, 0);
                if (!eleOpt.isPresent()) {
                    return rows;
                }
                // Only the first row is checked; if the page has no attmain property, no
                // enrichment runs.
                if (!eleOpt.get().containsProperty("attmain")) {
                    return rows;
                }
                // The set removes duplicates, so rows sharing a base record produce a single id in
                // the batch query.
                Set<Long> attmain = rows.stream()
                        .map(dy -> dy.getDynamicObject("attmain"))
                        .filter(Objects::nonNull)
                        .map(dy -> dy.getLong("id"))
                        .collect(Collectors.toSet());
                // step2 根据考勤数据基础信息ID查询考勤数据基础信息
                DynamicObject[] attMainDys = ATT_MAIN_HIS.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", attmain)});
                Map<Long, DynamicObject> attBaseMap = new HashMap<>();
                for (DynamicObject attMainDy : attMainDys) {
                    // putIfAbsent keeps the first object if an id repeats.
                    attBaseMap.putIfAbsent(attMainDy.getLong("id"), attMainDy);
                }

                // Must run before fillDyProp, so that the four names it writes are declared
                // properties of the row type.
                buildDyProp(rows);
                // step3 组装考勤数据基础信息表考勤档案字段
                rows.forEach(row -> fillDyProp(attBaseMap, row));

                return rows;
            }
        });
    }

    /**
     * The row's attmain is used only for its id; the fully loaded object comes from attBaseMap.
     */
    private void fillDyProp(Map<Long, DynamicObject> attBaseMap, DynamicObject row) {
        DynamicObject base = row.getDynamicObject("attmain");
        if (base == null) {
            return;
        }
        // A base record missing from the batch load leaves all four columns unset for this row.
        base = attBaseMap.get(base.getLong("id"));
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
                // The agreedlocation reference fills the column named agreedworkplace, not one
                // named after the reference.
                row.set("agreedworkplace", agreedLocation.getString("name"));
            }
            DynamicObject workplace = attfilevid.getDynamicObject("workplace");
            if (workplace != null) {
                row.set("workplace", workplace.getString("name"));
            }
        }
    }

    private void buildDyProp(DynamicObjectCollection rows) {
        // The properties are added to the entity type of the first row only, while fillDyProp
        // writes to every row, so this relies on all rows of a page sharing that type.
        DynamicObject firstRow = WTCCollectionIndexUtil.getEleFromList(rows, 0).isPresent() ?
                WTCCollectionIndexUtil.getEleFromList(rows, 0).get() : null;
        // 页面没有数据时不添加行属性
        if (firstRow == null) {
            return;
        }
        // Each name must match a key used by row.set in fillDyProp; a new DynamicSimpleProperty is
        // created per name.
        DynamicSimpleProperty prop = new DynamicSimpleProperty();
        prop.setName("empgroup");
        firstRow.getDataEntityType().getProperties().add(prop);

        prop = new DynamicSimpleProperty();
        prop.setName("dependency");
        firstRow.getDataEntityType().getProperties().add(prop);

        prop = new DynamicSimpleProperty();
        prop.setName("agreedworkplace");
        firstRow.getDataEntityType().getProperties().add(prop);

        prop = new DynamicSimpleProperty();
        prop.setName("workplace");
        firstRow.getDataEntityType().getProperties().add(prop);
    }
}
