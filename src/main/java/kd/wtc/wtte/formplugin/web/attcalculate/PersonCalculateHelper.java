/*
 * Builds the entry grids of a person's attendance-calculation detail form from attendance files,
 * shifts, cards, bills, messages and attendance records. The query helpers fetch attendance-file
 * versions, mostly under an org permission check. They either reduce the versions to one newest
 * record or, through getAttFileRange, turn them into a list of effective date ranges. Each gen
 * method takes a form data model and a selected range, and most also take those version ranges. It
 * reads one source, drops what falls outside every version range, then clears its entry and
 * refills it in one batch through a TableValueSetter. All methods are static and share no state,
 * so the caller supplies the model and the ranges on every call.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.BillTypeConstants;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.model.sign.EffectiveCardVo;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtte.business.countmsg.CountMsgRecordService;
import kd.wtc.wtte.business.tietask.TieTaskHelper;
import kd.wtc.wtte.common.model.atttask.PerAttPeriod;

public class PersonCalculateHelper {

    /**
     * Reads the employee id through the employee reference, so the record must have been loaded
     * with employee.id among its properties, as the queries below request.
     */
    public static long getAttPersonId(DynamicObject attFile) {
        return attFile.getLong("employee.id");
    }

    /**
     * 通过personId查询最新版本bo
     *
     * @param personId 人员Id
     */
    public static DynamicObject queryAttFileBoNewestVersionByPersonId(Long personId, Date startDate, Date endDate) {
        // Null or non-positive ids skip the query and return null, so callers must handle null as
        // well as an empty result; the property list adds org, admin org, group, dependency,
        // workplace, tag and employee fields to the base properties.
        if (personId != null && personId > 0) {
            AttFileF7QueryParam param = new AttFileF7QueryParam();
            param.setProperties(AttFileQueryParam.baseProperties
                    + "," + "org,org.id,org.name,org.number"
                    + "," + "affiliateadminorg,affiliateadminorg.id,affiliateadminorg.number,affiliateadminorg.name"
                    + "," + "empgroup,empgroup.id,empgroup.number,empgroup.name"
                    + "," + "dependency,dependency.id,dependency.number,dependency.name"
                    + "," + "workplace,workplace.id,workplace.number,workplace.name"
                    + "," + "atttag.id,atttag.number,atttag.name"
                    + "," + "employee,employee.id,employee.empnumber,employee.name,employee.oldempnumber,employee.bsed,employee.bsled"
            );
            // The query filters on the employee, so every attendance-file version of the person
            // comes back, and the permission check runs against the attfile field of the
            // wtte_tietaskdetail form in the wtte app.
            param.setEmployeeId(personId);
            param.setOrgAuthCheck(true);
            param.setFormId("wtte_tietaskdetail");
            param.setAppId("wtte");
            param.setPermField("attfile");
            List<DynamicObject> sameBoAttFileList = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(param);
            // TieTaskHelper reduces the returned version list to the single record this method
            // returns.
            return TieTaskHelper.filterAttFileBoNewestVersion(sameBoAttFileList);
        }
        return null;
    }

    /**
     * 通过personId查询最新版本bo，按传入的应用、表单及权限字段校验权限
     *
     * @param personId 人员Id
     */
    public static DynamicObject queryAttFileBoNewestVersionByPersonId(Long personId, Date startDate, Date endDate, String appId, String formId, String permField) {
        // Same query as the four-argument overload, except that the app, form and permission field
        // used for the org permission check come from the caller, so another page can apply its
        // own permission rules.
        if (personId != null && personId > 0) {
            AttFileF7QueryParam param = new AttFileF7QueryParam();
            param.setProperties(AttFileQueryParam.baseProperties
                    + "," + "org,org.id,org.name,org.number"
                    + "," + "affiliateadminorg,affiliateadminorg.id,affiliateadminorg.number,affiliateadminorg.name"
                    + "," + "empgroup,empgroup.id,empgroup.number,empgroup.name"
                    + "," + "dependency,dependency.id,dependency.number,dependency.name"
                    + "," + "workplace,workplace.id,workplace.number,workplace.name"
                    + "," + "atttag.id,atttag.number,atttag.name"
                    + "," + "employee,employee.id,employee.empnumber,employee.name,employee.oldempnumber,employee.bsed,employee.bsled"
            );
            param.setEmployeeId(personId);
            param.setOrgAuthCheck(true);
            param.setFormId(formId);
            param.setAppId(appId);
            param.setPermField(permField);
            List<DynamicObject> sameBoAttFileList = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(param);
            return TieTaskHelper.filterAttFileBoNewestVersion(sameBoAttFileList);
        }
        return null;
    }

    public static DynamicObject queryAttFileBoNewestVersion(Long attFileBoId) {
        // Extends the property list with the position and org relation, company, admin org,
        // position, job, position status, position type, HR workplace and agreed location, then
        // delegates to the two-argument overload; null or non-positive ids return null without a
        // query.
        if (attFileBoId != null && attFileBoId > 0) {
            String selectProps = AttFileQueryParam.baseProperties
                    + "," + "org,org.id,org.name,org.number"
                    + "," + "affiliateadminorg,affiliateadminorg.id,affiliateadminorg.number,affiliateadminorg.name"
                    + "," + "empgroup,empgroup.id,empgroup.number,empgroup.name"
                    + "," + "dependency,dependency.id,dependency.number,dependency.name"
                    + "," + "workplace,workplace.id,workplace.number,workplace.name"
                    + "," + "atttag.id,atttag.number,atttag.name"
                    + "," + "employee,employee.id,employee.empnumber,employee.name,employee.oldempnumber,employee.bsed,employee.bsled"
                    + "," + "empposorgrel,empposorgrel.id,empposorgrel.startdate,empposorgrel.enddate,empposorgrel.isprimary,empposorgrel.orgrelseq,empposorgrel.timeseq"
                    + "," + "company.id,company.number,company.name"
                    + "," + "adminorg.id,adminorg.number,adminorg.name"
                    + "," + "position.id,position.number,position.name"
                    + "," + "job.id,job.number,job.name"
                    + "," + "empposorgrel.posstatus.id,empposorgrel.posstatus.number,empposorgrel.posstatus.name"
                    + "," + "postype.id,postype.number,postype.name"
                    + "," + "hrworkplace.id,hrworkplace.number,hrworkplace.name"
                    + "," + "agreedlocation,agreedlocation.id,agreedlocation.number,agreedlocation.name"
                    ;
            return queryAttFileBoNewestVersion(attFileBoId,selectProps);
        }
        return null;
    }

    public static DynamicObject queryAttFileBoNewestVersion(Long attFileBoId,String selectProperties) {
        // A blank property list leaves the param's default properties in place, so callers may
        // pass null to accept them.
        if (attFileBoId != null && attFileBoId > 0) {
            AttFileF7QueryParam param = new AttFileF7QueryParam();

            if (StringUtils.isNotBlank(selectProperties)) {
                param.setProperties(selectProperties);
            }

            // Filtering by business-object id rather than employee returns the versions of one
            // attendance file only.
            param.setBoId(attFileBoId);
            param.setOrgAuthCheck(true);
            param.setFormId("wtte_tietaskdetail");
            param.setAppId("wtte");
            param.setPermField("attfile");
            // Only versions whose usable status is "0" or "-1" are returned, and the permission
            // check uses the attfile field of wtte_tietaskdetail.
            param.setUsableStatus(Sets.newHashSet(new String[]{"0", "-1"}));
            List<DynamicObject> sameBoAttFileList = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(param);
            return TieTaskHelper.filterAttFileBoNewestVersion(sameBoAttFileList);
        }
        return null;
    }

    public static DynamicObject queryAttFileBoNewestVersionNoPerm(Long attFileBoId) {
        if (attFileBoId != null && attFileBoId > 0) {
            // Uses the plain query param with authorization switched off and the unchecked
            // queryAttFiles call, so the result does not depend on the current user's org
            // permissions; unlike the checked boId overload, no usable-status restriction is set.
            AttFileQueryParam param = new AttFileQueryParam();
            param.setAuthCheck(Boolean.FALSE);
            param.setProperties(AttFileQueryParam.baseProperties
                    + "," + "org,org.id,org.name,org.number"
                    + "," + "affiliateadminorg,affiliateadminorg.id,affiliateadminorg.number,affiliateadminorg.name"
                    + "," + "empgroup,empgroup.id,empgroup.number,empgroup.name"
                    + "," + "dependency,dependency.id,dependency.number,dependency.name"
                    + "," + "workplace,workplace.id,workplace.number,workplace.name"
                    + "," + "atttag.id,atttag.number,atttag.name"
                    + "," + "employee,employee.id,employee.empnumber,employee.name,employee.oldempnumber,employee.bsed,employee.bsled"
            );
            param.setBoId(attFileBoId);
            List<DynamicObject> sameBoAttFileList = AttFileQueryServiceImpl.getInstance().queryAttFiles(param);
            return TieTaskHelper.filterAttFileBoNewestVersion(sameBoAttFileList);
        }
        return null;
    }

    /**
     * 得到考勤期间的范围
     */
    public static DateRange getDateRange(PerAttPeriod newPeriod) {
        // A null period gives a null range rather than an empty one, so callers must test the
        // result before reading its dates.
        if (newPeriod == null) {
            return null;
        } else {
            return DateRange.range(newPeriod.getStartDate(), newPeriod.getEndDate());
        }
    }

    public static List<PerAttPeriod> getInitPerAttPeriodList(long attPersonId, Long attFileBoId) {
        // Both filters are singleton sets, so the result holds only the periods of this employee
        // under this attendance file.
        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();// 查询考勤期间范围
        queryParam.setEmployeeIdSet(Collections.singleton(attPersonId));
        queryParam.setAttFileBoIdSet(Collections.singleton(attFileBoId));
        List<kd.wtc.wtbs.common.model.period.PerAttPeriod> personPeriodReportList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(queryParam);
        // Each service-level period model is wrapped in this module's PerAttPeriod through its
        // constructor; an empty query gives an empty list.
        return personPeriodReportList.stream().map(PerAttPeriod::new).collect(Collectors.toList());
    }

    public static List<Long> getInitAscVisibleAttFileBOID(JSONArray visibleAttFileBoIdList) {
        // The visible ids are resolved to their newest-version records first, and the sort then
        // reorders that list in place.
        List<DynamicObject> visibleAttFileBoNewestVersionList = TieTaskHelper.getVisibleAttFileBoNewestVersionList(visibleAttFileBoIdList);
        visibleAttFileBoNewestVersionList.sort((o1, o2) -> {
            String personNumber1 = o1.getString("employee.empnumber");
            String personNumber2 = o2.getString("employee.empnumber");
            String attFileNumber1 = o1.getString("number");
            String attFileNumber2 = o2.getString("number");
            // Orders by employee number, then by attendance-file number within one employee, with
            // null numbers first; for example 001/F9, 000/F5 and 001/F2 sort as 000/F5, 001/F2,
            // 001/F9.
            int comparePersonNumber = compareNullAbleString(personNumber1, personNumber2);
            if (comparePersonNumber == 0) {
                return compareNullAbleString(attFileNumber1, attFileNumber2);
            } else {
                return comparePersonNumber;
            }
        });
        // Returns the business-object id of each sorted record, so the list order is the display
        // order.
        return visibleAttFileBoNewestVersionList.stream().map(dyn -> dyn.getLong("boid")).collect(Collectors.toList());
    }

    public static void genAttFileEntry(Long attFileBoId, AbstractFormDataModel model, DateRange range) {
        // When no version is visible under the permission check, the method returns before
        // deleting, so the previous attfileentry rows stay.
        List<DynamicObject> attFiles = getAttFiles(attFileBoId, range);
        if (CollectionUtils.isEmpty(attFiles)) {
            return;
        }
        // Existing rows are removed first so that the batch insert replaces them rather than
        // appending.
        model.deleteEntryData("attfileentry");
        TableValueSetter attFileVs = new TableValueSetter();
        for (int i = 0; i < attFiles.size(); i++) {
            DynamicObject attFile = attFiles.get(i);
            TableValueSetter tableValueSetter = attFileVs.addRow();
            // Row i gets the version id and its attendance tag id, and i equals the number of rows
            // so far because every version adds exactly one row.
            tableValueSetter.set("attfile", attFile.getLong("id"), i);
            tableValueSetter.set("atttagfileversion", attFile.getLong("atttag.id"), i);
        }
        model.batchCreateNewEntryRow("attfileentry", attFileVs);
    }

    /**
     * Both bounds are inclusive and compared to the millisecond. An empty range list returns
     * false, so every filter built on this drops all rows when no file version ranges exist, and a
     * null date throws NullPointerException.
     */
    private static boolean dateWithInRange(Date date, List<DateRange> dateRanges) {
        for (DateRange dateRange : dateRanges) {
            if (date.getTime() >= (dateRange.getBegin().getTime()) && date.getTime() <= dateRange.getEnd().getTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the closed interval overlaps at least one range; the gen methods use it for bills
     * and period totals, which span several days, while dateWithInRange handles single dates.
     */
    private static boolean dateRangeWithInRange(Date beginDate, Date endDate, List<DateRange> dateRanges) {
        for (DateRange dateRange : dateRanges) {
            if (ifHasInterSection(beginDate, endDate, dateRange)) {
                return true;
            }
        }
        return false;
    }

    private static boolean ifHasInterSection(Date beginDate, Date endDate, DateRange dateRange) {
        long begin1 = beginDate.getTime();
        long end1 = endDate.getTime();
        long begin2 = dateRange.getBegin().getTime();
        long end2 = dateRange.getEnd().getTime();
        // Two closed intervals overlap exactly when the later start is not after the earlier end:
        // [1,5] and [5,9] give max 5 <= min 5, an overlap on a shared endpoint, while [1,4] and
        // [5,9] give 5 <= 4, no overlap.
        if (Math.max(begin1, begin2) <= Math.min(end1, end2)) {
            // 有交集
            return true;
        }
        return false;
    }

    public static List<DateRange> getAttFileRange(Long attFileBoId, DateRange range) {
        // Each visible version contributes its effective span from bsed to bsled, and this list is
        // what the gen methods take as attFileRanges; no visible versions give an empty list,
        // which makes those filters reject every row.
        List<DynamicObject> attFiles = getAttFiles(attFileBoId, range);
        if (CollectionUtils.isEmpty(attFiles)) {
            return Collections.emptyList();
        }
        return attFiles.stream().map(attFile -> new DateRange(attFile.getDate("bsed"), attFile.getDate("bsled"))).collect(Collectors.toList());
    }

    private static List<DynamicObject> getAttFiles(Long attFileBoId, DateRange range) {
        // A null range leaves the date bounds unset, so the query is not limited by date.
        AttFileF7QueryParam queryParam = new AttFileF7QueryParam();
        if (null != range) {
            queryParam.setStartDate(range.getBegin());
            queryParam.setEndDate(range.getEnd());
        }
        queryParam.setBoId(attFileBoId);
        queryParam.setOrgAuthCheck(true);
        queryParam.setFormId("wtte_tietaskdetail");
        queryParam.setAppId("wtte");
        queryParam.setPermField("attfile");
        // Only the base properties plus the relation, employee and tag ids are requested; the two
        // callers read the id, tag id and effective dates from these records.
        queryParam.setProperties(AttFileQueryParam.baseProperties + "," + "empposorgrel.id" + "," + "employee.id" + "," + "atttag.id");
        return AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(queryParam);
    }

    public static void genAttFileEntryByCurBo(Long curBoId, AbstractFormDataModel model, DateRange range) {
        // Only the newest version of the given file is shown, as a single row at index 0; when no
        // version is visible the method returns before clearing, so existing rows stay.
        DynamicObject newVersionBo = queryAttFileBoNewestVersion(curBoId);
        if (null == newVersionBo) {
            return;
        }
        model.deleteEntryData("attfileentry");
        TableValueSetter attFileVs = new TableValueSetter();
        int entryIndex = 0;
        TableValueSetter tableValueSetter = attFileVs.addRow();
        tableValueSetter.set("attfile", newVersionBo.getLong("id"), entryIndex);
        tableValueSetter.set("atttagfileversion", newVersionBo.getLong("atttag.id"), entryIndex);
        model.batchCreateNewEntryRow("attfileentry", attFileVs);
    }

    public static void genEvaInfoEntry(Long attFileBoId, AbstractFormDataModel model) {
        List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance()
                .queryAttStateInfoByBoid(Collections.singletonList(attFileBoId));
        // This entry is cleared and refilled without an empty check, so no status info leaves it
        // empty.
        model.deleteEntryData("attinfoentry");
        TableValueSetter attInfoVs = new TableValueSetter();
        for (int i = 0; i < attStateInfoBOS.size(); i++) {
            AttStateInfoBO info = attStateInfoBOS.get(i);
            TableValueSetter tableValueSetter = attInfoVs.addRow();
            // Only the status-info id is stored, and the row index follows the list position.
            tableValueSetter.set("attinfo", info.getId(), i);
        }
        model.batchCreateNewEntryRow("attinfoentry", attInfoVs);
    }

    public static void genShiftEntry(Long attFileBoId, AbstractFormDataModel model, DateRange range, List<DateRange> attFileRanges) {
        // The range must be non-null because its bounds feed the duty-shift query; a null response
        // returns before clearing, so old shiftentry rows remain.
        DutyShiftResponse response = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(Collections.singletonList(attFileBoId), range.getBegin(), range.getEnd());
        if (null == response) {
            return;
        }
        model.deleteEntryData("shiftentry");
        TableValueSetter shiftVs = new TableValueSetter();
        int i = 0;
        // Walks the range one calendar day at a time with both ends inclusive, so a range from day
        // 1 to day 10 visits ten days.
        for (Date day = range.getBegin(); day.getTime() <= range.getEnd().getTime(); day = WTCDateUtils.addDays(day, 1)) {
            // Days outside every attendance-file version are skipped, so the grid shows only days
            // on which the file was in effect.
            if (!dateWithInRange(day, attFileRanges)) {
                continue;
            }
            Optional<DutyShift> dutyShiftOptional = response.getDutyShift(attFileBoId, day);
            if (dutyShiftOptional.isPresent()) {
                DutyShift dutyShift = dutyShiftOptional.get();
                TableValueSetter tableValueSetter = shiftVs.addRow();
                // 以展开班次ID为准
                tableValueSetter.set("shift", dutyShift.getShiftVid(), i);
                tableValueSetter.set("mhsdate", dutyShift.getRosterDate(), i);
                // The take-card rule comes from the shift history data keyed by the same expanded
                // shift id, and the column stays unset when the history or its rule is missing.
                Optional<Shift> shiftHisData = response.getShiftHisData(dutyShift.getShiftVid());
                if (shiftHisData.isPresent()) {
                    Shift shift = shiftHisData.get();
                    if (null != shift.getTakeCardRule()) {
                        tableValueSetter.set("takecardrule", shift.getTakeCardRule().getId(), i);
                    }
                }
                i++;
            }
        }
        model.batchCreateNewEntryRow("shiftentry", shiftVs);
    }

    public static void genEffectCardEntry(Long attFileBoId, AbstractFormDataModel model, DateRange range, List<DateRange> attFileRanges) {
        // The card service is called remotely through WTCServiceHelper and its untyped result is
        // cast to a list of EffectiveCardVo; a null result would throw in the loop below.
        List<EffectiveCardVo> cardList = (List) WTCServiceHelper.invokeBizService("wtc",
                "wtpm", "ISignCardService", "getEffectiveCard", new Object[]{attFileBoId, range.getBegin(), range.getEnd()});
        model.deleteEntryData("effectcardentry");
        TableValueSetter cardVs = new TableValueSetter();
        int i = 0;
        for (EffectiveCardVo card : cardList) {
            // Filtering uses the shift date rather than ecdate, so a card whose punch time falls
            // on another day is kept or dropped by the day of its shift.
            if (!dateWithInRange(card.getShiftDate(), attFileRanges)) {
                continue;
            }
            TableValueSetter tableValueSetter = cardVs.addRow();
            tableValueSetter.set("ectype", card.getEffectiveCardType(), i);
            tableValueSetter.set("ecnumber", card.getAttCard(), i);
            tableValueSetter.set("ecshiftdate", card.getShiftDate(), i);
            tableValueSetter.set("ecdate", card.getEffectiveCardDate(), i);
            tableValueSetter.set("ecmustpoint", card.getMustpoint(), i);
            tableValueSetter.set("ecsource", card.getSourceId(), i);
            // i counts only kept cards, so row indexes stay contiguous.
            i++;
        }
        model.batchCreateNewEntryRow("effectcardentry", cardVs);
    }

    private static void fixNullFormBill(List<EffectiveEntityVo> bills, Long billType) {
        // Each ternary overrides the previous value only when its own type matches, so a known
        // bill type ends with its default form id and any other type leaves null, in which case
        // the bills are not touched.
        String defaultFormId = BillTypeConstants.TRAVEL_ID.equals(billType) ? "wtam_busitripbill" : null;
        defaultFormId = BillTypeConstants.OVERTIME_ID.equals(billType) ?  "wtom_overtimeapplybill":defaultFormId;
        defaultFormId = BillTypeConstants.VOCATION_ID.equals(billType) ? "wtabm_vaapply" : defaultFormId;
        defaultFormId = BillTypeConstants.SUPPLY_SIGN_ID.equals(billType) ? "wtpm_supsignpc" : defaultFormId;
        if (defaultFormId != null){
            for (EffectiveEntityVo bill : bills) {
                // Only missing form ids are filled; a form id already set by the bill service is
                // kept.
                if (bill.getFormId() == null){
                    bill.setFormId(defaultFormId);
                }
            }
        }
    }

    public static void genEffectBillEntry(Long attFileBoId, AbstractFormDataModel model, DateRange dateRange, List<DateRange> attFileRanges) {

        // Each of the four bill services is called remotely for the same file and range, sorted by
        // start date, then filtered to bills whose start-to-end span overlaps some file version
        // range. Sorting before filtering keeps each filtered list in start order, and a null
        // start date makes the comparator throw NullPointerException.
        List<EffectiveEntityVo> tlBill = (List<EffectiveEntityVo>) WTCServiceHelper.invokeBizService("wtc",
                "wtam", "IBusitripBillService", "getBusitripbill", new Object[]{attFileBoId,
                        dateRange.getBegin(), dateRange.getEnd()});
        tlBill.sort(Comparator.comparing(EffectiveEntityVo::getStartDate));
        tlBill = tlBill.stream().filter(bill -> dateRangeWithInRange(bill.getStartDate(), bill.getEndDate(), attFileRanges)).collect(Collectors.toList());

        List<EffectiveEntityVo> otBill = (List<EffectiveEntityVo>) WTCServiceHelper
                .invokeBizService("wtc", "wtom", "IOverTimeApplyBillService", "getOverTimeApplyBill",
                        new Object[]{attFileBoId, dateRange.getBegin(), dateRange.getEnd()});
        otBill.sort(Comparator.comparing(EffectiveEntityVo::getStartDate));
        otBill = otBill.stream().filter(bill -> dateRangeWithInRange(bill.getStartDate(), bill.getEndDate(), attFileRanges)).collect(Collectors.toList());

        List<EffectiveEntityVo> vaBill = (List<EffectiveEntityVo>) WTCServiceHelper.invokeBizService("wtc",
                "wtabm", "IVaApplyBillService", "getVaApplyBill", new Object[]{attFileBoId,
                        dateRange.getBegin(), dateRange.getEnd()});
        vaBill.sort(Comparator.comparing(EffectiveEntityVo::getStartDate));
        vaBill = vaBill.stream().filter(bill -> dateRangeWithInRange(bill.getStartDate(), bill.getEndDate(), attFileRanges)).collect(Collectors.toList());

        List<EffectiveEntityVo> ssBill = (List<EffectiveEntityVo>) WTCServiceHelper.invokeBizService("wtc",
                "wtpm", "ISupSignService", "getSupsign", new Object[]{attFileBoId,
                        dateRange.getBegin(), dateRange.getEnd()});
        ssBill.sort(Comparator.comparing(EffectiveEntityVo::getStartDate));
        ssBill = ssBill.stream().filter(bill -> dateRangeWithInRange(bill.getStartDate(), bill.getEndDate(), attFileRanges)).collect(Collectors.toList());

        // Default form ids are filled per bill type before the rows are built, because
        // transferProperty copies the form id into ebformid.
        fixNullFormBill(tlBill, BillTypeConstants.TRAVEL_ID);
        fixNullFormBill(otBill, BillTypeConstants.OVERTIME_ID);
        fixNullFormBill(vaBill, BillTypeConstants.VOCATION_ID);
        fixNullFormBill(ssBill, BillTypeConstants.SUPPLY_SIGN_ID);

        model.deleteEntryData("effectbillentry");
        TableValueSetter billVs = new TableValueSetter();
        // 先请假后加班 之后再出差、补签
        int count = 0;
        // count keeps growing across the four loops, so later lists continue the index after
        // earlier ones; two leave, one overtime and three travel bills fill indexes 0-1, 2 and
        // 3-5.
        for (EffectiveEntityVo effectiveEntityVo : vaBill) {
            TableValueSetter tableValueSetter = billVs.addRow();
            tableValueSetter.set("ebtype", BillTypeConstants.VOCATION_ID, count);
            transferProperty(tableValueSetter, count, effectiveEntityVo);
            count++;
        }
        for (EffectiveEntityVo effectiveEntityVo : otBill) {
            // The overtime unit is set to "C" on the bill object itself before transferProperty
            // copies it into ebunit, so moving this line after the copy would write the service's
            // own unit.
            effectiveEntityVo.setUnit("C");
            TableValueSetter tableValueSetter = billVs.addRow();
            tableValueSetter.set("ebtype", BillTypeConstants.OVERTIME_ID, count);
            transferProperty(tableValueSetter, count, effectiveEntityVo);
            count++;
        }
        for (EffectiveEntityVo effectiveEntityVo : tlBill) {
            TableValueSetter tableValueSetter = billVs.addRow();
            tableValueSetter.set("ebtype", BillTypeConstants.TRAVEL_ID, count);
            transferProperty(tableValueSetter, count, effectiveEntityVo);
            count++;
        }
        for (EffectiveEntityVo effectiveEntityVo : ssBill) {
            TableValueSetter tableValueSetter = billVs.addRow();
            tableValueSetter.set("ebtype", BillTypeConstants.SUPPLY_SIGN_ID, count);
            transferProperty(tableValueSetter, count, effectiveEntityVo);
            count++;
        }
        model.batchCreateNewEntryRow("effectbillentry", billVs);
    }

    private static BigDecimal getApplyTime(EffectiveEntityVo effectiveEntityVo) {
        Date startDate = filterSec(effectiveEntityVo.getStartDate());
        Date endDate = filterSec(effectiveEntityVo.getEndDate());
        long startTimeNum = startDate.getTime();
        long endTimeNum = endDate.getTime();
        return millisecondsTomin(BigDecimal.valueOf(endTimeNum).subtract(BigDecimal.valueOf(startTimeNum)), 10, 4);
    }

    /**
     * Divides by 60,000 to turn milliseconds into minutes at the given scale, with roundModel
     * passed as a BigDecimal rounding-mode int; a null input gives zero, and 90,000 ms at scale 2
     * gives 1.50.
     */
    public static BigDecimal millisecondsTomin(BigDecimal milliSeconds, int scale, int roundModel) {
        if (milliSeconds == null) {
            return BigDecimal.ZERO;
        }

        return milliSeconds.divide(BigDecimal.valueOf((long) 60 * 1000), scale, roundModel);
    }

    private static Date filterSec(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }


    public static void genMessageEntry(Long personId, AbstractFormDataModel model, DateRange range, List<DateRange> attFileRanges) {
        // Messages are looked up by person id rather than by attendance file, then kept only when
        // their assign date falls in one of the file's version ranges.
        List<DynamicObject> ascMsgIdList = CountMsgRecordService.queryCountMsgRecordId(personId, range.getBegin(), range.getEnd());
        model.deleteEntryData("messageentry");
        TableValueSetter messageVs = new TableValueSetter();
        int i = 0;
        for (DynamicObject dyn : ascMsgIdList) {
            if (!dateWithInRange(dyn.getDate("assigndate"), attFileRanges)) {
                continue;
            }
            TableValueSetter tableValueSetter = messageVs.addRow();
            // Only the message record id is stored, and i advances only for kept rows.
            tableValueSetter.set("message", dyn.getLong("id"), i);
            i++;
        }
        model.batchCreateNewEntryRow("messageentry", messageVs);
    }

    public static DynamicObject[] getAttRecord(Long personId, DateRange dateRange) {
        // Reads daily detail rows by employee through the attmain link, with both date bounds
        // inclusive; the private three-argument overload filters by attendance file instead.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_attrecorddetail");
        QFilter personFilter = new QFilter("attmain.employeeid.id", "=", personId);
        QFilter dateFilter = new QFilter("owndate", ">=", dateRange.getBegin());
        dateFilter.and("owndate", "<=", dateRange.getEnd());
        // Sorting by owndate and then by attendance item number keeps each day's items together in
        // item order.
        return helper.query("id,owndate,attitemid,valuestring", new QFilter[]{personFilter, dateFilter}, "owndate ASC,attitemid.number ASC");
    }

    /**
     * 可为NULL字符串比较
     */
    public static int compareNullAbleString(String str1, String str2) {
        // Null sorts before any non-null string and two nulls are equal: (null, "A") gives -1,
        // ("A", null) gives 1, and two non-null strings use natural String order.
        if (str1 != null && str2 != null) {
            return str1.compareTo(str2);
        } else if (str1 != null) {
            return 1;
        } else if (str2 != null) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Copies one bill's fields into row idx of the effective-bill grid; ebtype is set by the
     * caller, and the applied time is taken from the bill as given rather than computed here.
     */
    public static void transferProperty(TableValueSetter tableValueSetter, int idx, EffectiveEntityVo effectiveEntityVo) {
        tableValueSetter.set("ebsubtype", effectiveEntityVo.getChildType(), idx);
        tableValueSetter.set("ebnumber", effectiveEntityVo.getBillno(), idx);
        tableValueSetter.set("ebstartdate", effectiveEntityVo.getStartDate(), idx);
        tableValueSetter.set("ebenddate", effectiveEntityVo.getEndDate(), idx);
        tableValueSetter.set("ebid", effectiveEntityVo.getId(), idx);
        tableValueSetter.set("ebformid", effectiveEntityVo.getFormId(), idx);
        tableValueSetter.set("ebapplytime", effectiveEntityVo.getApplyTime(), idx);
        tableValueSetter.set("ebunit", effectiveEntityVo.getUnit(), idx);
    }

    /**
     * 以调用方页面的 pageId、日志表单 ID 与任务 ID 拼成子页面 ID，在新主页签中打开核算日志
     *
     * @param rowId    日志界面加载数据需要的计算任务 ID
     * @param tabKey   当前页签标识，作为自定义参数传给日志界面
     * @param version  核算版本号，显示在 caption
     * @param formView 调用方页面视图，使用其 pageId 并在其上打开日志界面
     */
    public static void showCalculateLog(Long rowId, String tabKey, String version, IFormView formView) {
        FormShowParameter parameter = new FormShowParameter();
        // The log opens in a new main tab of the caller's view.
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("wtte_evaluationlog");
        parameter.setCustomParam("tabKey", tabKey);
        parameter.setCustomParam("taskid", rowId);
        parameter.setCustomParam("calVersion", version);
        // Joining the caller's page id, the log form id and the task id gives each task its own
        // page id, and the same id whenever that caller opens that task again.
        parameter.setPageId(formView.getPageId() + "wtte_evaluationlog" + rowId);
        // The caption is loaded as a localized resource with the version substituted for {0}.
        parameter.setCaption(ResManager.loadKDString("考勤核算-{0}", "PersonCalculateHelper_0", "wtc-wtte-formplugin", version));
        parameter.setAppId("wtte");
        formView.showForm(parameter);
    }

    /**
     * 生成考勤日明细、累计考勤记录及考勤期间统计分录
     */
    public static void genAttItemEntryByAttFileBoId(Long attFileBoId, AbstractFormDataModel model, DateRange dateRange, List<DateRange> attFileRanges) {
        /*清空考勤考勤日明细、考勤期间统计明细、累计考勤记录*/
        model.deleteEntryData("itemdetailsentry");
        // All three entries are cleared up front, so every early return below leaves empty grids
        // rather than old data.
        model.deleteEntryData("itemsumentry");
        model.deleteEntryData("accmtrecoritem");

        /*获取考勤项目按日汇总流水*/
        boolean isShowOrigin = model.getDataEntity().getBoolean("showorginattitem");
        // When the flag is set, records for all items of the file are read; otherwise the private
        // getAttRecord receives the same flag, false, and keeps only records whose item is not an
        // original item.
        DynamicObject[] attRecordDys = isShowOrigin
                ? getAttRecordByAttFileBoId(attFileBoId, dateRange)
                : getAttRecord(attFileBoId, dateRange, model.getDataEntity().getBoolean("showorginattitem"));
        if (null != attRecordDys && attRecordDys.length > 0) {
            /*设置考勤日数据*/
            TableValueSetter dayDetailsVs = new TableValueSetter();
            int i = 0;
            for (DynamicObject attRecordDy : attRecordDys) {
                // Records whose own date is outside every file version range are skipped.
                if (!dateWithInRange(attRecordDy.getDate("owndate"), attFileRanges)) {
                    continue;
                }
                // valuestring is parsed as a decimal, so a null or non-numeric value throws; only
                // strictly positive values become rows, so "0.000" is dropped and "1.50" is shown
                // as 1.5.
                BigDecimal value = new BigDecimal(attRecordDy.getString("valuestring")).stripTrailingZeros();
                if (BigDecimal.ZERO.compareTo(value) < 0) {
                    TableValueSetter tableValueSetter = dayDetailsVs.addRow();
                    tableValueSetter.set("detailowndate", attRecordDy.getDate("owndate"), i);
                    // attitemvid_id is the raw id of the attitemvid reference loaded by both
                    // record queries.
                    tableValueSetter.set("detailitem", attRecordDy.getLong("attitemvid_id"), i);
                    tableValueSetter.set("detailvalue", value, i);
                    i++;
                }
            }
            model.batchCreateNewEntryRow("itemdetailsentry", dayDetailsVs);
        }

        /*累计考勤记录*/
        DynamicObject[] accmtRecords = getAccmtRecord(attFileBoId, dateRange, isShowOrigin);
        if (null != accmtRecords && accmtRecords.length > 0) {
            TableValueSetter accmtDetailsVs = new TableValueSetter();
            int i = 0;
            for (DynamicObject accmtRecordDy : accmtRecords) {
                if (!dateWithInRange(accmtRecordDy.getDate("owndate"), attFileRanges)) {
                    continue;
                }
                TableValueSetter tableValueSetter = accmtDetailsVs.addRow();
                tableValueSetter.set("accmtowndate", accmtRecordDy.getDate("owndate"), i);
                tableValueSetter.set("accmtitem", accmtRecordDy.getLong("attitemvid_id"), i);
                // stripTrailingZeros shows a stored 2.000 as 2.
                tableValueSetter.set("accmtvalue", accmtRecordDy.getBigDecimal("valuelong").stripTrailingZeros(), i);
                i++;
            }
            model.batchCreateNewEntryRow("accmtrecoritem", accmtDetailsVs);
        }
        // Period totals are built only when daily records exist; the accumulated rows above are
        // kept either way.
        if (attRecordDys == null || attRecordDys.length == 0) {
            return;
        }

        /*考勤期间统计*/
        String selectMethod = model.getDataEntity().getString("mhsselected");
        String perAttPeriodId = model.getDataEntity().getString("perattperiodid");
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtte_atttotalbase");
        QFilter personQFilter = new QFilter("attfileid", "=", attFileBoId);
        DynamicObject[] totalBaseDys;
        // With mhsselected "1" and a period id on the form, only that person period's totals are
        // read; otherwise every period overlapping the selected range is read.
        if (HRStringUtils.equalsIgnoreCase(selectMethod, "1")
                && HRStringUtils.isNotEmpty(perAttPeriodId)) {
            QFilter periodQFilter = new QFilter("attperattperiodid", "=", perAttPeriodId);
            totalBaseDys = baseHelper.query("perattperiodid,id,perperiodbegindate,perperiodenddate",
                    new QFilter[]{personQFilter, periodQFilter});
        } else {
            /*不在选择范围内之前完全在之后完全在不做统计*/
            QFilter minDateQFilter = new QFilter("perperiodbegindate", "<=", WTCDateUtils.date2date(dateRange.getEnd(), "yyyy-MM-dd"));
            // Together with the previous filter, this keeps a period that starts on or before the
            // range end and ends on or after the range begin, both truncated to days; a period
            // from day 1 to day 31 passes for a range from day 25 to day 40, while one ending on
            // day 24 does not.
            QFilter maxDateQFilter = new QFilter("perperiodenddate", ">=", WTCDateUtils.date2date(dateRange.getBegin(), "yyyy-MM-dd"));
            totalBaseDys = baseHelper.query("perattperiodid,id,perperiodbegindate,perperiodenddate", new QFilter[]{personQFilter, minDateQFilter, maxDateQFilter});
        }
        if (null == totalBaseDys || totalBaseDys.length == 0) {
            return;
        }
        // Maps each total base id to its period begin and end, so detail rows can be checked
        // against the file ranges through their attmain link.
        Map<Long, Tuple<Date, Date>> periodByBaseId = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject totalBase : totalBaseDys) {
            periodByBaseId.put(totalBase.getLong("id"), new Tuple<Date, Date>(totalBase.getDate("perperiodbegindate"), totalBase.getDate("perperiodenddate")));
        }
        Set<Long> ids = periodByBaseId.keySet();
        QFilter idQfilter = new QFilter("attmain", "in", ids);
        // The original-item restriction is added only when the form hides original items, the same
        // rule the day and accumulated queries follow.
        if (!isShowOrigin) {
            QFilter isShowOriginFilter = new QFilter("attitemid.isorginattitem", "=", isShowOrigin);
            idQfilter.and(isShowOriginFilter);
        }
        // Details are also limited to the periods of the bases found, read through the
        // perattperiodid_id raw id.
        QFilter perAttperiodIdQfilter = new QFilter("perattperiodid", "in", Arrays.stream(totalBaseDys).map(ob -> ob.getLong("perattperiodid_id")).collect(Collectors.toList()));
        String selectProperties = "id,attitemvid,valuelong,perattperiodid,attmain,attitemvid.isaccumulation";
        HRBaseServiceHelper totalHelper = new HRBaseServiceHelper("wtte_atttotaldetail");
        DynamicObject[] totalDys = totalHelper.query(selectProperties, new QFilter[]{idQfilter, perAttperiodIdQfilter}, "attitemid.number ASC");
        if (totalDys == null || totalDys.length == 0) {
            return;
        }
        TableValueSetter totalVs = new TableValueSetter();
        int i = 0;
        for (DynamicObject totalDy : totalDys) {
            Long attMainId = totalDy.getLong("attmain_id");
            // Every detail's attmain is one of the map keys because the query filtered attmain by
            // those keys, so tuple is present; a period whose span overlaps no file version is
            // skipped.
            Tuple<Date, Date> tuple = periodByBaseId.get(attMainId);
            if (!dateRangeWithInRange(tuple.getKey(), tuple.getValue(), attFileRanges)) {
                continue;
            }
            TableValueSetter tableValueSetter = totalVs.addRow();
            tableValueSetter.set("sumitem", totalDy.getLong("attitemvid_id"), i);
            // sumvalue takes valuelong as returned, without stripping trailing zeros as the
            // accumulated rows do.
            tableValueSetter.set("sumvalue", totalDy.get("valuelong"), i);
            tableValueSetter.set("attperiodentryid", totalDy.getLong("perattperiodid_id"), i);
            tableValueSetter.set("perperiodbegindate", tuple.getKey(), i);
            tableValueSetter.set("perperiodenddate", tuple.getValue(), i);
            i++;
        }
        model.batchCreateNewEntryRow("itemsumentry", totalVs);
    }

    public static DynamicObject[] getAttRecordByAttFileBoId(Long attFileBoId, DateRange dateRange) {
        // Reads in two steps: first the record base ids of the file within the dates, then their
        // detail rows under the same inclusive date filter. No base rows gives null rather than an
        // empty array, which the caller treats as no records.
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtte_attrecordbase");
        QFilter personFilter = new QFilter("attfileid", "=", attFileBoId);
        QFilter dateFilter = new QFilter("owndate", ">=", dateRange.getBegin());
        dateFilter.and("owndate", "<=", dateRange.getEnd());
        DynamicObject[] idList = baseHelper.query("id", new QFilter[]{personFilter, dateFilter});
        if (idList == null || idList.length == 0) {
            return null;
        }
        List<Long> ids = Arrays.asList(idList).stream().map(ob -> ob.getLong("id")).collect(Collectors.toList());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_attrecorddetail");
        // No original-item filter is applied, so details of all items come back, sorted by own
        // date and then item number.
        return helper.query("id,owndate,attitemvid,valuestring,attitemvid.isaccumulation",
                new QFilter[]{dateFilter, new QFilter("attmain", "in", ids)}, "owndate ASC,attitemid.number ASC");
    }

    private static DynamicObject[] getAttRecord(Long attFileBoId, DateRange dateRange, boolean isShowOriginAttitem) {
        // Same two-step read as getAttRecordByAttFileBoId, except that the details are also
        // filtered on the item's original-item flag being equal to the argument.
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtte_attrecordbase");
        QFilter personFilter = new QFilter("attfileid", "=", attFileBoId);
        QFilter dateFilter = new QFilter("owndate", ">=", dateRange.getBegin());
        dateFilter.and("owndate", "<=", dateRange.getEnd());
        DynamicObject[] idList = baseHelper.query("id", new QFilter[]{personFilter, dateFilter});
        if (idList == null || idList.length == 0) {
            return null;
        }

        List<Long> ids = Arrays.asList(idList).stream().map(ob -> ob.getLong("id")).collect(Collectors.toList());
        QFilter isShowOriginFilter = new QFilter("attitemid.isorginattitem", "=", isShowOriginAttitem);
        QFilter idQfilter = new QFilter("attmain", "in", ids);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_attrecorddetail");
        return helper.query("id,owndate,attitemvid,valuestring,attitemvid.isaccumulation",
                new QFilter[]{idQfilter, isShowOriginFilter, dateFilter}, "owndate ASC,attitemid.number ASC");
    }

    private static DynamicObject[] getAccmtRecord(Long attFileBoId, DateRange dateRange, boolean isShowOriginAttitem) {
        HRBaseServiceHelper accmtHelper = new HRBaseServiceHelper("wtte_accmtrecord");
        QFilter dateFilter = new QFilter("owndate", ">=", dateRange.getBegin());
        dateFilter.and("owndate", "<=", dateRange.getEnd());
        QFilter personFilter = new QFilter("attfileid", "=", attFileBoId);
        // A valuelong greater than zero is joined to the file filter, so zero and negative
        // accumulated values are never loaded.
        personFilter.and(new QFilter("valuelong", ">", 0));
        QFilter isShowOriginFilter = new QFilter("attitemid.isorginattitem", "=", isShowOriginAttitem);
        // The original-item filter applies only when the flag is false; with true, records for all
        // items are returned.
        QFilter[] filters = isShowOriginAttitem
                ? new QFilter[]{dateFilter, personFilter} : new QFilter[]{dateFilter, personFilter, isShowOriginFilter};
        return accmtHelper.query("id,owndate,attitemvid,valuelong", filters, "owndate asc,attitemid.number asc");
    }
}
