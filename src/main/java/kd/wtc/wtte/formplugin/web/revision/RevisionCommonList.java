/*
 * List plugin for the multi-dimension adjustment visualization, with two jobs. It rewrites any
 * revisiondate filter into conditions on the bill's entry end and start dates, and it validates
 * bills before a list submit. On submit it loads the selected bills that are in status A and
 * gathers the attendance file boids from their entries. It fetches those files' state info and
 * base data once, then runs the save check for each bill against the reset records of the other
 * bills. If any bill fails, the submit is cancelled and a result page lists the entries that carry
 * a fail reason.
 */
package kd.wtc.wtte.formplugin.web.revision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;
import kd.wtc.wtte.business.revision.RevisionViewService;
import kd.wtc.wtte.business.revision.handle.AbstractValiteHandler;
import kd.wtc.wtte.business.revision.handle.imp.ValiteBreakHandler;
import kd.wtc.wtte.business.utils.RevisionHelp;
import kd.wtc.wtte.business.utils.RevisionInitData;
import kd.wtc.wtte.business.utils.RevisionVailteUtil;
import kd.wtc.wtte.common.enums.RevisionFunEnum;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * \* @Description: 多维度调整业务可视化-列表
 */
public final class RevisionCommonList extends ReVisionOrgList {

    /**
     * Filter property that setFilter replaces with entry date fields before the list query runs.
     */
    private static final String KEY_REVISIONDATE = "revisiondate";

    @Override
    public void setFilter(SetFilterEvent env) {
        // 获取过滤条件
        List<QFilter> qFilters = env.getQFilters();
        // Each top-level filter is tried first. Only when it is not itself a revisiondate filter
        // are its nested filters searched, and the search stops at the first nested one that
        // matches. Later nested revisiondate filters under the same parent are left unchanged.
        for (QFilter qFilter : qFilters) {
            if (!setRevisionDateQfilter(qFilter)) {
                List<QFilter.QFilterNest> nests = qFilter.getNests(true);
                for (QFilter.QFilterNest nest : nests) {
                    if (setRevisionDateQfilter(nest.getFilter())) {
                        break;
                    }
                }
            }
        }
        // 重新设置过滤条件参数
        env.setQFilters(qFilters);
    }

    /**
     * Rewrites a revisiondate filter in place. The filter itself is pointed at
     * entryentity.enddate, and any of its nested revisiondate conditions at entryentity.startdate.
     * For example, revisiondate >= X with a nested revisiondate <= Y becomes entryentity.enddate
     * >= X with entryentity.startdate <= Y. Returns false and leaves the filter alone when its
     * property is anything else.
     */
    private boolean setRevisionDateQfilter(QFilter qFilter) {
        if (HRStringUtils.equals(KEY_REVISIONDATE, qFilter.getProperty())) {
            qFilter.__setProperty(WTCStringUtils.joinOnDot("entryentity", "enddate"));
            List<QFilter.QFilterNest> nests = qFilter.getNests(true);
            for (QFilter.QFilterNest nest : nests) {
                if (HRStringUtils.equals(nest.getFilter().getProperty(), KEY_REVISIONDATE)) {
                    nest.getFilter().__setProperty(WTCStringUtils.joinOnDot("entryentity", "startdate"));
                }
            }
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The parent handler runs first, so anything it does to args happens before this submit
        // check.
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // The bill form id decides both which entity the helper loads and which RevisionFunEnum
        // drives validation.
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        String billFormId = listShowParameter.getBillFormId();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(billFormId);
        // 列表提交进行校验
        if (HRStringUtils.equals(operateKey, "submit")) {
            ListSelectedRowCollection selectedRows = getSelectedRows();
            // With nothing selected there is nothing to check, and the submit goes ahead
            // unchanged.
            if (CollectionUtils.isEmpty(selectedRows) || selectedRows.size() == 0) {
                return;
            }
            QFilter idQFilter = new QFilter("id", "in", selectedRows.getPrimaryKeyValues());

            // Only bills in status A are loaded and checked; selected bills in any other status
            // are not validated here.
            QFilter statusAFilter = new QFilter("status", "=", "A");

            // 查询单据数据
            DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(new QFilter[]{idQFilter, statusAFilter});

            // If none of the selected bills is in status A, the submit proceeds without
            // validation.
            if (dynamicObjects == null || dynamicObjects.length == 0) {
                return;
            }
            List<DynamicObject> dynamicObjectList = Arrays.asList(dynamicObjects);
            RevisionInitData revisionInitData = RevisionInitData.of(dynamicObjectList, RevisionFunEnum.getByOpenPage(billFormId));


            // Boids are pooled across every entry of every loaded bill, so state info and file
            // base data are fetched in one query each rather than once per bill.
            Set<Long> fileBoIds = getBoidSet(dynamicObjectList);
            // 查询档案状态
            List<AttStateInfoBO> attStateInfoBOS = AttStateInfoService.getInstance().queryAttStateInfoByBoid(new ArrayList<>(fileBoIds));
            // Keyed by file boid. If two state records share a boid, the later one in the list
            // replaces the earlier.
            Map<Long, AttStateInfoBO> attStateInfoBOMap = new HashMap<>(attStateInfoBOS.size());
            for (AttStateInfoBO attStateInfoBO : attStateInfoBOS) {
                attStateInfoBOMap.put(attStateInfoBO.getFileBoid(), attStateInfoBO);
            }

            // 查询档案
            List<DynamicObject> attFileBaseInfo = RevisionHelp.queryAttFileBaseData(fileBoIds);

            // One failing bill cancels the whole submit, not just that bill, and the result page
            // is built from the same loaded bills.
            if (!isValite(dynamicObjects,
                    revisionInitData, billFormId, attStateInfoBOMap, attFileBaseInfo)) {
                args.setCancel(true);
                openResultPage(dynamicObjects);
            }
        }
    }

    /**
     * Collects the distinct attfilebase.boid of every entryentity row. The same boid appearing in
     * several bills ends up once in the set.
     */
    private Set<Long> getBoidSet(List<DynamicObject> dynamicObjects) {
        Set<Long> fileBoIds = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            List<DynamicObject> dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("entryentity");
            fileBoIds.addAll(dynamicObjectCollection.stream().map(ob -> ob.getLong("attfilebase.boid")).collect(Collectors.toSet()));
        }
        return fileBoIds;
    }


    /**
     * Returns true only when every bill passes RevisionVailteUtil.checkSave. The loop does not
     * stop at the first failure, so every bill is checked. Each bill gets its own request that
     * shares the state map and file base list, but it sees only the reset records of other bills.
     */
    private boolean isValite(DynamicObject[] dynamicObjects, RevisionInitData revisionInitData,
                             String formId, Map<Long, AttStateInfoBO> attStateInfoBOMap, List<DynamicObject> attFileBaseInfo) {
        List<Map<String, Object>> resetDyList = Lists.newArrayListWithExpectedSize(16);
        RevisionFunEnum revisionFunEnum = RevisionFunEnum.getByOpenPage(formId);

        List<Map<String, Object>> resetDys = revisionInitData.getResetMapList();
        if (!CollectionUtils.isEmpty(resetDys)) {
            resetDyList.addAll(resetDys);
        }
        // 校验重置业务
        if ("reset".equals(revisionFunEnum.getKey())) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                resetDyList.addAll(dynamicToMap(dynamicObject));
            }
        }
        boolean isValite = true;
        for (DynamicObject dynamicObject : dynamicObjects) {
            RevisionValiteReq revisionValiteReq = new RevisionValiteReq();
            List<DynamicObject> revisionVoList = dynamicObject.getDynamicObjectCollection("entryentity");
            revisionValiteReq.setRevisionVoList(revisionVoList);
            revisionValiteReq.setRevisionFunEnum(revisionFunEnum);
            // 处理重置集合
            revisionValiteReq.setResetMapList(resetDyList.stream()
                    .filter(ob -> !ob.get("id").equals(dynamicObject.get("id")))
                    .collect(Collectors.toList()));
            revisionValiteReq.setAttStateInfoMap(attStateInfoBOMap);
            revisionValiteReq.setAttFileBaseInfo(attFileBaseInfo);
            // 值校验
            List<String> errMsg = Lists.newArrayListWithExpectedSize(16);
            AbstractValiteHandler abstractValiteHandler = (AbstractValiteHandler) WTCAppContextHelper.getBean(ValiteBreakHandler.class);
            if (!RevisionVailteUtil.checkSave(revisionValiteReq, errMsg, abstractValiteHandler)) {
                isValite = false;
            }
        }
        return isValite;
    }

    /**
     * Flattens a bill into one map per pair of entry and attendance item id. Each map carries the
     * bill id and number plus the entry's dates and file boid under dotted keys. A bill with two
     * entries holding three and one item ids yields four maps.
     */
    private List<Map<String, Object>> dynamicToMap(DynamicObject resetDy) {
        List<Map<String, Object>> resetMapList = Lists.newArrayListWithExpectedSize(16);
        DynamicObjectCollection dynamicObjectCollection = resetDy.getDynamicObjectCollection("entryentity");

        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            Set<Object> attItemIds = RevisionHelp.getAttItemIds(dynamicObject);
            for (Object attItemId : attItemIds) {
                Map<String, Object> dynamicMap = Maps.newHashMapWithExpectedSize(2);
                dynamicMap.put("entryentity.attitem.fbasedataid.boid", attItemId);
                dynamicMap.put("id", resetDy.getLong("id"));
                dynamicMap.put("number", resetDy.getString("number"));
                dynamicMap.put("entryentity.startdate", dynamicObject.getDate("startdate"));
                dynamicMap.put("entryentity.enddate", dynamicObject.getDate("enddate"));
                dynamicMap.put("entryentity.attfilebase.boid", dynamicObject.getLong("attfilebase.boid"));
                resetMapList.add(dynamicMap);
            }
        }
        return resetMapList;
    }

    /**
     * Gathers every entry whose failreason is non-empty, and counts all entries of the bills,
     * failed or not, as the total. For bills with 3 and 2 entries and one failure, the page gets
     * one failed row and a count of 5.
     */
    private void openResultPage(DynamicObject[] dynamicObjects) {
        List<DynamicObject> allFailList = Lists.newArrayListWithExpectedSize(16);
        int count = 0;
        for (DynamicObject each : dynamicObjects) {
            DynamicObjectCollection entryEntity = each.getDynamicObjectCollection("entryentity");
            List<DynamicObject> failDyList = entryEntity.stream().filter(dy -> HRStringUtils.isNotEmpty(dy.getString("failreason"))).collect(Collectors.toList());
            allFailList.addAll(failDyList);
            count += entryEntity.size();
        }
        // The view is cast to ListView to read the bill form id that the result page is shown for.
        RevisionViewService.getInstance().showResult(getView(), allFailList, count, ((ListView) getView()).getBillFormId());
    }
}
