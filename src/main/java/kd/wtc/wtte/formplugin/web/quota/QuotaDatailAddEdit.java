/*
 * Edits a quota detail bill whose entry grid, entryentity, holds one row per attendance file. On
 * new data it sets the org from the SELECT_ORG_ID parameter, or else from the user's permitted
 * org, then turns isdpconvert on. The first time a form has no stored grid config, it also hides a
 * fixed set of entry columns. The addbatch operation opens wtte_quotadetailbatch modally with
 * action id trimbatch, first caching the boids of files already in the grid. When that page
 * closes, closedCallBack appends one row per returned file, all sharing the same values. Save,
 * submit and audit are cancelled on an empty grid, and editing the use dates warns when the end
 * precedes the start.
 */
package kd.wtc.wtte.formplugin.web.quota;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.userconfig.GridConfigDAO;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtte.business.quota.QuotaKDStringHelper;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;

/**
 * description:新增单据表单插件
 */

public final class QuotaDatailAddEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Keys of entryentity columns that start hidden in a newly created grid config. Columns not
     * listed here stay visible.
     */
    private static final Set<String> HIDDEN_ENTRY_FIELDS = ImmutableSetUtil.of("attfileorg", "company", "affiliateadminorg", "job",
            "empgroup", "dependency", "agreedlocation", "workplace", "atttag", "attendstatus", "attfilestartdate",
            "attfileenddate");

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        setOrgId();
        getView().getModel().setValue("isdpconvert", true);
        setDefalutEntryShow();
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit quotaTypeEdit = this.getControl("quotatype");
        // The listener is attached only when the quotatype control exists on this form.
        if (quotaTypeEdit != null) {
            quotaTypeEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propName = beforeF7SelectEvent.getProperty().getName();
        // 额度类型
        if ("quotatype".equals(propName)) {
            // The quotatype picker leaves out quota types whose specialtype is A. F7 selects on
            // other properties get no extra filter.
            QFilter parentalLeaveFilter = new QFilter("specialtype", "!=", "A");
            beforeF7SelectEvent.addCustomQFilter(parentalLeaveFilter);
        }
    }

    private void setOrgId() {
        FormShowParameter showParameter = getView().getFormShowParameter();
        String selectOrgId = getView().getFormShowParameter().getCustomParam("SELECT_ORG_ID");
        long orgId;
        // A non-empty SELECT_ORG_ID is parsed as a long, so a non-numeric value makes
        // Long.parseLong throw. Without the parameter, the org falls back to the one HRAuthService
        // reports as permitted for this form under wtte.
        if (HRStringUtils.isNotEmpty(selectOrgId)) {
            orgId = Long.parseLong(selectOrgId);
        } else {
            orgId = HRAuthService.getInstance().getUserHasPerOrgId(showParameter.getFormId(), "wtte");
        }
        getView().getModel().setValue("org", orgId);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        // A callback with no return data, such as the batch page closed without confirming,
        // changes nothing.
        if (returnData == null) {
            return;
        }
        // 回调批量添加页面
        if (HRStringUtils.equals("trimbatch", actionId)) {
            closedCallBackOfBatch(this.getView(), returnData);
        }
    }

    private void closedCallBackOfBatch(IFormView view, Object returnData) {
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) returnData;
        @SuppressWarnings("unchecked")
        Set<Long> attFileIdList = (Set<Long>) map.get("attfile");
        if (CollectionUtils.isEmpty(attFileIdList)) {
            return;
        }
        Date startDate = (Date) map.get("genestartdate");
        Date useEndDate = (Date) map.get("useenddate");
        Date useStartDate = (Date) map.get("usestartdate");
        BigDecimal value = (BigDecimal) map.get("value");
        Long quotaTypeId = (Long) map.get("quotatype");
        int count = attFileIdList.size();
        IDataModel model = view.getModel();
        model.beginInit();
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        // New rows are appended after the existing ones. For example, with 3 rows already in the
        // grid and 2 returned files, rows at indexes 3 and 4 are created and filled in set
        // iteration order, all with the same value, dates and quota type.
        int curNum = entryEntity.size();
        model.batchCreateNewEntryRow("entryentity", count);
        for (Long attFileId : attFileIdList) {
            model.setValue("attfilebase", attFileId, curNum);
            model.setValue("value", value, curNum);
            model.setValue("genestartdate", startDate, curNum);
            model.setValue("useenddate", useEndDate, curNum);
            model.setValue("usestartdate", useStartDate, curNum);
            model.setValue("quotatype", quotaTypeId, curNum);
            curNum++;
        }
        model.endInit();
        view.updateView("entryentity");
    }

    /**
     * 设置单据体字段默认隐藏
     */
    private void setDefalutEntryShow() {
        FormShowParameter showParameter = getView().getFormShowParameter();
        GridConfigDAO gridConfigDAO = new GridConfigDAO();
        // Defaults are written only when no grid config is stored yet for this form and entry.
        // Once one is saved, later new bills keep it and never re-hide columns.
        List<GridConfigurationRow> cachedGridRowSets = gridConfigDAO.getGridConfig(showParameter.getFormId(), "entryentity");
        if (WTCCollections.isEmpty(cachedGridRowSets)) {
            List<GridConfigurationRow> setRows = GridConfigRenderUtils.getFieldApInfo(getView(), showParameter.getFormId(), "entryentity");
            if (WTCCollections.isNotEmpty(setRows)) {
                for (GridConfigurationRow gridConfigurationRow : setRows) {
                    if (HIDDEN_ENTRY_FIELDS.contains(gridConfigurationRow.getFieldKey())) {
                        gridConfigurationRow.setHide(true);
                    }
                }
                // The full row list is saved, hidden and visible columns alike, so it becomes the
                // stored layout for this form's entry grid.
                gridConfigDAO.saveGridConfig(showParameter.getFormId(), "entryentity", setRows);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
            case "audit":
                // Only save, submit and audit are checked. Every other operation passes through
                // untouched.
                boolean success = valite();
                if (!success) {
                    args.setCancel(true);
                    return;
                }
                break;
            default:
                break;
        }
    }

    private boolean valite() {
        DynamicObjectCollection collection = this.getModel().getEntryEntity("entryentity");
        // Only emptiness is checked; the content of existing rows is not examined here.
        if (CollectionUtils.isEmpty(collection)) {
            getView().showTipNotification(QuotaKDStringHelper.leastOne());
            return false;
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        //批量添加
        if (HRStringUtils.equals("addbatch", operateKey)) {
            // The action id trimbatch is the one closedCallBack matches to append the returned
            // files.
            this.openBatchPage(new CloseCallBack(this, "trimbatch"));
        }
    }

    //打开批量添加界面
    private void openBatchPage(CloseCallBack closeCallBack) {
        Object value = getView().getModel().getValue("org");
        // The batch page needs an org. Without one, an error is shown and the page is not opened.
        if (value == null) {
            getView().showErrorNotification(RevisionKDStringHelper.attOrgEmpty());
            return;
        }

        String entityId = getView().getEntityId();
        String formId = "wtte_quotadetailbatch";

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(closeCallBack);
        formShowParameter.setCustomParam("customHREntityNumber", entityId);
        // These custom parameters tell the batch page which entity and permission item to use. The
        // attfilebase.affiliateadminorg property is passed as the parent F7 prop.
        formShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
        formShowParameter.setCustomParam("custom_parent_f7_prop", "attfilebase.affiliateadminorg");
        //缓存分录中已有考勤档案的boid
        WTCPageCache pageCache = new WTCPageCache(this.getView());
        DynamicObjectCollection entryRows = getModel().getEntryEntity("entryentity");
        if (!CollectionUtils.isEmpty(entryRows)) {
            // The attfilebase boids of existing rows are cached in the page cache under boidcache,
            // so the batch page can see which files are already in the grid. When the grid is
            // empty the key is removed, so a set left over from an earlier open is not reused.
            pageCache.put("boidcache", entryRows.stream()
                    .map(ob -> ob.getLong("attfilebase.boid")).collect(Collectors.toSet()));
        } else {
            pageCache.remove("boidcache");
        }

        this.getView().showForm(formShowParameter);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        ChangeData[] changeData = evt.getChangeSet();
        if ("useenddate".equals(name) || "usestartdate".equals(name)) {
            // Both dates are read from the data entity of the first change entry, so the unchanged
            // date comes from the same row as the edited one. With no change entry, both stay null
            // and no check runs.
            Date useEndDate = WTCCollectionIndexUtil.getEleFromArr(changeData, 0).isPresent() ? WTCCollectionIndexUtil.getEleFromArr(changeData, 0).get().getDataEntity().getDate("useenddate") : null;
            Date useStartDate = WTCCollectionIndexUtil.getEleFromArr(changeData, 0).isPresent() ? WTCCollectionIndexUtil.getEleFromArr(changeData, 0).get().getDataEntity().getDate("usestartdate") : null;
            if (useStartDate != null && useEndDate != null) {
                // Equal dates pass because before is strict. An earlier end only shows a tip, and
                // nothing here reverts the entered value.
                if (useEndDate.before(useStartDate)) {
                    getView().showTipNotification(QuotaKDStringHelper.useDataComp());
                    return;
                }
            }
        }
    }
}
