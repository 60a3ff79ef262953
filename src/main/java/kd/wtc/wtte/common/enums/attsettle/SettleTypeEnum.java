/*
 * Types of attendance settlement (wtte_settle.settletype), each with the list operation that starts it,
 * the form that sets one up and its name: freezing and unfreezing share the freeze form, locking and
 * unlocking the lock form, sealing (storage) and unsealing the storage form. getSettleTypeByOpKey gives
 * null for a key of no settlement.
 */
package kd.wtc.wtte.common.enums.attsettle;

import java.util.Arrays;

import kd.bos.dataentity.resource.MultiLangEnumBridge;

public enum SettleTypeEnum {
    FROZEN("1", "frozen", "wtte_frozensettle", new MultiLangEnumBridge("冻结", "SettleTypeEnum_0", "wtc-wtte-common")),
    UNFROZEN("2", "unfrozen", "wtte_frozensettle", new MultiLangEnumBridge("解冻", "SettleTypeEnum_1", "wtc-wtte-common")),
    LOCK("3", "lock", "wtte_locksettle", new MultiLangEnumBridge("锁定", "SettleTypeEnum_2", "wtc-wtte-common")),
    UNLOCK("4", "unlock", "wtte_locksettle", new MultiLangEnumBridge("解锁", "SettleTypeEnum_3", "wtc-wtte-common")),
    STORAGE("5", "storage", "wtte_storagesettle", new MultiLangEnumBridge("封存", "SettleTypeEnum_4", "wtc-wtte-common")),
    UNSTORAGE("6", "unstorage", "wtte_storagesettle", new MultiLangEnumBridge("解封", "SettleTypeEnum_5", "wtc-wtte-common"));

    private final String settleType;
    private final String opKey;
    private final String formId;
    private final MultiLangEnumBridge msg;

    SettleTypeEnum(String settleType, String opKey, String formId, MultiLangEnumBridge msg) {
        this.settleType = settleType;
        this.opKey = opKey;
        this.formId = formId;
        this.msg = msg;
    }

    public String getSettleType() {
        return settleType;
    }

    public String getOpKey() {
        return opKey;
    }

    public String getFormId() {
        return formId;
    }

    public MultiLangEnumBridge getMsg() {
        return msg;
    }

    public static SettleTypeEnum getSettleTypeByOpKey(String opKey) {
        return Arrays.stream(values()).filter(type -> type.opKey.equals(opKey)).findFirst().orElse(null);
    }

    public static SettleTypeEnum getSettleType(String settleType) {
        return Arrays.stream(values()).filter(type -> type.settleType.equals(settleType)).findFirst().orElse(null);
    }
}
