/*
 * Shows the history list for one accumulation period. It filters the rows to the attendance file,
 * accumulation item and period number that the opening form passes as custom parameters, and
 * renders them through AccmtPeriodListProvider.
 */
package kd.wtc.wtte.formplugin.web.accmt;

import java.util.Map;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class AccmtPeriodHisListPlugin extends HRDataBaseList{
    @Override

    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // With no custom parameters the list is left unfiltered. All three filters are added
        // together, so a row must match the file, the item and the period number. The casts need a
        // Long, a Long and an Integer; a value of another type throws ClassCastException.
        if (customParams != null && !customParams.isEmpty()) {
            Long attFileId = (Long) customParams.get("attfileid");
            Long attItemId = (Long) customParams.get("attitemid");
            Integer periodNum = (Integer) customParams.get("periodnum");
            QFilter attFileQf = new QFilter("attfileid", "=", attFileId);
            QFilter attItemQf = new QFilter("attitemid", "=", attItemId);
            QFilter periodQf = new QFilter("periodnum", "=", periodNum);

            setFilterEvent.getCustomQFilters().add(attFileQf);
            setFilterEvent.getCustomQFilters().add(attItemQf);
            setFilterEvent.getCustomQFilters().add(periodQf);
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Uses the provider that rounds valuelong to each item's precision.
        args.setListDataProvider(new AccmtPeriodListProvider());

    }
}
