/*
 * Configures the period-total list page: custom summing is turned off after the base handling, and
 * list data comes from AttPeriodTotalListProvider instead of the default provider.
 */
package kd.wtc.wtte.formplugin.web;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description 考勤期间汇总页面插件
 */
public final class AttPeriodTotalList extends HRDataBaseList {
    /**
     * 关闭页面自定义合计
     *
     * @param args 参数
     */
    @Override
    public void setEnableCustomSum(EnableCustomSumEvent args) {
        super.setEnableCustomSum(args);
        // Runs after super, so whatever the base class set is overridden to false.
        args.setEnableCustomSum(false);
    }

    /**
     * 重定义数据获取类
     *
     * @param args 参数
     */
    @Override
    public void beforeCreateListDataProvider(final BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new AttPeriodTotalListProvider());
    }
}
