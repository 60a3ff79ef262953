/*
 * Makes the accumulation-period list render its rows through AccmtPeriodListProvider, which rounds
 * values to each item's precision.
 */
package kd.wtc.wtte.formplugin.web.accmt;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 累计期间列表插件。
 */
public class AccmtPeriodListPlugin extends HRDataBaseList {

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new AccmtPeriodListProvider());
    }

}
