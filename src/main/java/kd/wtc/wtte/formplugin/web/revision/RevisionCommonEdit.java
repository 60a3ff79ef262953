/*
 * Backs the shared edit form for attendance revision bills: it keeps each entry row's date, start
 * date and end date in step, validates rows on import and on save, submit and audit, and fills the
 * header revision range from the rows. Most view work (organisation, F7 filtering, field linkage,
 * the batch-add page, the result page) is handed to the singleton RevisionViewService. On import,
 * afterImportData reads attendance item numbers from the source JSON and queries them in one call.
 * It then resolves each row through setAttitemValue and getAttitem, checks for empty fields in
 * dealErrorFormatMsg, and only if nothing cancelled recomputes the range and runs valite. On save
 * or submit, checkAttItem runs first, then the range is recomputed, then valite runs. Failures on
 * the form path open a result page, while on the import path they become cancel messages on row 0.
 */
package kd.wtc.wtte.formplugin.web.revision;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.userconfig.GridConfigDAO;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.RevisionViewService;
import kd.wtc.wtte.business.revision.handle.AbstractValiteHandler;
import kd.wtc.wtte.business.revision.handle.imp.ValiteAllHandler;
import kd.wtc.wtte.business.revision.handle.imp.ValiteBreakHandler;
import kd.wtc.wtte.business.utils.RevisionVailteUtil;
import kd.wtc.wtte.common.constants.RevisionCommonConstants;
import kd.wtc.wtte.common.enums.RevisionFunEnum;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

public final class RevisionCommonEdit extends HRDataBaseEdit implements RevisionCommonConstants, BeforeF7SelectListener {
    /**
     * Entry grid field keys that are hidden when the form has no saved grid configuration for
     * entryentity; the last key is passed through the varargs array.
     */
    private static final Set<String> HIDDEN_ENTRY_FIELDS = ImmutableSetUtil.
            of("adminorg", "empgroup", "dependency", "agreedlocation", "workplace", "position", new String[]{"job"});
    // 支持导入的单据编码
    private static final Set<String> IMPORTSET = ImmutableSetUtil
            .of("wtte_daydetailtrim",
                    "wtte_daydetailreset",
                    "wtte_daydetailmove");
    /**
     * Singleton service shared by every instance of this plugin; it holds the view logic that this
     * class only routes events to.
     */
    private RevisionViewService service = RevisionViewService.getInstance();

    /**
     * 复制数据后设置日期
     *
     * @param e 事件参数
     */
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // Copied rows need datefield filled again from their startdate, and the date control made
        // mandatory.
        setDateValue();
    }

    /**
     * 绑定数据前设置日期
     *
     * @param e 事件参数
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs before every bind, so datefield always reflects the row's startdate when the form
        // is shown.
        setDateValue();
    }

    /**
     * 根据分录的开始时间设置分录的日期字段
     */
    private void setDateValue() {
        // Reads the live entry rows; num counts rows by hand because the for-each loop gives no
        // index, and row i of the collection is row i of the model.
        DynamicObjectCollection entries = this.getModel()
                .getEntryEntity("entryentity");
        DateEdit dateEdit = this.getView().getControl("datefield");
        // Forms without a datefield control, or with no rows, are left untouched, and the date is
        // made mandatory only when at least one row exists.
        if ((dateEdit != null) && (!CollectionUtils.isEmpty(entries))) {
            dateEdit.setMustInput(true);
            int num = 0;
            for (DynamicObject entry : entries) {
                this.getModel().setValue("datefield",
                        entry.getDate("startdate"), num);
                num++;
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        super.afterCreateNewData(event);
        // 根据页面传参决定当前是否应该使用参数过滤的机构
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The service decides from the form id whether the organisation passed in the show
        // parameters should be used.
        service.setOrg(this.getView(), showParameter.getFormId());
        // 设置隐藏组织方案字段
        GridConfigDAO gridConfigDAO = new GridConfigDAO();
        // A saved grid configuration for this form's entry means the user already arranged the
        // columns, and it is never overwritten here.
        List<GridConfigurationRow> cachedGridRowSets = gridConfigDAO
                .getGridConfig(showParameter.getFormId(), "entryentity");// 判断新增分录是否有自定义配置
        if (WTCCollections.isEmpty(cachedGridRowSets)) {
            // 如果是空，则加载默认配置
            List<GridConfigurationRow> setRows = GridConfigRenderUtils
                    .getFieldApInfo(this.getView(), showParameter.getFormId(), "entryentity");
            // Builds the default layout from the form metadata and hides the columns in
            // HIDDEN_ENTRY_FIELDS; once saved, later openings find a configuration and skip this block.
            if (WTCCollections.isNotEmpty(setRows)) {
                for (GridConfigurationRow gridConfigurationRow : setRows) {
                    // 设置隐藏字段
                    if (HIDDEN_ENTRY_FIELDS.contains(gridConfigurationRow.getFieldKey())) {
                        gridConfigurationRow.setHide(true);
                    }
                }
                gridConfigDAO.saveGridConfig(showParameter.getFormId(), "entryentity", setRows);
            }
        }
    }

    /**
     * Fetches all needed attendance items in one query, limited to current-version records; only
     * the listed fields are read later (unit, number, itemtype and the three flags).
     */
    private static DynamicObject[] queryAttItem(Set<String> numberSet) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        return helper.queryOriginalArray(
                "id,unit,number,itemtype,isorginattitem,issave,enable",
                new QFilter[]{new QFilter("number", "in", numberSet),
                        WTCHisServiceHelper.isCurrentVersion(true)});
    }

    /**
     * Runs only for the forms in IMPORTSET; it works on the raw source rows and on the model rows
     * the import has already filled, which share the same order.
     */
    public void afterImportData(ImportDataEventArgs eventArgs) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String formId = showParameter.getFormId();
        if (!IMPORTSET.contains(formId)) {
            return;
        }
        // 得到源数据，按照源数据校验，并校验原数据结构是否是想要取的数据
        Map<String, Object> data = eventArgs.getSourceData();
        // A missing organisation cancels the import without returning, so row checks below still
        // run, but the final validation is skipped because isCancel is then true.
        if (this.getModel().getValue("org") == null) {
            eventArgs.setCancel(true);
        }
        // Each source row is expected to be a JSON object with an attitem object (and for the move
        // form an attitemto object) that carries a number.
        JSONArray jsonArray = (JSONArray) data.get("entryentity");
        // 获取所有的考勤项目，用来组织考勤项目
        Set<String> numberSet = Sets.newHashSetWithExpectedSize(16);
        if (jsonArray != null && jsonArray.size() > 0) {
            for (Object object : jsonArray) {
                JSONObject attitem = (JSONObject) ((JSONObject) object).get("attitem");
                if (attitem != null) {
                    String attitemNumber = attitem.getString("number");
                    // A row with no item number is skipped, and for the move form this continue
                    // also skips reading its attitemto.
                    if (WTCStringUtils.isEmpty(attitemNumber)) {
                        continue;
                    }
                    // The move form treats the number as one item, while the other forms split a
                    // comma list, so "A01,A02" adds two numbers.
                    numberSet.addAll(Arrays.asList(
                            HRStringUtils.equals(formId, "wtte_daydetailmove") ?
                                    new String[]{attitem.getString("number")} : StringUtils
                                    .split(attitem.getString("number"), ",")));
                }
                // 日明细调班的处理
                if (HRStringUtils.equals(formId, "wtte_daydetailmove")) {
                    JSONObject attitemTo = (JSONObject) ((JSONObject) object).get("attitemto");
                    if (attitemTo != null) {
                        String attitemToNumber = attitemTo.getString("number");
                        if (WTCStringUtils.isEmpty(attitemToNumber)) {
                            continue;
                        }
                        numberSet.addAll(Arrays.asList(
                                HRStringUtils.equals(formId, "wtte_daydetailmove") ?
                                        new String[]{attitemTo.getString("number")}
                                        : StringUtils.split(attitemTo.getString("number"), ",")));
                    }
                }
            }
            // 查询所有导入涉及的考勤项目
            DynamicObject[] attItems = queryAttItem(numberSet);
            // Resolves every row against the queried items; rows are matched to model rows by
            // position.
            setAttitemValue(attItems, jsonArray, eventArgs);
        }

        // 处理格式不正确的信息
        dealErrorFormatMsg(eventArgs);

        // 前面导入完数据了，然后校验一波
        if (!eventArgs.isCancel()) {
            // 开始结束时间设置为最大和最小的开始结束时间
            getMaxAndMinDutyDateToBill();
            // A non-null eventArgs makes valite use ValiteAllHandler and report a combined message
            // on row 0 instead of opening the result page.
            valite(eventArgs);
        }

    }

    /**
     * 处理格式不正确的信息
     */
    private void dealErrorFormatMsg(ImportDataEventArgs eventArgs) {
        // Checks the model rows the import produced; any row lacking startdate, enddate, attitem
        // or attfilebase cancels the whole import without a row message.
        DynamicObjectCollection entries = this.getModel().getEntryEntity("entryentity");
        // 处理开始时间为空
        Object startDateObject = entries.stream().filter(ob -> ob.get("startdate") == null)
                .findFirst().orElse(null);
        if (startDateObject != null) {
            eventArgs.setCancel(true);
        }
        // 处理结束时间为空
        Object endDateObject = entries.stream().filter(ob -> ob.get("enddate") == null)
                .findFirst().orElse(null);
        if (endDateObject != null) {
            eventArgs.setCancel(true);
        }
        // 日明细调整时，数值为0的不允许通过
        if (HRStringUtils.equals("wtte_daydetailtrim", this.getView().getFormShowParameter().getFormId()) &&
                entries.stream().filter(ob -> ob.getBigDecimal("value").compareTo(BigDecimal.ZERO) == 0).findFirst().isPresent()) {
            dealImport(eventArgs, 0, RevisionKDStringHelper.notZero());
        }
        // 处理考勤项目为空
        Object attItem = entries.stream().filter(ob -> ob.get("attitem") == null)
                .findFirst().orElse(null);
        if (null != attItem) {
            eventArgs.setCancel(true);
        }
        // 处理日明细调班的调班到考勤项目为空
        if (HRStringUtils.equals("wtte_daydetailmove", this.getView().getFormShowParameter().getFormId()) &&
                null != entries.stream().filter(ob -> ob.get("attitemto") == null).findFirst().orElse(null)) {
            // Only the move form requires the target item on every row.
            eventArgs.setCancel(true);
        }

        Object attfileBase = entries.stream().filter(ob -> ob.get("attfilebase") == null)
                .findFirst().orElse(null);
        if (attfileBase != null) {
            eventArgs.setCancel(true);
        }
    }

    /**
     * 设置考勤项目和考勤项目单位的值
     *
     * @param attItems  已经查过的考勤项目
     * @param jsonArray 所有的导入数据
     */
    private void setAttitemValue(DynamicObject[] attItems, JSONArray jsonArray, ImportDataEventArgs eventArgs) {
        // If no queried item matched any number, the import is cancelled with no per-row message.
        if (attItems == null || attItems.length == 0) {
            eventArgs.setCancel(true);
            return;
        }
        // 用来存储错误的考勤项目
        Set<String> errorAttitemSet = Sets.newHashSetWithExpectedSize(16);
        // Groups by number into lists because the query may return more than one record for the
        // same number.
        Map<String, List<DynamicObject>> itemMap = Arrays.asList(attItems).stream()
                .collect(Collectors.groupingBy(ob -> ob.getString("number")));
        // num is the model row index, and it advances for every source row, even one whose item
        // was not resolved.
        int num = 0;
        for (Object object : jsonArray) {
            // 设置考勤项目
            setCommonAttitem((JSONObject) object, itemMap, num, errorAttitemSet,
                    "attitem", eventArgs);
            // For the move form the target item is resolved and validated too, but its result is
            // not written to any field here.
            if (HRStringUtils.equals(this.getView().getFormShowParameter().getFormId(), "wtte_daydetailmove")) {
                getAttitem((JSONObject) object, itemMap, errorAttitemSet, "attitemto", num, eventArgs);
            }
            num++;
        }
        // 存在未找到的考勤项目时取消导入
        if (!CollectionUtils.isEmpty(errorAttitemSet)) {
            eventArgs.setCancel(true);
        }
    }

    /**
     * 设置通用的考勤项目
     *
     * @param object           一行数据
     * @param itemMap          已经查过的考勤项目集合
     * @param num              当前行
     * @param errorAttitemSet  错误的考勤项目
     * @return 是否已经填充
     */
    private boolean setCommonAttitem(JSONObject object, Map<String, List<DynamicObject>> itemMap, int num,
                                     Set<String> errorAttitemSet, String key, ImportDataEventArgs eventArgs) {
        // Writes the unit of the first resolved record into itemunit of row num, so the unit
        // follows the first item in the row's list.
        DynamicObject attItem = getAttitem(object, itemMap, errorAttitemSet, key, num, eventArgs);
        if (attItem == null) {
            // Returned when the key is absent or none of the row's numbers matched; itemunit then
            // keeps whatever the import set.
            return false;
        }
        this.getModel().setValue("itemunit", attItem.get("unit"),
                num);
        return true;
    }

    /**
     * @param num             当前行
     * @return 考勤项目
     */
    private DynamicObject getAttitem(JSONObject object, Map<String, List<DynamicObject>> itemMap,
                                     Set<String> errorAttitemSet, String key, int num, ImportDataEventArgs eventArgs) {
        // Reads the object under key (attitem or attitemto), and a row without it yields null with
        // no error recorded.
        JSONObject itemJson = (JSONObject) object.get(key);
        if (itemJson == null) {
            return null;
        }
        // Same split rule as in afterImportData, so the numbers here match those that were
        // queried.
        String[] numberSet = HRStringUtils.equals(this.getView().getFormShowParameter().getFormId(), "wtte_daydetailmove") ?
                new String[]{itemJson.getString("number")} : StringUtils
                .split(itemJson.getString("number"), ",");
        List<DynamicObject> matchedItems = Lists.newArrayListWithExpectedSize(16);
        for (String number : numberSet) {
            // An unknown number is only recorded in errorAttitemSet; the caller cancels later, and
            // no row message is added for it.
            List<DynamicObject> itemList = itemMap.get(number);
            if (CollectionUtils.isEmpty(itemList)) {
                errorAttitemSet.add(number);
            } else {
                matchedItems.addAll(itemList);
            }
        }
        // Returned when none of the row's numbers matched a queried item.
        if (CollectionUtils.isEmpty(matchedItems)) {
            return null;
        }
        // 考勤项目类型不能为"3"
        if (matchedItems.stream()
                .filter(ob -> HRStringUtils.equals("3", ob.getString("itemtype"))).findFirst()
                .isPresent()) {
            // Each rule below adds its own message for row num, so one row can collect several;
            // the attitemto key picks the target-item wording.
            dealImport(eventArgs, num, HRStringUtils.equals(key, "attitemto") ?
                    RevisionKDStringHelper.attitemTypeToError() : RevisionKDStringHelper.attitemTypeError());
        }
        // 单据的考勤项目和调到的考勤项目不能是原始考勤项目
        if (matchedItems.stream().filter(ob -> ob.getBoolean("isorginattitem")).findFirst()
                .isPresent()) {
            dealImport(eventArgs, num, HRStringUtils.equals(key, "attitemto") ?
                    RevisionKDStringHelper.orginAttitemToError() : RevisionKDStringHelper.orginAttitemError());
        }
        // 单据的考勤项目和调到的考勤项目必须可保存
        if (matchedItems.stream().filter(ob -> !ob.getBoolean("issave")).findFirst()
                .isPresent()) {
            dealImport(eventArgs, num, HRStringUtils.equals(key, "attitemto") ?
                    RevisionKDStringHelper.saveAttitemToError() : RevisionKDStringHelper.saveAttitemError());
        }
        // 单据的考勤项目和调到的考勤项目必须可用
        if (matchedItems.stream().filter(ob -> !ob.getBoolean("enable")).findFirst()
                .isPresent()) {
            dealImport(eventArgs, num, HRStringUtils.equals(key, "attitemto") ?
                    RevisionKDStringHelper.valiteAttitemTo() : RevisionKDStringHelper.valiteAttitem());
        }
        // Returns the first record of the first matched number, e.g. for "A01,A02" with both
        // found, A01's first record.
        return matchedItems.get(0);
    }

    /**
     * 导入校验工具
     *
     * @param eventArgs       导入事件参数
     * @param entryRowIndex   错误的分录行
     * @param errorMsg        错误信息
     */
    private static void dealImport(ImportDataEventArgs eventArgs, int entryRowIndex, String errorMsg) {
        // With null eventArgs (the form path) nothing is recorded, so import-only rules have no
        // effect there.
        if (eventArgs != null) {
            eventArgs.addCancelMessage(entryRowIndex, -1, errorMsg);
            // Any row message also cancels the whole import.
            eventArgs.setCancel(true);
        }
    }

    /**
     * 重写注册事件
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The service registers listeners on the view with this plugin as target, which is how
        // beforeF7Select below gets its events.
        service.registerListener(this.getView(), this);
    }

    /**
     * 控件监听事件
     *
     * @param beforeF7SelectEvent 前控件选择事件参数
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // All F7 filtering is decided by the service for this view.
        service.beforeF7Select(beforeF7SelectEvent, this.getView());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String changeKey = e.getProperty().getName();
        // The service applies its own linkage first, and the date handling below runs after it.
        service.propertyChanged(this.getView(), changeKey);

        if (HRStringUtils.equals(changeKey, "datefield")) {
            DynamicObjectCollection entryEntity = this.getModel()
                    .getEntryEntity("entryentity");
            // Uses the current entry row, so the change is taken to belong to the row being
            // edited.
            int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            Date date = entryEntity.get(entryCurrentRowIndex).getDate("datefield");
            Date startDate = entryEntity.get(entryCurrentRowIndex).getDate("startdate");
            // beginInit and endInit wrap the writes so setting startdate and enddate does not fire
            // change events that would re-enter this handler and mark them in the page cache.
            if (date == null || startDate == null) {
                // 同步开始结束时间，不触发联动
                IDataModel model = this.getModel();
                model.beginInit();
                model.setValue("startdate", date, entryCurrentRowIndex);
                model.setValue("enddate", date, entryCurrentRowIndex);
                model.endInit();
            } else if (date.compareTo(startDate) != 0) {
                IDataModel model = this.getModel();
                model.beginInit();
                model.setValue("startdate", date, entryCurrentRowIndex);
                model.setValue("enddate", date, entryCurrentRowIndex);
                model.endInit();
            }
        } else if (HRStringUtils.equals(changeKey, "startdate")
                || HRStringUtils.equals(changeKey, "enddate")) {
            int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
            // Records that the user changed this row's start or end date under a key such as
            // "startdate2" for row 2.
            this.getView().getPageCache().put(changeKey + entryCurrentRowIndex, "1");
        }
        DynamicObjectCollection entries = this.getModel()
                .getEntryEntity("entryentity");
        DateEdit dateEdit = this.getView().getControl("datefield");
        // The mandatory rule on datefield is applied again after every change, since rows may have
        // been added.
        if ((dateEdit != null) && (!CollectionUtils.isEmpty(entries))) {
            dateEdit.setMustInput(true);
        }
    }

    /**
     * 操作前校验
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only save, submit and audit are checked; any other operation passes through.
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
                // The item check runs first and shows a tip on the first bad row; the range must
                // be refreshed before valite because the request carries the header entity.
                if (!checkAttItem()) {
                    args.setCancel(true);
                    return;
                }
                // 设置最大和最小的开始结束时间
                getMaxAndMinDutyDateToBill();
                // A null eventArgs makes valite use ValiteBreakHandler and open the result page on
                // failure.
                if (!valite(null)) {
                    args.setCancel(true);
                    return;
                }
                break;
            // Audit skips the empty-item check and uses the audit variant of the validation.
            case "audit":
                // 设置最大和最小的开始结束时间
                getMaxAndMinDutyDateToBill();
                if (!valiteAudit(null)) {
                    args.setCancel(true);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 校验分录行的考勤项目和调到的考勤项目是否为空
     */
    private boolean checkAttItem() {
        // Stops at the first row that fails and shows a single tip, so later rows are not
        // reported.
        String formId = getView().getFormShowParameter().getFormId();
        DynamicObjectCollection entries = getModel().getEntryEntity("entryentity");
        for (DynamicObject entry : entries) {
            Object attItem = entry.get("attitem");
            if (attItem == null) {
                getView().showTipNotification(RevisionKDStringHelper.emptyAttItem());
                return false;
            }
            // 多选的情况
            if (attItem instanceof MulBasedataDynamicObjectCollection) {
                MulBasedataDynamicObjectCollection attItems = (MulBasedataDynamicObjectCollection) attItem;
                if (attItems.isEmpty()) {
                    getView().showTipNotification(RevisionKDStringHelper.emptyAttItem());
                    return false;
                }
            }
            // 移动和调班需要判断是否为空
            if (!formId.equals("wtte_daydetailmove") && !formId.equals("wtte_periodmove")) {
                continue;
            }
            Object attItemTo = entry.get("attitemto");
            if (attItemTo == null) {
                getView().showTipNotification(RevisionKDStringHelper.emptyAttItemTo());
                return false;
            }
        }
        return true;
    }

    /**
     * 批量新增按钮操作
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        // The batch page's result comes back to closedCallBack under the action id "trimbatch".
        if (HRStringUtils.equals("addbatch", operateKey)) {
            service.openBatchPage(this.getView(), new CloseCallBack(this, "trimbatch"));
        }
    }



    /**
     * 批量新增弹窗回调
     *
     * @param closedCallBackEvent 回调事件参数
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // Closing the batch page without returning data leaves the bill unchanged.
        if (returnData == null) {
            return;
        }
        if (HRStringUtils.equals("trimbatch", actionId)) {
            // The service adds the batch rows to this view from the returned data.
            service.closedCallBackOfBatchNew(this.getView(), returnData);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);

        // Header fields written by getMaxAndMinDutyDateToBill, which should not count as user
        // changes.
        List<String> prop = Lists.newArrayList("revisionstartdate", "revisionenddate");
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String formId = showParameter.getFormId();
        List<String> propEntry;
        // Import forms keep tracking start and end dates, while the other forms also clear them,
        // since the date linkage writes them.
        if (IMPORTSET.contains(formId)) {
            propEntry = Lists.newArrayList("failreason");
        } else {
            propEntry = Lists.newArrayList("startdate", "enddate",
                    "failreason");
        }
        // Clearing these flags means only other edits count as business changes when the form
        // closes.
        this.setDataChangedFalse(getModel().getDataEntity(true), prop, propEntry);
    }

    /**
     * 将指定字段的变更标记设为false
     *
     * @param dataEntity    数据包
     * @param propList      需要设置的单头字段
     * @param propEntryList 需要设置的分录字段
     */
    private void setDataChangedFalse(DynamicObject dataEntity, List<String> propList, List<String> propEntryList) {
        // 分录是否改变
        DynamicObjectCollection entries = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("entryentity");
        // The rows are read from the model again rather than from dataEntity; the only caller
        // passes that same model entity.
        for (DynamicObject entry : entries) {
            IDataEntityType eachDataEntityType = entry.getDataEntityType();
            DataEntityState eachDataEntityState = entry.getDataEntityState();
            DataEntityPropertyCollection properties = eachDataEntityType.getProperties();
            for (String prop : propEntryList
            ) {
                IDataEntityProperty iDataEntityProperty = properties.get(prop);
                // Fields missing from a form's entity type are skipped, so one field list serves
                // every revision form.
                if (iDataEntityProperty != null) {
                    // The flag is addressed by the property's ordinal within the row type.
                    eachDataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
                }
            }
        }

        // 头上的和dataentity是否改变了
        IDataEntityType dataEntityType = dataEntity.getDataEntityType();
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection
                properties = dataEntityType.getProperties();
        for (String prop : propList
        ) {
            IDataEntityProperty iDataEntityProperty = properties.get(prop);
            if (iDataEntityProperty != null) {
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }
    }

    /**
     * 前台弹窗，打开结果页面
     */
    private void openResultPage() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // Collects the rows whose failreason is non-empty, and the result page gets them with the
        // total row count.
        List<DynamicObject> failDyList = entryEntity.stream()
                .filter(dy -> HRStringUtils.isNotEmpty(dy.getString("failreason")))
                .collect(Collectors.toList());
        RevisionViewService.getInstance().showResult(this.getView(), failDyList, entryEntity.size(),
                this.getView().getEntityId());
    }

    /**
     * 开始结束时间取分录中数据的最大最小值
     */
    private void getMaxAndMinDutyDateToBill() {
        DynamicObjectCollection entries = this.getModel().getEntryEntity("entryentity");

        // The end is seeded with the low bound and the start with the high bound, so the first
        // complete row replaces both; if no row has both dates, the header gets these seeds.
        Date maxDate = WTCHisServiceHelper.getMinEndDate();
        Date minDate = WTCHisServiceHelper.getMaxEndDate();
        for (DynamicObject entryDy : entries) {
            Date startDate = entryDy.getDate("startdate");
            Date endDate = entryDy.getDate("enddate");
            // A row missing either date is ignored, e.g. rows [3rd–4th], [no start] and [1st–2nd]
            // give a range of 1st to 4th.
            if (startDate == null || endDate == null) {
                continue;
            }
            maxDate = endDate.getTime() >= maxDate.getTime() ? endDate : maxDate;
            minDate = startDate.getTime() <= minDate.getTime() ? startDate : minDate;
        }

        // Setting these header values goes through the model like any other edit.
        this.getModel().setValue("revisionstartdate", minDate);
        this.getModel().setValue("revisionenddate", maxDate);
    }

    private boolean valite(ImportDataEventArgs eventArgs) {
        RevisionValiteReq revisionValiteReq = getRevisionValiteReq();
        // If the pre-check fails, false is returned without opening the result page or adding an
        // import message.
        if (!RevisionVailteUtil.beforecheckSave(this.getView(), revisionValiteReq)) {
            return false;
        }
        List<String> errMsg = Lists.newArrayListWithExpectedSize(16);
        // Import calls (non-null eventArgs) use ValiteAllHandler, and form operations use
        // ValiteBreakHandler.
        AbstractValiteHandler abstractValiteHandler = null != eventArgs ? (AbstractValiteHandler)
                WTCAppContextHelper.getBean(ValiteAllHandler.class) :
                (AbstractValiteHandler) WTCAppContextHelper.getBean(ValiteBreakHandler.class);
        if (!RevisionVailteUtil.checkSave(revisionValiteReq, errMsg, abstractValiteHandler)) {
            if (null == eventArgs) {
                openResultPage();
            } else {
                // On import, all messages are joined into one, which is attached to row 0.
                dealImport(eventArgs, 0, RevisionVailteUtil.getErrorMsg(errMsg));
            }
            return false;
        }
        return true;
    }

    //审核的
    private boolean valiteAudit(ImportDataEventArgs eventArgs) {
        // Mirrors valite but calls checkAuditSave; it is called only from audit with null, so it
        // always uses ValiteBreakHandler and opens the result page on failure.
        RevisionValiteReq revisionValiteReq = getRevisionValiteReq();
        if (!RevisionVailteUtil.beforecheckSave(this.getView(), revisionValiteReq)) {
            return false;
        }
        List<String> errMsg = Lists.newArrayListWithExpectedSize(16);

        AbstractValiteHandler abstractValiteHandler = null != eventArgs ? (AbstractValiteHandler)
                WTCAppContextHelper.getBean(ValiteAllHandler.class) :
                (AbstractValiteHandler) WTCAppContextHelper.getBean(ValiteBreakHandler.class);
        if (!RevisionVailteUtil.checkAuditSave(revisionValiteReq, errMsg, abstractValiteHandler)) {
            if (null == eventArgs) {
                openResultPage();
            } else {
                dealImport(eventArgs, 0, RevisionVailteUtil.getErrorMsg(errMsg));
            }
            return false;
        }
        return true;
    }

    private RevisionValiteReq getRevisionValiteReq() {
        RevisionValiteReq revisionValiteReq = new RevisionValiteReq();
        // The request carries the model's entry collection, the function picked by form id, and
        // the header entity.
        List<DynamicObject> revisionVoList = this.getModel().getEntryEntity("entryentity");
        revisionValiteReq.setRevisionVoList(revisionVoList);
        revisionValiteReq.setRevisionFunEnum(
                RevisionFunEnum.getByOpenPage(this.getView().getFormShowParameter().getFormId()));
        revisionValiteReq.setSingleDynamicObject(this.getModel().getDataEntity());
        return revisionValiteReq;
    }
}
