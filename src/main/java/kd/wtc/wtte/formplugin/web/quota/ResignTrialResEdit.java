/*
 * Result form of the resignation trial. Before data binding it reads the resigntrialres parameter
 * passed by ResignTrialEdit, converts it to QTResignTrial objects and adds one entryentity row per
 * result.
 */
package kd.wtc.wtte.formplugin.web.quota;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtp.business.cumulate.trading.model.QTResignTrial;
import kd.wtc.wtte.common.constants.ResignTrialConstants;

/**
 * <p> 离职结转试算结果表单
 *
 */
public class ResignTrialResEdit extends HRDataBaseEdit implements ResignTrialConstants {

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        Object resignTrialRes = this.getView().getFormShowParameter().getCustomParam("resigntrialres");// 集合FastJsonList<QTResignTrial>
        // Any value that is not a JSONArray, including a missing parameter, skips the fill and
        // leaves the grid empty.
        if (resignTrialRes instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) resignTrialRes;
            List<QTResignTrial> resList = jsonArray.toJavaList(QTResignTrial.class);
            this.initResEntry(resList);
        }
    }

    private void initResEntry(List<QTResignTrial> resList) {
        for (QTResignTrial resignTrial : resList) {
            // Each result gets a new row, and every field is set at that row's index, so rows
            // appear in list order.
            int rowIndex = this.getModel().createNewEntryRow("entryentity");
            this.getModel().setValue("attfile", resignTrial.getAttFile(), rowIndex);
            this.getModel().setValue("qttype", resignTrial.getQtType(), rowIndex);// 定额类型
            this.getModel().setValue("qtnumber", resignTrial.getQtNumber(), rowIndex);
            this.getModel().setValue("dpmode", resignTrial.getDpMode(), rowIndex);
            this.getModel().setValue("usablevalue", resignTrial.getUsableValue(), rowIndex);
            this.getModel().setValue("departvalue", resignTrial.getDepartValue(), rowIndex);
            this.getModel().setValue("pastvalue", resignTrial.getPastValue(), rowIndex);
            // The boolean success flag is stored as the text success or error.
            this.getModel().setValue("status", resignTrial.isSuccess() ? "success" : "error", rowIndex);
            this.getModel().setValue("errormsg", resignTrial.getErrorMsg(), rowIndex);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);

        IFormView parentView = this.getView().getParentView();
        if (null == parentView || !"wtte_resigntrial".equals(parentView.getFormShowParameter().getFormId())) {
            return;
        }
    }
}
