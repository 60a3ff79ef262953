/*
 * The view work of the revision bills (trim, move and reset, on the daily detail or the period): the
 * bill's organisation, the pickers of files and attendance items, the linkage of fields, the batch-add
 * page and its returned rows, and the page that lists the rows that failed a check.
 */
package kd.wtc.wtte.business.revision;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtte.business.utils.RevisionHelp;
import kd.wtc.wtte.common.constants.RevisionCommonConstants;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

public final class RevisionViewService implements RevisionCommonConstants {
    /** The bills and batch pages that move a value from one item to another: their rows carry attitemto. */
    public static final Set<String> MOVE_ITEM_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "wtte_daydetailmove", "wtte_periodmove", "wtte_batchdaydetailmove", "wtte_batchperiodmove")));

    private static final RevisionViewService INSTANCE = new RevisionViewService();

    private RevisionViewService() {
    }

    public static RevisionViewService getInstance() {
        return INSTANCE;
    }

    /**
     * A revision bill takes the organisation chosen on the page that opened it (SELECT_ORG_ID); any
     * other form, and a bill opened without one, takes the current organisation, if any.
     */
    public void setOrg(IFormView view, String formId) {
        Object selectOrgId = view.getFormShowParameter().getCustomParam("SELECT_ORG_ID");
        long orgId = RevisionFunEnum.getByOpenPage(formId) != null && selectOrgId != null
                && !selectOrgId.toString().isEmpty() ? Long.parseLong(selectOrgId.toString())
                : RequestContext.get().getOrgId();
        if (orgId != 0L) {
            view.getModel().setValue("org", orgId);
        }
    }

    /** The pickers of the file and the item, and of the target item on a move bill, go to the listener. */
    public void registerListener(IFormView view, BeforeF7SelectListener listener) {
        List<String> keys = MOVE_ITEM_SET.contains(view.getFormShowParameter().getFormId())
                ? Arrays.asList("attfilebase", "attitem", "attitemto") : Arrays.asList("attfilebase", "attitem");
        for (String key : keys) {
            BasedataEdit edit = view.getControl(key);
            if (edit != null) {
                edit.addBeforeF7SelectListener(listener);
            }
        }
    }

    /**
     * The file picker needs the organisation and lists its usable current files; the item pickers need
     * the current row's dates and list the items valid over them.
     */
    public void beforeF7Select(BeforeF7SelectEvent event, IFormView view) {
        String name = event.getProperty().getName();
        IDataModel model = view.getModel();
        if ("attfilebase".equals(name)) {
            DynamicObject org = (DynamicObject) model.getValue("org");
            if (org == null) {
                view.showErrorNotification(RevisionKDStringHelper.attOrgEmpty());
                event.setCancel(true);
                return;
            }
            event.addCustomQFilter(new QFilter("org", "=", org.getPkValue())
                    .and(new QFilter("usablestatus", "=", "0")).and(new QFilter("iscurrentversion", "=", true)));
        } else if ("attitem".equals(name) || "attitemto".equals(name)) {
            DynamicObjectCollection rows = model.getEntryEntity(ENTRY_ENTITY);
            int index = model.getEntryCurrentRowIndex(ENTRY_ENTITY);
            DynamicObject row = index >= 0 && index < rows.size() ? rows.get(index) : null;
            if (row == null || row.getDate("startdate") == null || row.getDate("enddate") == null) {
                view.showErrorNotification(RevisionKDStringHelper.dailyDateEmpty());
                event.setCancel(true);
                return;
            }
            RevisionFunEnum fun = RevisionFunEnum.getByOpenPage(view.getFormShowParameter().getFormId());
            event.addCustomQFilter(getItemQFilter(row.getDate("startdate"), row.getDate("enddate"),
                    fun == null || "daydetail".equals(fun.getCode())));
        }
    }

    /**
     * The items a revision may adjust: enabled, savable, not original, not of type 3, current and valid
     * over the whole window, and meant for the daily detail or for the period as the page is.
     */
    public QFilter getItemQFilter(Date startDate, Date endDate, boolean isDayDetail) {
        return new QFilter("enable", "=", "1").and(new QFilter("issave", "=", true))
                .and(new QFilter("isorginattitem", "=", false)).and(new QFilter("itemtype", "!=", "3"))
                .and(new QFilter("iscurrentversion", "=", true)).and(new QFilter("bsed", "<=", startDate))
                .and(new QFilter("bsled", ">=", endDate))
                .and(new QFilter(isDayDetail ? "isdaydetail" : "isperiod", "=", true));
    }

    /**
     * A new organisation clears the files picked under the old one; an item sets its row's unit, from
     * the first item of a multi-item row.
     */
    public void propertyChanged(IFormView view, String key) {
        IDataModel model = view.getModel();
        if ("org".equals(key)) {
            DynamicObjectCollection rows = model.getEntryEntity(ENTRY_ENTITY);
            for (int i = 0; i < rows.size(); i++) {
                model.setValue("attfilebase", null, i);
            }
        } else if ("attitem".equals(key)) {
            int index = model.getEntryCurrentRowIndex(ENTRY_ENTITY);
            DynamicObject row = model.getEntryEntity(ENTRY_ENTITY).get(index);
            model.setValue("itemunit", RevisionHelp.getAttItemUnit(row), index);
        }
    }

    /** Opens the batch page of the bill (wtte_batch + the bill's name) for its organisation, modally. */
    public void openBatchPage(IFormView view, CloseCallBack closeCallBack) {
        DynamicObject org = (DynamicObject) view.getModel().getValue("org");
        if (org == null) {
            view.showTipNotification(RevisionKDStringHelper.attOrgEmpty());
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtte_batch" + view.getFormShowParameter().getFormId().substring("wtte_".length()));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("orgId", org.getPkValue());
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * Adds one row per returned file and item row, with the returned dates: the batch page gives
     * attfile, startdate, enddate and attItemInfoEntry.
     */
    @SuppressWarnings("unchecked")
    public void closedCallBackOfBatchNew(IFormView view, Object returnData) {
        Map<String, Object> data = (Map<String, Object>) returnData;
        IDataModel model = view.getModel();
        model.beginInit();
        for (DynamicObject file : (List<DynamicObject>) data.get("attfile")) {
            for (DynamicObject item : (List<DynamicObject>) data.get("attItemInfoEntry")) {
                int row = model.createNewEntryRow(ENTRY_ENTITY);
                model.setValue("attfilebase", file.getPkValue(), row);
                model.setValue("startdate", data.get("startdate"), row);
                model.setValue("enddate", data.get("enddate"), row);
                model.setValue("datefield", data.get("startdate"), row);
                for (String field : Arrays.asList("attitem", "attitemto", "value", "itemunit")) {
                    if (item.get(field) != null) {
                        model.setValue(field, item.get(field), row);
                    }
                }
            }
        }
        model.endInit();
    }

    /**
     * Opens the result page with the rows that failed and the count of all rows: each failed row gives
     * its file number, dates and fail reason.
     */
    public void showResult(IFormView view, List<DynamicObject> failList, int total, String entityId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(RESULT_PAGE);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("entityId", entityId);
        parameter.setCustomParam("total", total);
        parameter.setCustomParam("failcount", failList.size());
        parameter.setCustomParam("faillist", failList.stream().map(row -> {
            Map<String, Object> fail = new LinkedHashMap<>();
            fail.put("attfilebase", row.getString("attfilebase.number"));
            fail.put("startdate", row.getDate("startdate"));
            fail.put("enddate", row.getDate("enddate"));
            fail.put("failreason", row.getString("failreason"));
            return fail;
        }).collect(Collectors.toList()));
        view.showForm(parameter);
    }
}
