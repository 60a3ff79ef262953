/*
 * Lists quota detail rows newest first, ordering by creation time, then modification time.
 */
package kd.wtc.wtte.formplugin.web.quota;

import kd.bos.form.events.SetFilterEvent;

public final class QTDetailCarryAjList extends QuotaDetailOrgList {

    @Override
    public void setFilter(final SetFilterEvent event) {
        event.setOrderBy("createtime desc,modifytime desc");
    }
}
