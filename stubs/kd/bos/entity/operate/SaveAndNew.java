// Stand-in for the host platform's save-and-new operation: a new bill after the original operation, which
// the stand-in host's save-and-new takes as save.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class SaveAndNew extends FormOperate {
    public SaveAndNew(String operateKey) {
        super(operateKey);
    }

    public String getOriOperateKey() {
        return "save";
    }
}
