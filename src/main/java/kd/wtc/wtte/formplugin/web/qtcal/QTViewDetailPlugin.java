/*
 * Fills a read-only quota detail grid for several detail forms and sends row clicks, hyperlinks
 * and operations on to follow-up pages. When data binds, the form id picks one of two paths. The
 * owned, expired, carried-over and overdraw-invalid forms copy quota detail records straight into
 * rows. The used, frozen and overdrawn forms expand each quota line in the custom parameter
 * lineToDetailMap into one row per bill drawn against it. Before the form opens, every line id in
 * that map must pass a data rule check, and before each operation the functional, parent-page and
 * data permissions are checked again. A row click caches that row's keys for the history and step
 * operations.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.AttOperEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailAjRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.EffectiveEntityVoExt;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailAjRecord;
import kd.wtc.wtte.business.quota.QuotaAttRecordService;
import kd.wtc.wtte.business.utils.QTViewHelper;
import kd.wtc.wtte.common.enums.QuotaDetailEnum;
import kd.wtc.wtte.common.enums.QuotaSourceEnum;
import kd.wtc.wtte.common.utils.WttePermRelateUtils;

/**
 * @Description: 定额明细插件
 **/
public final class QTViewDetailPlugin extends HRDynamicFormBasePlugin implements RowClickEventListener, HyperLinkClickListener {

    private static final Log LOG = LogFactory.getLog(QTViewDetailPlugin.class);
    /**
     * Operation keys handled twice: beforeDoOperation maps them to permission items, and
     * afterDoOperation opens a follow-up page only for these two keys.
     */
    private static final String VIEW_HIS = "viewhis";
    private static final String VIEW_STEP = "viewstep";
    /** 明细名称*/
    private static final String DETAIL_NAME = "detailname";

    /**
     * Registers this plugin on the grid "entryentity" so that entryRowClick and hyperLinkClick
     * receive its row and hyperlink events.
     */
    @Override
    public void registerListener(EventObject eventObject){
        super.registerListener(eventObject);
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addRowClickListener(this);
        entryGrid.addHyperClickListener(this);
    }

    /**
     * Reads the custom parameters detailIds and fieldName, then fills the grid by form id.
     * Detail-based forms go to setData. The three bill-based forms go to setDataForUsed with a
     * deal type of 3 for used, 2 for frozen and 1 for overdrawn.
     */
    @Override
    public void beforeBindData(EventObject object){
        super.beforeBindData(object);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();

        List<Long> detailIdList = formShowParameter.getCustomParam("detailIds");
        String fieldName = formShowParameter.getCustomParam("fieldName");
        // Details are queried for every form before the dispatch. For the bill-based forms they
        // only supply attitem, valueid and gendate for lines that map to one of them.
        DynamicObject[] detail = getDetail(detailIdList);
        LOG.info("qtDetail={}", detailIdList);
        String formId = formShowParameter.getFormId();
        // A form id that matches no case falls through, so the grid and header stay unfilled.
        switch (formId) {
            case "wtte_owndetail":
            case "wtte_pastdetail":
            case "wtte_cdeddetail":
            case "wtte_odinvliddetail":
                setData(fieldName, detail);
                break;
            case "wtte_useddetail":
                setDataForUsed(fieldName, detail, 3);
                break;
            case "wtte_freezedetail":
                setDataForUsed(fieldName, detail, 2);
                break;
            case "wtte_useoddetail":
                setDataForUsed(fieldName, detail, 1);
                break;
        }

    }

    /**
     * Loads the quota detail records by id with only the columns the grid needs. bid holds the
     * quota line id that setData uses for its adjustment and add-document lookups.
     */
    private DynamicObject[] getDetail(List<Long> detailIdList){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_quotadetail");
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", detailIdList)};
        return serviceHelper.query("creator," +
                "genstartdate,genenddate,usestartdate,useenddate," +
                "periodcircleid,periodnum,qttypeid,attfileid,attfileid.org,attfilevid," +
                "ownvalue,usedvalue,useodvalue,attitemvid,attitemvalue,gentime,source,vesttype,vestday,type,bid", qFilters);
    }

    /**
     * Returns each quota line's id with the number of its linked manual addition document, if any.
     * setData fills the qtadddocument column from this.
     */
    private DynamicObjectCollection getQTLineDetail(List<Long> detailIdList) {
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", detailIdList)};
        return QTLineDetailDBService.lineDetailDao.queryOriginalCollection("id,qtdetailaddid.number",qFilters);
    }

    /**
     * Fills the header and one grid row per detail record in array order. The row index count
     * always equals the position in qtDetail because exactly that many rows are created.
     */
    private void setData(String fieldName, DynamicObject[] qtDetail){
        // An empty array returns before the model is touched, so the header and grid keep their
        // previous state.
        if (qtDetail.length == 0) {
            return;
        }
        // Each detail's bid is its quota line id. The adjustment records, the add-document numbers
        // and the qtlinedetail column are all keyed by it.
        List<Long> lineDetailIds = Arrays.stream(qtDetail).map(dy -> dy.getLong("bid")).collect(Collectors.toList());
        // 根据调整汇总对象，找到对账的调整id，查询调整信息
        DynamicObjectCollection lineDetails = getQTLineDetail(lineDetailIds);
        List<QTLineDetailAjRecord> qtLineDetailAjRecords = QTLineDetailAjRecordDBService.getInstance().getQTLineDetailAjRecordList(new QFilter("qtlinedetail","in",lineDetailIds));
        // Maps line id to modified value. When several adjustment records share a line, put keeps
        // the last one in list order. Records with a null line id or null value are skipped, and
        // the mdfyvalue cell then stays blank.
        Map<Long, BigDecimal> lineDetailMdfyValueMap = new HashMap<>();
        if(WTCCollections.isNotEmpty(qtLineDetailAjRecords)){
            for (QTLineDetailAjRecord ajRecord : qtLineDetailAjRecords) {
                if(ajRecord.getLineDetailId() != null && ajRecord.getMdfyValue() != null){
                    lineDetailMdfyValueMap.put(ajRecord.getLineDetailId(), ajRecord.getMdfyValue());
                }
            }
        }
        // Lines with no addition document number are filtered out, so their qtadddocument cell is
        // never set. On a duplicate id the later entry wins.
        Map<Long, String> addManualNumberMap = lineDetails.stream()
                .filter(dy -> dy.getString("qtdetailaddid.number") != null)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("qtdetailaddid.number"), (existing, replacement) -> replacement));
        // The header shows the quota type and attendance org of the first record only.
        DynamicObject dynamicObject = qtDetail[0];
        this.getModel().setValue("qtname", dynamicObject.getLong("qttypeid.id"));
        this.getModel().setValue("attorg", dynamicObject.getLong("attfileid.org.id"));
        // Clearing the rows first keeps the batch-created rows at indexes 0 to length-1 and lines
        // them up with count.
        this.getModel().deleteEntryData("entryentity");
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The year parameter is parsed with the pattern yyyy, so a four-digit year string becomes
        // the first instant of that year. A string that fails to parse leaves the year field
        // unset.
        try {
            this.getModel().setValue("year",
                    new SimpleDateFormat("yyyy").parse(showParameter.getCustomParam("year")));
        } catch (ParseException e) {
        }

        String billFormId = showParameter.getFormId();
        this.getModel().batchCreateNewEntryRow("entryentity", qtDetail.length);
        int count = 0;
        for (DynamicObject entry : qtDetail) {
            this.getModel().setValue("attfilevid", entry.getLong("attfilevid.id"), count);
            this.getModel().setValue("attfilebo", entry.getLong("attfileid.id"), count);
            this.getModel().setValue("attitem", entry.getLong("attitemvid.id"), count);
            this.getModel().setValue("attitemvalue", entry.getBigDecimal("attitemvalue"), count);
            this.getModel().setValue("creator", entry.getLong("creator.id"), count);
            this.getModel().setValue("periodnum", entry.getInt("periodnum"), count);
            this.getModel().setValue("valueid", entry.getLong("id"), count);
            this.getModel().setValue("gendate", entry.getDate("gentime"), count);
            this.getModel().setValue("periodcircleid", entry.getLong("periodcircleid.id"), count);

            // The stored source code is mapped through QuotaSourceEnum. When nothing matches, the
            // source, detailsource and type cells stay blank.
            QuotaSourceEnum quotaSourceEnum = QuotaSourceEnum.getByDetailSource(entry.getString("source"));
            if (quotaSourceEnum != null) {
                this.getModel().setValue("source", quotaSourceEnum.getSource(), count);
                this.getModel().setValue("detailsource", quotaSourceEnum.getDetailSource(), count);
                this.getModel().setValue("type", quotaSourceEnum.getType(), count);
            }

            // Columns that only some forms have are filled per form id. The wtte_owndetail branch
            // also writes qtlinedetail, which the mdfyvalue hyperlink reads later.
            switch (billFormId) {
                case "wtte_owndetail":
                    this.getModel().setValue("genstartdate", entry.getDate("genstartdate"), count);
                    this.getModel().setValue("genenddate", entry.getDate("genenddate"), count);
                    this.getModel().setValue("usestartdate", entry.getDate("usestartdate"), count);
                    this.getModel().setValue("useenddate", entry.getDate("useenddate"), count);
                    // detailId here is the quota line id from bid, not the detail id, because both
                    // lookup maps are keyed by line id.
                    Long detailId = entry.getLong("bid");
                    if(WTCCollections.isNotEmpty(addManualNumberMap)){
                        this.getModel().setValue("qtadddocument", addManualNumberMap.get(detailId), count);
                    }
                    BigDecimal mdfyValue = lineDetailMdfyValueMap.get(detailId);
                    if(mdfyValue != null) {
                        this.getModel().setValue("mdfyvalue", mdfyValue, count);
                    }
                    this.getModel().setValue("qtlinedetail", detailId, count);
                    break;
                case "wtte_pastdetail":
                    // Type LB-020 is shown as LB-011 and every other type is shown unchanged.
                    // getData later sends this displayed value as the row's type.
                    this.getModel().setValue("invalidreason", "LB-020".equals(entry.getString("type")) ? "LB-011":entry.getString("type"), count);
                    break;
                case "wtte_odinvliddetail":
                    this.getModel().setValue("invalidreason", entry.getString("type"), count);
                    break;
                case "wtte_cdeddetail":
                    String carryType = entry.getString("vesttype");
                    // An empty vesttype is shown as C. A missing vestday is shown as "-", and any
                    // other vestday is formatted as text in the system time zone with the user's
                    // date format.
                    carryType = StringUtils.isEmpty(carryType) ? "C" : carryType;
                    this.getModel().setValue("carrytype", carryType, count);
                    Date vestDay = entry.getDate("vestday");
                    String vestDayStr = vestDay == null ? "-" : WTCInteDateUtil.formatDateBySysTzAndUserFmt(vestDay);
                    this.getModel().setValue("vestday", vestDayStr, count);
                    break;
                default:
                    break;
            }

            count++;
        }
    }

    /**
     * Looks up the bill in wtabm_vaapply by bill number and returns its audit date, or null when
     * no bill matches. It runs one query per call and caches nothing.
     */
    private Date getODDate(String billno) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_vaapply");
        QFilter[] qFilters = new QFilter[]{new QFilter("billno", "=", billno)};
        DynamicObject billDy = serviceHelper.queryOne("auditdate", qFilters);
        if (billDy == null) {
            return null;
        }
        return billDy.getDate("auditdate");
    }

    /**
     * Resolves an attendance item id for a quota type by following the attendance file's schedule
     * to quota schemes, then to quota rules and then to the rule entry for that type. Each step
     * keeps only records whose validity range intersects startDate to endDate. With useItem true
     * it reads the use config's useduration item, otherwise the overdraw config's odvalue item. It
     * returns the first positive id found, or 0 when nothing matches.
     */
    private long getAttItemId(long qtTypeId, long attFileBoId, Date startDate, Date endDate, boolean useItem) {
        String sign = AttFileScheduleConfig.QT.getKey();
        Map<String, Map<Long, List<DynamicObject>>> scheduleMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(
                Collections.singletonList(sign),
                Collections.singletonList(attFileBoId));
        List<DynamicObject> scheduleList = scheduleMap.get(sign).get(attFileBoId);
        // A file with no quota schedule returns 0, which setDataForUsed then writes as the row's
        // attitem.
        if (scheduleList == null) {
            return 0L;
        }
        Set<Long> planBoIdSet = scheduleList.stream().filter(ele -> {
            Date entryStart = ele.getDate("startdate");
            Date entryEnd = ele.getDate("enddate");
            return WTCDateUtils.hasIntersectionLCRC(entryStart, entryEnd, startDate, endDate);
        }).map(dyn -> dyn.getLong(AttFileScheduleConfig.QT.getKey() + ".id")).collect(Collectors.toSet());
        HRBaseServiceHelper planService = new HRBaseServiceHelper("wtp_qtscheme");
        // The query by boid can return several versions of a scheme, so the overlap check on bsed
        // and bsled picks the versions that apply.
        DynamicObject[] planArr = planService.query("bsed,bsled,rule.id", new QFilter("boid", "in", planBoIdSet).toArray());
        Set<Long> ruleBoIdSet = Arrays.stream(planArr).filter(ele -> {
            Date entryStart = ele.getDate("bsed");
            Date entryEnd = ele.getDate("bsled");
            return WTCDateUtils.hasIntersectionLCRC(entryStart, entryEnd, startDate, endDate);
        }).map(dyn -> dyn.getLong("rule.id")).collect(Collectors.toSet());
        HRBaseServiceHelper ruleService = new HRBaseServiceHelper("wtp_qtrule");
        // Full rule objects are loaded because the qttype entries in entryentity are needed. Rules
        // are again filtered by overlap before their entries are scanned.
        DynamicObject[] ruleArr = ruleService.loadDynamicObjectArray(new QFilter("boid", "in", ruleBoIdSet).toArray());
        for (DynamicObject rule : ruleArr) {
            Date entryStart = rule.getDate("bsed");
            Date entryEnd = rule.getDate("bsled");
            if (WTCDateUtils.hasIntersectionLCRC(entryStart, entryEnd, startDate, endDate)) {
                DynamicObjectCollection entries = rule.getDynamicObjectCollection("entryentity");
                for (DynamicObject entry : entries) {
                    // Only the entry whose quota type matches is used.
                    if (entry.getLong("qttype.id") == qtTypeId) {
                        long itemId = 0;
                        if (useItem) {
                            HRBaseServiceHelper useService = new HRBaseServiceHelper("wtp_qtuseconfig");
                            DynamicObject useConfig = useService.loadDynamicObject(
                                    new QFilter("id", "=", entry.getLong("qtuseconfig.id")));
                            itemId = useConfig == null ? 0 : useConfig.getLong("useduration.id");
                        } else {
                            HRBaseServiceHelper odService = new HRBaseServiceHelper("wtp_qtoverdraw");
                            DynamicObject odConfig = odService.loadDynamicObject(
                                    new QFilter("id", "=", entry.getLong("qtoverdraw.id")));
                            itemId = odConfig == null ? 0 : odConfig.getLong("odvalue.id");
                        }
                        // A zero id, from a missing config or an unset item, does not stop the
                        // search. Later entries and rules are still tried.
                        if (itemId > 0) {
                            return itemId;
                        }
                    }
                }
            }
        }
        return 0L;
    }

    /**
     * Builds one grid row per bill that drew on each quota line. type selects which deal records
     * loadBillDeal returns and whether getAttItemId reads the use or the overdraw config.
     */
    private void setDataForUsed(String fieldName, DynamicObject[] qtDetail, int type) {
        this.getModel().deleteEntryData("entryentity");
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // Map keys are converted through their string form, so numeric and textual keys both
        // become Long line ids.
        Map<Long, Long> lineToDetailMap = showParameter.getCustomParam("lineToDetailMap");
        List<Long> lineIds = Lists.newArrayListWithExpectedSize(lineToDetailMap.size());
        for (Object lineKey : lineToDetailMap.keySet()) {
            lineIds.add(Long.parseLong(String.valueOf(lineKey)));
        }
        // Rows come only from billMap, so a line with no bill deals adds no row even though it is
        // in lineToDetailMap.
        Map<Long, List<EffectiveEntityVoExt>> billMap = QTDealRecordDBService.loadBillDeal(lineIds, type);
        Map<Long, DynamicObject> allLine = QTLineDetailDBService.loadLineDetailDyn(new ArrayList<>(lineIds));
        // The header takes its quota type and org from whichever loaded line findAny returns. When
        // no line loads, the header is left unset.
        Optional<DynamicObject> any = allLine.values().stream().findAny();
        if(any.isPresent()) {
            DynamicObject qtLineDetail = any.get();
            this.getModel().setValue("qtname", qtLineDetail.getLong("qttype.id"));
            this.getModel().setValue("attorg", qtLineDetail.getLong("org.id"));
        }
        try {
            this.getModel().setValue("year",
                    new SimpleDateFormat("yyyy").parse(showParameter.getCustomParam("year")));
        } catch (ParseException e) {
        }

        // Indexes the detail records by id, dropping null entries. On a duplicate id the later
        // record wins.
        Map<Long,DynamicObject> idToDetailDyMap=Arrays.stream(qtDetail)
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(ele -> ele.getLong("id"),ele->ele,(oldValue,newValue) -> newValue));
        // Caches the resolved item id per line, so a line with many bills runs getAttItemId's
        // chain of queries only once.
        Map<Long, Long> line2ItemIdMap = new HashMap<>();
        int count = 0;
        LOG.info("billMap size {}", billMap.size());
        for (Map.Entry<Long, List<EffectiveEntityVoExt>> entry : billMap.entrySet()) {
            Long lineId = entry.getKey();
            // The detail id that lineToDetailMap pairs with this line, looked up by the line id's
            // text as the keys arrive. It decides whether the row's item and dates come from a
            // detail record or are derived from the line.
            Long itemDetailId = Long.parseLong(String.valueOf(lineToDetailMap.get(String.valueOf(lineId))));
            DynamicObject detailDy=null;
            if (itemDetailId != null) {
                detailDy = idToDetailDyMap.get(itemDetailId);
            }
            List<EffectiveEntityVoExt> billList = entry.getValue();
            for (EffectiveEntityVoExt effectiveEntityVoExt : billList) {
                // Rows are created one at a time. Because the grid was cleared at the start, count
                // always equals the new row's index.
                this.getModel().createNewEntryRow("entryentity");
                DynamicObject qtLineDetail = allLine.get(lineId);
                this.getModel().setValue("attfilevid", qtLineDetail.getLong("attfileid.id"), count);
                this.getModel().setValue("attfilebo", qtLineDetail.getLong("attfilebo.id"), count);
                this.getModel().setValue("creator", qtLineDetail.getLong("creator.id"), count);
                this.getModel().setValue("periodnum", qtLineDetail.getInt("periodnum"), count);
                this.getModel().setValue("periodcircleid", qtLineDetail.getLong("periodcircleid.id"), count);
                // With a matching detail, the item, valueid and gendate come from it. Otherwise
                // the item is resolved from the schemes over the line's generation period, gendate
                // takes the line's modifytime and valueid stays unset.
                if (detailDy != null) {
                    this.getModel().setValue("attitem", detailDy.getLong("attitemvid.id"), count);
                    this.getModel().setValue("valueid", detailDy.getLong("id"), count);
                    this.getModel().setValue("gendate", detailDy.getDate("gentime"), count);
                } else {
                    long qtTypeId = qtLineDetail.getLong("qttype.id");
                    long fileBoId = qtLineDetail.getLong("attfilebo.id");
                    Date genEndDate = qtLineDetail.getDate("genenddate");
                    Date genStartDate = qtLineDetail.getDate("genstartdate");
                    Long attItemId = line2ItemIdMap.get(qtLineDetail.getLong("id"));
                    if (attItemId == null) {
                        // Only type 3, the used form, reads the use config. The frozen and
                        // overdrawn types both read the overdraw config.
                        attItemId = getAttItemId(qtTypeId, fileBoId, genStartDate, genEndDate, type == 3);
                        line2ItemIdMap.put(qtLineDetail.getLong("id"), attItemId);
                    }
                    this.getModel().setValue("attitem", attItemId, count);
                    this.getModel().setValue("gendate", qtLineDetail.getDate("modifytime"), count);
                }
                // The bill columns come from the deal record. attitemvalue here is the amount this
                // bill drew, not the detail's own value.
                this.getModel().setValue("billno", effectiveEntityVoExt.getBillno(), count);
                this.getModel().setValue("attitemvalue", effectiveEntityVoExt.getValue(), count);
                this.getModel().setValue("billstartdate", effectiveEntityVoExt.getStartDate(), count);
                this.getModel().setValue("billenddate", effectiveEntityVoExt.getEndDate(), count);
                this.getModel().setValue("billtype", effectiveEntityVoExt.getChildType(), count);
                // oddate is filled only when the fieldName parameter equals wtte_useoddetail, at
                // the cost of one bill query per row.
                if ("wtte_useoddetail".equals(fieldName)) {
                    this.getModel().setValue("oddate", getODDate(effectiveEntityVoExt.getBillno()), count);
                }
                count++;
            }
        }
    }

    /**
     * Registers a package-data listener on the grid so that the operation column can be hidden for
     * some forms whenever the grid packages its data.
     */
    @Override
    public void initialize() {
        super.initialize();
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addPackageDataListener(this.getPackageDataEventConsumer());
    }

    /**
     * The form id is captured once when the consumer is built. For the OVERDRAW and ALREADY detail
     * keys, compared without case, every package event hides operationcolumnap. Other forms leave
     * it visible.
     */
    private Consumer<PackageDataEvent> getPackageDataEventConsumer() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String formId = formShowParameter.getFormId();
        return pkEvent -> {
            if (QuotaDetailEnum.OVERDRAW.getKey().equalsIgnoreCase(formId) ||
                    QuotaDetailEnum.ALREADY.getKey().equalsIgnoreCase(formId)) {
                this.getView().setVisible(false, "operationcolumnap");
            }
        };
    }

    /**
     * Caches the clicked row's keys, plus the year and querytype parameters, through
     * QuotaAttRecordService so that a later history or step operation can use that row.
     */
    @Override
    public void entryRowClick(RowClickEvent evt){
        int row = evt.getRow();
        DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
        // Negative indexes, such as a header click, and indexes past the last row are ignored, so
        // no cached data is written.
        if (row < 0 || entryentity.size() - 1 < row) {
            return;
        }
        DynamicObject dynamicObject = entryentity.get(row);
        Map<String, Object> params = getData(dynamicObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        params.put("year", formShowParameter.getCustomParam("year"));
        params.put("querytype", formShowParameter.getCustomParam("querytype"));
        QuotaAttRecordService.cacheCurrentData(this.getView(), params);
    }

    /**
     * After a viewhis or viewstep operation, it asks QuotaAttRecordService to show the matching
     * page for this view, passing the QuotaDetailEnum found by the form id. Other operations do
     * nothing here.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
        super.afterDoOperation(afterDoOperationEventArgs);
        AbstractOperate op = (AbstractOperate)afterDoOperationEventArgs.getSource();
        String operateKey = op.getOperateKey();
        if(HRStringUtils.equals(operateKey, VIEW_HIS) || HRStringUtils.equals(operateKey, VIEW_STEP)) {
            String billFormId = this.getView().getFormShowParameter().getFormId();
            QuotaAttRecordService.genShowPageByOpareteColumn(operateKey, this.getView(), QuotaDetailEnum.getByKey(billFormId));
        }
    }

    /**
     * Collects the identifying values of one grid row into the map that entryRowClick caches.
     */
    private Map<String, Object> getData(DynamicObject rowData) {
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String billFormId = formShowParameter.getFormId();
        params.put("attfileid", rowData.getLong("attfilebo.id"));
        params.put("attitemvid", rowData.getLong("attitem.id"));
        // The quota type comes from the header field qtname, not from the row, since every row on
        // the form shares it.
        params.put("qttypeid", ((DynamicObject)this.getModel().getValue("qtname")).getPkValue());
        params.put("periodnum", rowData.getLong("periodnum"));
        params.put("periodcircleid", rowData.getLong("periodcircleid"));
        params.put("id", rowData.getLong("valueid"));
        QuotaDetailEnum detailEnum = QuotaDetailEnum.getByKey(billFormId);
        // 根据明细中取值，某些情况type不相同
        params.put("type", detailEnum.getType());
        // The invalid and overdraw-invalid forms replace the enum type with the row's
        // invalidreason. A stored LB-020 therefore goes out as LB-011, the value setData
        // displayed.
        if(detailEnum == QuotaDetailEnum.INVALID || detailEnum == QuotaDetailEnum.ODINVALID)
            params.put("type", rowData.getString("invalidreason"));
        params.put("source", rowData.getString("source"));
        return params;
    }

    /**
     * Opens a follow-up page for the clicked hyperlink cell. The field name picks the target, and
     * other fields do nothing.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event){
        String fieldName = event.getFieldName();
        int rowIndex = event.getRowIndex();
        DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
        DynamicObject dynamicObject = entryentity.get(rowIndex);
        switch (fieldName) {
            case "attfilevid":
                // The page is opened with the attendance file business id from attfilebo, not the
                // version id shown in the clicked cell.
                long attFileVid = dynamicObject.getLong("attfilebo.id");
                // 基础资料考勤档案、档案卡片、档案变更记录
                QTViewHelper.genShowAttFilePage(this, attFileVid, this.getView());
                break;
            case "billno":
                String billno = dynamicObject.getString("billno");
                // A row with no bill number, such as one built by setData, opens nothing.
                if(!StringUtils.isEmpty(billno))
                    QTViewHelper.genShowVaBillPage(billno, this.getView());
                break;
            case "mdfyvalue":
                // Finds the adjustment record for the row's quota line and collects the adjustment
                // ids in its detailmdfy collection. It then opens the adjustment summary limited
                // to the header org. When no record exists, nothing opens.
                Long qtLineDetailId = dynamicObject.getLong("qtlinedetail.id");
                DynamicObject ajRecord = QTLineDetailAjRecordDBService.getInstance().getQTLineDetailAjRecordByQtLineId(qtLineDetailId);
                if(ajRecord != null){
                    List<Long> detailMdfyIds = new ArrayList<>(16);
                    DynamicObjectCollection coll = ajRecord.getDynamicObjectCollection("detailmdfy");
                    for (DynamicObject mdfyDy : coll) {
                        Long adjustId = mdfyDy.getLong("fbasedataid_id");
                        detailMdfyIds.add(adjustId);
                    }
                    long orgId = getOrgIdFromModel();
                    // 打开调整汇总页面
                    QTViewHelper.genShowDetailAdjustPage(detailMdfyIds, orgId, this.getView());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the id of the header attendance org, or 0 when the field holds no base data object.
     */
    private long getOrgIdFromModel() {
        Object attOrg = this.getModel().getValue("attorg");
        if(attOrg instanceof DynamicObject){
            return ((DynamicObject) attOrg).getLong("id");
        }
        return 0L;
    }

    /**
     * Maps the operation key to a permission item. A mapped item must pass the functional check on
     * this form and on the parent page, then every operation must pass the data check on the quota
     * lines. Any failure cancels the operation.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        AttOperEnum permItem = null;
        switch (operateKey) {
            case "exportentry":
                permItem = AttOperEnum.QUOTA_EXPORTENTRY;
                break;
            case "viewhis":
                permItem = AttOperEnum.QUOTA_VIEWHIS;
                break;
            case "viewstep":
                permItem = AttOperEnum.QUOTA_VIEWSTEP;
                break;
            default:
                break;
        }

        // An item with an empty permission id skips the functional checks entirely.
        if (permItem != null && !HRStringUtils.isEmpty(permItem.permItemId)) {
            if (!checkPermission(permItem.permItemId)
                    || !checkParentPagePermission(permItem.permItemId)) {
                String formName = this.getView().getFormShowParameter().getFormName();
                if (!HRStringUtils.isEmpty(formName)) {
                    // Only the part of the form name before the first "-" is shown in the error
                    // message.
                    formName = formName.split("-")[0];
                }
                this.getView().showErrorNotification(ResManager.loadKDString(
                        "无“{0}”的“{1}”权限，请联系管理员。",
                        "AttQuotaDetail_1", "wtc-wtte-formplugin",
                        formName, permItem.getDescription()));
                args.setCancel(true);
                return;
            }
        }

        // The data check runs for every operation, including keys with no mapped permission item.
        if (!checkDataPermission(operateKey)) {
            args.setCancel(true);
            return;
        }
    }

    /**
     * Blocks the form from opening unless the current user passes the data rule on
     * wtp_qtlinedetail for every line id in lineToDetailMap.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args){
        super.preOpenForm(args);
        // 定额明细-查询权限校验
        FormShowParameter formShowParameter = (FormShowParameter) args.getSource();
        Map<Long, Long> lineToDetailMap = formShowParameter.getCustomParam("lineToDetailMap");
        Set<Long> lineIds = Sets.newHashSetWithExpectedSize(lineToDetailMap.size());
        for (Object lineKey : lineToDetailMap.keySet()) {
            lineIds.add(Long.parseLong(String.valueOf(lineKey)));
        }
        Map<Object, Boolean> matchAuthMap = WTCDataPermissionServiceImpl.getInstance().checkPermissionAndMatchDataRule(
                "wtte",
                "wtp_qtlinedetail",
                "47150e89000000ac",
                lineIds.toArray(),
                null);
        // An empty result means no permission result came back for any line, so opening is
        // cancelled.
        if (WTCCollections.isEmpty(matchAuthMap)) {
            args.setCancelMessage(ResManager.loadKDString("没有“定额明细”的“查询”权限，请联系管理员。", "QTViewDetailPlugin_2", "wtc-wtte-formplugin"));
            args.setCancel(true);
            return;
        }
        // One line failing the check cancels the whole form rather than hiding that line.
        for (Long id : lineIds) {
            if (!matchAuthMap.get(id).booleanValue()) {
                args.setCancelMessage(ResManager.loadKDString("没有“定额明细”的“查询”权限，请联系管理员。", "QTViewDetailPlugin_2", "wtc-wtte-formplugin"));
                args.setCancel(true);
                return;
            }
        }
    }

    /**
     * Runs the related-permission data rule check for this form and operation over all line ids.
     * The service returns a message, and a non-empty message is shown and makes this return false.
     */
    private boolean checkDataPermission(String operateKey) {
        Map<Long, Long> lineToDetailMap = this.getView().getFormShowParameter().getCustomParam("lineToDetailMap");
        Set<Long> lineIds = Sets.newHashSetWithExpectedSize(lineToDetailMap.size());
        for (Object lineKey : lineToDetailMap.keySet()) {
            lineIds.add(Long.parseLong(String.valueOf(lineKey)));
        }

        String checkString = WTCDataPermissionServiceImpl.getInstance().checkPermRelateMatchDataRule(
               "wtte",
               this.getView().getFormShowParameter().getFormId(),
               operateKey,
               lineIds.toArray(),
               WttePermRelateUtils.PERM_RELATE_MAP);

        if (WTCStringUtils.isNotEmpty(checkString)) {
            this.getView().showErrorNotification(checkString);
            return false;
        }

        return true;
    }

    /**
     * Checks the functional permission item for the current user on this form within the form's
     * check-right app.
     */
    private boolean checkPermission(String permItem) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        return PermissionServiceHelper.checkPermission(
                RequestContext.get().getCurrUserId(),
                formShowParameter.getCheckRightAppId(),
                formShowParameter.getFormId(),
                permItem);
    }

    /**
     * 根据formShowParameter.getCustomParam("parentpage")是否有值来判断是否需要进行上一级页面role权限验证
     * @param permItem 权限项id
     * @return true：校验通过，false：校验未通过
     */
    private boolean checkParentPagePermission(String permItem) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String formId = formShowParameter.getCustomParam("parentpage");
        // 如果parentpage没有，或者是导出操作，则不需要进行上一级页面权限校验
        if(StringUtils.isEmpty(formId) || AttOperEnum.QUOTA_EXPORTENTRY.permItemId.equals(permItem)){
            return true;
        }

        // The parent page is always checked against the same fixed permission item id as
        // preOpenForm, whatever permItem was passed in.
        return PermissionServiceHelper.checkPermission(
                RequestContext.get().getCurrUserId(),
                formShowParameter.getCheckRightAppId(),
                formId,
                "47150e89000000ac");
    }

}
