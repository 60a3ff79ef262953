/*
 * Handles two toolbar operations on the list of bill incremental pre-calculation exception logs,
 * and acts only after the operation itself has succeeded. "recal" retries one selected log row:
 * the row leads to its bill in wtabm_vaapply, which is turned into a BillApply, checked against
 * the attendance file's sealed period and then sent for incremental calculation. After sending,
 * the list waits, reports success and refreshes itself. "lookhis" opens the log history list in a
 * new main tab.
 */
package kd.wtc.wtte.formplugin.web.incrcalc;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.archctrl.ArchiveControlSupport;
import kd.wtc.wtbs.business.bill.VaBillService;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.model.DateRange;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtabm.common.constants.VaApplyConstants;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * @Description 单据增量预计算异常日志表列表
 */
public final class BillIncrCalcList extends HRDataBaseList {

    /**
     * Used only to record an interrupted wait after a retry message has been sent.
     */
    private static final Log LOG = LogFactory.getLog(BillIncrCalcList.class);

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // A null or failed result stops both branches, so neither a retry nor the history tab ever
        // follows a failed operation.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        // 异常重试
        if ("recal".equals(operateKey)) {
            ListView view = (ListView) getView();
            ListSelectedRowCollection selectedRows = view.getSelectedRows();
            // 执行检查
            if (CollectionUtils.isEmpty(selectedRows) || selectedRows.size() > 1) {
                // Retry needs exactly one row: an empty selection and a multi-row selection get
                // the same single-select tip.
                this.getView().showTipNotification(
                        ResManager.loadKDString("目前支持单选操作。", "BillIncrCalcList_0", "wtc-wtte-formplugin", new Object[0]));
                return;
            }

            // The check above guarantees one row, so the primary key normally comes from that row;
            // the 0L branch is taken only when no first element is returned.
            Object pkId = WTCCollectionIndexUtil.getEleFromList(selectedRows, 0).isPresent()
                                                ? WTCCollectionIndexUtil.getEleFromList(selectedRows, 0).get().getPrimaryKeyValue()
                                                : Long.valueOf(0L);
            HRBaseServiceHelper logHelper = new HRBaseServiceHelper("wtte_billincrcalclog");
            // The log row can be gone since the list was drawn; a null load asks the user to
            // refresh instead of retrying.
            DynamicObject dyn = logHelper.loadOne(pkId);
            if (null == dyn) {
                this.getView().showTipNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "BillIncrCalcList_1", "wtc-wtte-formplugin", new Object[0]));
                return;
            }

            long billId = dyn.getLong("billid");
            HRBaseServiceHelper vaBaseServiceHelper = new HRBaseServiceHelper("wtabm_vaapply");
            QFilter idFilter = new QFilter("id", "=", billId);
            // The bill is looked up by the billid stored on the log row, selecting the standard
            // bill properties plus isdisposable.
            DynamicObject billApplyDyn = vaBaseServiceHelper.queryOne(VaApplyConstants.VABILL_PROPERTIES + "," + "isdisposable", new QFilter[]{idFilter});
            BillApply tarBill = null;
            if (billApplyDyn != null) {
                tarBill = VaBillService.getInstance().generateBillApply(billApplyDyn);
            }
            // tarBill stays null both when the bill row is missing and when generateBillApply
            // returns null, and either case gets the same tip.
            if (null == tarBill) {
                this.getView().showTipNotification(ResManager.loadKDString("单据数据已不存在，无法重算。", "BillIncrCalcList_2", "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            // 父级ID置为0后重新计算
            tarBill.setParentId(0L);

            // 计算明细时间范围
            DateRange billDateRange = VaBillService.getInstance().getSelectedDateRange(tarBill);

            // 计算范围内是否被封存了，没有封存允许重试，否则不允许重试
            long attFileBoId = dyn.getLong("attfilebo.id");
            // Attendance state is read for the log row's attendance file boid only, so at most the
            // first returned entry is examined below.
            List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(Lists.newArrayList(new Long[]{attFileBoId}));
            // The sealed-period check applies only when state info exists and archive control for
            // "acvabill" is switched on; otherwise the retry always proceeds.
            if (WTCCollections.isNotEmpty(attStateInfoBOS) && ArchiveControlSupport.getInstance().isEnableCtrl("acvabill")) {
                Optional<AttStateInfoBO> eleFromList = WTCCollectionIndexUtil.getEleFromList(attStateInfoBOS, 0);
                if (eleFromList.isPresent()) {
                    AttStateInfoBO attStateInfoBO = eleFromList.get();
                    Date storageTo = attStateInfoBO.getStorageTo();
                    // Retry is refused when the bill's date range ends at or before storageTo, for
                    // example an end exactly equal to storageTo is blocked, while an end one
                    // millisecond later passes; a null storageTo or null end lets it through.
                    if (storageTo != null && null != billDateRange.getEnd() && billDateRange.getEnd().getTime() <= storageTo.getTime()) {
                        this.getView().showTipNotification(ResManager.loadKDString("单据数据已经封存了，请解封后再重算。", "BillIncrCalcList_3", "wtc-wtte-formplugin", new Object[0]));
                        return;
                    }
                }
            }

            // 执行计算
            getView().showLoading(new LocaleString(" "), 1500);
            // The message carries this single bill, whose parent id was reset to 0 above.
            VaBillService.getInstance().sendBillIncrCalcMessage(Lists.newArrayList(new BillApply[]{tarBill}));
            try {
                // The wait equals the 1500 ms loading mask shown just above; an interruption is
                // only logged and the success tip still follows.
                Thread.sleep(1500L);
            } catch (InterruptedException ex) {
                LOG.warn("BillIncrCalRetry_InterruptedException", ex);
            }
            this.getView().showSuccessNotification(ResManager.loadKDString("重算成功。", "BillIncrCalcList_4", "wtc-wtte-formplugin", new Object[0]));
            // 刷新列表
            this.getView().invokeOperation("refresh");

        } else if ("lookhis".equals(operateKey)) {
            toLookHis();
        }
    }

    /**
     * 查看历史页面
     */
    private void toLookHis() {
        // No filter or custom parameter is passed, so the history list opens with its own default
        // query.
        ListShowParameter lsp = new ListShowParameter();
        lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        lsp.setBillFormId("wtte_billincrcalcloghis");
        this.getView().showForm(lsp);
    }

}
