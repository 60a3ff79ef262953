/*
 * Builds a read-only view of the quota calculation steps behind one quota detail record. In
 * beforeBindData it loads the record from the current or history entity, finds the stored plan
 * JSON for the same employee, quota type, period and version, and decodes it. It then follows the
 * record's source buckets up through their parent chains and reattaches only those buckets to
 * their steps. Next it fills the person header and, for each phase and step, inserts containers
 * and opens embedded parameter and bucket-list forms. Last it fills the anchor navigation; the
 * refresh operation re-renders the view.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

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
import java.util.stream.Collectors;

import kd.bos.ai.util.JsonUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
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
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.business.attfile.AttFileServiceSupport;
import kd.wtc.wtbs.business.attfile.dto.AttFileHeaderDto;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.jsondto.QuotaAccountPlanJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaBucketJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaPhaseJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaRuleJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaStepJsonDto;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountSteps;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * @Description 额度计算步骤查看表单插件
 *
 */
public final class QuotaCalCulateStepFormPlugin extends HRCoreBaseBillEdit {

    private static final Log LOG = LogFactory.getLog(QuotaCalCulateStepFormPlugin.class);

    /**
     * wtc国际化使用包路径
     */
    private static final String WTC_WTTE_FORMPLUGIN = "wtc-wtte-formplugin";

    /**
     * Count of phase panels, keyed "calparameters1" to "calparameters9", that beforeBindData hides
     * before loadPhaseInfo shows the ones that actually get steps.
     */
    private static final int MAX_TIME_SEQ_NUM = 9;
    /**
     * Static helper for wtte_quotadatajson, the entity holding the serialized plans; it is shared
     * by every instance of this plugin and only used for reads here.
     */
    private static HRBaseServiceHelper dataJsonHelper = new HRBaseServiceHelper("wtte_quotadatajson");

    /**
     * 隐藏全部阶段参数面板，并按额度明细加载计算步骤
     * @param eventObject
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // All phase panels start hidden, so a phase panel only appears once loadPhaseInfo renders
        // at least one step into it.
        for (int i = 1; i <= MAX_TIME_SEQ_NUM; i++) {
            this.getView().setVisible(false, new String[]{"calparameters" + i});
        }

        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        QFilter idQfilter = new QFilter("id", "=", customParams.get("id"));
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_quotadetail");
        // Only the presence of the "key_fromHis" parameter matters, not its value; it switches the
        // lookup from the current detail entity to the history entity.
        if (customParams.containsKey("key_fromHis")) {
            helper = new HRBaseServiceHelper("wtte_quotadetahis");
        }

        // The single record loaded here supplies every value used for the later plan query and for
        // the header.
        DynamicObject quotaDetail = helper.loadDynamicObject(new QFilter[]{idQfilter});
        String sourceAttItemIds = quotaDetail.getString("sourceattitemids");
        String[] split = sourceAttItemIds.split(",");
        // Splits the comma-separated bucket ids and drops empty segments, so "12,,34," becomes
        // ["12","34"]; the ids are trimmed and parsed to Long further down.
        List<String> parentIds = Arrays.stream(split)
                .filter(HRStringUtils::isNotEmpty)
                .collect(Collectors.toList());
        Long personId = quotaDetail.getLong("attfileid.employee.id");
        Long attItemId = quotaDetail.getLong("attitemvid.id");
        // Formatting to a day and parsing back drops the time of day, so a generation time with
        // hours becomes midnight of that day; if parsing fails, genDate stays null and the header
        // date is set to null.
        String genTime = HRDateTimeUtils.format(quotaDetail.getDate("gentime"), "yyyy-MM-dd");
        String version = quotaDetail.getString("version");
        Date genDate = null;
        try {
            genDate = new SimpleDateFormat("yyyy-MM-dd").parse(genTime);
        } catch (ParseException parseException) {
            LOG.error(parseException);
        }
        Integer periodNum = quotaDetail.getInt("periodnum");
        Long qtTypeId = quotaDetail.getLong("qttypeid.id");
        Long attFileBid = quotaDetail.getLong("attfileid.id");
        QFilter dataJsonPersonQFilter = new QFilter("employeeid", "=", personId);
        QFilter qtTypeIdQfilter = new QFilter("qttypeid", "=", qtTypeId);
        QFilter periodNumQfilter = new QFilter("periodnum", "=", periodNum);
        QFilter versionQFilter = new QFilter("version", "=", version);
        // The four filters are applied together, so a plan row must match employee, quota type,
        // period number and version.
        DynamicObject[] dataJsonObjs = dataJsonHelper.loadDynamicObjectArray(new QFilter[]{dataJsonPersonQFilter, qtTypeIdQfilter, periodNumQfilter, versionQFilter});

        // Fallback when nothing matches: rows for the same employee and version saved with quota
        // type 0 and period 0, which the code below treats as the deduction-chain case.
        if (dataJsonObjs.length == 0) {
            QFilter deductChainTypeFilter = new QFilter("qttypeid", "=", 0L);
            QFilter deductChainPeriodNumFilter = new QFilter("periodnum", "=", 0L);
            dataJsonObjs = dataJsonHelper.loadDynamicObjectArray(new QFilter[]{dataJsonPersonQFilter, deductChainTypeFilter, deductChainPeriodNumFilter, versionQFilter});
        }
        List<DynamicObject> dataJsonObjList = new ArrayList<DynamicObject>(dataJsonObjs.length);
        // Rows from the same attendance file are kept. A row from another file is kept only when
        // it is the only row returned, so two or more rows from other files leave the list empty
        // and nothing is shown.
        if (dataJsonObjs != null && dataJsonObjs.length > 0) {
            // 计算结束时间、周期一样的情况下考虑扣减链的场景
            for (int index = 0; index < dataJsonObjs.length; index++) {
                DynamicObject dataJsonRow = dataJsonObjs[index];
                if (attFileBid.equals(dataJsonRow.getLong("attfileid.id"))) {
                    dataJsonObjList.add(dataJsonRow);
                } else if (dataJsonObjs.length == 1) {
                    // 存主副历史档案扣减链的场景
                    dataJsonObjList.add(dataJsonObjs[0]);
                }
            }
        }
        if (WTCCollections.isNotEmpty(dataJsonObjList)) {
            // Rows are tried in order. A row whose plan holds none of the record's buckets is
            // skipped, the first row that holds one is rendered and ends the method, and a JSON
            // decode failure ends the method with nothing rendered.
            for (DynamicObject dataJsonObj : dataJsonObjList) {
                String dataJson = dataJsonObj.getString("datajson");
                QuotaAccountPlanJsonDto accountPlanJsonDto = null;
                try {
                    accountPlanJsonDto = JsonUtil.decodeFromString(dataJson, QuotaAccountPlanJsonDto.class);
                    LOG.info("quotaAccountPlanJsonDto->{},dataJson->{}", accountPlanJsonDto, dataJson);
                } catch (Exception exception) {
                    LOG.error("jsonProcessingException_error", exception);
                }
                if (accountPlanJsonDto == null) {
                    LOG.info("quotaAccountPlanJsonDto is null, personId={},attItemId={},genTime={} ", personId, attItemId, genTime);
                    return;
                }
                List<QuotaBucketJsonDto> currentList = new ArrayList<>(16);
                List<QuotaBucketJsonDto> allBucketJsonDto = accountPlanJsonDto.takeAllBucketJsonDto();
                // Each id is trimmed before Long.parseLong, so " 34" parses; a non-numeric segment
                // would throw NumberFormatException.
                List<Long> parent = parentIds.stream().map(parentId -> Long.parseLong(parentId.trim())).collect(Collectors.toList());
                List<QuotaBucketJsonDto> collect = allBucketJsonDto.stream().filter(bucket -> parent.contains(bucket.getBucketId())).collect(Collectors.toList());
                // Requires at least one source bucket to be in this plan before the parent chain
                // is walked.
                if (WTCCollections.isEmpty(collect)) {
                    continue;
                }
                getCurrentList(currentList, allBucketJsonDto, parent);
                // Buckets shared by several chains are collected more than once, so distinct
                // leaves each one once, compared by the DTO's equals.
                currentList = currentList.stream().distinct().collect(Collectors.toList());
                //初始化 赋值CurrentPlanDto
                getCurrentPlanDto(accountPlanJsonDto, currentList);

                //清空 并 赋值当前
                accountPlanJsonDto.clear();
                List<QuotaPhaseJsonDto> phaseList = accountPlanJsonDto.getPhaseList();

                //data-人员信息头部赋值
                loadPersonInfo(quotaDetail, phaseList, genDate);
                //锚点结构
                List<AnchorItems> headerNode = Lists.newArrayListWithExpectedSize(16);
                String type = (String) customParams.get("type");

                //data-赋值表单
                loadPhaseInfo(phaseList, headerNode, type);

                //initheaderNode
                initAnchor(headerNode);
                return;
            }
        }

    }

    /**
     * For phase n it adds an anchor captioned from the localized "阶段n: name" template, with one
     * child anchor per step captioned like "2.3 name". Every anchor targets the phase panel, not
     * the step container. Per step it builds parameter rows, shows the panel and opens two
     * embedded forms in freshly inserted containers.
     */
    private void loadPhaseInfo(List<QuotaPhaseJsonDto> phaseList, List<AnchorItems> headerNode, String type) {
        int phaseIndex = 1;
        // The template uses positional placeholders: %1$s takes the 1-based phase index and %2$s
        // the phase name; Locale.ROOT is used when formatting.
        String phaseLangName = ResManager.loadKDString("阶段%1$s: %2$s", "CalCulateStepFormPlugin_0", WTC_WTTE_FORMPLUGIN);
        for (QuotaPhaseJsonDto phase : phaseList) {

            int stepIndex = 1;
            List<QuotaStepJsonDto> steps = phase.getSteps();

            AnchorItems phaseAnchor = new AnchorItems();
            String phaseName = String.format(Locale.ROOT, phaseLangName, phaseIndex, phase.getName());
            phaseAnchor.setCaption(phaseName);
            phaseAnchor.setTarget("calparameters" + phaseIndex);

            List<AnchorItems> stepNodes = new ArrayList<AnchorItems>(16);
            // ii is zero-based and stepIndex one-based, and both advance once per step, so
            // stepIndex always equals ii + 1.
            for (int ii = 0; ii < steps.size(); ii++) {
                QuotaStepJsonDto stepJsonDto = steps.get(ii);
                AnchorItems stepNode = new AnchorItems();
                String stepName = phaseIndex + "." + stepIndex + " " + stepJsonDto.getName();
                stepNode.setCaption(stepName);
                stepNode.setTarget("calparameters" + phaseIndex);
                stepNodes.add(stepNode);

                List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>(16);
                List<QuotaBucketJsonDto> bucketDtoList = stepJsonDto.getBucketDto();
                // Passing ii lets only the first step of a phase carry the phase name in its rows.
                dealWithBucketDto(phaseName, ii, stepName, tempList, bucketDtoList);
                // Map equality compares contents, so buckets that give the same step name, rule
                // ids and sources collapse into a single row.
                tempList = tempList.stream().distinct().collect(Collectors.toList());
                this.getView().setVisible(true, new String[]{"calparameters" + phaseIndex});
                //loadParmForm
                this.loadParmForm(this.createFlex(true, phaseIndex, stepIndex), "wtte_quotaphasewithstep", tempList);
                String stepListFlex = createFlex(false, phaseIndex, stepIndex);
                String attItemPage = "wtte_quotaattvalueraw";
                //TODO 判断具体的额度规则 ，如果存在多种 页面
                switch (type) {
                    case "LB-008":
                        if (PreDataAccountSteps.QU_1140_S.equals(stepJsonDto.getStepId()))
                            attItemPage = "wtte_quotaattvalueraw";
                        break;
                    default:
                        break;
                }
                // The step's bucket list itself, not the derived rows, is handed to the list form.
                loadForm(stepListFlex, attItemPage, bucketDtoList);
                stepIndex++;
            }

            phaseAnchor.setItems(stepNodes);
            headerNode.add(phaseAnchor);
            phaseIndex++;
        }
    }

    /**
     * Builds a child flex container inside panel calparameters<phase> and returns its key. Step
     * containers go to index (stepIndex-1)*2 and list containers to 2*stepIndex-1; for example,
     * stepIndex 3 gives indexes 4 and 5.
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
        // Any existing child with the same key is removed first, so repeated binding leaves only
        // one container per key.
        flexPanel.deleteControls(new String[]{newFlexKey});
        FlexPanelAp childFlex = new FlexPanelAp();
        childFlex.setKey(newFlexKey);
        flexPanel.insertControls(index, Collections.singletonList(childFlex.createControl()));
        return newFlexKey;
    }

    /**
     * Makes one parameter row per bucket. rulevid and rulesource default to the bucket's own param
     * id and entity name. When the bucket carries a merged rule list, they are replaced by
     * comma-joined values in list order, so rule ids 5 and 7 give "5,7".
     */
    private void dealWithBucketDto(String phaseName, int ii, String stepName, List<Map<String, Object>> tempList, List<QuotaBucketJsonDto> bucketDtoList) {
        for (QuotaBucketJsonDto bucketDto : bucketDtoList) {
            Long ruleVId = bucketDto.getParamId();
            String ruleSource = bucketDto.getEntityName();
            Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(6);
            if (ii == 0)
                paramMap.put("phasename", phaseName);
            paramMap.put("stepname", stepName);
            paramMap.put("rulevid", ruleVId);
            paramMap.put("rulesource", ruleSource);

            //多个规则合并 并展示--数据重计算之后 规则集合
            List<QuotaRuleJsonDto> quotaRuleJsonDto = bucketDto.getQuotaRuleJsonDtoList();
            if (!CollectionUtils.isEmpty(quotaRuleJsonDto)) {
                paramMap.put("rulevid", StringUtils.join(quotaRuleJsonDto.stream().map(QuotaRuleJsonDto::getParamId).collect(Collectors.toList()), ","));
                paramMap.put("rulesource", StringUtils.join(quotaRuleJsonDto.stream().map(QuotaRuleJsonDto::getEntityName).collect(Collectors.toList()), ","));

            }

            tempList.add(paramMap);
        }
    }

    /**
     * 初始化当前 规则、步骤、阶段
     *
     * @param accountPlanJsonDto 当前额度步骤
     * @param currentList        重新更正后 条件bucket
     */
    private void getCurrentPlanDto(QuotaAccountPlanJsonDto accountPlanJsonDto, List<QuotaBucketJsonDto> currentList) {
        // The first pass nulls every step's buckets. The second pass gives every step a list,
        // which is empty where no collected bucket has that step's id, so steps outside the traced
        // chains render with no buckets.
        List<QuotaPhaseJsonDto> phaseList = accountPlanJsonDto.getPhaseList();
        for (QuotaPhaseJsonDto phase : phaseList) {
            List<QuotaStepJsonDto> steps = phase.getSteps();
            for (QuotaStepJsonDto step : steps) {
                step.setBucketDto(null);
            }
        }
        for (QuotaPhaseJsonDto phase : phaseList) {
            List<QuotaStepJsonDto> steps = phase.getSteps();
            addStepData(currentList, steps);
        }
    }

    /**
     * 更正后数据
     *
     * @param currentList 条件buckeet
     * @param steps       需要更正数据的step
     */
    private void addStepData(List<QuotaBucketJsonDto> currentList, List<QuotaStepJsonDto> steps) {
        // Buckets are matched to a step by equal step id and keep their order from currentList.
        for (QuotaStepJsonDto step : steps) {
            List<QuotaBucketJsonDto> tempList = new ArrayList<>(16);
            Long stepId = step.getStepId();
            for (QuotaBucketJsonDto bucket : currentList) {
                Long bucketStepId = bucket.getStepId();
                if (bucketStepId.equals(stepId)) {
                    tempList.add(bucket);
                }
            }
            step.setBucketDto(tempList);
        }
    }

    /**
     * 当前条件集合
     *
     * @param currentList     最终条件集合
     * @param allBucketJsonDto 全部条件
     * @param parentIds        父类集合
     */
    private void getCurrentList(List<QuotaBucketJsonDto> currentList, List<QuotaBucketJsonDto> allBucketJsonDto, List<Long> parentIds) {
        // Walks the chain depth first: each bucket is added before its parents, so id 30 with
        // parent 20 and grandparent 10 gives [30, 20, 10]. collect.get(0) takes the first bucket
        // with the id; an id missing from the plan is skipped.
        for (Long lastId : parentIds) {
            List<QuotaBucketJsonDto> collect = allBucketJsonDto.stream().filter(bucket -> bucket.getBucketId().equals(lastId)).collect(Collectors.toList());
            if (collect.isEmpty()) {
                continue;
            }
            QuotaBucketJsonDto bucketJsonDto = collect.get(0);
            currentList.add(bucketJsonDto);
            List<Long> parentBucketId = bucketJsonDto.getParentBucketId();

            if (!CollectionUtils.isEmpty(parentBucketId)) {
                getCurrentList(currentList, allBucketJsonDto, parentBucketId);
            }
        }
    }


    /**
     * Highlighting is turned on and the phase anchors with their nested step anchors are added to
     * control anchorcontrolap.
     */
    private void initAnchor(List<AnchorItems> headerNode) {
        //initheaderNode
        AnchorControl anchorCtl = this.getView().getControl("anchorcontrolap");
        anchorCtl.setHighlight(true);
        anchorCtl.addItems(headerNode);
    }


    /**
     * 初始化人员信息
     *
     * @param dynamicObject 当前数据
     * @param phaseList     当前额度步骤
     */
    private void loadPersonInfo(DynamicObject dynamicObject, List<QuotaPhaseJsonDto> phaseList, Date calculDate) {
        // Two lookups fill the header. The first finds the attendance file among usable statuses
        // "0" and "-1"; if nothing is found the method returns before setting any field, leaving
        // the whole header empty.
        IDataModel dataModel = this.getModel();
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        queryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        queryParam.setqFilter(new QFilter("id", "=", dynamicObject.getLong("attfileid.id")));
        DynamicObject attFileInfo = AttFileQueryServiceImpl.getInstance().queryOneAttFiles(queryParam);
        if (attFileInfo == null) {
            return;
        }
        // Name, number, gender, company, department, dependency and portrait come from the header
        // DTO derived from the file found above.
        AttFileHeaderDto attFileHeader = AttFileServiceSupport.getAttFileHeader(attFileInfo);

        DynamicObject employeeDy = dynamicObject.getDynamicObject("attfileid.employee");
        this.getView().getModel().setValue("employee", employeeDy);
        String url = attFileHeader.getHeadSculpture();
        ImageAp portrait = new ImageAp();
        portrait.setKey("personpicture");
        // The portrait is replaced by pushing new control metadata for an image with key
        // personpicture that points at the head-sculpture key.
        portrait.setImageKey(url);
        //更新图片
        this.getView().updateControlMetadata(portrait.getKey(), portrait.createControl());
        dataModel.setValue("personname", attFileHeader.getTextName()); // 人员姓名
        dataModel.setValue("personnumber", attFileHeader.getEmpNumber());//工号
        dataModel.setValue("sex", attFileHeader.getGenderName());//性别

        dataModel.setValue("owndate", calculDate);
        dataModel.setValue("ittemname", dynamicObject.get("attitemvid.name"));//额度项名称
        dataModel.setValue("ittemcode", dynamicObject.get("attitemvid.number"));//额度编码
        // Counts the steps of all phases.
        dataModel.setValue("stepsnum", phaseList.stream().mapToInt(phase -> phase.getSteps().size()).sum());//总步骤数
        List<Object> idList = Lists.newArrayListWithExpectedSize(1);
        idList.add(dynamicObject.getLong("attfileid.id"));
        // The second lookup by id supplies the file number and attendance tag. If it returns
        // nothing, company, department, country and number stay unset.
        List<DynamicObject> dynamicObjects = AttFileQueryServiceImpl.getInstance().queryAttFileByIds(null, idList);
        if (dynamicObjects == null || dynamicObjects.isEmpty()) {
            LOG.info("attfileDy  is null, attfileid = {}", dynamicObject.getLong("attfileid"));
            return;
        }
        DynamicObject attFileDy = dynamicObjects.get(0);

        dataModel.setValue("company", attFileHeader.getCompanyName());// 公司
        dataModel.setValue("depempname", attFileHeader.getAffiliateAdminOrgName());// 部门
        dataModel.setValue("country", attFileHeader.getDependencyName());
        dataModel.setValue("number", attFileDy.get("number"));//档案编号
        DynamicObject attTag = attFileDy.getDynamicObject("atttag");
        // Without an attendance tag, the tag name is left unset and the attnormal/attstop markers
        // keep their current visibility.
        if (null == attTag) {
            return;
        }
        dataModel.setValue("atttag", attTag.getString("name"));//考勤标签
        String attendStatus = attTag.getString("attendstatus");
        // Exactly one marker is shown: attnormal when the tag's attendstatus equals the normal
        // status code, otherwise attstop.
        boolean isNormal = HRStringUtils.equals(AttStatusEnum.ATT_NORMAL.getCode(), attendStatus);
        this.getView().setVisible(isNormal, new String[]{"attnormal"});
        this.getView().setVisible(!isNormal, new String[]{"attstop"});
    }


    /**
     * Opens formId inside the container targetKey, with this page as parent, passing the bucket
     * list as custom parameter "data"; the container must already exist, which is why createFlex
     * runs first.
     */
    private void loadForm(String targetKey, String formId, List<QuotaBucketJsonDto> dataList) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(formId);
        showParameter.setParentPageId(this.getView().getPageId());
        showParameter.setCustomParam("data", dataList);//规则参数
        this.getView().showForm(showParameter);

    }

    /**
     * Same embedding as loadForm, but the parameter rows travel under the custom parameter
     * "paralist".
     */
    private void loadParmForm(String targetKey, String formId, List<Map<String, Object>> tempList) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(formId);
        showParameter.setParentPageId(this.getView().getPageId());
        showParameter.setCustomParam("paralist", tempList);//规则参数
        this.getView().showForm(showParameter);

    }

    /**
     * Only a Donothing operation with key "refresh" triggers a full updateView re-render; all
     * other operations pass through unchanged.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof Donothing) {
            Donothing operation = (Donothing) args.getSource();
            //重置 控件
            if (HRStringUtils.equals(operation.getOperateKey(), "refresh")) {
                FormView view = (FormView) this.getView();
                view.updateView();
            }
        }
    }

}
