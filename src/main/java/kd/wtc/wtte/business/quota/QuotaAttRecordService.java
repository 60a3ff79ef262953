/*
 * Keeps the quota record a page last focused in its page cache and opens the quota calculation-step
 * page for it: the record is read from the history table of its detail kind, and the step page opens
 * read-only in a new tab with the record's id and type, marked as coming from the history table.
 * genShowPageByOpareteColumn answers the operation column of the detail views for the record cached
 * there: viewhis opens the history list of the record's kind, filtered to the versions of that record,
 * and viewstep opens the step page for the record itself.
 */
package kd.wtc.wtte.business.quota;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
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

    /**
     * 记录与其历史版本共有的键
     */
    private static final String[] HIS_KEYS = {"attfileid", "attitemvid", "qttypeid", "periodnum", "periodcircleid", "type"};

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
     * 按操作列展示缓存记录的页面：viewhis 打开其类别的历史列表（没有历史表的类别不打开），其他操作打开其计算步骤页面
     *
     * @param operateKey 操作标识
     * @param view       页面
     * @param detailEnum 额度明细类别
     */
    public static void genShowPageByOpareteColumn(String operateKey, IFormView view, QuotaDetailEnum detailEnum) {
        String currentData = view.getPageCache().get(CURRENT_DATA);
        if (currentData == null) {
            return;
        }
        Map<String, Object> params = JSON.parseObject(currentData);
        if (!"viewhis".equals(operateKey)) {
            showCalStepPage(view, params);
        } else if (detailEnum != null && detailEnum.getHisPage() != null) {
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId(detailEnum.getHisPage());
            listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            for (String key : HIS_KEYS) {
                listShowParameter.getListFilterParameter().getQFilters().add(new QFilter(key, "=", params.get(key)));
            }
            view.showForm(listShowParameter);
        }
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
        showCalStepPage(view, params);
    }

    private static void showCalStepPage(IFormView view, Map<String, Object> params) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(QUOTA_CAL_STEP_PAGE);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        view.showForm(formShowParameter);
    }
}
