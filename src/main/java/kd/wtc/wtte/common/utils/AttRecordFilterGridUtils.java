/*
 * Builds the filter panels of the attendance record reports: the filter grid over the report's
 * query entity, and the archive filter combo. When archive querying is on
 * (kd.wtc.wtte.report.attArchiveQueryEnable) and a combo field is named, the combo offers the
 * archives of the route's entity (bos_archiveroute), and every jump from the report carries the
 * chosen archive on, so the target searches the same archive.
 */
package kd.wtc.wtte.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.FilterInfo;
import kd.bos.form.IFormView;
import kd.bos.form.control.FilterGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * <p>考勤记录报表过滤面板工具</p>
 */
public final class AttRecordFilterGridUtils {
    private static final String ARCHIVE_ENABLE = "kd.wtc.wtte.report.attArchiveQueryEnable";
    private static final String ARCHIVE_COMBO_KEY = "kd.wtc.wtte.report.attArchiveComboKey";

    private AttRecordFilterGridUtils() {
    }

    /**
     * Sets the grid to filter the entity, with one column per field of the query entity.
     */
    public static void initFilterCondition(final String entityNumber, final FilterGrid filterGrid,
            final String queryEntity) {
        filterGrid.setEntityNumber(entityNumber);
        List<String> columns = new ArrayList<>(16);
        MainEntityType type = MetadataServiceHelper.getDataEntityType(queryEntity);
        if (type != null) {
            type.getProperties().forEach(property -> columns.add(property.getName()));
        }
        filterGrid.setFilterColumns(columns);
    }

    /**
     * Binds the grid to the report form, so its filter schemes are kept per report.
     */
    public static void formatFilterGrid(final FilterGrid filterGrid, final String formId) {
        filterGrid.setFormId(formId);
    }

    /**
     * Adds the archive combo to the filter panel under the field that the parameter names: the
     * current data first, then each archive of the route's entity.
     */
    public static void createReportFilterComboControl(final IFormView view, final String comboParamKey,
            final String routeKey, final String entityNumber) {
        String comboKey = getArchiveComboKey(comboParamKey);
        if (comboKey == null) {
            return;
        }
        List<Map<String, String>> items = new ArrayList<>(4);
        items.add(comboItem(ResManager.loadKDString("当前数据", "AttRecordFilterGridUtils_0", "wtc-wtte-common",
                new Object[0]), ""));
        DynamicObject[] archives = new HRBaseServiceHelper("bos_archiveroute").query("name, archivekey",
                new QFilter[]{new QFilter("routekey", "=", routeKey), new QFilter("entitynumber", "=", entityNumber)});
        for (DynamicObject archive : archives) {
            items.add(comboItem(archive.getString("name"), archive.getString("archivekey")));
        }
        Map<String, Object> combo = new HashMap<>(4);
        combo.put("type", "combo");
        combo.put("items", items);
        view.updateControlMetadata(comboKey, combo);
    }

    /**
     * Adds the archive chosen in the view's combo to the filter, empty for the current data.
     */
    public static void concatArchiveCondition(final IFormView view, final FilterInfo filterInfo) {
        String comboKey = getArchiveComboKey(ARCHIVE_COMBO_KEY);
        if (comboKey != null) {
            filterInfo.addFilterItem(comboKey, view.getModel().getValue(comboKey));
        }
    }

    private static String getArchiveComboKey(final String comboParamKey) {
        if (!Boolean.TRUE.equals(WTCAppContextHelper.getWTCParams().getBoolean(ARCHIVE_ENABLE, Boolean.FALSE))) {
            return null;
        }
        String comboKey = WTCAppContextHelper.getWTCParams().getString(comboParamKey, null);
        return WTCStringUtils.isNotEmpty(comboKey) ? comboKey : null;
    }

    private static Map<String, String> comboItem(final String caption, final String value) {
        Map<String, String> item = new HashMap<>(2);
        item.put("caption", caption);
        item.put("value", value);
        return item;
    }
}
