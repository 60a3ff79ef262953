/*
 * Lays out the detail rows of an attendance calculation task for its lists and exports. Each
 * status tab (all files run, succeeded, failed, not run) has its column order, starting with the
 * columns the list pins, and its hidden columns; the file's business id always comes last, hidden.
 * buildRowToMap gives chosen detail rows as the request rows of a recalculation, and getFileName
 * names an export after the task's version and the tab.
 */
package kd.wtc.wtte.business.attcalculate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;

public class TieTaskExportService {
    public static final List<String> accountOrder = Arrays.asList("operate", "tiestatus", "attfile.textname",
            "attfile.empnumber", "attfile.affiliateadminorg.name", "realcalstartdate", "realcalenddate", "exinfo",
            "attfileboid");
    public static final Set<String> accountHideField = ImmutableSetUtil.of("attfileboid");
    public static final List<String> successOrder = Arrays.asList("operate", "attfile.textname",
            "attfile.empnumber", "attfile.affiliateadminorg.name", "realcalstartdate", "realcalenddate", "tiestatus",
            "exinfo", "attfileboid");
    public static final Set<String> successHideField = ImmutableSetUtil.of("tiestatus", "exinfo", "attfileboid");
    public static final List<String> failOrder = Arrays.asList("operate", "exinfo", "attfile.textname",
            "attfile.empnumber", "attfile.affiliateadminorg.name", "realcalstartdate", "realcalenddate", "tiestatus",
            "attfileboid");
    public static final Set<String> failHideField = ImmutableSetUtil.of("tiestatus", "attfileboid");
    public static final List<String> notAccountOrder = failOrder;
    public static final Set<String> notAccountHideField = failHideField;

    /**
     * The detail rows of the ids in the category's task detail table ("category" + taskdetail), each
     * as its request map; ids with no row are left out.
     */
    public static List<Map<String, Object>> buildRowToMap(Object[] detailIds, String category) {
        List<Map<String, Object>> rows = new ArrayList<>();
        DynamicObject[] details = new HRBaseServiceHelper(category + "taskdetail")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", detailIds)});
        for (DynamicObject detail : details) {
            rows.add(AttCalculateService.dynToReqMap(detail, ""));
        }
        return rows;
    }

    /**
     * The export name of a tab of the task of the version, e.g. "考勤核算V3-失败"; a tab key of no
     * status tab stands for itself.
     */
    public static String getFileName(String version, String tabKey) {
        String tabName;
        switch (tabKey) {
            case "accounttab":
                tabName = ResManager.loadKDString("执行档案", "TieTaskExportService_1", "wtc-wtte-business", new Object[0]);
                break;
            case "successaccounttab":
                tabName = ResManager.loadKDString("成功", "TieTaskExportService_2", "wtc-wtte-business", new Object[0]);
                break;
            case "failaccounttab":
                tabName = ResManager.loadKDString("失败", "TieTaskExportService_3", "wtc-wtte-business", new Object[0]);
                break;
            case "notaccounttab":
                tabName = ResManager.loadKDString("未执行档案", "TieTaskExportService_4", "wtc-wtte-business", new Object[0]);
                break;
            default:
                tabName = tabKey;
                break;
        }
        return ResManager.loadKDString("考勤核算%s-%s", "TieTaskExportService_0", "wtc-wtte-business",
                new Object[]{version, tabName});
    }
}
