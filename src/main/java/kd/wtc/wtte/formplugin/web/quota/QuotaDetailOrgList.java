/*
 * Shared base for quota detail list plugins that keeps the organization filter default in step
 * with the user's last search. A search stores each chosen org-prefixed filter value in the page
 * cache and reruns filter initialization with the saved init arguments. Initialization then sets
 * the default of every org-prefixed common filter column. It uses the cached org.id first, then
 * the jumpOrgId show parameter, then the list's default organization.
 */
package kd.wtc.wtte.formplugin.web.quota;

import java.util.List;
import java.util.Map;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.util.WTCOrgUtils;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * Description:定额明细列表插件的通用父类
 *
 */
public class QuotaDetailOrgList extends HRDataBaseList {

    /**
     * Kept from the last filterContainerInit call so that a search click can rerun initialization
     * with the same arguments.
     */
    private FilterContainerInitArgs initArgs;

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Map<String, List<Map<String, List<Object>>>> filterValues = args.getSearchClickEvent().getFilterValues();
        if (filterValues.containsKey("customfilter")) {
            List<Map<String, List<Object>>> customFilter = args.getSearchClickEvent().getFilterValues()
                    .get("customfilter");
            for (Map<String, List<Object>> filterItem : customFilter) {
                // The field name is taken from the first element of FieldName when there is one;
                // otherwise it is null and the item is skipped.
                String fieldName = WTCCollectionIndexUtil.getEleFromList(filterItem.get("FieldName"), 0).isPresent()
                        ? WTCCollectionIndexUtil.getEleFromList(filterItem.get("FieldName"), 0).get().toString() : null;
                List<Object> values = filterItem.get("Value");
                if (fieldName != null && !WTCStringUtils.isEmpty(fieldName) && fieldName.startsWith("org")) {
                    // An empty list or an empty first value clears the cached entry, so the next
                    // initialization falls back to the jump or default organization. Example:
                    // choosing org 100 caches org.id as "100", and clearing the filter removes
                    // org.id.
                    if (values.isEmpty() || "".equals(values.get(0))) {
                        getPageCache().remove(fieldName);
                        continue;
                    }
                    String fieldValue = values.get(0).toString();
                    getPageCache().put(fieldName, fieldValue);
                }
            }
            //重新初始化过滤条件的组织控件
            filterContainerInit(initArgs);
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        initArgs = args;

        List<FilterColumn> commonFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        for (FilterColumn filterColumn : commonFilterColumns) {
            String fieldName = filterColumn.getFieldName();
            if (fieldName.startsWith("org")) {
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                if (getPageCache().get("org.id") != null) {
                    commonFilterColumn.setDefaultValue(String.valueOf(getPageCache().get("org.id")));
                } else {
                    // 先检查是否有跳转传入的默认组织
                    long defaultOrgId = getJumpOrgId();
                    // Zero means no organization at each step; when every source gives zero, the
                    // column is left without a default.
                    if (defaultOrgId == 0) {
                        ListView view = (ListView) this.getView();
                        defaultOrgId = WTCOrgUtils.getDefaultOrgIdOfList(view);
                    }
                    if (defaultOrgId != 0) {
                        commonFilterColumn.setDefaultValue(String.valueOf(defaultOrgId));
                    }
                }
            }
        }
    }

    private long getJumpOrgId() {
        Object jumpOrgId = this.getView().getFormShowParameter().getCustomParam("jumpOrgId");
        // A Long is returned as it is. Any other value is parsed from its text, so "123" gives 123
        // and "abc" gives 0.
        if (jumpOrgId instanceof Long) {
            return (long) jumpOrgId;
        }
        if (jumpOrgId != null) {
            try {
                return Long.parseLong(jumpOrgId.toString());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
