// Stand-in for the host platform's form operation: the operation key a button or the code invokes.
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey) {
        super(operateKey);
    }
}
