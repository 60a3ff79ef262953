/*
 * Drives the abnormal push record list. Its provider ensures number and receiver are fetched, and
 * shows each number with the receiver's number spliced in. Clicking the number link opens a modal
 * detail form with the title and content of the message found by the record's msgid. The form does
 * not open if the record's push status is "2" or the message cannot be found.
 */
package kd.wtc.wtte.formplugin.web.abnormal;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCFormFieldRegistryUtils;
import kd.wtc.wtte.business.abnormal.AbnormalPushService;
import kd.wtc.wtte.business.abnormal.AbnormalRecordHelper;
import kd.wtc.wtte.business.ex.ExRecordKDStringHelper;

/**
 * <p>异常推送记录中心</p>
 */
public final class AbnormalRecordListPlugin extends AbstractListPlugin {
    /**
     * 重定义数据获取类，编号中拼接接收人编号
     *
     * @param args 参数
     */
    @Override
    public void beforeCreateListDataProvider(final BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public List<ListField> getListFields() {
                // Registers number and receiver for wtte_expushrecord on the field list, so that
                // receiver.number can be read in getData.
                WTCFormFieldRegistryUtils.registerFormField(super.getListFields(), "wtte_expushrecord",
                        new String[] {"number",
                        "receiver"});
                return super.getListFields();
            }

            @Override
            public DynamicObjectCollection getData(final int start, final int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                for (DynamicObject row : rows) {
                    final String number = row.getString("number");
                    final String receiverNumber = row.getString("receiver.number");
                    // Every "__" in the number is replaced by the receiver number between
                    // underscores. For example, EX__001 with receiver E100 becomes EX_E100_001.
                    row.set("number", number.replace("__", "_" + receiverNumber + "_"));
                }
                return rows;
            }
        });
    }

    @Override
    public void billListHyperLinkClick(final HyperLinkClickArgs args) {
        // Cancels the default link handling for every field; only a click on number leads
        // anywhere.
        args.setCancel(true);
        IListView listView = (IListView) this.getView();
        // The focused row's primary key is read through its string form and parsed as a Long.
        Long pkId = Long.valueOf(listView.getFocusRowPkId().toString());
        if (StringUtils.equals("number", args.getHyperLinkClickEvent().getFieldName())) {
            openRecordDetail(pkId);
        }
    }

    /**
     * 打开对应的记录详情
     *
     * @param pkId 记录；
     */
    private void openRecordDetail(final Long pkId) {
        DynamicObject record = AbnormalRecordHelper.queryRecordById(pkId);
        if (record == null) {
            return;
        }
        // A push status of "2" shows an error notification instead of the detail.
        if (HRStringUtils.equals("2", record.getString("pushstatus"))) {
            this.getView().showErrorNotification(ExRecordKDStringHelper.seeError());
            return;
        }

        long msgId = record.getLong("msgid");
        // The message is looked up by the msgid stored on the record; an empty result shows a tip
        // asking the user to push again.
        Optional<DynamicObject> detailContent = AbnormalPushService.getMsgDetailContent(msgId);
        if (!detailContent.isPresent()) {
            this.getView().showTipNotification(ResManager.loadKDString("查询不到消息中心的记录，请重新推送。",
                    "AbnormalRecordDetail_0", "wtc-wtte-formplugin"));
            return;
        }
        DynamicObject msgDetail = detailContent.get();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtte_expushdetail");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // These custom param keys must match the ones AbnormalDetailPlugin reads to fill its label
        // and exinfo field.
        showParameter.setCustomParam("info", msgDetail.getString("title"));
        showParameter.setCustomParam("exinfo", msgDetail.getString("content"));
        showParameter.setCaption(ResManager.loadKDString("异常推送记录", "AbnormalRecordDetail", "wtc-wtte-formplugin"));
        this.getView().showForm(showParameter);
    }
}
