/*
 * Backs the page that shows, step by step, how one attendance result was calculated for an
 * employee on one date. During beforeBindData it loads the stored calculation-plan JSON for that
 * employee, date and version, keeps only the buckets reachable from the selected ids, and
 * reattaches them to their steps. It then fills the person header from the matching result rows,
 * and for each phase and step embeds a parameter form and a bucket-list form in that phase's
 * panel. An anchor tree of phases and steps is built in the same pass and added at the end, so
 * loadPhaseInfo must run before initAnchor.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.ai.util.JsonUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.entity.AnchorItems;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Donothing;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.business.accountplan.AccountPlanBuryPointUtil;
import kd.wtc.wtbs.business.attfile.AttFileServiceSupport;
import kd.wtc.wtbs.business.attfile.dto.AttFileHeaderDto;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.jsondto.AccountPlanJsonDto;
import kd.wtc.wtbs.common.model.jsondto.AttitemJsonDto;
import kd.wtc.wtbs.common.model.jsondto.BucketJsonDto;
import kd.wtc.wtbs.common.model.jsondto.PhaseJsonDto;
import kd.wtc.wtbs.common.model.jsondto.StepJsonDto;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 打开计算规则页面插件。
 * 考勤结果-打开计算规则的页面。
 *
 */
public final class CalCulateStepFormPlugin extends HRCoreBaseBillEdit {

    private final static Log LOG = LogFactory.getLog(CalCulateStepFormPlugin.class);

    /**
     * Resource project key passed to ResManager.loadKDString for the phase caption template.
     */
    private static final String WTC_WTTE_FORMPLUGIN = "wtc-wtte-formplugin";

    /**
     * Number of panels named calparameters1 to calparameters9; all are hidden before binding, and
     * loadPhaseInfo shows one per phase it renders.
     */
    private static final int MAX_TIME_SEQ_NUM = 9;

    private static HRBaseServiceHelper hisServiceHelper = new HRBaseServiceHelper("wtte_attrecorddetailhis");
    /**
     * Reads the per-item detail rows, filtered by the id of the base row found through
     * baseServiceHelper.
     */
    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_attrecorddetail");

    private static HRBaseServiceHelper accumtServiceHelper = new HRBaseServiceHelper("wtte_accmtrecord");
    /**
     * Reads the base result row (file, employee, dates) that detail rows point to through their
     * attmain field.
     */
    private HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtte_attrecordbase");
    private static HRBaseServiceHelper accumtHisServiceHelper = new HRBaseServiceHelper("wtte_accmtrecordhis");
    /**
     * Holds one datajson string per employee, owndate and version; it is the only source of the
     * phase, step and bucket tree shown here.
     */
    private HRBaseServiceHelper dataJsonHelper = new HRBaseServiceHelper("wtte_datajson");
    /**
     * Used only to replace phase names with the names stored on the plan's entry rows.
     */
    private HRBaseServiceHelper accountPlanServiceHelper  = new HRBaseServiceHelper("wtp_accountplan");
    /**
     * Used only to replace step names with the names stored on the step records.
     */
    private HRBaseServiceHelper accountStepServiceHelper  = new HRBaseServiceHelper("wtp_accountsteps");

    @Override
    public void beforeBindData(EventObject eventObject) {
        // Panels are hidden first so that only those for phases that actually have steps are shown
        // again later in loadPhaseInfo.
        super.beforeBindData(eventObject);
        //设置子元素不可见
        for(int i=1; i<=MAX_TIME_SEQ_NUM; i++) {
            getView().setVisible(Boolean.FALSE, "calparameters" + i);
        }
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String parentFormId = this.getView().getFormShowParameter().getParentFormId();
        // Bucket ids selected on the calling page, held as strings; they are trimmed and parsed to
        // Long below.
        List<String> parentIds = (List<String>)customParams.get("parentIds");
        Long employeeId = (Long)customParams.get("employeeid");
        Long attItemId = (Long)customParams.get("attitemid");
        Long attItemVid = (Long)customParams.get("attitemvid");
        String ownDate = (String)customParams.get("owndate");
        String version = (String)customParams.get("versionid");
        String pageType = (String)customParams.get("pageType");
        // Accumulation pages pass pageType "accmt"; this flag picks the accumulation record
        // sources and turns on the value override below.
        boolean isAccmt = HRStringUtils.equals("accmt", pageType);
        //报表历史档案维度的过滤条件的归档库
        String archiveRoute = (String)customParams.get("wtc_archiveRoute");
        //分步计算展示考勤项或定额项 实际修改后的值
        BigDecimal valueLong = (BigDecimal)customParams.get("valuelong");
        // If parsing fails the error is only logged and parsedOwnDate stays null, so the owndate filters
        // below compare against null and usually find nothing.
        Date parsedOwnDate = null;
        try {
            parsedOwnDate = new SimpleDateFormat("yyyy-MM-dd").parse(ownDate);
        } catch (ParseException parseException) {
            LOG.error(parseException);
        }
        QFilter dataJsonPersonQFilter = new QFilter("employeeid", "=", employeeId);
        QFilter ownDateQFilter = new QFilter("owndate", "=", parsedOwnDate);
        QFilter versionQFilter = new QFilter("version", "=", version);
        // The datajson row is keyed by employee, date and version; when no row matches, the whole
        // method ends and the page stays empty.
        DynamicObject dataJsonObj = dataJsonHelper.loadDynamicObject(dataJsonPersonQFilter,
                ownDateQFilter,
                versionQFilter);
        if (Objects.nonNull(dataJsonObj)) {
            String dataJson = dataJsonObj.getString("datajson");
            AccountPlanJsonDto accountPlanJsonDto = null;
            try {
                accountPlanJsonDto = JsonUtil.decodeFromString(dataJson, AccountPlanJsonDto.class);
                LOG.info("accountPlanJsonDto->{},dataJson->{}",accountPlanJsonDto,dataJson);
            } catch (Exception exception) {
                LOG.error("jsonProcessingException_error",exception);
            }
            // A decode failure is logged above and ends up here, so the header and anchors are
            // never filled.
            if(accountPlanJsonDto == null){
                LOG.info("accountPlanJsonDto is null, employeeId={},attItemId={},ownDate={} ",
                        employeeId,attItemId,ownDate);
                return;
            }

            List<BucketJsonDto> currentList = new ArrayList<>(16);
            List<BucketJsonDto> allBucketJsonDto = accountPlanJsonDto.takeAllBucketJsonDto();
            // A string that is not a number after trimming throws NumberFormatException here.
            List<Long> parent = parentIds.stream().map(parentId -> Long.parseLong(parentId.trim())).collect(Collectors.toList());
            // 取出不包含在左边树形之中的桶,防止多选引起的重复
            getCurrentList(currentList, allBucketJsonDto,parent);
            // getCurrentList can reach the same bucket through several selected ids or shared
            // ancestors; distinct keeps the first occurrence in selection order.
            currentList = currentList.stream().distinct().collect(Collectors.toList());
            // 过滤掉不需要的
            getCurrentPlanDto(accountPlanJsonDto, currentList);
            //只需要过滤在关联项的桶中
            accountPlanJsonDto.clear();
            if(isAccmt){
                // Runs after the buckets are reattached, so the changed values are the ones the
                // embedded list forms receive.
                modifyValueWhenAccumt(parentFormId,currentList,parent,attItemVid,valueLong);
            }
            QFilter attfileQFilter = new QFilter("attmain.versionid", "=", version);
            DynamicObject detailDyn = null;
            DynamicObject baseDyn = null;
            QFilter attItemIdQFilter = new QFilter("attitemid", "=", attItemId);
            QFilter personQFilter = new QFilter("employeeid", "=", employeeId);
            String baseSelect =  "id,attfileid.id,employeeid.id,calculatedate,owndate";
            String detailSelect =  "attitemid.name,attitemid.number";
            //如果是历史数据考勤结果
            if (HRStringUtils.equals("wtte_recordreport", parentFormId) &&
                    WTCStringUtils.isNotEmpty(archiveRoute)) {
                // Both queries inside this block run under the archive route, so the result is
                // read from the archive named by archiveRoute; the route is closed when the block
                // exits.
                try (ArchiveRoute ar = ArchiveRoute.mapRoute("wtc", archiveRoute)) {
                    baseDyn = baseServiceHelper.queryOriginalOne(baseSelect,
                            personQFilter, ownDateQFilter);

                    if (null != baseDyn) {
                        QFilter mainId = new QFilter("attmain", "=", baseDyn.getLong("id"));
                        detailDyn = serviceHelper.queryOriginalOne(detailSelect,
                                ownDateQFilter, mainId, attItemIdQFilter);
                    }
                }
            } else if(HRStringUtils.equals("wtte_accmtrecordreport", parentFormId) && isAccmt){
                // For accumulation records the base row already carries the item name and number,
                // so the same row serves as the detail row and no second query runs.
                baseDyn =  new HRBaseServiceHelper("wtte_accmtrecord").queryOriginalOne(baseSelect+",attitemid.name,attitemid.number",
                        personQFilter, ownDateQFilter);
                detailDyn = baseDyn;
            } else if(HRStringUtils.equals("wtte_attrecordlist", parentFormId) && isAccmt){
                // Same single-row pattern as above, but reading wtte_accmtrecordhis when opened
                // from wtte_attrecordlist.
                baseDyn =  new HRBaseServiceHelper("wtte_accmtrecordhis").queryOriginalOne(baseSelect+",attitemid.name,attitemid.number",
                        personQFilter, ownDateQFilter);
                detailDyn = baseDyn;
            }
            else {
                // Default path: find the base row for employee and date, then the detail row for
                // the requested item under that base row.
                baseDyn = baseServiceHelper.queryOriginalOne(baseSelect, personQFilter, ownDateQFilter);
                if (null != baseDyn) {
                    QFilter mainId = new QFilter("attmain", "=", baseDyn.getLong("id"));
                    detailDyn = serviceHelper.queryOriginalOne(detailSelect, ownDateQFilter, mainId, attItemIdQFilter);
                }
            }
            List<PhaseJsonDto> phaseList = accountPlanJsonDto.getPhaseList();
            // Runs before the anchors are built; setDateInfo inside it reads the first bucket of
            // the first step, so it needs the bucket lists rebuilt above.
            loadPersonInfo(detailDyn, baseDyn, phaseList);

            List<AnchorItems> headerNode = Lists.newArrayListWithExpectedSize(16);
            loadPhaseInfo(phaseList, headerNode);
            initAnchor(headerNode);
        }
    }

    /**
     * Only acts when opened from one of the two accumulation forms. For each bucket whose id was
     * directly selected, every item whose id equals attItemVid gets its value replaced by
     * valueLong. Ancestor buckets pulled in by getCurrentList are skipped. Example: with parentIds
     * [10] and buckets 10 and 7 in currentList, only bucket 10's items are checked. The comparison
     * unboxes attItemVid, so a null value throws.
     */
    private void modifyValueWhenAccumt(String parentFormId,List<BucketJsonDto> currentList,List<Long> parentIds,Long attItemVid,BigDecimal valueLong) {
        if (HRStringUtils.equals("wtte_accmtrecordreport", parentFormId) || HRStringUtils.equals("wtte_attrecordlist", parentFormId)) {
            // 修改桶中项目的值
            for (BucketJsonDto bucketJsonDto : currentList) {
                Long bucketId = bucketJsonDto.getBucketId();
                if (!parentIds.contains(bucketId)){
                    continue;
                }
                List<AttitemJsonDto> attitemList = bucketJsonDto.getAttitemList();
                for (AttitemJsonDto attitemJsonDto : attitemList) {
                    long attitemId = attitemJsonDto.getAttitemId();
                    // The match is on attItemVid, the item version id, not on attItemId.
                    if (attitemId == attItemVid){
                        attitemJsonDto.setItemValue(valueLong);
                    }
                }
            }

        }
    }

    /**
     * Fills two id-to-name maps for loadPhaseInfo. Phase names come from the plan entry rows and
     * step names from the step records, and both queries keep the first row when an id repeats.
     * The bury-point phase and step are given their names from AccountPlanBuryPointUtil first;
     * putAll runs later, so a name queried for the same id replaces them.
     */
    private void buildPhaseNameMap(List<PhaseJsonDto> phaseList, Map<Long, String> phaseMap,
                                   Map<Long, String> stepMap) {
        List<Long> phaseIdList = Lists.newArrayListWithExpectedSize(16);
        List<Long> stepIdList = Lists.newArrayListWithExpectedSize(16);
        for (PhaseJsonDto phase : phaseList) {
            Long id = phase.getId();
            if( id != null) {
                phaseIdList.add(id);
                Long buryPointPhaseId = AccountPlanBuryPointUtil.getPointPhaseId(true);
                if(id.equals(buryPointPhaseId)){
                    phaseMap.put(id,AccountPlanBuryPointUtil.getPointPhaseName(true));
                    stepMap.put(AccountPlanBuryPointUtil.getPointStepId(true),AccountPlanBuryPointUtil.getPointStepName(true));
                }
            }
            // Step ids are collected even for phases whose id is null, because only the phase
            // lookup needs the phase id.
            stepIdList.addAll(phase.getSteps().stream().map(StepJsonDto::getStepId).collect(Collectors.toList()));
        }
        // An empty phase list leaves both id lists empty, so both queries are skipped.
        if (CollectionUtils.isEmpty(phaseList)) {
            return;
        }
        phaseMap.putAll(Arrays.stream(accountPlanServiceHelper.queryOriginalArray("entryentity.id, entryentity.phasenamelang",
                        new QFilter[]{new QFilter("entryentity.id", "in", phaseIdList)}))
                .collect(Collectors.toMap(ob -> ob.getLong("entryentity.id"),
                        ob -> ob.getString("entryentity.phasenamelang"), (oldValue, newValue) -> oldValue)));
        if (CollectionUtils.isEmpty(stepIdList)) {
            return;
        }
        stepMap.putAll(Arrays.stream(accountStepServiceHelper.queryOriginalArray("id, name",
                        new QFilter[]{new QFilter("id", "in", stepIdList)}))
                .collect(Collectors.toMap(ob -> ob.getLong("id"),
                        ob -> ob.getString("name"), (oldValue, newValue) -> oldValue)));
    }

    /**
     * Builds one phase anchor per phase, holding one step anchor per step, in list order with
     * 1-based numbering. For each step it also embeds two child forms in that phase's panel. A
     * parameter form goes into a new stepflex container, and a bucket-list form goes into a
     * steplistflex container whose form id is chosen by the first bucket's type.
     */
    private void loadPhaseInfo(List<PhaseJsonDto> phaseList, List<AnchorItems> headerNode) {
        Map<Long, String> phaseMap = Maps.newHashMapWithExpectedSize(16);
        Map<Long, String> stepMap = Maps.newHashMapWithExpectedSize(16);
        buildPhaseNameMap(phaseList, phaseMap, stepMap);
        int phaseIndex = 1;
        // Template taking the phase index first and the display name second; Locale.ROOT keeps the
        // number formatting independent of the user locale.
        String phaseLangName = ResManager.loadKDString("阶段%1$s: %2$s", "CalCulateStepFormPlugin_0",
                WTC_WTTE_FORMPLUGIN, new Object[0]);
        for (PhaseJsonDto phase : phaseList) {
            int stepIndex = 1;
            List<StepJsonDto> steps = phase.getSteps();
            AnchorItems phaseAnchor = new AnchorItems();
            String phaseNameValue = phase.getName();
            Long id = phase.getId();
            // A name found in phaseMap wins over the name stored in the JSON; an empty or missing
            // lookup keeps the JSON name.
            if(id != null) {
                String name = phaseMap.get(id);
                if (!HRStringUtils.isEmpty(name)) {
                    phaseNameValue = name;
                }
            }
            String phaseName = String.format(Locale.ROOT, phaseLangName, phaseIndex, phaseNameValue);
            phaseAnchor.setCaption(phaseName);
            // Phase and step anchors both point at the phase panel, so clicking a step scrolls to
            // its phase rather than to its own container.
            phaseAnchor.setTarget("calparameters" + phaseIndex);
            List<AnchorItems> stepNodes = new ArrayList<>(16);
            for (int ii=0; ii<steps.size(); ii++) {
                StepJsonDto stepJsonDto = steps.get(ii);
                AnchorItems stepNode = new AnchorItems();
                Long stepId = stepJsonDto.getStepId();
                String stepNameValue = stepJsonDto.getName();
                if(stepId != null) {
                    String name = stepMap.get(stepId);
                    if (!HRStringUtils.isEmpty(name)) {
                        stepNameValue = name;
                    }
                }
                // Example: the third step of the second phase named X gets the caption "2.3 X".
                String stepName = phaseIndex + "." + stepIndex + " " + stepNameValue;
                stepNode.setCaption(stepName);
                stepNode.setTarget("calparameters" + phaseIndex);
                stepNodes.add(stepNode);
                List<Map<String, Object>> tempList = new ArrayList<>(16);
                List<BucketJsonDto> bucketDtoList = stepJsonDto.getBucketDto();
                dealWithBucketDto(phaseName, ii, stepName, tempList, bucketDtoList);
                // Buckets sharing the same rule version and source produce equal maps, so after
                // distinct the parameter form gets one row per rule.
                tempList = tempList.stream().distinct().collect(Collectors.toList());
                // Shown only from inside the step loop, so a phase with no steps keeps its panel
                // hidden although its anchor is still added.
                this.getView().setVisible(Boolean.TRUE, "calparameters" + phaseIndex);
                this.loadParmForm(createFlex(true, phaseIndex, stepIndex), "wtte_phasewithstep", tempList);
                // The type of the first bucket decides the list form for the whole step. An empty
                // bucket list gives null, and then no list form is loaded.
                String type = WTCCollectionIndexUtil.getEleFromList(bucketDtoList, 0).isPresent()?
                        WTCCollectionIndexUtil.getEleFromList(bucketDtoList, 0).get().getType():null;
                //分步计算展开就都应该只有一种桶
                String stepListFlex = createFlex(false, phaseIndex, stepIndex);
                // Type "0" loads wtte_timebucketraw and "1" loads wtte_attvalueraw; any other type
                // leaves the steplistflex container empty.
                if(HRStringUtils.equals(type, "0")) {
                    loadForm(stepListFlex, "wtte_timebucketraw", bucketDtoList);
                } else if(HRStringUtils.equals(type, "1")) {
                    loadForm(stepListFlex, "wtte_attvalueraw", bucketDtoList);
                }
                stepIndex++;
            }
            phaseAnchor.setItems(stepNodes);
            headerNode.add(phaseAnchor);
            phaseIndex++;
        }
    }
    /**
     * Creates an empty flex container inside the phase panel and returns its key as the target for
     * an embedded form. Step containers take even positions and list containers odd ones, so each
     * step's pair stays together. Example: phase 2, step 3 gives stepflex23 at index 4 and
     * steplistflex23 at index 5.
     */
    private String createFlex(boolean isStep, int phaseIndex, int stepIndex) {
        Container flexPanel = this.getView().getControl("calparameters" + phaseIndex);
        int index;
        String newFlexKey;
        if (isStep) {
            index = (stepIndex - 1) * 2;
            newFlexKey = "stepflex" + phaseIndex + stepIndex;
        } else {
            index = 2 * stepIndex - 1;
            newFlexKey = "steplistflex" + phaseIndex + stepIndex;
        }
        // Removing any control with the same key first keeps a rebind from inserting a second
        // container under one key.
        flexPanel.deleteControls(newFlexKey);
        FlexPanelAp childFlex = new FlexPanelAp();
        childFlex.setKey(newFlexKey);
        flexPanel.insertControls(index, Collections.singletonList(childFlex.createControl()));
        return newFlexKey;
    }

    /**
     * Adds one row per bucket with the step caption, rule version id and rule source. Only the
     * first step of a phase (ii is 0) also carries the phase caption, so the phase title is shown
     * once, above its first step.
     */
    private void dealWithBucketDto(String phaseName, int ii, String stepName, List<Map<String, Object>> tempList,
                                   List<BucketJsonDto> bucketDtoList) {
        for (BucketJsonDto bucketDto : bucketDtoList) {
            Long ruleVId = bucketDto.getParamId();
            String ruleSource = bucketDto.getEntityName();
            Map<String,Object> paramMap = Maps.newHashMapWithExpectedSize(6);
            if (ii==0) {
                paramMap.put("phasename",phaseName);
            }
            paramMap.put("stepname",stepName);
            paramMap.put("rulevid",ruleVId);
            paramMap.put("rulesource",ruleSource);
            tempList.add(paramMap);
        }
    }

    /**
     * Every step's bucket list is cleared first so that buckets left over from the full plan do
     * not stay. Each step then gets only the buckets in currentList that belong to it.
     */
    private void getCurrentPlanDto(AccountPlanJsonDto accountPlanJsonDto, List<BucketJsonDto> currentList) {
        // 此处需要将所有的step的bucketDto清掉
        List<PhaseJsonDto> phaseList = accountPlanJsonDto.getPhaseList();
        for (PhaseJsonDto phase : phaseList) {
            List<StepJsonDto> steps = phase.getSteps();
            for (StepJsonDto step : steps) {
                step.setBucketDto(null);
            }
        }
        for (PhaseJsonDto phase : phaseList) {
            List<StepJsonDto> steps = phase.getSteps();
            addStepData(currentList, steps);
        }
    }

    /**
     * A step without a step entry id takes the buckets whose step id matches. Otherwise the match
     * is on step entry id alone. Every step ends up with a non-null list, which may be empty, and
     * one bucket can be attached to several steps.
     */
    private void addStepData(List<BucketJsonDto> currentList, List<StepJsonDto> steps) {
        for (StepJsonDto step : steps) {
            List<BucketJsonDto> tempList = new ArrayList<>(16);
            Long stepId = step.getStepId();
            Long stepEntryId = step.getStepEntryId();
            for (BucketJsonDto bucket : currentList) {
                Long bucketStepId = bucket.getStepId();
                Long bucketStepEntryId = bucket.getStepEntryId();
                if (stepEntryId == null) {
                    if (bucketStepId.equals(stepId)) {
                        tempList.add(bucket);
                    }
                } else if (stepEntryId.equals(bucketStepEntryId)) {
                    tempList.add(bucket);
                }
            }
            step.setBucketDto(tempList);
        }
    }

    /**
     * Depth-first walk: each selected bucket is added, followed by its parent buckets and their
     * parents in turn. An id that matches no bucket in allBucketJsonDto is skipped.
     * Cycles in the parent links are not guarded against. Example: selecting 5 whose parent is 3,
     * whose parent is 1, adds 5, 3, 1 in that order.
     */
    private void getCurrentList(List<BucketJsonDto> currentList, List<BucketJsonDto> allBucketJsonDto,List<Long> parentIds) {
        for (Long lastId : parentIds) {
            List<BucketJsonDto> collect = allBucketJsonDto.stream().filter(bucket -> bucket.getBucketId().equals(lastId)).collect(Collectors.toList());
            if (collect.isEmpty()) {
                continue;
            }
            // When several buckets share an id, only the first in allBucketJsonDto order is used.
            BucketJsonDto bucketJsonDto = collect.get(0);
            currentList.add(bucketJsonDto);
            List<Long> parentBucketId = bucketJsonDto.getParentBucketId();
            if(!CollectionUtils.isEmpty(parentBucketId)) {
                getCurrentList(currentList,allBucketJsonDto,parentBucketId);
            }
        }
    }

    /**
     * Called once, after loadPhaseInfo has finished filling headerNode, so the anchor control
     * receives the complete phase and step tree at once.
     */
    private void initAnchor(List<AnchorItems> headerNode) {
        AnchorControl anchorCtl = this.getView().getControl("anchorcontrolap");
        anchorCtl.setHighlight(true);
        anchorCtl.addItems(headerNode);
    }

    /**
     * Fills the header from the attendance file behind the base row, plus the result's dates and
     * the item name. Without a base row or a matching file it returns early and leaves the header
     * blank. The employeeid and owndate values set here are later read back by setDateInfo, so they
     * must be written before that call.
     */
    private void loadPersonInfo(DynamicObject detailDyn, DynamicObject baseDyn, List<PhaseJsonDto> phaseList) {
        if (baseDyn == null) {
            return;
        }
        IDataModel dataModel = this.getModel();
        List<Object> idList = Lists.newArrayListWithExpectedSize(1);
        idList.add(baseDyn.getLong("attfileid.id"));
        // Queries by the single file id; only the first returned row is used.
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(null, idList);
        if(dynamicObjects == null || dynamicObjects.isEmpty() ){
            LOG.info("attfileDy  is null, attfileid = {}", baseDyn.getLong("attfileid.id"));
            return;
        }
        DynamicObject attFileBoNewestVersion = dynamicObjects.get(0);
        AttFileHeaderDto attFileHeader = AttFileServiceSupport.getAttFileHeader(attFileBoNewestVersion);
        this.getView().getModel().setValue("employeeid", baseDyn.getLong("employeeid.id"));
        String url = attFileHeader.getHeadSculpture();
        ImageAp portrait = new ImageAp();
        portrait.setKey("personpicture");
        portrait.setImageKey(url);
        // The picture control is rebuilt with the portrait key from the file header, since the
        // image is set through metadata rather than a model field.
        this.getView().updateControlMetadata(portrait.getKey(), portrait.createControl());
        dataModel.setValue("personname", attFileHeader.getTextName());
        dataModel.setValue("personnumber", attFileHeader.getEmpNumber());
        dataModel.setValue("sex", attFileHeader.getGenderName());
        dataModel.setValue("owndate", baseDyn.get("owndate"));
        // Counts the steps of all phases.
        dataModel.setValue("stepsnum", phaseList.stream().mapToInt(phase -> phase.getSteps().size()).sum());
        dataModel.setValue("calculatetime", baseDyn.get("calculatedate"));
        setDateInfo(phaseList, dataModel);
        if (null != detailDyn) {
            dataModel.setValue("ittemname", detailDyn.get("attitemid.name"));
            dataModel.setValue("ittemcode", detailDyn.get("attitemid.number"));
        }
        dataModel.setValue("company", attFileHeader.getCompanyName());
        dataModel.setValue("depempname", attFileHeader.getAdminOrgName());
        dataModel.setValue("country", attFileHeader.getDependencyName());
        dataModel.setValue("number", attFileBoNewestVersion.get("number"));
        DynamicObject attTag = attFileBoNewestVersion.getDynamicObject("atttag");
        // With no tag on the file, attnormal and attstop keep their form defaults; otherwise
        // exactly one of them is shown.
        if (null != attTag) {
            dataModel.setValue("atttag", attTag.getString("name"));
            String attendStatus = attTag.getString("attendstatus");
            boolean isNormal = HRStringUtils.equals(AttStatusEnum.ATT_NORMAL.getCode(), attendStatus);
            this.getView().setVisible(isNormal, "attnormal");
            this.getView().setVisible(!isNormal, "attstop");
        }
    }

    /**
     * Shows the date attribute and date type from the first bucket of the first step of the first
     * phase. When that bucket has no date attribute, both values come from the employee's duty
     * shift on the result date instead. Any missing phase, step or bucket ends the method with
     * both fields left unset.
     */
    private void setDateInfo(List<PhaseJsonDto> phaseList, IDataModel dataModel) {
        if (phaseList.isEmpty()) {
            return;
        }
        List<StepJsonDto> steps = WTCCollectionIndexUtil.getEleFromList(phaseList, 0).isPresent()?
                WTCCollectionIndexUtil.getEleFromList(phaseList, 0).get().getSteps():Collections.emptyList();
        if (steps.isEmpty()) {
            return;
        }
        StepJsonDto stepJsonDto = steps.get(0);
        List<BucketJsonDto> bucketDto = stepJsonDto.getBucketDto();
        // addStepData gave every step a list, so this is empty rather than null when no bucket
        // matched the step.
        if (bucketDto.isEmpty()) {
            return;
        }
        BucketJsonDto bucketJsonDto = bucketDto.get(0);
        if (bucketJsonDto == null) {
            return;
        }
        if (null != bucketJsonDto.getDateAttribute()) {
            // 日期属性实体不为空，则显示实体的名称，否则显示自定义的日期属性名称
            dataModel.setValue("dateatt", bucketJsonDto.getDateAttributeEntry() == null
                    ? bucketJsonDto.getDateAttribute() : bucketJsonDto.getDateAttributeEntry().getName());
            // 设置日期类型显示
            Long dateType = bucketJsonDto.getDateType();
            // A null or zero date type leaves datetype unset; otherwise the name comes from the
            // wtbd_datetype row, or null if that row is gone.
            if(dateType != null && dateType != 0) {
                DynamicObject dateTypeDy = new HRBaseServiceHelper("wtbd_datetype").queryOne(dateType);
                // 日期类型分录为空，直接赋值null，否则按下方法赋值
                dataModel.setValue("datetype", dateTypeDy == null ? null : dateTypeDy.getString("name"));
            }
        } else {
            // 如果日期属性没有获取到，重新调用接口获取出来
            long attPersonId = dataModel.getDataEntity().getLong("employeeid.id");
            // These values come from the model, not from customParams; they are present only
            // because loadPersonInfo set employeeid and owndate before calling here.
            Date ownDate = dataModel.getDataEntity().getDate("owndate");
            DutyShiftResponse dutyShifts = EvaluationServiceHelper.getDutyShifts(Collections.singletonList(attPersonId), ownDate, ownDate);
            Optional<DutyShift> dutyShiftOptional = dutyShifts.getDutyShift(attPersonId, ownDate);
            // No duty shift for that person and day leaves both fields unset.
            if (!dutyShiftOptional.isPresent()) {
                return;
            }
            DutyShift dutyShift = dutyShiftOptional.get();
            dataModel.setValue("dateatt", null != dutyShift.getDateAttribute()
                    ? dutyShift.getDateAttribute().getName() : null);
            dataModel.setValue("datetype", dutyShift
                    .getDateTypeModel() != null ? dutyShift.getDateTypeModel().getName() : null);
        }
    }

    /**
     * Embeds formId inside the container named targetKey and hands it the step's buckets under the
     * custom parameter "data". Setting the parent page id ties the child page to this one.
     */
    private void loadForm(String targetKey, String formId, List<BucketJsonDto> dataList) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(formId);
        showParameter.setParentPageId(this.getView().getPageId());
        showParameter.setCustomParam("data",dataList);
        this.getView().showForm(showParameter);
    }

    /**
     * Same embedding as loadForm, but the child gets the rule rows from dealWithBucketDto under
     * the custom parameter "paralist".
     */
    private void loadParmForm(String targetKey, String formId, List<Map<String,Object>> tempList) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(formId);
        showParameter.setParentPageId(this.getView().getPageId());
        showParameter.setCustomParam("paralist",tempList);
        this.getView().showForm(showParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only a Donothing operation with the key "refresh" is handled here; every other operation
        // passes through unchanged after the base handling.
        if (args.getSource() instanceof Donothing) {
            Donothing operation = (Donothing)args.getSource();
            if (HRStringUtils.equals(operation.getOperateKey(), "refresh")) {
                FormView view = (FormView)this.getView();
                // Re-renders the whole view from the current model and controls.
                view.updateView();
            }
        }
    }
}
