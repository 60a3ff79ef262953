/*
 * Form for a resignation carry-over trial run on one attendance file. Before the attfile picker
 * opens, its list is filtered by a data rule and an org permission. When the confirm operation
 * succeeds, the form builds a task parameter from the chosen file and the resignation date, then
 * calls the remote resignTrialTask service. If results come back, it opens wtte_resigntrialres
 * modally and passes the result list as a custom parameter, which ResignTrialResEdit reads to fill
 * its grid.
 */
package kd.wtc.wtte.formplugin.web.quota;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.task.executor.WTCTaskParam;
import kd.wtc.wtbs.business.task.sharding.std.WTCTaskCalShardingDetail;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.IHRCSMService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.business.cumulate.trading.ResignTrialHelper;
import kd.wtc.wtp.business.cumulate.trading.model.QTResignTrialResp;
import kd.wtc.wtte.common.constants.ResignTrialConstants;

/**
 * <p> 离职结转试算表单
 *
 */
public class ResignTrialEdit extends HRDataBaseEdit implements ResignTrialConstants, BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit attFile = this.getView().getControl("attfile");
        // Registering this form as the listener is what makes beforeF7Select run when the attfile
        // picker opens.
        attFile.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        OperationResult operationResult = args.getOperationResult();
        String operateKey = args.getOperateKey();
        // 1.点击确定且操作成功，处理结果
        if ("btnok".equals(operateKey) && operationResult.isSuccess()) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            long attFileBoId = dataEntity.getLong("attfile.boid");
            long employeeId = dataEntity.getLong("attfile.employee.id");
            Date resignDate = dataEntity.getDate("resigndate");// 查询条件Date

            // A single detail carries the file's boid and employee id, and the helper receives it
            // together with the resignation date.
            List<WTCTaskCalShardingDetail> details = Lists.newArrayListWithExpectedSize(3);// 参数明细
            WTCTaskCalShardingDetail detail = new WTCTaskCalShardingDetail();
            detail.setAttFileBoId(attFileBoId);
            detail.setEmployeeId(employeeId);
            details.add(detail);

            WTCTaskParam taskParams = ResignTrialHelper.getInstance().genResignTrialTaskParam(resignDate, details);
            // A null parameter means the helper found nothing to carry over, so the user gets a
            // tip and no service call is made.
            if (null == taskParams) {
                this.getView().showTipNotification(ResManager.loadKDString("该员工无可离职结转的定额明细。", "ResignTrialEdit_1", "wtc-wtte-formplugin", new Object[0]));// 该员工无可离职结转的定额明细。
                return;
            }

            // Calls resignTrialTask of IQtTieService in the wtes app of the wtc cloud. The result
            // is cast to QTResignTrialResp, so the service must return that type.
            QTResignTrialResp res = (QTResignTrialResp) HRMServiceHelper.invokeBizService("wtc", "wtes", "IQtTieService", "resignTrialTask", new Object[]{taskParams});
            this.toResignTrialResView(res);// 界面展示
        }

    }

    private void toResignTrialResView(QTResignTrialResp res) {
        // A failed response shows its own message as an error. An empty success result gets the
        // same tip as the null-parameter case.
        if (!res.isSuccess()) {
            this.getView().showErrorNotification(res.getErrorMsg());
            return;
        }

        if (WTCCollections.isEmpty(res.getQtResignTrialList())) {
            this.getView().showTipNotification(ResManager.loadKDString("该员工无可离职结转的定额明细。", "ResignTrialEdit_1", "wtc-wtte-formplugin", new Object[0]));//该员工无可离职结转的定额明细。
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtte_resigntrialres");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The list is passed under the key resigntrialres, which is exactly the key the result
        // form reads.
        showParameter.getCustomParams().put("resigntrialres", res.getQtResignTrialList());
        this.getView().showForm(showParameter);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propName = evt.getProperty().getName();

        // Only the attfile picker is filtered; other basedata fields open unchanged.
        if ("attfile".equals(propName)) {
            QFilter permRuleQFilter = getPermRuleQFilter();
            evt.addCustomQFilter(permRuleQFilter);

            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            formShowParameter.setCustomParam("orgAppId", "wtte");
            formShowParameter.setCustomParam("orgEntityId", "wtte_qttietaskdetail");
            formShowParameter.setCustomParam("orgField", "attfile.affiliateadminorg");
            // Besides the custom params, the attendance file service applies the org permission of
            // wtte_qttietaskdetail in wtte to the picker.
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(formShowParameter, "wtte_qttietaskdetail", "wtte");
        }
    }

    /**
     * 添加字段权限规则过滤
     */
    private QFilter getPermRuleQFilter() {
        // The data rule is fetched for the current user on property attfile of
        // wtte_qttietaskdetail in wtte, with a fixed identifier argument and an empty parameter
        // map. It is returned unchanged and added to the picker filter.
        IHRCSMService hrcsmService = new HRCSMServiceImpl();

        // 查询人员BOID的数据范围
        return hrcsmService.getDataRuleForBdProp(RequestContext.get()
                .getCurrUserId(), "wtte", "wtte_qttietaskdetail", "attfile", "47150e89000000ac", new HashMap<>(1));
    }

}
