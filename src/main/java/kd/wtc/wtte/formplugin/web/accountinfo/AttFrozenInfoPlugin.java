/*
 * Shows freeze details as text labels. Just before data binding, it reads startdate, enddate,
 * frozenname and frozentime from the custom parameters the page was opened with, and replaces the
 * controls of the same keys with labels built from those values.
 */
package kd.wtc.wtte.formplugin.web.accountinfo;

import java.util.EventObject;
import java.util.Map;

import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.web.WTCTipsFormService;

/**
 * <p>冻结详情页面插件
 * <p>
 */
public final class AttFrozenInfoPlugin extends HRDataBaseList {

	/**
	 * 在绑定数据前控制页面显示
	 * @param eventObject 事件对象
	 */
	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		// 创建label控件
		LabelAp startDate = WTCTipsFormService.createLabel("startdate", (String) customParams.get("startdate"));
		// The startdate value is cast, so it must be a String or absent. The other three pass
		// through String.valueOf, so any value type is accepted and a missing one becomes the text
		// "null".
		LabelAp endDate = WTCTipsFormService.createLabel("enddate", String.valueOf(customParams.get("enddate")));
		LabelAp frozenName = WTCTipsFormService.createLabel("frozenname", String.valueOf(customParams.get("frozenname")));
		LabelAp frozenTime = WTCTipsFormService.createLabel("frozentime", String.valueOf(customParams.get("frozentime")));
		// 动态更新页面控件
		this.getView().updateControlMetadata("startdate", startDate.createControl());
		this.getView().updateControlMetadata("enddate", endDate.createControl());
		this.getView().updateControlMetadata("frozenname", frozenName.createControl());
		this.getView().updateControlMetadata("frozentime", frozenTime.createControl());
	}
}
