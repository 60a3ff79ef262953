/*
 * Builds an attendance-record system-parameter form in which one checkbox is generated at runtime
 * for each enabled, preset bill type with status "C". The same bill-type query feeds every hook:
 * getEntityType registers a non-persisted boolean property per key, loadCustomControlMetas and
 * beforeBindData put the checkbox layout into the billcontentflex container, and onGetControl
 * returns a FieldEdit for those keys. All checkbox states are kept together as one JSON string in
 * the actualdata field, loaded in beforeBindData and rewritten on every toggle. The adjustment
 * bill type's checkbox follows the schedule parameter in both directions, and switching needfreeze
 * off is undone while any frozen record exists.
 */
package kd.wtc.wtte.formplugin.web.sysparam;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxLink;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.enums.BillTypeConstants;
import kd.wtc.wtbs.common.enums.WTTESystemParamEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.common.util.WTTESystemParamQueryUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;

/**
 * 考勤记录参数设置
 */
public final class AttRecordParamFormPlugin extends HRCoreBaseBillEdit {

    private static final Log LOG = LogFactory.getLog(AttRecordParamFormPlugin.class);

    /**
     * Field key of the freeze switch; a change to false is checked against frozen records in
     * propertyChanged.
     */
    private static final String NEED_FREEZE = "needfreeze";

    /** 结算信息页面标识 **/
    private static final String PAGE_WTTE_SETTLEINFO = "wtte_settleinfo";

    /**
     * Callback id that ties the message shown by showTips to the branch in confirmCallBack that
     * opens the settlement list.
     */
    private static final String STR_SHOW_SETTLEINFO = "SHOW_SETTLEINFO";

    /**
     * Container key used both in the metadata sent by loadCustomControlMetas and in the runtime
     * controls added in beforeBindData, so the two must stay equal.
     */
    private static final String KEY_BILLCONTENTFLEX = "billcontentflex";

    private static final String KEY_NEWFLEX = "newflex";

    private static final String PAGE_WTBD_BILLTYPE = "wtbd_billtype";


    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        // The generated panel is wrapped in a map with id billcontentflex and an items list and
        // appended to the returned items, so the client gets metadata for fields that exist only
        // at runtime.
        super.loadCustomControlMetas(args);
        FlexPanelAp newFlex = createDynamicPanel();
        List<Map<String, Object>> items = Lists.newArrayListWithExpectedSize(8);
        items.add(newFlex.createControl());
        // 将flexpanel包装成自定义控件，返回结果
        Map<String, Object> cusControlPanelItems = Maps.newHashMapWithExpectedSize(2);
        cusControlPanelItems.put("id", KEY_BILLCONTENTFLEX);
        cusControlPanelItems.put("items", items);
        args.getItems().add(cusControlPanelItems);
    }

    /**
     * * 创建Dynamic Panel
     */
    private FlexPanelAp createDynamicPanel() {
        FlexPanelAp newFlex = new FlexPanelAp();
        newFlex.setDirection("column");
        newFlex.setJustifyContent("default");
        newFlex.setAlignItems("stretch");
        newFlex.setKey(KEY_NEWFLEX);
        newFlex.setGrow(0);
        newFlex.setShrink(0);
        newFlex.setOverflow("visible");
        // 核算任务单据类型配置
        DynamicObject[] billTypeArr = getBillType();
        // zIndex starts at the number of bill types and counts down, so three types get 3, 2 and
        // 1, and the last one (zIndex 1) is the only one given a 16px bottom margin.
        int zIndex = billTypeArr.length;
        for(DynamicObject billType : billTypeArr){
            FieldAp fieldAp = new FieldAp();
            // The key comes from the bill type id by the same call used in getKeyList, so control
            // keys, entity property names and actualdata JSON keys all match.
            String key = WTTESystemParamQueryUtil.getBillTypeKey(billType.getLong("id"));
            fieldAp.setKey(key);
            OrmLocaleValue ormLocaleValue = (OrmLocaleValue) billType.getLocaleString("name");
            // Only the default item of the localized name is copied, so the label does not carry
            // the other languages.
            fieldAp.setName(new LocaleString(ormLocaleValue.getDefaultItem()));
            CheckBoxField field = new CheckBoxField();
            field.setKey(key);
            field.setShowStyle(2);
            fieldAp.setField(field);

            Margin margin = new Margin();
            margin.setLeft("5px");
            margin.setRight("10px");
            margin.setBottom("0px");
            if (zIndex == 1){
                // 最后一个元素单独设置下边距
                margin.setBottom("16px");
            }
            fieldAp.setZIndex(zIndex);

            Style style = new Style();
            style.setMargin(margin);
            fieldAp.setStyle(style);
            // Firing update events makes each toggle reach propertyChanged, which is what writes
            // the new state into actualdata.
            fieldAp.setFireUpdEvt(true);
            fieldAp.setHeight(new LocaleString("28px"));
            fieldAp.setFullLine(true);
            newFlex.getItems().add(fieldAp);
            zIndex-- ;
        }
        return newFlex;
    }

    /**
     * 查询单据类型信息 业务数据
     * @return 单据类型数组
     */
    private DynamicObject[] getBillType(){
        // Results are ordered by index then id, so the panel order and the key order stay the same
        // between calls.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PAGE_WTBD_BILLTYPE);
        QFilter status = new QFilter("status", "=", "C");
        QFilter enable = new QFilter("enable", "=", "1");
        QFilter presetQFilter = new QFilter("issyspreset", "=", Boolean.TRUE);
        return helper.query("id,name", new QFilter[]{enable, status, presetQFilter},"index,id");
    }

    /**
     * 获取 自定义的key list
     */
    private List<String> getKeyList(){
        // Each call runs the bill-type query again; getEntityType, onGetControl, beforeBindData
        // and propertyChanged each call it.
        List<String> keyList = new ArrayList<>(10);
        DynamicObject[] billTypes = getBillType();
        for(DynamicObject billType : billTypes){
            String key = WTTESystemParamQueryUtil.getBillTypeKey(billType.getLong("id"));
            keyList.add(key);
        }
        return keyList;
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs args) {
        super.getEntityType(args);
        try {
            // Properties are added to a clone, so the original entity type is not modified; if
            // cloning fails only an error is logged and no new entity type is set, leaving the
            // generated fields without properties.
            MainEntityType newEntityType = (MainEntityType)args.getOriginalEntityType().clone();
            List<String> keyList = getKeyList();
            for(String key : keyList){
                BooleanProp prop = new BooleanProp();
                prop.setName(key);
                // The property is ignored by the database, so the value is stored only through the
                // actualdata JSON.
                prop.setDbIgnore(true);
                prop.setAlias("");
                newEntityType.registerSimpleProperty(prop);
            }
            args.setNewEntityType(newEntityType);
        } catch (CloneNotSupportedException ex) {
            LOG.error("AttRecordParamFormPlugin.getEntityType error", ex);
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String controlKey = args.getKey();
        List<String> keyList = getKeyList();
        // Controls other than the generated checkboxes are left to the base class.
        if (!keyList.contains(controlKey)){
            return;
        }
        FieldEdit fieldEdit = new FieldEdit();
        fieldEdit.setKey(controlKey);
        fieldEdit.setView(this.getView());
        args.setControl(fieldEdit);
    }

    @Override
    public void beforeBindData(EventObject args) {
        super.beforeBindData(args);
        FlexPanelAp newFlex = createDynamicPanel();
        Container container = getView().getControl(KEY_BILLCONTENTFLEX);
        // A fresh panel is built and its runtime controls are added to the container, then indexed
        // so that later getControl and setEnable calls can find them by key.
        container.getItems().addAll(((Container)newFlex.buildRuntimeControl()).getItems());
        getView().createControlIndex(container.getItems());
        // 设置任务清单 字段值
        List<String> keyList = getKeyList();
        JSONObject json = WTTESystemParamQueryUtil.getBillTypeData();
        // A null result means no saved JSON; the vacation and supply-sign checkboxes are then
        // ticked if those bill types are present, and actualdata is written only when at least one
        // of them matched.
        if (json == null){
            // 第一次进入页面 以及 历史数据， 给默认值
            json = new JSONObject();
            String vocationKey = WTTESystemParamQueryUtil.getBillTypeKey(BillTypeConstants.VOCATION_ID);
            if (keyList.contains(vocationKey)){
                getModel().setValue(vocationKey, true);
                json.put(vocationKey,true);
            }
            String supplyKey = WTTESystemParamQueryUtil.getBillTypeKey(BillTypeConstants.SUPPLY_SIGN_ID);
            if (keyList.contains(supplyKey)){
                getModel().setValue(supplyKey, true);
                json.put(supplyKey,true);
            }
            // 保存json数据
            if (!json.isEmpty()){
                getModel().setValue("actualdata", json.toJSONString());
            }
        }else {
            for(String key : keyList){
                // A key missing from the saved JSON, such as a bill type enabled after the last
                // save, is set to the null that json.get returns.
                getModel().setValue(key, json.get(key));
            }
        }
        // Whatever the JSON holds, the adjustment checkbox is overwritten with the schedule
        // parameter on load, so the schedule value wins.
        String swsKey = WTTESystemParamQueryUtil.getBillTypeKey(BillTypeConstants.ADJUSTMENT_ID);
        if (keyList.contains(swsKey)){
            // 与排班参数同步
            getModel().setValue(swsKey, getModel().getValue(WTTESystemParamEnum.SCHEDULE.getKey()));
        }
        IFormView parentView = getView().getParentView();
        if (parentView != null) {
            // When opened inside a parent whose orgfield is set to an org other than the HR
            // default root org, every generated checkbox is disabled; no parent view or an empty
            // org leaves them editable.
            DynamicObject org = parentView.getModel().getDataEntity().getDynamicObject("orgfield");
            if (!HRObjectUtils.isEmpty(org)) {
                long newOrgId = org.getLong("id");
                long hrDefaultRootOrgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
                LOG.info("AttRecordParamFormPlugin.beforeBindData parentView org={}, hrDefaultRootOrgId={}", newOrgId, hrDefaultRootOrgId);
                if (newOrgId != hrDefaultRootOrgId) {
                    getView().setEnable(Boolean.FALSE, keyList.toArray(new String[]{}));
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyName = propertyChangedArgs.getProperty().getName();
        // Only the first entry of the change set is read.
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        List<String> keyList = getKeyList();
        if (StringUtils.equals(NEED_FREEZE, propertyName)) {
            final boolean newVal = (Boolean)changeData.getNewValue();
            // Only a change to false is checked; if any frozen record exists the value is put back
            // to true and the tip is shown, and that reset arrives here as true, so it does not
            // loop.
            if (!newVal) {
                boolean anyFrozen = checkAttFileHasAnyOneFrozen();
                if (anyFrozen) {
                    getModel().setValue(NEED_FREEZE, Boolean.TRUE);
                    showTips();
                }
            }
        }else if (keyList.contains(propertyName)){
            final boolean newVal = (Boolean)changeData.getNewValue();
            // Example: with actualdata {"A":true,"B":true}, unticking A stores
            // {"A":false,"B":true}; when parsing gives null a new object is started, so only the
            // changed key is saved.
            String data = (String)getModel().getValue("actualdata");
            JSONObject json = JSON.parseObject(data);
            if (json == null) {
                json = new JSONObject();
            }
            // 将修改值更新到json
            json.put(propertyName, newVal);
            //保存json 到业务框架
            getModel().setValue("actualdata", json.toJSONString());
            String swsKey = WTTESystemParamQueryUtil.getBillTypeKey(BillTypeConstants.ADJUSTMENT_ID);
            // Ticking the adjustment checkbox copies its value to the schedule parameter, whose
            // own change then passes through the schedule branch below.
            if (keyList.contains(swsKey) && HRObjectUtils.equals(propertyName,swsKey)){
                getModel().setValue(WTTESystemParamEnum.SCHEDULE.getKey(), getModel().getValue(swsKey));
            }
        }
        // Not an else branch, so it also runs after the branches above; a schedule change is
        // copied to the adjustment checkbox, and that change in turn updates actualdata through
        // the checkbox branch.
        if (WTTESystemParamEnum.SCHEDULE.getKey().equals(propertyName)){
            String swsKey = WTTESystemParamQueryUtil.getBillTypeKey(BillTypeConstants.ADJUSTMENT_ID);
            if (keyList.contains(swsKey)){
                getModel().setValue(swsKey, getModel().getValue(WTTESystemParamEnum.SCHEDULE.getKey()));
            }
        }
    }

    /**
     * 是否存在 逻辑已经冻结数据（考勤期间状态信息）
     */
    private boolean checkAttFileHasAnyOneFrozen(){
        // Asks the attendance state service whether any record is frozen; a true result blocks
        // turning off needfreeze.
        return AttStateInfoService.getInstance().hasAnyOneFrozen();
    }

    /**
     * 提示信息
     */
    private void showTips(){
        // The tip text has a #{0} marker, and the single link below is given index 0.
        String tipMsg = ResManager.loadKDString("当前存在“已冻结”的档案，请先全部解冻，再修改本参数。#{0}",
                "AttRecordParamFormPlugin_0", "wtc-wtte-formplugin");
        String moreMsg = ResManager.loadKDString("查看结算信息",
                "AttRecordParamFormPlugin_1", "wtc-wtte-formplugin");
        ArrayList<MessageBoxLink> links = new ArrayList<>(16);
        MessageBoxLink messageBoxLink = new MessageBoxLink();
        messageBoxLink.setIndex(0);
        messageBoxLink.setText(moreMsg);
        links.add(messageBoxLink);
        // The callback id routes the link click to confirmCallBack on this plugin.
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(STR_SHOW_SETTLEINFO, this);
        getView().showMessage(tipMsg, links, MessageTypes.Default, confirmCallBackListener);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        // Only the custom result from clicking the link opens the list; closing the message does
        // nothing.
        if (STR_SHOW_SETTLEINFO.equals(callBackId)
                && MessageBoxResult.CUSTOM.getValue() == event.getResult().getValue()) {
            // 关联结算信息
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setBillFormId(PAGE_WTTE_SETTLEINFO);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The settlement list is filtered to records whose frozenstatus and busstatus are both
            // "1".
            showParameter.getListFilterParameter().setFilter(
                    new QFilter("frozenstatus", "=", "1")
                            .and("busstatus", "=", "1"));
            WtbsBusinessUtils.openTargetFormView(this.getView(), showParameter, "wtte");
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // 存量数据的重算开始日期赋上默认值
        Date recalDate = getModel().getDataEntity().getDate("recaldate");
        // Records saved without a recalculation start date get 1900-01-01, and the field is
        // refreshed so the default shows at once.
        if (null == recalDate) {
            getModel().setValue("recaldate", WTCDateUtils.str2Date("1900-01-01", "yyyy-MM-dd"));
            getView().updateView("recaldate");
        }

        // Panel flexpanelap5 is shown only when WTCGrayscaleUtils.isArchCtrlOpen() is true, while
        // the two accmt checkboxes are always made visible.
        getView().setVisible(WTCGrayscaleUtils.isArchCtrlOpen(), "flexpanelap5");
        getView().setVisible(Boolean.TRUE,new String[]{"accmtrecordcheckbox","accmtperiodcheckbox"});
    }

}
