/*
 * Restricts a dynamic list to the ids passed in the show parameter's "id" custom param. It drops
 * the main-organization and data-permission filters, so that id list alone decides which rows
 * appear.
 */
package kd.wtc.wtte.formplugin.web.quota;

import java.util.Collections;
import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public final class QuotaAttFileBaseQueryListPlugin extends HRDynamicListBasePlugin {

    @Override
    public void setFilter(final SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        final List<Object> list = this.getView().getFormShowParameter().getCustomParam("id");
        List<Object> idList = list;
        if (WTCCollections.isEmpty(list)) {
            // A placeholder id keeps the "in" filter non-empty when no ids are passed, so the list
            // is still limited by id.
            idList = Lists.newArrayList(new Object[] { -1 });
        }
        final QFilter idQFilter = new QFilter("id", "in", idList);
        setFilterEvent.addCustomQFilter(idQFilter);
        setFilterEvent.setMainOrgQFilter(null);
        setFilterEvent.setDataPermQFilters(Collections.emptyList());
    }

}
