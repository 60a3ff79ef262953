/*
 * Builds and backs two attendance record reports, the daily details list and the period totals
 * list, and picks which one it is serving by comparing the form id. Before each query it loads the
 * chosen display scheme and builds an ordered column map: operation columns, scheme fields, sort
 * columns, then hidden required columns. That map goes to the query as the "fieldList" custom
 * parameter. After a page of rows arrives, chosen columns of each row are cached as JSON in the
 * page cache, where getSelectedRows reads them back. Filter F7 selectors get captions or
 * permission filters through overridable hooks, and hasData counts matching records, optionally
 * inside an archive route.
 */
package kd.wtc.wtte.formplugin.web.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.ClientViewProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.business.report.AttRecordSumListRFService;
import kd.wtc.wtte.common.utils.AttRecordFilterGridUtils;

/**
 * Registers itself both as the report list's hyperlink listener and as the before-F7 listener of
 * the filter fields, so every hyperlink click and F7 opening on those controls arrives in this
 * class.
 */
public class RecordReportBaseFormPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener, BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(RecordReportBaseFormPlugin.class);
    private static final String COMMON_FIELDNAME = "fieldName";
    private static final String COMMON_FIELDCAPTION = "fieldCaption";
    /**
     * Page cache key under which cacheFileBoId stores the Base64 serialized list of distinct
     * attfileid values gathered across processed pages.
     */
    private static final String FILE_CACHE = "FILE_CACHE";
    protected static final String KEY_TOOLBARAP = "toolbarap";
    protected static final String KEY_REPORT = "reportlistap";
    protected static final String KEY_FILTERGRIDAP = "filtergridap";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * Uses the same minute-precision pattern that processRowData passes to the JSON serializer.
     */
    public SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
    /**
     * Page cache key for the JSON array of row maps that processRowData writes and getSelectedRows
     * reads.
     */
    private static final String DATA_CACHELIST = "dataList";
    public static final String KEY_FROZEN = "frozen";
    public static final String KEY_LOCK = "lock";

    /**
     * Names the row properties that processRowData copies into the cached row maps. The default
     * empty list makes every cached map empty, so subclasses override it to expose columns to
     * getSelectedRows and afterProcessRowData.
     */
    public List<String> selectParam() {
        return Collections.emptyList();
    }

    /**
     * Hides the frozen button only when the system parameter is exactly FALSE; a null result
     * leaves it visible.
     */
    public void registerListener(EventObject event) {
        addItemClickListeners(KEY_TOOLBARAP);
        if (Boolean.FALSE.equals(SystemParamQueryUtil.isFrozenOpen())) {
            getView().setVisible(Boolean.FALSE, new String[]{"frozenbutton"});
        }
        // The report list and the five filter fields below must be present on the form, because
        // each control is cast and used without a null check.
        ReportList reportList = getView().getControl(KEY_REPORT);
        reportList.addHyperClickListener(this);
        BasedataEdit basedataEdit = getView().getControl("con_showplan");
        basedataEdit.addBeforeF7SelectListener(this);
        BasedataEdit attPerson = getView().getControl("attperinf");
        attPerson.addBeforeF7SelectListener(this);
        BasedataEdit adminOrg = getView().getControl("con_adminorg");
        adminOrg.addBeforeF7SelectListener(this);
        BasedataEdit affAdminOrg = getView().getControl("con_affiliateadminorg");
        affAdminOrg.addBeforeF7SelectListener(this);
        BasedataEdit empGroup = getView().getControl("con_empgroup");
        empGroup.addBeforeF7SelectListener(this);
    }

    /**
     * Normalizes a filter value into a collection. A collection value is returned as the same
     * instance, not a copy. A single DynamicObject is wrapped in a new collection. A missing item,
     * a null value or any other type gives an empty collection.
     */
    public DynamicObjectCollection filterDyCollection(FilterInfo filterInfo, String key) {
        DynamicObjectCollection res = new DynamicObjectCollection();
        FilterItemInfo filterItemInfo = filterInfo.getFilterItem(key);
        if (filterItemInfo != null && filterItemInfo.getValue() != null) {
            Object value = filterItemInfo.getValue();
            if (value == null) {
                return null;
            }
            if (value instanceof DynamicObjectCollection) {
                res = (DynamicObjectCollection) filterItemInfo.getValue();
            } else if (value instanceof DynamicObject) {
                res.add((DynamicObject) value);
            }
        }
        return res;
    }

    /**
     * Runs the filter-grid setup at most once per page cache by keeping a flag in the page cache.
     */
    @Override
    public void initialize() {
        super.initialize();
        if (getPageCache().get("hasInitializeFlag") == null) {
            // Only the two known report form ids get filter conditions; any other form id still
            // sets the flag and so is never initialized later.
            if ("wtte_dailydetailslist".equals(getView().getFormShowParameter().getFormId())) {
                AttRecordFilterGridUtils.initFilterCondition("wtte_attrecord_query", getControl(KEY_FILTERGRIDAP), "wtte_attrecord_query");
            } else if ("wtte_attperiodtotallist".equals(getView().getFormShowParameter().getFormId())) {
                AttRecordFilterGridUtils.initFilterCondition("wtte_attrecordsum_query", getControl(KEY_FILTERGRIDAP), "wtte_attrecordsum_query");
            }
            getPageCache().put("hasInitializeFlag", "true");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        AttRecordFilterGridUtils.formatFilterGrid(getControl(KEY_FILTERGRIDAP), getView().getFormShowParameter().getFormId());
    }

    /**
     * Collects the current filter values under fixed keys. The attendance period entry is stored
     * as its raw value. The other four values go through filterDyCollection, so an absent filter
     * becomes an empty collection rather than null.
     */
    public Map<String, Object> getQFilters() {
        Map<String, Object> resMap = new HashMap<>(16);
        FilterInfo filterInfo = getView().getQueryParam().getFilter();
        resMap.put("attperiodentry", filterInfo.getFilterItem("attperiodentry").getValue());
        resMap.put("orgid", filterDyCollection(filterInfo, "con_org"));
        resMap.put("company", filterDyCollection(filterInfo, "company"));
        resMap.put("department", filterDyCollection(filterInfo, "department"));
        resMap.put("attperinf", filterDyCollection(filterInfo, "attperinf"));
        return resMap;
    }

    /**
     * Maps the grid's selected row indexes back onto the rows cached by the last processRowData
     * call. Each index is shifted down by 2, so a selected index of 2 reads the first cached row
     * and 5 reads the fourth. The returned maps hold only the selectParam columns.
     */
    public List<Map<String, String>> getSelectedRows() {
        ClientViewProxy clientViewProxy = (ClientViewProxy) getView().getService(IClientViewProxy.class);
        Map<Object, Object> viewState = (Map) clientViewProxy.getViewState(KEY_REPORT);
        List<Integer> selRows = (List) viewState.get("selRows");
        LOG.info("selRows:{} ", selRows);
        String dataJson = getView().getPageCache().getBigObject(DATA_CACHELIST);
        List<Map> dataList = dataJson == null ? Collections.emptyList() : JSON.parseArray(dataJson, Map.class);
        List<Map<String, String>> res = new ArrayList<>(dataList.size());
        // An empty or missing cache returns no rows even when the view state lists selections.
        if (dataList.isEmpty()) {
            return res;
        }
        for (Integer selRow : selRows) {
            res.add(dataList.get(selRow.intValue() - 2));
        }
        return res;
    }

    /**
     * Runs per page of query results. It rewrites calculatedate in the row objects themselves into
     * a "yyyy-MM-dd HH:mm:ss" string and copies the selectParam columns of each row, as strings,
     * into a plain map. An empty page returns at once, which leaves the previous page's cache in
     * place.
     */
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        if (rowData.isEmpty()) {
            return;
        }
        List<Map<String, Object>> dataList = new ArrayList<>(rowData.size());
        List<String> params = selectParam();
        for (DynamicObject row : rowData) {
            if (row.containsProperty("calculatedate")) {
                row.set("calculatedate", WTCDateUtils.date2Str(row.getDate("calculatedate"), "yyyy-MM-dd HH:mm:ss"));
            }
            Map<String, Object> rowMap = Maps.newHashMapWithExpectedSize(params.size());
            for (String param : params) {
                rowMap.put(param, row.getString(param));
            }
            dataList.add(rowMap);
        }
        // Replaces the cached list on every call, so it only ever holds the most recent page, in
        // the same order as rowData.
        getView().getPageCache().putBigObject(DATA_CACHELIST, JSON.toJSONStringWithDateFormat(dataList, DATE_FORMAT, new SerializerFeature[0]));
        // Subclasses receive the same list that was just cached, after the cache write.
        afterProcessRowData(dataList);
    }

    /**
     * Empty by default; subclasses use it, for example, to call cacheFileBoId with the processed
     * rows.
     */
    protected void afterProcessRowData(List<Map<String, Object>> dataList) {
    }

    protected final void clearCacheFileBoId() {
        getView().getPageCache().removeBigObject(FILE_CACHE);
    }

    /**
     * Merges the attfileid values of the given rows into the cached id list, keeping first-seen
     * order and dropping duplicates. When a cache exists, its list is loaded and also seeds the
     * duplicate set. For example, a cache of [5] and rows with attfileid "5", "7" and "" gives [5,
     * 7]. A non-numeric id makes Long.parseLong throw NumberFormatException.
     */
    protected final void cacheFileBoId(List<Map<String, Object>> dataList) {
        Set<Long> seenBoIds;
        List<Long> showBoIdList;
        if (getView().getPageCache().getBigObject(FILE_CACHE) == null) {
            showBoIdList = new ArrayList<>(dataList.size());
            seenBoIds = new HashSet<>(dataList.size());
        } else {
            showBoIdList = getCacheFileBoId();
            seenBoIds = new HashSet<>(showBoIdList);
        }
        for (Map<String, Object> row : dataList) {
            Object boIdObj = row.get("attfileid");
            // Appends only when the id is non-null, non-empty and not yet present, because
            // seenBoIds.add returns false for a value it already holds.
            if (!(boIdObj == null || !WTCStringUtils.isNotEmpty(boIdObj.toString()) || !seenBoIds.add(Long.valueOf(Long.parseLong(boIdObj.toString()))))) {
                showBoIdList.add(Long.valueOf(Long.parseLong(boIdObj.toString())));
            }
        }
        getView().getPageCache().putBigObject(FILE_CACHE, WTCSerializationUtils.serializeToBase64(showBoIdList));
    }

    /**
     * Returns an empty immutable list when nothing has been cached; otherwise it returns the
     * deserialized list that cacheFileBoId wrote.
     */
    protected final List<Long> getCacheFileBoId() {
        String bigObject = getView().getPageCache().getBigObject(FILE_CACHE);
        if (bigObject == null) {
            return Collections.emptyList();
        }
        return (List) WTCSerializationUtils.deSerializeFromBase64(bigObject);
    }

    /**
     * Turns the selected display scheme into the "fieldList" column map. Throws KDBizException
     * when no scheme is selected.
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        DynamicObject showPlanDy = getShowPlanDy();
        DynamicObjectCollection displayEntryDys = showPlanDy.getDynamicObjectCollection("displayentryentity");
        DynamicObject[] showFieldDys = queryDisplayFieldData(displayEntryDys, "fieldvalue");
        DynamicObjectCollection sortEntryDys = showPlanDy.getDynamicObjectCollection("sortentryentity");
        DynamicObject[] sortFieldDys = queryDisplayFieldData(sortEntryDys, "sortvalue");
        // The order of these calls matters. The LinkedHashMap keeps insertion order, so operation
        // columns lead. Sort and required columns also check which field numbers are already in
        // the map, so they must come after the scheme's display fields.
        LinkedHashMap<String, Object> displayMap = Maps.newLinkedHashMapWithExpectedSize(displayEntryDys.size());
        genSeqAndOperateColumns(displayMap);
        genShowFieldColumns(displayEntryDys, showFieldDys, displayMap);
        genSortFieldColumns(sortEntryDys, sortFieldDys, displayMap);
        genRequiredColumns(displayMap);
        queryParam.getCustomParam().put("fieldList", displayMap);
    }

    /**
     * Loads the full scheme record selected in con_showplan. Any form other than the daily list
     * uses the period-summary scheme entity.
     */
    private DynamicObject getShowPlanDy() {
        String schemeEntity;
        if ("wtte_dailydetailslist".equals(getView().getFormShowParameter().getFormId())) {
            schemeEntity = "wtte_dailydetscheme";
        } else {
            schemeEntity = "wtte_persumscheme";
        }
        DynamicObject showPlan = getModel().getDataEntity().getDynamicObject("con_showplan");
        if (showPlan == null) {
            throw new KDBizException(ResManager.loadKDString("“显示方案”必填。", "RecordReportBaseFormPlugin_1", "wtc-wtte-formplugin", new Object[0]));
        }
        Object pkValue = showPlan.getPkValue();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(schemeEntity);
        return helper.loadDynamicObject(new QFilter("id", "=", pkValue));
    }

    /**
     * Adds the leading hyperlink operation columns. They are keyed by random UUIDs so they never
     * collide with the field-id keys used for scheme columns. Both grand-total flags default to
     * TRUE when the app parameter is unset, and the grand-total column is the only operation
     * column added without a hyperlink.
     */
    private void genSeqAndOperateColumns(LinkedHashMap<String, Object> displayMap) {
        String formId = getView().getFormShowParameter().getFormId();
        Map<String, Object> detailsRecordMap = getColumnMap(true, "text", true, "operation", "viewDetails", "", false, null);
        displayMap.put(UUID.randomUUID().toString(), detailsRecordMap);
        if ("wtte_attperiodtotallist".equals(formId)) {
            Map<String, Object> dailyRecordMap = getColumnMap(true, "text", true, "operation", "dailyrecord", "", false, null);
            displayMap.put(UUID.randomUUID().toString(), dailyRecordMap);
            Map<String, Object> sumRecordMap = getColumnMap(true, "text", true, "operation", "viewrecordsum", "", false, null);
            displayMap.put(UUID.randomUUID().toString(), sumRecordMap);
            Boolean isSum = WTCAppContextHelper.getWTCParams().getBoolean("wtc.wtte.attperiodtotallist.report.showtotal", Boolean.TRUE);
            if (Boolean.TRUE.equals(isSum)) {
                Map<String, Object> grandTotalMap = getColumnMap(true, "text", false, "operation", "grandtotal", "", false, null);
                displayMap.put(UUID.randomUUID().toString(), grandTotalMap);
            }
        } else if ("wtte_dailydetailslist".equals(formId)) {
            Map<String, Object> operationMap = getColumnMap(true, "text", true, "operation", "operation", "", false, null);
            displayMap.put(UUID.randomUUID().toString(), operationMap);
            Boolean isSum = WTCAppContextHelper.getWTCParams().getBoolean("wtc.wtte.dailydetailslist.report.showtotal", Boolean.TRUE);
            if (Boolean.TRUE.equals(isSum)) {
                Map<String, Object> grandTotalMap = getColumnMap(true, "text", false, "operation", "grandtotal", "", false, null);
                displayMap.put(UUID.randomUUID().toString(), grandTotalMap);
            }
        }
    }

    /**
     * For each sort entry whose value matches a field scheme record, it strips the "sortfield."
     * and "dailydetails." prefixes. For example, "sortfield.dailydetails.owndate" becomes
     * "owndate". It then adds a hidden "sorttype" column carrying the sort method. A hidden "sort"
     * column is added as well, but only when that field is not already a display column.
     */
    private void genSortFieldColumns(DynamicObjectCollection sortEntryDys, DynamicObject[] sortFieldDys, LinkedHashMap<String, Object> displayMap) {
        // The list of displayed numbers is taken once, before any sort column is added, so sort
        // columns added in this loop never affect the check.
        List<String> displayFieldNumberList = getDisplayFieldNumberList(displayMap);
        for (DynamicObject sortEntryDy : sortEntryDys) {
            long sortValue = Long.parseLong(sortEntryDy.getString("sortvalue"));
            for (DynamicObject sortFieldDy : sortFieldDys) {
                if (sortValue == sortFieldDy.getLong("id")) {
                    String longNumber = sortFieldDy.getString("longnumber").replace("sortfield.", "").replace("dailydetails.", StringUtils.getEmpty());
                    String sortMethod = sortEntryDy.getString("sortmethod");
                    Map<String, Object> map = getColumnMap(false, null, false, "sorttype", longNumber, null, true, sortMethod);
                    displayMap.put(UUID.randomUUID().toString(), map);
                    if (!displayFieldNumberList.contains(longNumber)) {
                        map = getColumnMap(false, null, false, "sort", longNumber, null, true, null);
                        displayMap.put(UUID.randomUUID().toString(), map);
                    }
                }
            }
        }
    }

    /**
     * Adds one column per display entry, in scheme order. Entries that are current-version
     * attendance items become decimal hyperlink columns; all other entries are resolved against
     * the field scheme records. Scheme columns are keyed by the field value id, so a repeated id
     * overwrites the earlier value and keeps the earlier position in the LinkedHashMap.
     */
    private void genShowFieldColumns(DynamicObjectCollection displayEntryDys, DynamicObject[] showFieldDys, LinkedHashMap<String, Object> displayMap) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
        QFilter qFilter = WTCHisServiceHelper.isCurrentVersion(Boolean.TRUE.booleanValue());
        DynamicObject[] attItemDys = helper.queryOriginalArray("id, boid, number, name", new QFilter[]{qFilter});
        // Keyed by boid, as the scheme's field values are. When boids repeat, the later record's
        // name wins, because the merge function keeps the new value.
        Map<Long, String> attItemMap = Arrays.stream(attItemDys).collect(Collectors.toMap(attItemDy -> {
            return Long.valueOf(attItemDy.getLong("boid"));
        }, attItemDy -> {
            return attItemDy.getString("name");
        }, (oldValue, newValue) -> {
            return newValue;
        }));
        Set<Long> attItemBoIds = Arrays.stream(attItemDys).map(attItemDy -> {
            return Long.valueOf(attItemDy.getLong("boid"));
        }).collect(Collectors.toSet());
        HRBaseServiceHelper fieldSchemeHelper = new HRBaseServiceHelper("wtte_fieldscheme");
        // Loads every field scheme record with no filter, keyed by id, keeping the first record on
        // duplicate ids.
        Map<Long, DynamicObject> fieldSchemeMap = Arrays.stream(fieldSchemeHelper.query("id,name,number,longnumber,level,index,isleaf,parent", null)).collect(Collectors.toMap(dyn -> {
            return Long.valueOf(dyn.getLong("id"));
        }, scheme -> {
            return scheme;
        }, (oldValue, newValue) -> {
            return oldValue;
        }));
        for (DynamicObject displayEntryDy : displayEntryDys) {
            long fieldValueId = Long.parseLong(displayEntryDy.getString("fieldvalue"));
            boolean freeze = displayEntryDy.getBoolean("freeze");
            String displayName = displayEntryDy.getString("displayname");
            // The display name falls back in this order: the entry's own displayname, the field
            // scheme name, the attendance item name, and finally the entry's fieldname.
            if (displayName == null || displayName.isEmpty()) {
                DynamicObject fieldScheme = fieldSchemeMap.get(Long.valueOf(fieldValueId));
                if (null != fieldScheme) {
                    displayName = fieldScheme.getString("name");
                } else if (attItemBoIds.contains(Long.valueOf(fieldValueId))) {
                    displayName = attItemMap.get(Long.valueOf(fieldValueId));
                } else {
                    displayName = displayEntryDy.getString("fieldname");
                }
            }
            if (attItemBoIds.contains(Long.valueOf(fieldValueId))) {
                String attIdApp = AttReportService.attIdApp(fieldValueId);
                Map<String, Object> map = getColumnMap(freeze, "decimal", true, "attiem", attIdApp, displayName, false, null);
                displayMap.put(String.valueOf(fieldValueId), map);
            } else {
                genNotAttItemColumn(showFieldDys, displayMap, fieldValueId, freeze, displayName);
            }
        }
    }

    /**
     * Appends hidden columns that the report needs whatever the scheme shows. employeeid and
     * perattperiodid are always added without a check. Each of the other columns is added only
     * when no non-sort column already has that number.
     */
    private void genRequiredColumns(LinkedHashMap<String, Object> displayMap) {
        Map<String, Object> requiredColumnMap = getColumnMap(false, "text", false, "normal", "employeeid", "", true, null);
        displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
        requiredColumnMap = getColumnMap(false, "text", false, "normal", "perattperiodid", "", true, null);
        displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
        String formId = getView().getFormShowParameter().getFormId();
        // The number list is taken after employeeid and perattperiodid are added, so the period
        // form's later perattperiodid check finds it and adds no second copy.
        List<String> numberList = getDisplayFieldNumberList(displayMap);
        if (!numberList.contains("attfilevid.empnumber")) {
            requiredColumnMap = getColumnMap(false, "text", false, "normal", "attfilevid.empnumber", "", true, null);
            displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
        }
        if (!numberList.contains("attfilevid.textname")) {
            requiredColumnMap = getColumnMap(false, "text", false, "normal", "attfilevid.textname", "", true, null);
            displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
        }
        if ("wtte_dailydetailslist".equals(formId)) {
            if (!numberList.contains("owndate")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "owndate", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            // For the daily form, a missing attfilevid gets two hidden columns: one of operation
            // source type and one of normal source type.
            if (!numberList.contains("attfilevid")) {
                requiredColumnMap = getColumnMap(false, "text", false, "operation", "attfilevid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "attfilevid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("attfileid")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "attfileid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("id")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "id", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("orgid.id")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "orgid.id", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
        } else if ("wtte_attperiodtotallist".equals(formId)) {
            if (!numberList.contains("perattperiodid")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "perattperiodid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("attperattperiodpk")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "attperattperiodpk", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("perattperiodid.name")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "perattperiodid.name", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("attperattperiodid")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "attperattperiodid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("attfilevid")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "attfilevid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("attfileid")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "attfileid", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("id")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "id", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("perperiodbegindate")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "perperiodbegindate", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("perperiodenddate")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "perperiodenddate", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
            if (!numberList.contains("orgid.id")) {
                requiredColumnMap = getColumnMap(false, "text", false, "normal", "orgid.id", "", true, null);
                displayMap.put(UUID.randomUUID().toString(), requiredColumnMap);
            }
        }
    }

    /**
     * Returns the "number" of every column except "sorttype" columns. A field that appears only
     * for sort direction therefore does not count as displayed, while hidden "sort" columns do. A
     * null number becomes the string "null".
     */
    private List<String> getDisplayFieldNumberList(LinkedHashMap<String, Object> displayMap) {
        List<String> numberList = new ArrayList<>(displayMap.size());
        Iterator it = displayMap.values().iterator();
        while (it.hasNext()) {
            Map<String, Object> currentMap = (Map) it.next();
            if (!"sorttype".equals(String.valueOf(currentMap.get("fieldSourceType")))) {
                numberList.add(String.valueOf(currentMap.get("number")));
            }
        }
        return numberList;
    }

    /**
     * Finds the field scheme record with the given id by a linear scan and adds one column for it.
     * Fields from the hrpi_perserlen datasource get the "perserlen" source type. When no record
     * matches, no column is added.
     */
    private void genNotAttItemColumn(DynamicObject[] fieldDys, LinkedHashMap<String, Object> displayMap, long fieldValueId, boolean freeze, String displayName) {
        for (DynamicObject fieldDy : fieldDys) {
            if (fieldValueId == fieldDy.getLong("id")) {
                String dataSource = fieldDy.getString("datasource");
                String longNumber = fieldDy.getString("longnumber");
                String fieldType = getFieldType(dataSource, fieldDy.getString("number"));
                String fieldSourceType = "hrpi_perserlen".equals(dataSource) ? "perserlen" : "normal";
                Map<String, Object> map = getColumnMap(freeze, fieldType, false, fieldSourceType, longNumber, displayName, false, null);
                displayMap.put(String.valueOf(fieldValueId), map);
            }
        }
    }

    /**
     * Falls back to "text" when the datasource is empty or has no entity metadata; otherwise the
     * type comes from walking the field path.
     */
    private String getFieldType(String dataSource, String fieldNumber) {
        if (HRStringUtils.isEmpty(dataSource)) {
            return "text";
        }
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(dataSource);
        if (mainEntityType == null) {
            return "text";
        }
        return splitFieldNumberType(fieldNumber, mainEntityType);
    }

    /**
     * Resolves a dotted field path one segment at a time. For "attfilevid.empnumber" it finds the
     * property "attfilevid". If that property is base data, resolution moves to the referenced
     * entity, and "empnumber" is then typed by changeFieldType. If the property is not base data,
     * the remaining path is resolved against the same entity. A missing segment or an empty path
     * gives "text".
     */
    private String splitFieldNumberType(String fieldNumber, MainEntityType mainEntityType) {
        IDataEntityProperty iDataEntityProperty;
        String splitFieldType;
        if (HRStringUtils.isEmpty(fieldNumber)) {
            return "text";
        }
        String[] fieldList = fieldNumber.split("\\.");
        if (fieldList == null || fieldList.length == 0) {
            return "text";
        }
        if (fieldList.length > 1) {
            if (mainEntityType == null) {
                return "text";
            }
            Optional<IDataEntityProperty> optional = mainEntityType.getProperties().stream().filter(ob -> {
                return HRStringUtils.equals(ob.getName(), fieldList[0]);
            }).findFirst();
            if (optional == null || (iDataEntityProperty = optional.orElse(null)) == null) {
                return "text";
            }
            // follow the base data reference to resolve the rest of the path
            if (iDataEntityProperty instanceof BasedataProp) {
                mainEntityType = MetadataServiceHelper.getDataEntityType(((BasedataProp) iDataEntityProperty).getBaseEntityId());
            }
            // Character code 46 is '.', so this drops everything up to and including the first dot
            // before recursing.
            fieldNumber = fieldNumber.substring(fieldNumber.indexOf(46) + 1);
            splitFieldType = splitFieldNumberType(fieldNumber, mainEntityType);
        } else {
            splitFieldType = changeFieldType(mainEntityType, fieldNumber);
        }
        return splitFieldType;
    }

    /**
     * Maps the matching property's Java type to a column type. String becomes text, BigDecimal
     * becomes decimal, Long and Integer become integer, Date becomes date, and Boolean or boolean
     * becomes checkbox. Any other type, a missing type, no match or an empty property list gives
     * "text".
     */
    private String changeFieldType(MainEntityType mainEntityType, String fieldNumber) {
        DataEntityPropertyCollection dataEntityPropertyCollection = mainEntityType.getProperties();
        if (WTCCollections.isEmpty(dataEntityPropertyCollection)) {
            return "text";
        }
        for (IDataEntityProperty iDataEntityProperty : dataEntityPropertyCollection) {
            if (HRStringUtils.equals(iDataEntityProperty.getName(), fieldNumber)) {
                Class propertyType = iDataEntityProperty.getPropertyType();
                if (propertyType == null) {
                    return "text";
                }
                String name = propertyType.getName();
                if (HRStringUtils.equals(name, "java.lang.String")) {
                    return "text";
                }
                if (HRStringUtils.equals(name, "java.math.BigDecimal")) {
                    return "decimal";
                }
                if (HRStringUtils.equals(name, "java.lang.Long") || HRStringUtils.equals(name, "java.lang.Integer")) {
                    return "integer";
                }
                if (HRStringUtils.equals(name, "java.util.Date")) {
                    return "date";
                }
                if (HRStringUtils.equals(name, "java.lang.Boolean") || HRStringUtils.equals(name, "boolean")) {
                    return "checkbox";
                }
                return "text";
            }
        }
        return "text";
    }

    /**
     * Builds one column description with fixed keys. getDisplayFieldNumberList reads the "number"
     * and "fieldSourceType" keys back. Sort columns pass a null name, and only "sorttype" columns
     * carry a sort method.
     */
    private Map<String, Object> getColumnMap(boolean freeze, String fieldType, boolean isHyperLink, String fieldSourceType, String number, String displayName, boolean isHide, String sortType) {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        map.put("name", displayName);
        map.put("number", number);
        map.put("fieldtype", fieldType);
        map.put("ishyperlink", Boolean.valueOf(isHyperLink));
        map.put("fieldSourceType", fieldSourceType);
        map.put("freeze", Boolean.valueOf(freeze));
        map.put("isHide", Boolean.valueOf(isHide));
        map.put("sorttype", sortType);
        return map;
    }

    /**
     * Parses the given property of each entry as a long id and deduplicates the ids through a set.
     * It then fetches the matching field scheme records in one "in" query. A non-numeric value
     * makes Long.valueOf throw NumberFormatException.
     */
    private DynamicObject[] queryDisplayFieldData(DynamicObjectCollection displayEntryDys, String propertyName) {
        Set<Long> fieldValueSet = displayEntryDys.stream().map(displayEntryDy -> {
            return Long.valueOf(displayEntryDy.getString(propertyName));
        }).collect(Collectors.toSet());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_fieldscheme");
        return helper.queryOriginalArray("id, longnumber, parent.number, number, datasource", new QFilter[]{new QFilter("id", "in", fieldValueSet)});
    }

    /**
     * Rejects the query with a tip when no display scheme is chosen, so getShowPlanDy's exception
     * is not reached through this path.
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        if (filterInfo.getDynamicObject("con_showplan") == null) {
            getView().showTipNotification(ResManager.loadKDString("“显示方案”必填。", "RecordReportBaseFormPlugin_1", "wtc-wtte-formplugin", new Object[0]));
            return false;
        }
        return super.verifyQuery(queryParam);
    }

    /**
     * Adjusts each filter F7 before it opens. The scheme selector only gets a caption. The
     * attendance-person selector gets the subclass's file filter and tree setup. Both org
     * selectors get a data-permission filter for the current user. The employee group selector
     * gets a filter only when the hook returns one.
     */
    public void beforeF7Select(BeforeF7SelectEvent event) {
        QFilter authEmpGroupQFilter;
        String name = event.getProperty().getName();
        if ("con_showplan".equals(name)) {
            event.getFormShowParameter().setCaption(ResManager.loadKDString("请选择显示方案", "RecordReportBaseFormPlugin_3", "wtc-wtte-formplugin", new Object[0]));
        } else if ("attperinf".equals(name)) {
            QFilter authAttFileQFilter = getAuthAttFileQFilter();
            if (authAttFileQFilter != null) {
                event.addCustomQFilter(authAttFileQFilter);
            }
            ListShowParameter listShowParameter = (ListShowParameter) event.getFormShowParameter();
            setAuthAttFileTree(listShowParameter);
        } else if ("con_adminorg".equals(name)) {
            // entityNum stays null for any form other than the two report ids, and the null is
            // passed on to the permission lookup as is.
            String entityNum = null;
            if ("wtte_dailydetailslist".equals(getView().getFormShowParameter().getFormId())) {
                entityNum = "wtte_attrecordbase";
            } else if ("wtte_attperiodtotallist".equals(getView().getFormShowParameter().getFormId())) {
                entityNum = "wtte_atttotalbase";
            }
            // These parameters are set on the report form's own show parameter, not the F7's.
            // cacheFormShowParameter stores them before the rule is fetched.
            getView().getFormShowParameter().setCustomParam("customHREntityNumber", entityNum);
            getView().getFormShowParameter().setCustomParam("customHRPermItemId", "47150e89000000ac");
            getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "attfilevid.adminorg");
            getView().cacheFormShowParameter();
            String appId = getView().getFormShowParameter().getAppId();
            // Asks for the current user's data rule on attfilevid.adminorg.id under the given
            // entity and permission item; when no rule applies, the returned null adds no filter.
            QFilter dataRuleForBdProp = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(), appId, entityNum, "attfilevid.adminorg.id", "47150e89000000ac", null);
            if (dataRuleForBdProp != null) {
                event.addCustomQFilter(dataRuleForBdProp);
            }
        } else if ("con_affiliateadminorg".equals(name)) {
            String entityNum = null;
            if ("wtte_dailydetailslist".equals(getView().getFormShowParameter().getFormId())) {
                entityNum = "wtte_attrecordbase";
            } else if ("wtte_attperiodtotallist".equals(getView().getFormShowParameter().getFormId())) {
                entityNum = "wtte_atttotalbase";
            }
            getView().getFormShowParameter().setCustomParam("customHREntityNumber", entityNum);
            getView().getFormShowParameter().setCustomParam("customHRPermItemId", "47150e89000000ac");
            getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "attfilevid.affiliateadminorg");
            getView().cacheFormShowParameter();
            String appId = getView().getFormShowParameter().getAppId();
            // Same lookup as the admin org branch, using the affiliate admin org path instead.
            QFilter dataRuleForBdProp = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(UserServiceHelper.getCurrentUserId(), appId, entityNum, "attfilevid.affiliateadminorg.id", "47150e89000000ac", null);
            if (dataRuleForBdProp != null) {
                event.addCustomQFilter(dataRuleForBdProp);
            }
        } else if ("con_empgroup".equals(name) && (authEmpGroupQFilter = getAuthEmpGroupQFilter()) != null) {
            event.addCustomQFilter(authEmpGroupQFilter);
        }
    }

    protected QFilter getAuthAdminOrgQFilter() {
        return null;
    }

    /**
     * Returning null from these hooks adds no restriction; subclasses override them to supply
     * permission filters or tree and date-scope settings.
     */
    protected QFilter getAuthAttFileQFilter() {
        return null;
    }

    protected void setAuthAttFileTree(ListShowParameter listShowParameter) {
    }

    protected QFilter getAuthAffAdminOrgQFilter() {
        return null;
    }

    protected QFilter getAuthEmpGroupQFilter() {
        return null;
    }

    protected AttFileF7DateScope getAttFileF7DateScope() {
        return null;
    }

    /**
     * Handles only the "attperinf" action and writes the returned selection into the attperinf
     * field through AttFileF7Utils.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("attperinf".equals(actionId)) {
            AttFileF7Utils.dealCallbackSetSelectRows(getModel(), closedCallBackEvent.getReturnData(), "attperinf");
        }
    }

    /**
     * No-op by default, even though registerListener wires it to the report list; subclasses
     * override it to handle column links.
     */
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
    }

    /**
     * Returns true when at least one record of the given entity matches the filters built by
     * makeFilters. When archive querying is enabled and both the combo key parameter and its
     * filter value are non-empty, the count runs while an archive route for that key is open.
     * Otherwise it runs against the normal store.
     */
    protected boolean hasData(FilterInfo filterInfo, String formId, boolean isDaily) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(formId);
        List<QFilter> qFilters = makeFilters(filterInfo, isDaily);
        Boolean enable = WTCAppContextHelper.getWTCParams().getBoolean("kd.wtc.wtte.report.attArchiveQueryEnable", Boolean.FALSE);
        if (enable.booleanValue()) {
            String comboKeyName = WTCAppContextHelper.getWTCParams().getString("kd.wtc.wtte.report.attArchiveComboKey", null);
            if (WTCStringUtils.isNotEmpty(comboKeyName)) {
                FilterItemInfo filterItem = filterInfo.getFilterItem(comboKeyName);
                String archiveKey = (String) filterItem.getValue();
                if (WTCStringUtils.isNotEmpty(archiveKey)) {
                    String routeKey = "wtc";
                    if ("wtte_atttotaldetail".equals(formId)) {
                        routeKey = "wtc";
                    }
                    // count inside the archive route selected by the filter
                    ArchiveRoute archiveRoute = ArchiveRoute.mapRoute(routeKey, archiveKey);
                    // Closes the route after the count whether or not it failed. If the count
                    // threw, a failure during close is attached to that error as a suppressed
                    // exception instead of replacing it.
                    Throwable th = null;
                    try {
                        int count = serviceHelper.count(formId, qFilters.toArray(new QFilter[0]));
                        return count > 0;
                    } catch (Throwable thrown) {
                        th = thrown;
                        throw thrown;
                    } finally {
                        if (archiveRoute != null) {
                            if (th != null) {
                                try {
                                    archiveRoute.close();
                                } catch (Throwable closeError) {
                                    th.addSuppressed(closeError);
                                }
                            } else {
                                archiveRoute.close();
                            }
                        }
                    }
                }
            }
        }
        int count = serviceHelper.count(formId, qFilters.toArray(new QFilter[0]));
        return count > 0;
    }

    /**
     * Turns known filter items into QFilters. It skips the archive combo item and ignores unknown
     * names. The period filter targets attmain.perattperiodid on the daily path and perattperiodid
     * otherwise. The begin and end dates always use ">=" and "<=" on owndate, whatever their
     * compare type.
     */
    private List<QFilter> makeFilters(FilterInfo filterInfo, boolean isDaily) {
        List<QFilter> qFilterList = Lists.newArrayListWithCapacity(3);
        List<FilterItemInfo> filterItems = filterInfo.getFilterItems();
        for (FilterItemInfo filterItem : filterItems) {
            String propName = filterItem.getPropName();
            String comboKeyName = WTCAppContextHelper.getWTCParams().getString("kd.wtc.wtte.report.attArchiveComboKey", null);
            if (!WTCStringUtils.equals(comboKeyName, propName)) {
                String compareType = filterItem.getCompareType();
                Object value = typeCast(filterItem.getValue());
                switch (propName) {
                    case "con_attperiod": {
                        String perAttPeriodName = isDaily ? "attmain.perattperiodid" : "perattperiodid";
                        qFilterList.add(new QFilter(perAttPeriodName, compareType, value));
                        break;
                    }
                    case "con_attitem":
                        qFilterList.add(new QFilter("attitemid", compareType, value));
                        break;
                    case "con_attmain":
                        qFilterList.add(new QFilter("attmain", compareType, value));
                        break;
                    case "con_attperson":
                        qFilterList.add(new QFilter("attmain.attfileid", compareType, value));
                        break;
                    case "con_begindate":
                        qFilterList.add(new QFilter("owndate", ">=", value));
                        break;
                    case "con_enddate":
                        qFilterList.add(new QFilter("owndate", "<=", value));
                        break;
                    default:
                        break;
                }
            }
        }
        return qFilterList;
    }

    /**
     * Converts a String to a Long, so "123" becomes 123L, and a non-numeric string throws
     * NumberFormatException. Every other value, including null, passes through unchanged.
     */
    private Object typeCast(Object value) {
        Object result;
        if (value instanceof String) {
            result = Long.valueOf(Long.parseLong((String) value));
        } else if (value instanceof Long) {
            result = (Long) value;
        } else if (value instanceof Date) {
            result = (Date) value;
        } else {
            result = value;
        }
        return result;
    }

    /**
     * Passes the current filter selections to the not-evaluated-person list as custom parameters,
     * with the ids given as strings. The two org lists are set only when non-empty, but the
     * employee group list is set whenever it is non-null, even when it is empty.
     */
    protected void packUpNotEvaPersonListCustomParam(ListShowParameter notEvaPersonList, Map<String, Object> qFilters) {
        FilterInfo filterInfo = getView().getQueryParam().getFilter();
        DynamicObjectCollection adminOrgColl = filterInfo.getDynamicObjectCollection("con_adminorg");
        if (adminOrgColl != null && !adminOrgColl.isEmpty()) {
            notEvaPersonList.setCustomParam("empposorgrel.adminorg.name", adminOrgColl.stream().map(dyn -> {
                return dyn.getString("id");
            }).collect(Collectors.toList()));
        }
        DynamicObjectCollection affiliateAdminOrgColl = filterInfo.getDynamicObjectCollection("con_affiliateadminorg");
        if (affiliateAdminOrgColl != null && !affiliateAdminOrgColl.isEmpty()) {
            notEvaPersonList.setCustomParam("affiliateadminorg.name", affiliateAdminOrgColl.stream().map(dyn -> {
                return dyn.getString("id");
            }).collect(Collectors.toList()));
        }
        DynamicObjectCollection empGroupColl = filterInfo.getDynamicObjectCollection("con_empgroup");
        if (empGroupColl != null) {
            notEvaPersonList.setCustomParam("empgroup.name", empGroupColl.stream().map(dyn -> {
                return dyn.getString("id");
            }).collect(Collectors.toList()));
        }
        // The date range is derived from the passed filter map; each date is sent as a
        // "yyyy-MM-dd" string, and nothing is set when the range is empty.
        List<Date> dateRange = AttRecordSumListRFService.getFilterDateList(qFilters);
        if (!dateRange.isEmpty()) {
            notEvaPersonList.setCustomParam("firstbsed", dateRange.stream().map(date -> {
                return WTCDateUtils.date2Str(date, "yyyy-MM-dd");
            }).collect(Collectors.toList()));
        }
    }
}
