/*
 * Shows the settlement details of one attendance-file row and lets the user step to the previous
 * or next person in a list of row ids supplied by the form that opened it. afterCreateNewData
 * copies the "rowId" and "rowIds" custom params into the page cache and then calls tryInitPage.
 * tryInitPage fills the employee, attendance-file, date and settlement-history fields from the
 * "attfileBoId" and "rowId" params. itemClick reads the cache and skips neighbours whose file
 * usable status is "-1". change2NewPersonAndUpdateView then reopens this same form in place with
 * the new row's params, so each step runs afterCreateNewData and tryInitPage again.
 */
package kd.wtc.wtte.formplugin.web.settle;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.person.WTCEmployeeQuerySupport;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;
import kd.wtc.wtte.formplugin.web.attcalculate.PersonCalculateCacheHelper;
import kd.wtc.wtte.formplugin.web.attcalculate.PersonCalculateHelper;

/**
 * 结算信息详情
 */
public final class SettleDetaiViewlPlugin extends HRDynamicFormBasePlugin implements IAttCalculateConstants {

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        // Both navigation item keys and the "toolbarap" toolbar are registered so that their
        // clicks reach itemClick.
        this.addItemClickListeners("preperson", "nextperson");
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterCreateNewData(final EventObject eventObject) {
        final IFormView view = this.getView();
        WTCPageCache cache = this.getCache();

        FormShowParameter formShowParameter = view.getFormShowParameter();
        // The opener must pass "rowIds". If it is absent, listRowIds is null and the size call on
        // the next line throws.
        JSONArray listRowIds = formShowParameter.getCustomParam("rowIds");
        List<Long> rowIds = Lists.newArrayListWithCapacity(listRowIds.size());
        for (final Object listRowId : listRowIds) {
            // Each element must already be a Long object, because any other element type makes
            // this cast throw a ClassCastException.
            rowIds.add((Long) listRowId);
        }
        // The current row and the full list are kept in the page cache so that later itemClick
        // requests can navigate. "rowId" is stored as given and itemClick reads it back as a Long.
        cache.put("rowId", formShowParameter.getCustomParam("rowId"));
        cache.put("rowIds", rowIds);

        tryInitPage();
    }

    public void itemClick(final ItemClickEvent evt) {
        String key = evt.getItemKey();
        if ("preperson".equals(key) || "nextperson".equals(key)) {
            // With no current row cached there is nothing to navigate from, so the click is
            // ignored.
            Long cachedCurrentRowId = this.getCache().get("rowId", Long.class);
            if (cachedCurrentRowId == null) {
                return;
            }
            final List cachedRowIdList = this.getCache().get("rowIds", List.class);
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settletaskdetail");
            final QFilter qFilter = new QFilter("id", "in", cachedRowIdList);
            // Only the rows in the cached list are queried, and each one reads its attendance
            // file's usable status.
            final DynamicObject[] rows = helper.queryOriginalArray("id, attfile.usablestatus", new QFilter[] { qFilter });
            // The map goes from row id to usable status, and a duplicate id keeps the first value.
            // A row missing from the result has a null status, so the loops below do not skip it.
            final Map<Long, String> usableStatusById = Arrays.stream(rows).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("attfile.usablestatus"), (a, b) -> a));

            int idx;
            // A linear search finds the current row's position. If the row is not found, idx ends
            // equal to the list size.
            for (idx = 0; idx < cachedRowIdList.size(); ++idx) {
                final Long rowId = (Long) cachedRowIdList.get(idx);
                if (cachedCurrentRowId.equals(rowId)) {
                    break;
                }
            }
            if (idx == cachedRowIdList.size()) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前查看的考勤档案不在您的权限范围内。请重新打开页面查看。", "PersonCalculateDetailEdit_0", "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            Object newRowId;
            if ("preperson".equals(key)) {
                // This loop walks back over neighbours whose status is "-1", and idx stops just
                // after the first row that is not skipped. Example: with list [A,B,C], current row
                // C at index 2 and B marked "-1", idx moves to 1 and newRowId becomes A. If A were
                // also "-1", idx would reach 0 and the "first person" message would show.
                for (; idx - 1 >= 0 && "-1".equals(usableStatusById.get((Long) cachedRowIdList.get(idx - 1))); --idx) {
                }
                if (idx == 0) {
                    this.getView().showErrorNotification(ResManager.loadKDString("已经是第一个人员。", "PersonCalculateDetailEdit_1", "wtc-wtte-formplugin", new Object[0]));
                    return;
                }
                newRowId = cachedRowIdList.get(idx - 1);
            } else {
                // This mirrors the backward loop. It skips following "-1" rows, and reaching the
                // last index means no usable next person remains.
                for (; idx + 1 < cachedRowIdList.size() && "-1".equals(usableStatusById.get((Long) cachedRowIdList.get(idx + 1))); ++idx) {
                }
                if (idx == cachedRowIdList.size() - 1) {
                    this.getView().showErrorNotification(ResManager.loadKDString("已经是最后一个人员。", "PersonCalculateDetailEdit_2", "wtc-wtte-formplugin", new Object[0]));
                    return;
                }
                newRowId = cachedRowIdList.get(idx + 1);
            }
            this.change2NewPersonAndUpdateView(newRowId);
        }
    }

    private void change2NewPersonAndUpdateView(final Object newRowId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settletaskdetail");
        // The target row is loaded to obtain its attendance file id and boid for the new form's
        // params.
        DynamicObject dyn = helper.loadSingle(newRowId);
        final FormShowParameter parameter = new FormShowParameter();
        // InCurrentForm replaces the current page with a fresh instance of the same form, which
        // runs afterCreateNewData again.
        parameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        parameter.setFormId("wtte_settledetailview");
        parameter.setCustomParam("attfileId", dyn.getLong("attfile.id"));
        parameter.setCustomParam("attfileBoId", dyn.getLong("attfile.boid"));
        // The full row list is passed on unchanged, so navigation continues from the new page.
        parameter.setCustomParam("rowIds", this.getCache().get("rowIds", List.class));
        parameter.setCustomParam("rowId", newRowId);
        // The page id is derived from the current page id and the file boid through
        // PersonCalculateCacheHelper.
        parameter.setPageId(PersonCalculateCacheHelper.getCalDetailPageId(this.getView().getPageId(), dyn.getLong("attfile.boid")));
        this.getView().showForm(parameter);
    }

    private WTCPageCache getCache() {
        // A new wrapper is built on each call, but it always wraps the same page cache, so values
        // stored in one call are visible to the others.
        return new WTCPageCache(this.getPageCache());
    }

    public void tryInitPage() {
        final IFormView view = this.getView();
        final FormShowParameter parameter = view.getFormShowParameter();
        // The instanceof check also rejects null, so the page stays empty unless a Long boid was
        // passed.
        if (!(parameter.getCustomParam("attfileBoId") instanceof Long)) {
            return;
        }
        final Long currentAttFileBoId = parameter.getCustomParam("attfileBoId");
        if (currentAttFileBoId <= 0L) {
            return;
        }
        // This looks up the newest version of the attendance file for the boid. A null result
        // leaves the page unfilled.
        final DynamicObject attFileBoNewestVersion = PersonCalculateHelper.queryAttFileBoNewestVersionNoPerm(currentAttFileBoId);
        if (attFileBoNewestVersion == null) {
            return;
        }
        final long employeeId = attFileBoNewestVersion.getLong("employee.id");
        // The employee must be set first because initPageAttFileBoInfo reads it back from the
        // model.
        this.getModel().setValue("employee", employeeId);

        //初始化人员信息
        this.initPageAttFileBoInfo(attFileBoNewestVersion);

        //初始化日期信息
        this.initPageDateInfo(parameter.getCustomParam("rowId"));

        view.updateView();
    }

    /**
     * 初始化日期信息
     */
    private void initPageDateInfo(Long detailId) {
        // The state record is linked to the detail row through "taskdetail". When none exists, the
        // five date fields keep their current values.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_attstaterecord");
        DynamicObject dynOfCalInfo = helper.loadDynamicObject(new QFilter("taskdetail", "=", detailId));
        if (dynOfCalInfo != null) {
            getModel().setValue("frozenenddate", dynOfCalInfo.getDate("frozenenddate"));
            getModel().setValue("accountto", dynOfCalInfo.getDate("accountto"));
            getModel().setValue("frozenstartdate", dynOfCalInfo.getDate("frozenstartdate"));
            getModel().setValue("lockto", dynOfCalInfo.getDate("lockto"));
            getModel().setValue("storageto", dynOfCalInfo.getDate("storageto"));
        }
        HRBaseServiceHelper helperOfSettle = new HRBaseServiceHelper("wtte_settleinfohis");
        // Every settlement history record of the same detail row becomes one entry row.
        DynamicObject[] settleInfos = helperOfSettle.loadDynamicObjectArray(new QFilter[] { new QFilter("taskdetail", "=", detailId) });
        TableValueSetter tableValueSetter = new TableValueSetter();
        // The order of these fields must match the order of the values in each addRow call below.
        tableValueSetter.addField("settleinfo");
        tableValueSetter.addField("attperiod");
        tableValueSetter.addField("ownyear");
        tableValueSetter.addField("ownmonth");
        for (DynamicObject dyn : settleInfos) {
            tableValueSetter.addRow(new Object[] { dyn.getLong("id"), dyn.getLong("attperiod.id"), dyn.getString("attperiod.ascriptionyear"), dyn.getString("attperiod.ascriptionmonth") });
        }
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Existing entry rows are cleared first so that a repeated initialisation does not append
        // duplicates.
        model.deleteEntryData("entryentity");
        // beginInit and endInit bracket the batch row creation and must stay paired.
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    /***
     * @Description 初始化人员信息
     **/
    private void initPageAttFileBoInfo(final DynamicObject attFileDy) {
        final IDataModel model = this.getModel();
        // This reads the employee set in tryInitPage. If the field is empty, getLong on the next
        // line throws.
        final DynamicObject employeeDy = (DynamicObject) model.getValue("employee");
        final long employeeId = employeeDy.getLong("id");
        final DynamicObject employee = WTCEmployeeQuerySupport.queryEmployeeById(employeeId, "headsculpture");

        String headPic = (String) employee.get("headsculpture");
        // An empty value falls back to the default image path, which is used as it is. Values
        // starting with "http" in any case are kept, and other relative paths become full URLs
        // through UrlService.
        headPic = (HRStringUtils.isEmpty(headPic) ? "/images/pc/emotion/default_person_82_82.png" : headPic);
        if (!"/images/pc/emotion/default_person_82_82.png".equals(headPic)) {
            headPic = (HRStringUtils.startsWithIgnoreCase(headPic, "http") ? headPic : UrlService.getImageFullUrl(headPic.trim()));
        }
        // New metadata for the "headsculpture" image control is built and pushed to the view so
        // that the portrait changes on the client.
        final ImageAp portrait = new ImageAp();
        portrait.setKey("headsculpture");
        portrait.setImageKey(headPic);
        this.getView().updateControlMetadata(portrait.getKey(), portrait.createControl());

        // 加载自然人性别名称
        model.setValue("sex", employeeDy.getString("gender.name"));
        model.setValue("personcompany", attFileDy.get("org.name"));
        model.setValue("depempname", attFileDy.get("affiliateadminorg.name"));
        model.setValue("country", attFileDy.getString("dependency.name"));
        model.setValue("number", attFileDy.get("number"));
        model.setValue("atttag", attFileDy.getString("atttag.name"));

        // 判断考勤标签是否为正常
        final String attendStatus = attFileDy.getString("atttag.attendstatus");
        // Exactly one of "attnormal" and "attstop" is visible. A missing attendstatus does not
        // equal the normal code, so it shows "attstop".
        final boolean isNormal = HRStringUtils.equals(AttStatusEnum.ATT_NORMAL.getCode(), attendStatus);
        this.getView().setVisible(isNormal, new String[] { "attnormal" });
        this.getView().setVisible(!isNormal, new String[] { "attstop" });
        this.getView().updateView();
    }
}
