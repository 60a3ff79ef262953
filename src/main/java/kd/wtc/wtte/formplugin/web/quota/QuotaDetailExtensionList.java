/*
 * Lists records newest created first, then newest modified, and keeps the organization filter
 * defaults inherited from QuotaDetailOrgList.
 */
package kd.wtc.wtte.formplugin.web.quota;

import kd.bos.form.events.SetFilterEvent;

/**
 * 定额明细列表插件
 *
 */
public final class QuotaDetailExtensionList extends QuotaDetailOrgList {
    @Override
    public void setFilter(SetFilterEvent event) {
        event.setOrderBy("createtime desc,modifytime desc");
    }
}
