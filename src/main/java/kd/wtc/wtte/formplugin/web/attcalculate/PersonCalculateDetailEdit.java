/*
 * Drives the per-person attendance calculation detail form. It resolves which attendance-file BO
 * to show from the form's custom parameters, then caches that BO id and the ascending list of
 * visible BO ids in the page cache. Entry grids are filled for either a date range (mhsselected
 * "2") or a person attendance period (mhsselected "1"). Moving to another person reopens form
 * wtte_evadetails in the current form, with parameters rebuilt from the cache. Moving by day or by
 * period, or editing the dates, only reloads the grids. Each tab's grids are built once per range,
 * guarded by a cache flag that clearEntity resets, so every range, period or mode change clears
 * the grids before they are filled again.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.attfile.AttFileServiceSupport;
import kd.wtc.wtbs.business.attfile.dto.AttFileHeaderDto;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.business.web.mservice.IHRCSMService;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuth;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtte.business.viewcalsteps.AttRecordUtils;
import kd.wtc.wtte.common.model.atttask.PerAttPeriod;

/**
 *
 * 核算明细 表单插件
 */
public final class PersonCalculateDetailEdit extends HRDataBaseEdit implements HyperLinkClickListener, BeforeF7SelectListener, TabSelectListener {

	//可见的可查看考勤档案BOID列表 Json[]
	public final static String CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST = "CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST";
	//当前考勤档案BOID
	public final static String CUS_PARAM_CURRENT_ATT_FILE_BO_ID = "CUS_PARAM_CURRENT_ATT_FILE_BO_ID";
	/**
	 * Custom parameter holding a period id; tryInitPage compares it with PerAttPeriod.getId() to
	 * pick the person period to show, and change2NewPersonAndUpdateView fills it from the cached
	 * current period id.
	 */
	public final static String CUS_PARAM_PERIOD_ID = "CUS_PARAM_PERIOD_ID";
	/**
	 * Ascending visible BO id list passed along when the form is reopened for another person; when
	 * present it is used as-is and takes precedence over both the page cache and
	 * CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST.
	 */
	public final static String CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID = "CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID";

    /**
     * Main tab control; its current tab decides which grid group tryInit*Tab builds, and it is
     * passed on as SELECT_TAB when the form is reopened.
     */
    private static final String KEY_TAB = "tabap4";
    /**
     * Second tab control; its current tab, checked against attitemSet, decides whether
     * showorginattitem is visible while the result tab is selected.
     */
    private static final String KEY_TAB_SIX = "tabap6";
    private static final String TAB_BASE_INFO = "baseinfo";
    private static final String TAB_BUS_INFO = "businfotab";
    private static final String TAB_RES_INFO = "resulttab";
    /**
     * Custom parameter naming the tab of KEY_TAB to reactivate after the form is reopened for
     * another person.
     */
    private static final String SELECT_TAB = "selectTab";
    /**
     * Tab keys under which the showorginattitem field is shown.
     */
    private static final Set<String> attitemSet = ImmutableSetUtil.of("tabpageap4", "tabpageap5", "accmttabpageap");

    /**
     * Writes to the cache only when the parameter is absent, because
     * fastGetCachedAscVisibleAttFileBoIdList reads the parameter directly whenever it exists, so a
     * cached copy would never be read.
     */
    private void fasterCacheAscVisibleAttFileBoIdList(List<Long> ascVisibleAttFileBoId) {
        JSONArray ascVisibleAttFileBoIdJson = this.getView().getFormShowParameter().getCustomParam(CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID);
        if (ascVisibleAttFileBoIdJson == null) {
            PersonCalculateCacheHelper.cacheAscVisibleAttFileBoIdList(getCache(), ascVisibleAttFileBoId);
        }
    }

    //优先从前端参数 CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID 取出，没有时再读缓存
    private List<Long> fastGetCachedAscVisibleAttFileBoIdList() {
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        JSONArray ascVisibleAttFileBoIdJson = formShowParameter.getCustomParam(CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID);
        if (ascVisibleAttFileBoIdJson == null) {
            return PersonCalculateCacheHelper.getCachedAscVisibleAttFileBoIdList(getCache());
        }
        // Each element is parsed through toString, so numeric and string-encoded ids both become
        // Long; for example [3, "5"] becomes [3L, 5L].
        return ascVisibleAttFileBoIdJson.stream().map(ele -> Long.parseLong(ele.toString())).collect(Collectors.toList());
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        final FormShowParameter formShowParameter = e.getFormShowParameter();
        final Long currentAttFileBoId = formShowParameter.getCustomParam(CUS_PARAM_CURRENT_ATT_FILE_BO_ID);
        if (null != currentAttFileBoId) {
            DynamicObject attFileBoNewestVersion = PersonCalculateHelper.queryAttFileBoNewestVersion(currentAttFileBoId, "");
            if (null != attFileBoNewestVersion) {
                final String name = attFileBoNewestVersion.getString("name");
                if (WTCStringUtils.isNotEmpty(name)) {
                    formShowParameter.setCaption(ResManager.loadKDString("核算详情-{0}", "TieTaskDetailList_1", "wtc-wtte-formplugin", name));
                }
            } else {
                formShowParameter.setCustomParam(CUS_PARAM_CURRENT_ATT_FILE_BO_ID, null);
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        final IFormView view = this.getView();
        final WTCPageCache cache = this.getCache();
        final FormShowParameter formShowParameter = view.getFormShowParameter();
        //将CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID 或者  CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST 放入缓存
        List<Long> ascVisibleAttFileBoId;
        JSONArray ascVisibleAttFileBoIdJson = formShowParameter.getCustomParam(CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID);
        if (ascVisibleAttFileBoIdJson == null) {
            JSONArray visibleAttFileBoIdList = formShowParameter.getCustomParam(CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST);
            ascVisibleAttFileBoId = PersonCalculateHelper.getInitAscVisibleAttFileBOID(visibleAttFileBoIdList);
        } else {
            ascVisibleAttFileBoId = ascVisibleAttFileBoIdJson.stream().map(ele -> Long.parseLong(ele.toString())).collect(Collectors.toList());
        }
        //缓存起来
        fasterCacheAscVisibleAttFileBoIdList(ascVisibleAttFileBoId);
        //当前考勤档案BOID
        final Long currentAttFileBoId = formShowParameter.getCustomParam(CUS_PARAM_CURRENT_ATT_FILE_BO_ID);
        // Cached even when null, so itemClick's null check on the cached id sees that no person is
        // open.
        PersonCalculateCacheHelper.cacheCurrentAttFileBoID(cache, currentAttFileBoId);
        // A null, zero or negative id all count as no person selected.
        if (currentAttFileBoId == null || currentAttFileBoId <= 0) {
            view.setVisible(Boolean.FALSE, "switch");
            return;
        }
        // The tab must be activated before tryInitPage, because tryInit*Tab read the current tab
        // of KEY_TAB to decide which grids to build; this restores the tab the user had before
        // switching person.
        String selectTab = formShowParameter.getCustomParam(SELECT_TAB);
        if (WTCStringUtils.isNotEmpty(selectTab)) {
            Tab tabAp = this.getView().getControl(KEY_TAB);
            tabAp.activeTab(selectTab);
        }
        this.tryInitPage();
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Changing the mode always clears the grids and init flags, and data is loaded again only
        // once a period or date range is chosen. Mode "2" drops the selected period and its cached
        // ids. Mode "1" refreshes the cached person period list and blanks the dates.
        if ("mhsselected".equals(propName)) {
            String newQueryType = dataEntity.getString("mhsselected");
            if (newQueryType == null) {
                return;
            }
            switch (newQueryType) {
            case "2":
                this.getModel().setValue("selectperiod", null);
                this.getModel().setValue("perattperiodid", null);
                PersonCalculateCacheHelper.removeCachedCurrentPeriodId(getCache());
                PersonCalculateCacheHelper.removeCachedCurrentPersonPeriodId(getCache());
                this.clearEntity();
                break;
            case "1":
                final Long attFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(getCache());
                // The period list is cached so that getCurPeriod, getPrePeriod and getNextPeriod
                // can navigate without another query.
                final List<PerAttPeriod> initPerAttPeriodList = PersonCalculateHelper.getInitPerAttPeriodList(this.getCurrentPersonId(), attFileBoId);
                PersonCalculateCacheHelper.cachePersonPeriodList(getCache(), initPerAttPeriodList);
                this.getModel().setValue("daterange_startdate", null);
                this.getModel().setValue("daterange_enddate", null);
                this.clearEntity();
                break;
            default:
                this.clearEntity();
                break;
            }
            return;
        } else if ("daterange_startdate".equals(propName)) {
            // When checkOwnDate rejects the pair, the method returns before the final updateView
            // and nothing is reloaded.
            if (!AttRecordUtils.checkOwnDate("daterange_startdate", "daterange_enddate", this.getView(), propName)) {
                return;
            }
            this.change2NewDateAndUpdateView(dataEntity.getDate(propName), dataEntity.getDate("daterange_enddate"));
        } else if ("daterange_enddate".equals(propName)) {
            if (!AttRecordUtils.checkOwnDate("daterange_startdate", "daterange_enddate", this.getView(), propName)) {
                return;
            }
            Date endDate = dataEntity.getDate(propName);
            this.change2NewDateAndUpdateView(dataEntity.getDate("daterange_startdate"), endDate);
        } else if ("showorginattitem".equals(propName)) {
            // Regenerates only the attendance item entries for the current range. It does nothing
            // when builtRange yields no range or when getAttFileRange finds no file ranges within
            // it.
            DateRange range = builtRange();
            if (range == null) {
                return;
            }
            Long attFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(getCache());
            List<DateRange> attFileRanges = PersonCalculateHelper.getAttFileRange(attFileBoId, range);
            if (WTCCollections.isEmpty(attFileRanges)) {
                return;
            }
            final AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
            PersonCalculateHelper.genAttItemEntryByAttFileBoId(attFileBoId, model, range, attFileRanges);
        }

        // Reached by the date branches, by the showorginattitem branch and by unmatched property
        // names; the mode branch returns before this point.
        this.getView().updateView();
    }

    @Override
    public void itemClick(final ItemClickEvent itemClickEvent) {
        String key = itemClickEvent.getItemKey();
        if (!"preperson".equals(key) && !"nextperson".equals(key)) {
            return;
        }
        //当前的考勤档案BoID
        final Long cachedCurrentAttFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(getCache());
        if (cachedCurrentAttFileBoId == null) {
            return;
        }
        //快速获取升序的可见考勤档案BOID列表
        final List<Long> cachedAscVisibleAttFileBoIdList = fastGetCachedAscVisibleAttFileBoIdList();
        //获取当前考勤档案BOID在可见的可查看考勤档案BOID列表中的位置
        int idx;
        // Linear search; idx ends equal to the list size when the current id is missing. Example:
        // with [10, 20, 30] and current 20, idx is 1, so previous gives 10 and next gives 30; with
        // current 30, next reports that this is the last person.
        for (idx = 0; idx < cachedAscVisibleAttFileBoIdList.size(); idx++) {
            Long boId = cachedAscVisibleAttFileBoIdList.get(idx);
            if (cachedCurrentAttFileBoId.equals(boId)) {
                break;
            }
        }
        // A current id not found in the visible list is reported as outside the user's permitted
        // range.
        if (idx == cachedAscVisibleAttFileBoIdList.size()) {
            this.getView().showErrorNotification(ResManager.loadKDString("当前查看的考勤档案不在您的权限范围内。请重新打开页面查看。", "PersonCalculateDetailEdit_0", "wtc-wtte-formplugin"));
            return;
        }
        Long newAttFileBoId;
        //根据当前考勤档案BOID在可见的可查看考勤档案BOID列表中的位置，获取前/后一个的可查看考勤档案BOID
        if ("preperson".equals(key)) {
            if (idx == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("已经是第一个人员。", "PersonCalculateDetailEdit_1", "wtc-wtte-formplugin"));
                return;
            }
            newAttFileBoId = cachedAscVisibleAttFileBoIdList.get(idx - 1);
        } else {
            if (idx == cachedAscVisibleAttFileBoIdList.size() - 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("已经是最后一个人员。", "PersonCalculateDetailEdit_2", "wtc-wtte-formplugin"));
                return;
            }
            newAttFileBoId = cachedAscVisibleAttFileBoIdList.get(idx + 1);
        }
        // Rather than reloading in place, the whole form is reopened for the new person.
        this.change2NewPersonAndUpdateView(newAttFileBoId);

    }

    @SuppressWarnings("unchecked")
    @Override
    public void closedCallBack(final ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        if (null == returnData) {
            return;
        }
        // Uses only the first selected primary key. The matching period is converted to this
        // module's PerAttPeriod model; when the query finds nothing, the period selection is reset
        // instead.
        if (HRStringUtils.equals(actionId, "selectperiod")) {
            PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
            queryParam.setExtendQFilter(new QFilter("id", "=", ((ListSelectedRowCollection) returnData).getPrimaryKeyValues()[0]));
            List<kd.wtc.wtbs.common.model.period.PerAttPeriod> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(queryParam);
            if (WTCCollections.isEmpty(perAttPeriodList)) {
                this.change2NewPeriodAndUpdateView(null);
            } else {
                kd.wtc.wtbs.common.model.period.PerAttPeriod perAttPeriod = perAttPeriodList.get(0);
                PerAttPeriod nextPeriod = new PerAttPeriod(perAttPeriod);
                this.change2NewPeriodAndUpdateView(nextPeriod);
            }
        } else if (HRStringUtils.equals(actionId, "switch")) {
            // Selected keys are cast straight to Long. The person opened is the BO id of the file
            // in the first returned auth entry.
            Object[] attFileIds = ((ListSelectedRowCollection) returnData).getPrimaryKeyValues();
            List<Long> attFileIdList = Arrays.stream(attFileIds).map(info -> (Long) info).collect(Collectors.toList());
            List<AttFileAuth> attFileAuthList = AttFileF7Utils.getAttFileAuthList(attFileIdList);
            if (attFileAuthList.isEmpty()) {
                return;
            }
            Long attFileBoId = WTCCollectionIndexUtil.getEleFromList(attFileAuthList, 0).isPresent() ? WTCCollectionIndexUtil.getEleFromList(attFileAuthList, 0).get().getAttFile().getBoid() : null;
            this.change2NewPersonAndUpdateView(attFileBoId);
        }
    }

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        final EntryGrid fileEntryGrid = this.getView().getControl("attfileentry");
        fileEntryGrid.addHyperClickListener(this);
        final EntryGrid shiftEntryGrid = this.getView().getControl("shiftentry");
        shiftEntryGrid.addHyperClickListener(this);
        final EntryGrid itemGrid = this.getView().getControl("itemdetailsentry");
        itemGrid.addHyperClickListener(this);
        final EntryGrid itemTotalGrid = this.getView().getControl("itemsumentry");
        itemTotalGrid.addHyperClickListener(this);
        final EntryGrid accmtGrid = this.getView().getControl("accmtrecoritem");
        accmtGrid.addHyperClickListener(this);
        final EntryGrid billGrid = this.getView().getControl("effectbillentry");
        billGrid.addHyperClickListener(this);
        //注册上下期间事件
        this.addClickListeners("previous", "previous1", "next", "next1");

        BasedataEdit selectPeriod = this.getView().getControl("selectperiod");
        selectPeriod.addBeforeF7SelectListener(this);

        BasedataEdit attFile = this.getView().getControl("attfilebase");
        attFile.addBeforeF7SelectListener(this);

        Toolbar toolbar = this.getControl("toolbarap");
        toolbar.addItemClickListener(this);
        // Both tab controls report to tabSelected: KEY_TAB for lazy grid building and KEY_TAB_SIX
        // for the visibility of showorginattitem.
        addTabSelectListener(KEY_TAB);
        addTabSelectListener(KEY_TAB_SIX);
    }

    private void addTabSelectListener(String key) {
        final Tab tabAp = this.getView().getControl(key);
        tabAp.addTabSelectListener(this);
    }

    /**
     * Test-and-set on a page-cache flag: it returns true only on the first call after
     * clearInitFlag, storing the key as its own value. For example, the first call for "baseinfo"
     * stores "initData4baseinfo" and returns true, and later calls return false.
     */
    private boolean tryInitTab(String tabKey) {
        final String keyName = "initData4" + tabKey;
        String beInit = getCache().get(keyName);
        if (beInit == null) {
            getCache().put(keyName, keyName);
            return true;
        }
        return false;
    }

    /**
     * Read-only form of the same flag, so tabSelected can skip the range queries for a tab that is
     * already built.
     */
    private boolean isInitedTab(String tabKey) {
        final String keyName = "initData4" + tabKey;
        String beInit = getCache().get(keyName);
        return beInit != null;
    }

    /**
     * Removing the flag makes the next tryInitTab for this tab return true, so its grids are built
     * again.
     */
    private void clearInitFlag(String tabKey) {
        final String keyName = "initData4" + tabKey;
        getCache().remove(keyName);
    }

    private boolean isBaseInfoTab(String tabKey) {
        return TAB_BASE_INFO.equals(tabKey);
    }

    private boolean isBusInfoTab(String tabKey) {
        return TAB_BUS_INFO.equals(tabKey);
    }

    private boolean isResInfoTab(String tabKey) {
        return TAB_RES_INFO.equals(tabKey);
    }

    /**
     * Visible when the selected tab is in attitemSet, or when the result tab is selected while
     * KEY_TAB_SIX currently shows one of those pages. For example, selecting "resulttab" while
     * tabap6 is on "tabpageap5" shows it, and selecting "baseinfo" hides it.
     */
    private void setShowOrginAttitem(String tabKey) {
        final Tab tabAp = this.getView().getControl(KEY_TAB_SIX);
        String currentTabKey = tabAp.getCurrentTab();
        getView().setVisible(attitemSet.contains(tabKey) || (isResInfoTab(tabKey) && attitemSet.contains(currentTabKey)), "showorginattitem");
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        setShowOrginAttitem(tabKey);
        if (isBaseInfoTab(tabKey) || isBusInfoTab(tabKey) || isResInfoTab(tabKey)) {
            if (isInitedTab(tabKey)) {
                return;
            }
            DateRange range = builtRange();
            if (range == null) {
                return;
            }
            final Long personId = this.getCurrentPersonId();
            Long attFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(getCache());
            List<DateRange> attFileRanges = PersonCalculateHelper.getAttFileRange(attFileBoId, range);
            if (WTCCollections.isEmpty(attFileRanges)) {
                return;
            }
            tryInitBaseInfoTab(range, attFileBoId, attFileRanges);
            tryInitBusInfoTab(range, attFileBoId, attFileRanges);
            tryInitResInfoTab(personId, range, attFileBoId, attFileRanges);
            this.getView().updateView();
        }
    }

    /**
     * Returns the range the grids are built for. In date mode both dates are needed; in period
     * mode it comes from the cached current period and is null when none is selected; any other
     * mode gives null.
     */
    private DateRange builtRange() {
        DateRange range = null;
        final DynamicObject dataEntity = this.getModel().getDataEntity();
        final String mhsSelected = dataEntity.getString("mhsselected");
        if ("2".equals(mhsSelected)) {
            final Date startDate = dataEntity.getDate("daterange_startdate");
            final Date endDate = dataEntity.getDate("daterange_enddate");
            if (startDate != null && endDate != null) {
                range = DateRange.range(startDate, endDate);
            }
        } else if ("1".equals(mhsSelected)) {
            final PerAttPeriod curPeriod = this.getCurPeriod();
            range = PersonCalculateHelper.getDateRange(curPeriod);
        }
        return range;
    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        final Control control = (Control) evt.getSource();
        String key = control.getKey();
        final String queryType = this.getView().getModel().getDataEntity().getString("mhsselected");
        if ("2".equals(queryType)) {
            if ("previous".equals(key) || "previous1".equals(key)) {
                Date preStartDate = this.getPreDate(getModel().getDataEntity().getDate("daterange_startdate"));
                Date preEndDate = this.getPreDate(getModel().getDataEntity().getDate("daterange_enddate"));
                getModel().setValue("daterange_enddate", preEndDate);
                getModel().setValue("daterange_startdate", preStartDate);
                this.change2NewDateAndUpdateView(preStartDate, preEndDate);
            } else if ("next".equals(key) || "next1".equals(key)) {
                Date nextStartDate = this.getNextDate(getModel().getDataEntity().getDate("daterange_startdate"));
                Date nextEndDate = this.getNextDate(getModel().getDataEntity().getDate("daterange_enddate"));
                getModel().setValue("daterange_startdate", nextStartDate);
                getModel().setValue("daterange_enddate", nextEndDate);
                this.change2NewDateAndUpdateView(nextStartDate, nextEndDate);
            }
            this.getView().updateView();
        } else if ("1".equals(queryType)) {
            if ("previous".equals(key)) {
                this.change2NewPeriodAndUpdateView(this.getPrePeriod());
            } else if ("next".equals(key)) {
                this.change2NewPeriodAndUpdateView(this.getNextPeriod());
            }
        }
    }

    /**
     * Keeps a range within one month: if end is on or after start plus one month, end becomes that
     * date minus one day. For example, a start on the 15th with an end two months later becomes
     * the 14th of the next month. The result is always written to daterange_enddate.
     */
    private Date setEndDate(Date startDate, Date endDate) {
        Date addMonthDate = HRDateTimeUtils.addMonth(startDate, 1);
        if (addMonthDate.compareTo(endDate) <= 0) {
            endDate = WTCDateUtils.addDays(addMonthDate, -1);
        }
        this.getModel().setValue("daterange_enddate", endDate);
        return endDate;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void hyperLinkClick(final HyperLinkClickEvent event) {
        String name = event.getFieldName();
        int rowIndex = event.getRowIndex();
        if (HRStringUtils.equals("attfile", name)) {
            // The file id is read from the clicked row of attfileentry, not from the cached
            // current BO.
            long attFileId = this.getModel().getEntryEntity("attfileentry").get(rowIndex).getLong("attfile_id");
            AttFileBusiness.showAttFileDetailForm(this.getView(), this, null, attFileId);
            return;
        }
        if (HRStringUtils.equals("ebnumber", name)) {
            DynamicObject billRow = this.getModel().getEntryEntity("effectbillentry").get(rowIndex);
            long billId = billRow.getLong("ebid");
            String formId = billRow.getString("ebformid");
            if (formId == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("非法单据类型。", "PersonCalculateDetailEdit_3", "wtc-wtte-formplugin"));
                return;
            }

            // The page id joins this page's id, the form id and the bill id, so each linked bill
            // gets its own page id derived from this page.
            BillShowParameter baseInfo = new BillShowParameter();
            baseInfo.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            baseInfo.setFormId(formId);
            baseInfo.setPkId(billId);
            baseInfo.setCustomParam("checkRightAppId", "wtam");

            // Unless this custom parameter is exactly "true", the opened bill is marked with
            // wtcbill_hasright "1".
            String keep2024r4beforeState = getView().getFormShowParameter().getCustomParam("wtc_bill_hide_update_keep2024r4beforeState");
            // 未要求保持旧状态时，标记已有单据权限
            if (!StringUtils.equals(keep2024r4beforeState, "true")) {
                baseInfo.setCustomParam("wtcbill_hasright", "1");
            }
            baseInfo.setPageId(getView().getPageId() + formId + billId);
            baseInfo.setStatus(OperationStatus.VIEW);
            baseInfo.setBillStatus(BillOperationStatus.VIEW);
            this.getView().showForm(baseInfo);
            return;
        }
        // Other link fields go through three parallel lookups that must stay in step; for example,
        // "sumitem" maps to form wtbd_attitem, grid itemsumentry and id field sumitem_id. An
        // unmapped field gives a null form id and the click is ignored.
        String formId = getFormId(name);
        if (formId == null) {
            return;
        }
        BillShowParameter baseInfo = new BillShowParameter();
        baseInfo.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseInfo.setFormId(formId);
        baseInfo.setStatus(OperationStatus.VIEW);
        baseInfo.setCustomParam("checkRightAppId", "wtp");
        long pkId = this.getModel().getEntryEntity(getEntryKey(name)).get(rowIndex).getLong(getEntryIdKey(name));
        baseInfo.setPkId(pkId);
        baseInfo.setPageId(getView().getPageId() + formId + pkId);
        this.getView().showForm(baseInfo);
    }

    /**
     * Returns the id column holding the linked record's primary key for each link field, or null
     * when the field is not mapped.
     */
    private String getEntryIdKey(String fieldName) {
        if (HRStringUtils.equals("shiftcode", fieldName)) {
            return "shift_id";
        } else if (HRStringUtils.equals("sumitem", fieldName)) {
            return "sumitem_id";
        } else if (HRStringUtils.equals("detailitem", fieldName)) {
            return "detailitem_id";
        } else if (HRStringUtils.equals("accmtitem", fieldName)) {
            return "accmtitem_id";
        }
        return null;
    }

    /**
     * Returns the grid whose row is read for each link field, paired with getEntryIdKey.
     */
    private String getEntryKey(String fieldName) {
        if (HRStringUtils.equals("shiftcode", fieldName)) {
            return "shiftentry";
        } else if (HRStringUtils.equals("sumitem", fieldName)) {
            return "itemsumentry";
        } else if (HRStringUtils.equals("detailitem", fieldName)) {
            return "itemdetailsentry";
        } else if (HRStringUtils.equals("accmtitem", fieldName)) {
            return "accmtrecoritem";
        }
        return null;
    }

    /**
     * Returns the form to open: shifts open wtbd_shift, and the three attendance-item links share
     * wtbd_attitem.
     */
    private String getFormId(String fieldName) {
        if (HRStringUtils.equals("shiftcode", fieldName)) {
            return "wtbd_shift";
        } else if (HRStringUtils.equals("sumitem", fieldName)
            || HRStringUtils.equals("detailitem", fieldName)
            || HRStringUtils.equals("accmtitem", fieldName)) {
            return "wtbd_attitem";
        }
        return null;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        if (HRStringUtils.equalsIgnoreCase(operateKey, "switch")) {
            BasedataEdit attFile = this.getView().getControl("attfilebase");
            attFile.click();
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        if (HRStringUtils.equals(event.getProperty().getName(), "selectperiod")) {
            final Long attFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(getCache());
            final List<QFilter> qFilters = ((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters();
            qFilters.add(new QFilter("attfileid", "=", attFileBoId));
            qFilters.add(new QFilter("busistatus", "=", "1"));
            event.getFormShowParameter().setCloseCallBack(new CloseCallBack(this, "selectperiod"));
        } else if (HRStringUtils.equals("attfilebase", event.getProperty().getName())) {
            List<Long> cachedAscVisibleAttFileBoId = fastGetCachedAscVisibleAttFileBoIdList();
            QFilter filter;
            if (!CollectionUtils.isEmpty(cachedAscVisibleAttFileBoId)) {
                filter = new QFilter("boid", "in", cachedAscVisibleAttFileBoId);
            } else {
                // An empty visible list is replaced by the single value 0L instead of an empty IN
                // list.
                filter = new QFilter("boid", "in", 0L);
            }
            final QFilter permRuleQFilter = getPermRuleQFilter();
            if (null != permRuleQFilter) {
                filter.and(permRuleQFilter);
            }
            event.addCustomQFilter(filter);
            FormShowParameter formShowParameter = event.getFormShowParameter();
            formShowParameter.setCustomParam("orgAppId", "wtte");
            formShowParameter.setCustomParam("orgEntityId", "wtte_tietaskdetail");
            formShowParameter.setCustomParam("orgField", "attfile.affiliateadminorg");
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "switch"));
            AttFileQueryServiceImpl.getInstance().setFileF7OrgPerm(formShowParameter, "wtte_tietaskdetail", "wtte");
        }
    }

    /**
     * Wraps getPageCache() in a new WTCPageCache on every call; callers share state only through
     * the underlying page cache.
     */
    private WTCPageCache getCache() {
        return new WTCPageCache(getPageCache());
    }

    private QFilter getPermRuleQFilter() {
        // Data rule for the attfile property of wtte_tietaskdetail for the current user; it may be
        // null, and only a non-null rule is added to the F7 filter.
        IHRCSMService hrcsmService = new HRCSMServiceImpl();
        return hrcsmService.getDataRuleForBdProp(RequestContext.get().getCurrUserId(), "wtte", "wtte_tietaskdetail", "attfile", "47150e89000000ac", new HashMap<>(1));
    }

    /**
     * 根据当前考勤档案和页面参数初始化页面数据
     */
    public void tryInitPage() {
        final IFormView view = this.getView();
        final WTCPageCache cache = this.getCache();
        final DynamicObject dataEntity = this.getModel().getDataEntity();
        final FormShowParameter parameter = view.getFormShowParameter();
        //当前考勤档案BOID
        final Long currentAttFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(cache);
        if (currentAttFileBoId <= 0) {
            return;
        }
        this.getModel().setValue("attfilebase", currentAttFileBoId);
        DynamicObject attFileBoNewestVersion = PersonCalculateHelper.queryAttFileBoNewestVersion(currentAttFileBoId, "");
        if (attFileBoNewestVersion == null) {
            return;
        }
        // The person id comes from the newest file version, and the period list below is queried
        // with it.
        final long attPersonId = PersonCalculateHelper.getAttPersonId(attFileBoNewestVersion);
        this.getModel().setValue("attperson", attPersonId);

        this.initPageAttFileBoInfo(attFileBoNewestVersion);

        String cusParamBeginDate = parameter.getCustomParam("CUS_PARAM_BEGIN_DATE");
        //当CUS_PARAM_BEGIN_DATE不为空，按日期范围查询，否则按期间查询
        final Long periodIdPk = parameter.getCustomParam(CUS_PARAM_PERIOD_ID);
        if (cusParamBeginDate == null && periodIdPk == null) {
            return;
        }
        if (cusParamBeginDate != null) {
            //按日期范围
            String cusParamEndDate = parameter.getCustomParam("CUS_PARAM_END_DATE");
            // The mode is written directly on the data entity before reloading, so builtRange and
            // later handlers read date mode.
            dataEntity.set("mhsselected", "2");
            Date date = WTCDateUtils.str2Date(cusParamBeginDate, "yyyy-MM-dd HH:mm:ss");
            Date endDate = WTCDateUtils.str2Date(cusParamEndDate, "yyyy-MM-dd HH:mm:ss");
            dataEntity.set("daterange_startdate", date);
            // The passed end date is capped to at most one month after the start before the grids
            // load.
            endDate = setEndDate(date, endDate);
            this.change2NewDateAndUpdateView(date, endDate);
        } else {
            //人事业务期间
            dataEntity.set("mhsselected", "1");
            //查询并缓存人员的考勤期间，再定位到传入的期间
            final List<PerAttPeriod> personPeriodList = PersonCalculateHelper.getInitPerAttPeriodList(attPersonId, currentAttFileBoId);
            PersonCalculateCacheHelper.cachePersonPeriodList(cache, personPeriodList);
            // There is no break, so each matching entry triggers change2NewPeriodAndUpdateView;
            // when none matches, no period is selected and the grids stay empty.
            for (PerAttPeriod personPeriod : personPeriodList) {
                if (periodIdPk.equals(personPeriod.getId())) {
                    this.change2NewPeriodAndUpdateView(personPeriod);
                }
            }
        }
        view.updateView();
    }

    private void change2NewPersonAndUpdateView(final Long attFileBoId) {
        // Rebuilds the show parameters from cached state: the new BO id, the ascending list (so
        // the reopened form skips deriving it), the current period id, the dates when in date
        // mode, and the current tab. The form opens in the current form under the same page id.
        final FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        parameter.setFormId("wtte_evadetails");
        parameter.setCustomParam(CUS_PARAM_CURRENT_ATT_FILE_BO_ID, attFileBoId);
        List<Long> attFileBoIdList = fastGetCachedAscVisibleAttFileBoIdList();
        parameter.setCustomParam(CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID, attFileBoIdList);
        final Long cachedCurrentPeriodId = PersonCalculateCacheHelper.getCachedCurrentPeriodId(this.getCache());
        parameter.setCustomParam(CUS_PARAM_PERIOD_ID, cachedCurrentPeriodId);
        if (HRStringUtils.equals(this.getModel().getDataEntity().getString("mhsselected"), "2")) {
            parameter.setCustomParam("CUS_PARAM_BEGIN_DATE", this.getModel().getDataEntity().get("daterange_startdate"));
            parameter.setCustomParam("CUS_PARAM_END_DATE", this.getModel().getDataEntity().get("daterange_enddate"));
        }
        Tab tab = this.getView().getControl(KEY_TAB);
        String currentTab = tab.getCurrentTab();
        parameter.setCustomParam(SELECT_TAB, currentTab);
        parameter.setPageId(this.getView().getPageId());
        this.getView().showForm(parameter);
    }

    /**
     * 初始化考勤档案BO相关信息
     */
    private void initPageAttFileBoInfo(final DynamicObject attFileDy) {
        // Fills the header from the file's header DTO and replaces the headsculpture control
        // metadata with an image bearing the person's picture key. A normal attendance status
        // shows attnormal, and any other status shows attstop.
        final IDataModel model = this.getModel();
        AttFileHeaderDto attFileHeader = AttFileServiceSupport.getAttFileHeader(attFileDy);
        String headPic = attFileHeader.getHeadSculpture();
        final ImageAp portrait = new ImageAp();
        portrait.setKey("headsculpture");
        portrait.setImageKey(headPic);
        this.getView().updateControlMetadata(portrait.getKey(), portrait.createControl());
        model.setValue("sex", attFileHeader.getGenderName());
        model.setValue("personcompany", attFileHeader.getCompanyName());
        Object departmentName = attFileHeader.getAdminOrgName();
        model.setValue("depempname", departmentName);
        model.setValue("country", attFileHeader.getDependencyName());
        model.setValue("number", attFileHeader.getNumber());
        model.setValue("atttag", attFileDy.getString("atttag.name"));
        String attendStatus = attFileHeader.getAttStatus();
        boolean isNormal = HRStringUtils.equals(AttStatusEnum.ATT_NORMAL.getCode(), attendStatus);
        this.getView().setVisible(isNormal, "attnormal");
        this.getView().setVisible(!isNormal, "attstop");
        this.getView().updateView();
    }

    /**
     * 重新加载实体的数据
     *
     * @param showDateRange 显示的时间范围
     */
    public void reloadEntryData(final Long personId, final DateRange showDateRange) {
        // Clearing first resets every tab's init flag, so whichever tab is current is built for
        // the new range. If the file has no ranges within showDateRange, all grids stay empty.
        clearEntity();
        final Long cachedCurrentAttFileBoId = PersonCalculateCacheHelper.getCachedCurrentAttFileBoId(this.getCache());
        List<DateRange> attFileRanges = PersonCalculateHelper.getAttFileRange(cachedCurrentAttFileBoId, showDateRange);
        if (WTCCollections.isEmpty(attFileRanges)) {
            return;
        }
        if (showDateRange != null && cachedCurrentAttFileBoId != null) {
            tryInitBaseInfoTab(showDateRange, cachedCurrentAttFileBoId, attFileRanges);
            tryInitBusInfoTab(showDateRange, cachedCurrentAttFileBoId, attFileRanges);
            tryInitResInfoTab(personId, showDateRange, cachedCurrentAttFileBoId, attFileRanges);
        }
    }

    /**
     * Builds the attendance item and message grids, only when the result tab is current and not
     * yet built for this range.
     */
    private void tryInitResInfoTab(Long personId, DateRange showDateRange, Long cachedCurrentAttFileBoId, List<DateRange> attFileRanges) {
        final Tab tabAp = this.getView().getControl(KEY_TAB);
        String tabKey = tabAp.getCurrentTab();
        if (isResInfoTab(tabKey) && tryInitTab(tabKey)) {
            final AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
            PersonCalculateHelper.genAttItemEntryByAttFileBoId(cachedCurrentAttFileBoId, model, showDateRange, attFileRanges);
            PersonCalculateHelper.genMessageEntry(personId, model, showDateRange, attFileRanges);
        }
    }

    /**
     * Builds the effective card and effective bill grids, only when the business tab is current
     * and not yet built.
     */
    private void tryInitBusInfoTab(DateRange showDateRange, Long cachedCurrentAttFileBoId, List<DateRange> attFileRanges) {
        final Tab tabAp = this.getView().getControl(KEY_TAB);
        String tabKey = tabAp.getCurrentTab();
        if (isBusInfoTab(tabKey) && tryInitTab(tabKey)) {
            final AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
            PersonCalculateHelper.genEffectCardEntry(cachedCurrentAttFileBoId, model, showDateRange, attFileRanges);
            PersonCalculateHelper.genEffectBillEntry(cachedCurrentAttFileBoId, model, showDateRange, attFileRanges);
        }
    }

    /**
     * Builds the file, evaluation info and shift grids, only when the base info tab is current and
     * not yet built.
     */
    private void tryInitBaseInfoTab(DateRange showDateRange, Long cachedCurrentAttFileBoId, List<DateRange> attFileRange) {
        final Tab tabAp = this.getView().getControl(KEY_TAB);
        String tabKey = tabAp.getCurrentTab();
        if (isBaseInfoTab(tabKey) && tryInitTab(tabKey)) {
            final AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
            PersonCalculateHelper.genAttFileEntry(cachedCurrentAttFileBoId, model, showDateRange);
            PersonCalculateHelper.genEvaInfoEntry(cachedCurrentAttFileBoId, model);
            PersonCalculateHelper.genShiftEntry(cachedCurrentAttFileBoId, model, showDateRange, attFileRange);
        }
    }

    /**
     * 清空所有Entry中的数据
     */
    public void clearEntity() {
        // Each group's init flag is cleared together with its grids, so a later reload or tab
        // selection builds them again instead of skipping empty tabs.
        final IFormView view = this.getView();

        this.clearInitFlag(TAB_BASE_INFO);
        view.getModel().deleteEntryData("attfileentry");
        view.getModel().deleteEntryData("attinfoentry");
        view.getModel().deleteEntryData("shiftentry");
        this.clearInitFlag(TAB_BUS_INFO);
        view.getModel().deleteEntryData("effectcardentry");
        view.getModel().deleteEntryData("effectbillentry");
        this.clearInitFlag(TAB_RES_INFO);
        view.getModel().deleteEntryData("itemsumentry");
        view.getModel().deleteEntryData("itemdetailsentry");
        view.getModel().deleteEntryData("accmtrecoritem");
        view.getModel().deleteEntryData("messageentry");
    }

    /**
     * 按日期范围查询时，传递新的时间范围进行清空重新赋值
     *
     * @param startDate 新的开始日期
     * @param endDate   新的结束日期
     */
    private void change2NewDateAndUpdateView(final Date startDate, final Date endDate) {
        // A missing start or end clears the grids instead of reloading them.
        if (startDate != null && endDate != null) {
            reloadEntryData(this.getCurrentPersonId(), DateRange.range(startDate, endDate));
        } else {
            this.clearEntity();
        }
        this.getView().updateView();
    }

    /**
     * 获取前一天的日期
     *
     * @param date 输入的日期
     * @return 输入日期的前一天
     */
    private Date getPreDate(final Date date) {
        // A null date stays null, so stepping a blank range leaves it blank and
        // change2NewDateAndUpdateView clears the grids.
        if (date == null) {
            return null;
        }
        return WTCDateUtils.addDays(date, -1);
    }

    /**
     * 获取后一天的日期
     *
     * @param date 输入的日期
     * @return 输入日期的后一天
     */
    private Date getNextDate(final Date date) {
        // Same null pass-through as getPreDate, shifting one day forward.
        if (date == null) {
            return null;
        }
        return WTCDateUtils.addDays(date, 1);
    }

    /**
     * 更新期间显示名字
     *
     * @param newPeriod 最新的期间信息
     */
    private void change2NewPeriodAndUpdateView(final PerAttPeriod newPeriod) {
        // A null period resets the selector, the label and the cached period ids, and clears the
        // grids. Otherwise it shows the period's start and end dates on the label and caches its
        // id and key (the state getCurPeriod reads), then reloads the grids for its range.
        if (newPeriod == null) {
            this.getModel().setValue("selectperiod", null);
            this.getModel().setValue("perattperiodid", null);
            final Label label = this.getControl("labelap1");
            label.setText(ResManager.loadKDString("期间日期范围 开始 ~ 结束", "PersonCalculateDetailEdit_6", "wtc-wtte-formplugin"));
            PersonCalculateCacheHelper.removeCachedCurrentPeriodId(this.getCache());
            PersonCalculateCacheHelper.removeCachedCurrentPersonPeriodId(this.getCache());
            this.clearEntity();
        } else {
            final Long id = newPeriod.getId();
            final String newPersonPeriodId = newPeriod.getKey();
            this.getModel().setValue("selectperiod", id);
            this.getModel().setValue("perattperiodid", newPersonPeriodId);
            String rangeStart = WTCInteDateUtil.formatDateBySysTzAndUserFmt(newPeriod.getStartDate());
            String rangeEnd = WTCInteDateUtil.formatDateBySysTzAndUserFmt(newPeriod.getEndDate());
            final String labelText = String.format(ResManager.loadKDString("期间日期范围 %1$s ~ %2$s","PersonCalculateDetailEdit_7", "wtc-wtte-formplugin"),rangeStart,rangeEnd);
            final Label label = this.getControl("labelap1");
            label.setText(labelText);
            PersonCalculateCacheHelper.cacheCurrentPeriodId(this.getCache(), id);
            PersonCalculateCacheHelper.cacheCurrentPersonPeriodId(this.getCache(), newPersonPeriodId);
            this.reloadEntryData(this.getCurrentPersonId(), PersonCalculateHelper.getDateRange(newPeriod));
        }
        this.getView().updateView();
    }

    /**
     * Looks the current period up in the cached person period list, requiring both the cached id
     * and the cached person-period key to match; it returns null when either is missing or no
     * entry matches.
     */
    private PerAttPeriod getCurPeriod() {
        final Long cachedCurrentPeriodId = PersonCalculateCacheHelper.getCachedCurrentPeriodId(this.getCache());
        final String cachedCurrentPersonPeriodId = PersonCalculateCacheHelper.getCachedCurrentPersonPeriodId(this.getCache());
        if (cachedCurrentPeriodId == null || cachedCurrentPersonPeriodId == null) {
            return null;
        }
        List<PerAttPeriod> cachedPersonPeriodList = PersonCalculateCacheHelper.getCachedPersonPeriodList(this.getCache());
        for (int idx = 0; idx < cachedPersonPeriodList.size(); idx++) {
            final PerAttPeriod perAttPeriod = cachedPersonPeriodList.get(idx);
            if (cachedCurrentPeriodId.equals(perAttPeriod.getId()) && cachedCurrentPersonPeriodId.equals(perAttPeriod.getKey())) {
                return perAttPeriod;
            }
        }
        return null;
    }

    /**
     * Example: with cached periods [A, B, C] and B current, it returns A. With A current, it shows
     * a notification and returns A again. When the current period is not found, it returns null,
     * which change2NewPeriodAndUpdateView treats as clearing the selection.
     */
    private PerAttPeriod getPrePeriod() {
        final Long cachedCurrentPeriodId = PersonCalculateCacheHelper.getCachedCurrentPeriodId(this.getCache());
        final String cachedCurrentPersonPeriodId = PersonCalculateCacheHelper.getCachedCurrentPersonPeriodId(this.getCache());
        if (cachedCurrentPeriodId == null || cachedCurrentPersonPeriodId == null) {
            return null;
        }
        List<PerAttPeriod> cachedPersonPeriodList = PersonCalculateCacheHelper.getCachedPersonPeriodList(this.getCache());
        int idx;
        for (idx = 0; idx < cachedPersonPeriodList.size(); idx++) {
            final PerAttPeriod perAttPeriod = cachedPersonPeriodList.get(idx);
            if (cachedCurrentPeriodId.equals(perAttPeriod.getId()) && cachedCurrentPersonPeriodId.equals(perAttPeriod.getKey())) {
                break;
            }
        }
        if (idx == 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("已经是第一个期间。","PersonCalculateDetailEdit_8", "wtc-wtte-formplugin"));
            return cachedPersonPeriodList.get(0);
        }
        if (idx == cachedPersonPeriodList.size()) {
            return null;
        }
        return cachedPersonPeriodList.get(idx - 1);
    }

    /**
     * Mirror of getPrePeriod: with [A, B, C] and B current it returns C, with C current it
     * notifies and returns C, and when the current period is not found it returns null.
     */
    private PerAttPeriod getNextPeriod() {
        final Long cachedCurrentPeriodId = PersonCalculateCacheHelper.getCachedCurrentPeriodId(this.getCache());
        final String cachedCurrentPersonPeriodId = PersonCalculateCacheHelper.getCachedCurrentPersonPeriodId(this.getCache());
        if (cachedCurrentPeriodId == null || cachedCurrentPersonPeriodId == null) {
            return null;
        }
        List<PerAttPeriod> cachedPersonPeriodList = PersonCalculateCacheHelper.getCachedPersonPeriodList(this.getCache());
        int idx;
        for (idx = 0; idx < cachedPersonPeriodList.size(); idx++) {
            final PerAttPeriod perAttPeriod = cachedPersonPeriodList.get(idx);
            if (cachedCurrentPeriodId.equals(perAttPeriod.getId()) && cachedCurrentPersonPeriodId.equals(perAttPeriod.getKey())) {
                break;
            }
        }
        if (idx == cachedPersonPeriodList.size() - 1) {
            this.getView().showErrorNotification(ResManager.loadKDString("已经是最后一个期间。","PersonCalculateDetailEdit_9", "wtc-wtte-formplugin"));
            return cachedPersonPeriodList.get(cachedPersonPeriodList.size() - 1);
        }
        if (idx == cachedPersonPeriodList.size()) {
            return null;
        }
        return cachedPersonPeriodList.get(idx + 1);
    }

    private Long getCurrentPersonId() {
        // Reads the attperson_id that tryInitPage set from the newest file version.
        return this.getModel().getDataEntity().getLong("attperson_id");
    }

}
