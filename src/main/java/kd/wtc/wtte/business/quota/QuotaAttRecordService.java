/*
 * Keeps the quota record a page last focused in its page cache and opens the quota calculation-step
 * page for it: the record is read from the history table of its detail kind, and the step page opens
 * read-only in a new tab with the record's id and type, marked as coming from the history table.
 */
package kd.wtc.wtte.business.quota;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.common.enums.QuotaDetailEnum;

/**
 * 额度记录查看服务：缓存当前记录，展示计算步骤页面
 */
public final class QuotaAttRecordService {

    /**
     * 当前记录的页面缓存键
     */
    private static final String CURRENT_DATA = "currentData";

    /**
     * 额度计算步骤页面
     */
    private static final String QUOTA_CAL_STEP_PAGE = "wtte_quotacalculatestep";

    private QuotaAttRecordService() {
    }

    /**
     * 缓存当前记录
     *
     * @param view 页面
     * @param data 当前记录的键值，null值不缓存
     */
    public static void cacheCurrentData(IFormView view, Map<String, Object> data) {
        view.getPageCache().put(CURRENT_DATA, JSON.toJSONString(data));
    }

    /**
     * 从历史表展示缓存记录的计算步骤页面；没有对应的历史表、没有缓存记录或历史表中查不到该记录时不展示
     *
     * @param view       页面
     * @param detailEnum 历史表对应的额度明细类别
     */
    public static void showViewCalStepPageFromHisTableOuter(IFormView view, QuotaDetailEnum detailEnum) {
        String currentData = view.getPageCache().get(CURRENT_DATA);
        if (detailEnum == null || currentData == null) {
            return;
        }
        Map<String, Object> params = JSON.parseObject(currentData);
        Object id = params.get("id");
        DynamicObject hisRecord = id == null ? null : new HRBaseServiceHelper(detailEnum.getHisPage()).queryOne(id);
        if (hisRecord == null) {
            return;
        }
        params.put("type", hisRecord.getString("type"));
        params.put("key_fromHis", Boolean.TRUE);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(QUOTA_CAL_STEP_PAGE);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        view.showForm(formShowParameter);
    }
}
