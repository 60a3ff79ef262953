/*
 * Limits a list to the records whose ids the opener passed in the "id" custom parameter, and
 * reports row clicks back to the opening view. setFilter narrows the query, and listRowClick
 * stores the selected primary keys in the parent's page cache under "chooseperson".
 */
package kd.wtc.wtte.formplugin.web.revision;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * @Description :补签考勤档案查询列表插件
 */
public final class ReVisionAttFileBaseQueryListPlugin extends HRDynamicListBasePlugin {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        List<Object> ids = this.getView().getFormShowParameter().getCustomParam("id");
        // no ids passed in: filter on -1 so the list shows nothing
        if (WTCCollections.isEmpty(ids)) {
            ids = Lists.newArrayList(new Object[]{-1});
        }

        QFilter idQFilter = new QFilter("id", "in", ids);
        setFilterEvent.addCustomQFilter(idQFilter);
        // The org and data-permission filters are cleared, so the id list alone decides which rows
        // appear.
        setFilterEvent.setMainOrgQFilter(null);
        setFilterEvent.setDataPermQFilters(Collections.emptyList());
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        Object[] staffIds = getSelectedRows().getPrimaryKeyValues();
        IFormView view = this.getView().getParentView();
        // hand the selected ids to the parent view through its page cache
        if (view != null) {
            WTCPageCache pageCache = new WTCPageCache(view);
            // Arrays.toString stores keys 101 and 102 as "[101, 102]", so whoever reads
            // "chooseperson" must parse that bracketed form.
            pageCache.put("chooseperson", Arrays.toString(staffIds));
        }
    }
}
