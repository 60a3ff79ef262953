// Stand-in for the host platform's "do nothing" operation: an operation the host runs no part of, left to
// the plug-ins.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {
    public Donothing(String operateKey) {
        super(operateKey);
    }
}
