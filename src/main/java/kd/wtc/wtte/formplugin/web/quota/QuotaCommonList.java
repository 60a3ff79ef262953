/*
 * Adjusts a quota-related bill list. It pins the operation column and sends clicks on the
 * attendance-item name to a read-only tab of that item. After the viewstep operation, it asks
 * QuotaAttRecordService to show the calculation-step page for the history table that matches this
 * list's bill form. Row clicks hand the focused row's primary key to the same service, so the
 * current record is cached for that later step.
 */
package kd.wtc.wtte.formplugin.web.quota;

import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.business.quota.QuotaAttRecordService;
import kd.wtc.wtte.common.enums.QuotaDetailEnum;

/**
 * description:假勤额度看板-各假勤额度各类别酌情处理关联的list
 */
public final class QuotaCommonList extends HRDataBaseList {

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> columns = args.getListColumns();
        for (IListColumn col : columns) {
            // Only the first column with key listoperationcolumnap is fixed, and the loop stops
            // there. A list without that column keeps its layout unchanged.
            if ("listoperationcolumnap".equals(col.getListFieldKey())) {
                col.setFixed(true);
                break;
            }
        }
    }

    /**
     * 点击超链接，触发方法
     *
     * @param args HyperLinkClickArgs
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        String fieldName = clickEvent.getFieldName();
        if (HRStringUtils.equals(fieldName, "attitemvid_name")) {
            // The clicked row exposes only its primary key. The full record is reloaded from the
            // list's own history table (its bill form) to read attitemvid.id, which is then used as
            // the key of the wtbd_attitem bill that gets opened.
            Long rowId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(
                    ((ListShowParameter) getView().getFormShowParameter()).getBillFormId());
            DynamicObject currentRow = serviceHelper.queryOne(rowId);
            showViewForm(currentRow.getLong("attitemvid.id"), "wtbd_attitem");
            // Cancelling replaces the default hyperlink handling with the custom tab. Links on
            // other fields keep their default behaviour because they never reach this branch.
            args.setCancel(true);
        }
    }


    /**
     * @param rowId 打开的单据主键
     * @param page  打开的单据标识
     */
    private void showViewForm(Long rowId, String page) {
        // The bill opens in a new main tab in VIEW status, so it cannot be edited from here. The
        // checkRightAppId custom parameter is passed as wtp.
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(page);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setPkId(rowId);
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.setCustomParam("checkRightAppId", "wtp");
        this.getView().showForm(billShowParameter);
    }

    /**
     * viewstep操作完成后，按当前列表对应的历史表展示实算步骤页面
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        AbstractOperate op = (AbstractOperate) afterDoOperationEventArgs.getSource();
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        String billFormId = listShowParameter.getBillFormId();
        // Only the viewstep operation shows the steps. QuotaDetailEnum.getByHisPage maps the
        // list's bill form id to the detail kind whose history table supplies the calculation
        // steps.
        if (HRStringUtils.equals(op.getOperateKey(), "viewstep")) {
            QuotaAttRecordService.showViewCalStepPageFromHisTableOuter(this.getView(), QuotaDetailEnum.getByHisPage(billFormId));
        }
    }


    /**
     * 单据列表行单击事件
     *
     * @param evt evt
     */
    @Override
    public void listRowClick(ListRowClickEvent evt) {
        Object pkId = this.getFocusRowPkId();
        // Only the focused row's id is cached. A click with no focused row passes whatever
        // getFocusRowPkId returns straight into the map.
        QuotaAttRecordService.cacheCurrentData(this.getView(), getData(pkId));
    }

    /**
     * 获取当前单据数据
     *
     * @param pkId
     * @return
     */
    private Map<String, Object> getData(Object pkId) {
        // The map carries just the id entry, under key "id".
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
        params.put("id", pkId);
        return params;
    }
}
