/*
 * Drives a list of calculation-task detail rows. It is steered by the "showtype" and "taskid"
 * custom parameters: showtype picks both the status subset shown and the column order, hidden
 * columns and fixed columns. The "operate" column gets a link text, and clicking it opens
 * "wtte_evadetails". That form is told the clicked row's attendance file and which files of the
 * same task the user may still browse. Every selection change is written to the parent page cache
 * as "idset". Exported files get a name from the parent's calVersion and have their first column
 * hidden.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.tie.TieDetailStatus;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtte.business.attcalculate.TieTaskExportService;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public final class TieTaskDetailList extends HRDataBaseList implements IAttCalculateConstants {
    private static final Log LOG = LogFactory.getLog(TieTaskDetailList.class);

    /**
     * Columns frozen in place for each showtype; the showtype "3" set is the same object as the
     * showtype "2" set.
     */
    private static final Set<String> accountFixField = ImmutableSetUtil.of("operate", "tiestatus", "attfile.textname", "attfile.empnumber");
    private static final Set<String> successFixField = ImmutableSetUtil.of("operate", "attfile.textname", "attfile.empnumber");
    private static final Set<String> failFixField = ImmutableSetUtil.of("operate", "exinfo", "attfile.textname", "attfile.empnumber");
    private static final Set<String> notAccountFixField = failFixField;

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // Without a showtype, the columns are left as the platform built them.
        String showType = this.getView().getFormShowParameter().getCustomParam("showtype");
        if (showType == null) {
            return;
        }
        List<IListColumn> list = args.getListColumns();
        List<IListColumn> result = new ArrayList<>(list.size());
        // Columns are indexed by field key; if two share a key, the later one wins.
        Map<String, IListColumn> columnMap = new HashMap<>(list.size());
        for (IListColumn col : list) {
            columnMap.put(col.getListFieldKey(), col);
        }
        // These starting values match case "4", so an unknown showtype is laid out like "4".
        List<String> listOrder = TieTaskExportService.accountOrder;
        Set<String> hideCol = TieTaskExportService.accountHideField;
        Set<String> fixCol = accountFixField;
        switch(showType) {
            case "4":
                listOrder = TieTaskExportService.accountOrder;
                hideCol = TieTaskExportService.accountHideField;
                fixCol = accountFixField;
                break;
            case "1":
                listOrder = TieTaskExportService.successOrder;
                hideCol = TieTaskExportService.successHideField;
                fixCol = successFixField;
                break;
            case "2":
                listOrder = TieTaskExportService.failOrder;
                hideCol = TieTaskExportService.failHideField;
                fixCol = failFixField;
                break;
            case "3":
                listOrder = TieTaskExportService.notAccountOrder;
                hideCol = TieTaskExportService.notAccountHideField;
                fixCol = notAccountFixField;
                break;
            default:
                break;
        }
        IListColumn col;
        // The result follows listOrder. Columns not named there are dropped, and names with no
        // matching column are skipped.
        for (String field : listOrder) {
            col = columnMap.get(field);
            if (col != null) {
                if (fixCol.contains(field)) {
                    col.setFixed(true);
                }
                if (hideCol.contains(field)) {
                    // setVisible(0) keeps the column in the list but hidden.
                    col.setVisible(0);
                }
                result.add(col);
            }
        }
        args.setListColumns(result);
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        Long taskId = this.getView().getFormShowParameter().getCustomParam("taskid");
        String showType = this.getView().getFormShowParameter().getCustomParam("showtype");

        // With no taskid, no condition is added, so the rows are not limited to one task.
        if (taskId == null) {
            return;
        }
        QFilter qFilter = new QFilter("taskid", QCP.equals, taskId);
        // "1" keeps successful rows and "2" failed ones. "4" keeps rows with any legal status code
        // and "3" those with none of them. A null or other showtype filters only by task.
        if (showType != null) {
            switch(showType) {
                //成功
                case "1":
                    qFilter.and(new QFilter("tiestatus", QCP.equals, TieDetailStatus.SUCCESS.code));
                    break;
                //失败
                case "2":
                    qFilter.and(new QFilter("tiestatus", QCP.equals, TieDetailStatus.FAIL.code));
                    break;
                case "4":
                    qFilter.and(new QFilter("tiestatus", QCP.in, TieDetailStatus.allLegalStatusCode()));
                    break;
                case "3":
                    qFilter.and(new QFilter("tiestatus", QCP.not_in, TieDetailStatus.allLegalStatusCode()));
                    break;
            }
        }
        event.addCustomQFilter(qFilter);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Wraps the default provider so each fetched page has its "operate" cell set to the link
        // text. Rows without that property are left as they are.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                for (DynamicObject row : rows) {
                    if (row.containsProperty("operate")) {
                        row.set("operate", ResManager.loadKDString("查看核算详情", "TieTaskDetailList_2", "wtc-wtte-formplugin", new Object[0]));
                    }
                }
                return rows;
            }
        });
    }
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        //清理掉后续的控件处理，重写控件的具体实现
        args.setCancel(true);
        super.billListHyperLinkClick(args);
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        // The clicked row's primary key identifies the task detail that is loaded below.
        Long detailId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();
        String fieldName = args.getFieldName();

        // Only the "operate" column opens a form; links in other columns do nothing, because the
        // event was cancelled above.
        if (HRStringUtils.equalsIgnoreCase(fieldName, "operate")) {
            final FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setFormId("wtte_evadetails");
            WTCCalTaskDetailEntity detail = WTCTaskServiceHelper.loadWTCCalTaskDetailEntity("wtte_tie", detailId);
            // Loads attfileboid for every detail of the same task as the clicked row.
            List<DynamicObject> detailList = WTCTaskServiceHelper.batchLoadTaskDetailDyn("wtte_tie", "attfileboid", detail.getTaskId(), 0L, null, null);
            List<Long> attFileBoIdList = detailList.stream().map(ele -> ele.getLong("attfileboid")).collect(Collectors.toList());

            Map<Long, String> attFileMap = getAttFileMap(new HashSet<>(attFileBoIdList));
            // A boid missing from the map means the permission-aware query did not return that
            // file. A status of "-1" means the file is discarded; both cases stop with an error.
            String currentUsableStatus = attFileMap.get(detail.getAttFileBoId());
            if (currentUsableStatus == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前查看的考勤档案不在您的权限范围内。请重新打开页面查看。", "PersonCalculateDetailEdit_0", "wtc-wtte-formplugin", new Object[]{}));
                return;
            }
            if (WTCStringUtils.equals(currentUsableStatus, "-1")) {
                this.getView().showErrorNotification(ResManager.loadKDString("考勤档案已废弃，无法操作。", "SettleTaskDetailListPlugin_0", "wtc-wtte-formplugin", new Object[]{}));
                return;
            }

            parameter.setCustomParam("CUS_PARAM_CURRENT_ATT_FILE_BO_ID", detail.getAttFileBoId());
            // Keeps task order and drops files that are missing or "-1". Because attFileBoIdList is
            // a List, repeated boids stay repeated.
            List<Long> usableAttFileBoIds = attFileBoIdList.stream().filter(boId -> {
                String usableStatus = attFileMap.get(boId);
                if (null == usableStatus) {
                    return false;
                }
                if (WTCStringUtils.equals(usableStatus, "-1")) {
                    return false;
                }
                return true;
            }).collect(Collectors.toList());
            parameter.setCustomParam("CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID", usableAttFileBoIds);
            //realCalStartDate
            Date realCalStartDate = detail.getRealCalStartDate();
            parameter.setCustomParam("CUS_PARAM_BEGIN_DATE", realCalStartDate);
            parameter.setCustomParam("CUS_PARAM_END_DATE", detail.getRealCalEndDate());
            // The page id is derived from this page's id and the current file's boid.
            parameter.setPageId(PersonCalculateCacheHelper.getCalDetailPageId(this.getView().getPageId(), detail.getAttFileBoId()));
            this.getView().showForm(parameter);
        }
    }
    /**
     * Maps boid to usablestatus for files that the permission query returns with status "0" or
     * "-1". For example, asking for {11, 12, 13} and getting 11 → "0" and 12 → "-1" leaves 13 out;
     * the caller then treats 13 as outside the user's permission.
     */
    private Map<Long, String> getAttFileMap(Set<Long> attFileBoIdSet) {
        AttFileF7QueryParam attFileF7QueryParam = new AttFileF7QueryParam();
        attFileF7QueryParam.setProperties("id,boid,number,usablestatus");
        attFileF7QueryParam.setSetBoIds(attFileBoIdSet);
        attFileF7QueryParam.setFormId("wtte_tietaskdetail");
        attFileF7QueryParam.setAppId("wtte");
        attFileF7QueryParam.setPermField("attfile");
        Set<String> usableStatus = Sets.newHashSetWithExpectedSize(2);
        usableStatus.add("0");
        usableStatus.add("-1");
        attFileF7QueryParam.setUsableStatus(usableStatus);
        List<DynamicObject> attFileBoDyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileF7QueryParam);
        Map<Long, String> attFileMap = Maps.newHashMapWithExpectedSize(attFileBoIdSet.size());
        for (DynamicObject attFileDy : attFileBoDyList) {
            attFileMap.put(attFileDy.getLong("boid"), attFileDy.getString("usablestatus"));
        }
        return attFileMap;
    }
    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        Object[] rows = this.getSelectedRows().getPrimaryKeyValues();
        // Writes the current selection, built by buildRowToMap for "wtte_tie", as JSON under
        // "idset" in the parent's cache. Select-all and clear-selection do the same in
        // registerListener, so the parent sees every selection change.
        this.getView().getParentView().getPageCache().put("idset", JSONObject.toJSONString(TieTaskExportService.buildRowToMap(rows, "wtte_tie")));
    }
    @Override
    public void beforeExportFile(BeforeExportFileEvent env) {
        super.beforeExportFile(env);
        // The name is set only when the page has a "tabap" parameter, and it combines that value
        // with the parent's "calVersion".
        final Object targetKey = this.getView().getFormShowParameter().getCustomParam("tabap");
        if (null != targetKey) {
            final String version = this.getView().getParentView().getFormShowParameter().getCustomParam("calVersion");
            env.setFileName(TieTaskExportService.getFileName(version, targetKey.toString()));
        }
    }

    @Override
    public void afterExportFile(ExportFileEvent env) {
        // Reopens the exported xlsx, hides column 0 of the first sheet and writes the workbook
        // back to the same file. The constructor reads the whole stream before the file is opened
        // for output. Any error is only logged, the file stays as exported, and the base handler
        // always runs afterwards.
        File file = env.getFile();
        if (file != null) {
            try (FileInputStream fis = new FileInputStream(file)) {
                Workbook wb = new XSSFWorkbook(fis);
                Sheet sheet = wb.getSheetAt(0);
                sheet.setColumnHidden(0, true);
                FileOutputStream out = new FileOutputStream(file);
                wb.write(out);
                wb.close();
                out.close();
            } catch(Throwable t) {
                LOG.error("export file error", t);
            }
        }
        super.afterExportFile(env);
    }

    @Override
    public void registerListener(EventObject env) {
        super.registerListener(env);
        // The "billlistap" control must exist here, because the cast result is used without a null
        // check.
        BillList billList = this.getControl("billlistap");
        billList.addListRowSelectAllListeners(listRowSelectAllEvent -> {
            Object[] rows = this.getSelectedRows().getPrimaryKeyValues();
            this.getView().getParentView().getPageCache().put("idset", JSONObject.toJSONString(TieTaskExportService.buildRowToMap(rows, "wtte_tie")));
        });
        billList.addClearSelectionListener(clearSelectionListener -> {
            Object[] rows = this.getSelectedRows().getPrimaryKeyValues();
            this.getView().getParentView().getPageCache().put("idset", JSONObject.toJSONString(TieTaskExportService.buildRowToMap(rows, "wtte_tie")));
        });
    }
}
