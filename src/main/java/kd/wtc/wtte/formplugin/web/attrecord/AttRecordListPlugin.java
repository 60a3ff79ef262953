/*
 * Sorts the list of "wtte_attrecorddetail" attendance records and handles two row operations.
 * "showhistory" opens a modal list of "wtte_attrecorddetailhis", filtered by employee, owning
 * date, item and item type, with a close callback. "showcalculate" opens the calculation-step page
 * in a new tab, passing the employee, item, version, date and source item ids. Both operations
 * re-read the first selected record by primary key and build their params with the public static
 * helpers.
 */
package kd.wtc.wtte.formplugin.web.attrecord;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;

/**
 * <p> 描述：考勤记录列表插件，支持跳转展示历史记录和核算步骤</p>
 */
public final class AttRecordListPlugin extends AbstractListPlugin {

    /**
     * Shared static helper that re-reads the selected record with only the fields each operation
     * needs.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_attrecorddetail");

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // Rows are ordered by owning date, then employee number, item type and item number, all
        // ascending.
        setFilterEvent.setOrderBy("owndate asc,attmain.employeeid.empnumber asc,attitemtype asc,attitemid.number asc");
    }

    /**
     * 获取考勤记录历史查询参数
     * @param attRecord 考勤记录
     * @return 参数键值对
     */
    public static Map<String,Object> getAttRecordHisParams(DynamicObject attRecord){
        // Reads the employee id through the "attmain" reference. The queried fields must include
        // "attmain.employeeid", "attitemid", "owndate" and "attitemtype".
        Long personId = attRecord.getLong("attmain.employeeid.id");
        Long attItemId = attRecord.getLong("attitemid.id");
        Date ownDate = attRecord.getDate("owndate");
        String attItemType = attRecord.getString("attitemtype");
        return packageAttRecordHisParams(personId,ownDate,attItemId,attItemType);
    }

    /**
     * Builds the step-view params. The version comes from "attmain.versionid", and the source item
     * ids are split into a list of non-empty strings.
     */
    public static Map<String,Object> getCalStepParams(DynamicObject attRecord){
        Long personId = attRecord.getLong("attmain.employeeid.id");
        Long attItemId = attRecord.getLong("attitemid.id");
        Date ownDate = attRecord.getDate("owndate");
        String versionId = attRecord.getString("attmain.versionid");
        String sourceAttItemIds = attRecord.getString("sourceattitemids");
        if(sourceAttItemIds == null){
            sourceAttItemIds = "";
        }
        // For example, "5,7" gives ["5", "7"], and an empty or missing value gives an empty list.
        List<String> parentIds = Arrays.stream(sourceAttItemIds.split(",")).filter(HRStringUtils::isNotEmpty).collect(Collectors.toList());
        return packageCalStepParams(personId,attItemId,versionId,ownDate,parentIds);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only no-op operations are handled. Any other operation passes through untouched.
        if (args.getSource() instanceof Donothing) {
            if (Objects.equals(((Donothing) args.getSource()).getOperateKey(), "showhistory")) {
                // The first selected row's primary key is used, or 0L when no row is selected.
                DynamicObject attRecord = serviceHelper.queryOne("attmain.employeeid,owndate,attitemtype,attitemid",
                        WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(), 0).isPresent()
                                ?WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(), 0).get().getPrimaryKeyValue()
                                :0L);
                // The history list is opened with the close callback key "recoredCallBackEvent" on
                // this plugin.
                this.getView().showForm(getAttRecordHisShowParameter(getAttRecordHisParams(attRecord),new CloseCallBack(this, "recoredCallBackEvent")));
            }else if(Objects.equals(((Donothing) args.getSource()).getOperateKey(), "showcalculate")){
                // Fetches exactly the fields getCalStepParams reads, including "sourceattitemids"
                // and "attmain.versionid".
                DynamicObject attRecord = serviceHelper.queryOne("attmain.employeeid,attitemid,attmain.versionid," +
                                "sourceattitemids,owndate",
                        WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(), 0).isPresent()
                                ?WTCCollectionIndexUtil.getEleFromList(args.getListSelectedData(), 0).get().getPrimaryKeyValue()
                                :0L);
                this.getView().showForm(getCalStepFormParameter(getCalStepParams(attRecord)));
            }
        }
    }

    public static Map<String,Object> packageAttRecordHisParams(Long personId, Date ownDate, Long attItemId, String attItemType){
        Map<String,Object> params = new HashMap<>(16);
        params.put("employeeid",personId);
        params.put("owndate",ownDate);
        params.put("attitemid",attItemId);
        params.put("attitemtype",attItemType);
        return params;
    }


    public static ListShowParameter getAttRecordHisShowParameter(Map<String,Object> params,CloseCallBack closeCallBack){
        // Opens a generic "bos_list" over "wtte_attrecorddetailhis" as an 800×600 multi-select
        // modal. The custom params carry the filter values.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("bos_list");
        listShowParameter.setBillFormId("wtte_attrecorddetailhis");
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("800");
        styleCss.setHeight("600");
        listShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        listShowParameter.setMultiSelect(true);
        listShowParameter.setCloseCallBack(closeCallBack);
        listShowParameter.setCustomParams(params);
        return listShowParameter;
    }

    public static FormShowParameter getCalStepFormParameter(Map<String,Object> params) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtte_viewcalculatestep");
        // This step view opens in a new main tab, with no caption or size set.
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setCustomParams(params);
        return formShowParameter;
    }

    public static Map<String,Object> packageCalStepParams(Long personId,Long attItemId,String versionId,
                                                          Date ownDate,List<String> parentIds) {
        Map<String,Object> params = new HashMap<>(16);
        // Uses the same key names as the history-detail list's packageParams, but without the item
        // version, value or page type.
        params.put("parentIds",parentIds);
        params.put("employeeid",personId);
        params.put("attitemid",attItemId);
        params.put("owndate",ownDate);
        params.put("versionid",versionId);
        return params;
    }
}
