/*
 * Rejects an accumulation-period save when one import batch holds more than one row for the same
 * attendance file, item and period number. validate counts imported rows per key in a first pass,
 * then flags every row whose key was counted more than once.
 */
package kd.wtc.wtte.formplugin.web.accmt;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 累计期间
 * validator
 */
public class AccmtPeriodValidator extends HRDataBaseValidator {

    public AccmtPeriodValidator() {
        super();
    }

    @Override
    public void validate() {
        super.validate();
        String operateKey = this.getOperateKey();

        // Only the save key is checked, and only rows with datasource "1" are counted or flagged.
        if ("save".equals(operateKey)) {
            // 档案+项目+期间
            Map<String, Integer> countMap = Maps.newHashMapWithExpectedSize(10);
            // 设置导入数据
            for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                DynamicObject dyn = dataEntity.getDataEntity();
                if ("1".equals(dyn.getString("datasource"))) {
                    String key = getKey(dyn);
                    Integer count = countMap.get(key);
                    if (null == count) {
                        countMap.put(key, 1);
                    } else {
                        countMap.put(key, count + 1);
                    }
                }
            }
            // Every row in a duplicate group gets the error, not only the later ones. For example,
            // two rows with key 5_7_3 both fail.
            for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
                DynamicObject dyn = dataEntity.getDataEntity();
                if ("1".equals(dyn.getString("datasource"))) {
                    String key = getKey(dyn);
                    Integer count = countMap.get(key);
                    if (null != count && count > 1) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("对同一累计项目同一期间导入了多条数据。",
                                "AccmtPeriodValidator_0",
                                "wtc-wtte-formplugin", new Object[]{}));
                    }
                }
            }
        }
    }

    private String getKey(DynamicObject dyn) {
        long attFileBoId = dyn.getLong("attfileid.id");
        long attItemId = dyn.getLong("attitemid.id");
        int periodNum = dyn.getInt("periodnum");
        // The underscores keep the parts apart: file 1 with item 23 gives 1_23_…, while file 12
        // with item 3 gives 12_3_….
        return attFileBoId + "_" + attItemId + "_" + periodNum;
    }

}
