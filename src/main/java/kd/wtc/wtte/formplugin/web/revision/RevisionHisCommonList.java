/*
 * List plugin for the adjustment history entity wtte_revisionhis. Its filter hook maps a
 * revisiondate condition onto the header's enddate field and nested revisiondate conditions onto
 * startdate. On the stepdetail operation it reads the focused row's revision type and adjust type,
 * then opens the matching adjustment page for that record.
 */
package kd.wtc.wtte.formplugin.web.revision;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtte.business.utils.RevisionHelp;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

public final class RevisionHisCommonList extends ReVisionOrgList {

    /**
     * Static, so it is shared by all instances, and bound to wtte_revisionhis. Stepdetail
     * therefore always reads from that entity, whatever form the list shows.
     */
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("wtte_revisionhis");

    private static final String KEY_REVISIONDATE = "revisiondate";

    @Override
    public void setFilter(SetFilterEvent env) {
        // 获取过滤条件
        List<QFilter> qFilters = env.getQFilters();
        for (QFilter qFilter : qFilters) {
            if (!setRevisionDateQfilter(qFilter)){
                List<QFilter.QFilterNest> nests = qFilter.getNests(true);
                for (QFilter.QFilterNest nest : nests) {
                    if (setRevisionDateQfilter(nest.getFilter())) {
                        break;
                    }
                }
            }
        }
        // 重新设置过滤条件参数
        env.setQFilters(qFilters);
    }

    /**
     * The targets here are the top-level enddate and startdate fields, not entryentity fields.
     * Returns true only when the top-level property is revisiondate.
     */
    private boolean setRevisionDateQfilter(QFilter qFilter) {
        if (HRStringUtils.equals(KEY_REVISIONDATE, qFilter.getProperty())) {
            qFilter.__setProperty("enddate");
            List<QFilter.QFilterNest> nests = qFilter.getNests(true);
            for (QFilter.QFilterNest nest : nests) {
                if (HRStringUtils.equals(nest.getFilter().getProperty(), KEY_REVISIONDATE)) {
                    nest.getFilter().__setProperty("startdate");
                }
            }
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals(operateKey, "stepdetail")) {
            // Without a focused row there is no record to open, so the operation does nothing
            // further here.
            Object pkId = getFocusRowPkId();
            if (pkId == null) {
                return;
            }
            // 查询调整类型，打开对应的调整页面
            DynamicObject record = HELPER.queryOne("revisiontype,adjusttype", pkId);
            if (record == null) {
                return;
            }
            String revisionType = record.getString("revisiontype");
            String adjustType = record.getString("adjusttype");
            // Both values are needed to pick the RevisionFunEnum. If either is empty, no page
            // opens and the operation ends without a message.
            if (HRStringUtils.isNotEmpty(revisionType) && HRStringUtils.isNotEmpty(adjustType)) {
                RevisionHelp.openRevisionPage(RevisionFunEnum.getByKeyAndCode(adjustType, revisionType), getView(), pkId);
            }
        }
    }
}
