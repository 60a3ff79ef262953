/*
 * Sorts the quota detail add list newest-created first, with ties broken by the latest
 * modification time.
 */
package kd.wtc.wtte.formplugin.web.quota;

import kd.bos.form.events.SetFilterEvent;

/**
 * description:新增额度明细list负责列表排序
 */
public final class QuotaDetailAddList extends QuotaDetailOrgList {

    @Override
    public void setFilter(SetFilterEvent event) {
        event.setOrderBy("createtime desc,modifytime desc");
    }


}
