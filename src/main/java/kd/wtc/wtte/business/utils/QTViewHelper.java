/*
 * Page helpers of the quota forms. The attendance file pickers are narrowed to the files and the
 * org tree the user may view. The detail views open follow-up pages: the attendance file of a
 * business id (its current version), a leave bill by its number, and the detail modifications of
 * an adjustment, opened on the org given.
 */
package kd.wtc.wtte.business.utils;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtte.business.quota.QuotaKDStringHelper;

public final class QTViewHelper {
    private QTViewHelper() {
    }

    /** The files of the orgs the user may view, by the file field; null when every org is allowed. */
    public static QFilter getF7ViewAuthQFilter(String attFileField) {
        HasPermOrgResult permOrgs = getViewPermOrgs();
        return permOrgs.hasAllOrgPerm() ? null : new QFilter(attFileField + ".org", "in", permOrgs.getHasPermOrgs());
    }

    /** The picker's org tree shows only the orgs the user may view, unless every org is allowed. */
    public static void setAuthAttFileTree(ListShowParameter listShowParameter) {
        HasPermOrgResult permOrgs = getViewPermOrgs();
        if (!permOrgs.hasAllOrgPerm()) {
            listShowParameter.setCustomParam("authorgids", permOrgs.getHasPermOrgs());
        }
    }

    private static HasPermOrgResult getViewPermOrgs() {
        return WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtte", "wtp_attfilebase");
    }

    /** Opens the current version of the file with the business id. */
    public static void genShowAttFilePage(AbstractFormPlugin plugin, long attFileBoId, IFormView view) {
        DynamicObject file = new HRBaseServiceHelper("wtp_attfilebase").loadDynamicObject(
                new QFilter("boid", "=", attFileBoId).and(new QFilter("iscurrentversion", "=", true)));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtp_attfilebase");
        parameter.setPkId(file == null ? attFileBoId : file.getLong("id"));
        view.showForm(parameter);
    }

    /** Opens the leave bill with the number, or says that it is gone. */
    public static void genShowVaBillPage(String billNo, IFormView view) {
        DynamicObject bill = new HRBaseServiceHelper("wtabm_vaapply").loadDynamicObject(new QFilter("billno", "=", billNo));
        if (bill == null) {
            view.showTipNotification(QuotaKDStringHelper.billNotExist(billNo));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtabm_vaapply");
        parameter.setPkId(bill.getLong("id"));
        view.showForm(parameter);
    }

    /** Opens the list of the detail modifications with the ids, on the org. */
    public static void genShowDetailAdjustPage(List<Long> detailMdfyIds, long orgId, IFormView view) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wtte_quotadetailmdfy");
        parameter.setCustomParam("jumpOrgId", orgId);
        parameter.getListFilterParameter().getQFilters().add(new QFilter("id", "in", detailMdfyIds));
        view.showForm(parameter);
    }
}
