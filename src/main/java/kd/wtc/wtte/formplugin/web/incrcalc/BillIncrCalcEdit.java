package kd.wtc.wtte.formplugin.web.incrcalc;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description 单据增量预计算异常日志表编辑
 */
public final class BillIncrCalcEdit extends HRDataBaseEdit {
}
