/*
 * The view work of the batch trim / move / reset pages: the organisation handed on by the bill, the
 * embedded list of picked attendance files in personflex (their ids kept in the page cache under
 * person_id), the removal of files from it, and the item rows the page returns to its bill.
 */
package kd.wtc.wtte.business.revision;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtte.common.constants.RevisionCommonConstants;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

public final class RevisionBatchViewService implements RevisionCommonConstants {
    private static final RevisionBatchViewService INSTANCE = new RevisionBatchViewService();

    private RevisionBatchViewService() {
    }

    public static RevisionBatchViewService getInstance() {
        return INSTANCE;
    }

    /** The batch page takes the organisation its bill handed on (orgId). */
    public void setOrgBatchPage(IFormView view) {
        Object orgId = view.getFormShowParameter().getCustomParam("orgId");
        if (orgId != null) {
            view.getModel().setValue("org", Long.valueOf(orgId.toString()));
        }
    }

    /** Shows the list of the picked files in personflex, empty until files are picked. */
    public void openSubPage(IFormView view, Object plugin) {
        WTCPageCache pageCache = new WTCPageCache(view);
        Set<?> ids = pageCache.get("person_id", Set.class);
        ListShowParameter parameter = new ListShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("personflex");
        parameter.setCustomParam("id", ids);
        parameter.setFormId("wtte_reattfilebaquerylist");
        parameter.setBillFormId("wtte_reattfilebasequery");
        view.showForm(parameter);
        pageCache.put("personpageid", parameter.getPageId());
    }

    /** Takes the files selected in the embedded list out of person_id and shows the list again. */
    public void deletePerson(IFormView view) {
        WTCPageCache pageCache = new WTCPageCache(view);
        IFormView list = view.getView(pageCache.get("personpageid", String.class));
        Set<?> ids = pageCache.get("person_id", Set.class);
        if (list == null || ids == null) {
            return;
        }
        for (Object id : ((ListView) list).getSelectedRows().getPrimaryKeyValues()) {
            ids.removeIf(kept -> kept.toString().equals(id.toString()));
        }
        pageCache.put("person_id", ids);
        openSubPage(view, null);
    }

    /** Adds the picked files' ids to those already in person_id, each once. */
    public void buildSuppleAttFileCache(Object[] attFileIds, WTCPageCache pageCache) {
        Set<Long> ids = new LinkedHashSet<>();
        Set<?> cached = pageCache.get("person_id", Set.class);
        if (cached != null) {
            cached.forEach(id -> ids.add(Long.valueOf(id.toString())));
        }
        Arrays.stream(attFileIds).forEach(id -> ids.add(Long.valueOf(id.toString())));
        pageCache.put("person_id", ids);
    }

    /**
     * Each item row needs its item, and on a move page its target item of the same unit and not the
     * same; a trim row needs a value other than zero. The first failure is shown and false returned.
     */
    public boolean checkAttItemInfo(IFormView view) {
        String formId = view.getFormShowParameter().getFormId();
        RevisionFunEnum fun = getFunEnum(formId);
        for (DynamicObject row : view.getModel().getEntryEntity(ENTRY_ENTITY)) {
            String error = null;
            if (!hasAttItem(row)) {
                error = RevisionKDStringHelper.emptyAttItem();
            } else if (RevisionViewService.MOVE_ITEM_SET.contains(formId)) {
                DynamicObject itemTo = row.getDynamicObject("attitemto");
                if (itemTo == null) {
                    error = RevisionKDStringHelper.emptyAttItemTo();
                } else if (!String.valueOf(row.getString("attitem.unit")).equals(itemTo.getString("unit"))) {
                    error = RevisionKDStringHelper.notSameUnit();
                } else if (row.getLong("attitem.boid") == itemTo.getLong("boid")) {
                    error = RevisionKDStringHelper.sameItem();
                }
            } else if (fun != null && "trim".equals(fun.getKey()) && row.getBigDecimal("value").signum() == 0) {
                error = RevisionKDStringHelper.notZero();
            }
            if (error != null) {
                view.showErrorNotification(error);
                return false;
            }
        }
        return true;
    }

    /** The item rows of the page that have an item, to be added for every file. */
    public DynamicObjectCollection getAttItemInfoNew(IFormView view) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject row : view.getModel().getEntryEntity(ENTRY_ENTITY)) {
            if (hasAttItem(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Whether the row has an item: one, or a multi-item collection that is not empty. */
    private static boolean hasAttItem(DynamicObject row) {
        Object item = row.get("attitem");
        return item != null && !(item instanceof DynamicObjectCollection && ((DynamicObjectCollection) item).isEmpty());
    }

    /** The function of the batch page's bill: wtte_batchdaydetailtrim is wtte_daydetailtrim's. */
    private static RevisionFunEnum getFunEnum(String formId) {
        return RevisionFunEnum.getByOpenPage("wtte_" + formId.substring("wtte_batch".length()));
    }
}
