/*
 * Helpers of the revision lists: the attendance item boids and unit of an entry row, the adjustment
 * page of a revision record, and the base data of attendance files by boid.
 */
package kd.wtc.wtte.business.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

public final class RevisionHelp {
    private RevisionHelp() {
    }

    /**
     * The boids of the row's attendance items: of each item of a multi-item row (fbasedataid), or of
     * its one item; empty when it has none.
     */
    public static Set<Object> getAttItemIds(DynamicObject entry) {
        Set<Object> attItemIds = new LinkedHashSet<>();
        Object attItem = entry.get("attitem");
        if (attItem instanceof DynamicObjectCollection) {
            for (DynamicObject item : (DynamicObjectCollection) attItem) {
                if (item.getDynamicObject("fbasedataid") != null) {
                    attItemIds.add(item.getLong("fbasedataid.boid"));
                }
            }
        } else if (attItem instanceof DynamicObject) {
            attItemIds.add(((DynamicObject) attItem).getLong("boid"));
        }
        return attItemIds;
    }

    /** The unit of the row's attendance item, or of the first item of a multi-item row; null when none. */
    public static String getAttItemUnit(DynamicObject entry) {
        Object attItem = entry.get("attitem");
        if (attItem instanceof DynamicObjectCollection) {
            DynamicObjectCollection items = (DynamicObjectCollection) attItem;
            attItem = items.isEmpty() ? null : items.get(0).getDynamicObject("fbasedataid");
        }
        return attItem == null ? null : ((DynamicObject) attItem).getString("unit");
    }

    /**
     * Opens the bill of the revision function on a new tab, in view mode, for the record; nothing
     * opens for an unknown function.
     */
    public static void openRevisionPage(RevisionFunEnum revisionFunEnum, IFormView view, Object pkId) {
        if (revisionFunEnum == null) {
            return;
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(revisionFunEnum.getOpenPage());
        parameter.setPkId(pkId);
        parameter.setBillStatus(BillOperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }

    /** The versions of the attendance files of the boids, with their state and validity range. */
    public static List<DynamicObject> queryAttFileBaseData(Collection<Long> fileBoIds) {
        return Arrays.asList(new HRBaseServiceHelper("wtp_attfilebase").query("boid,usablestatus,bsed,bsled",
                new QFilter[]{new QFilter("boid", "in", fileBoIds)}));
    }
}
