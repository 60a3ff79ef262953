// Stand-in for the host platform's event fired as an operation's transaction begins.
package kd.bos.entity.plugin.args;

public class BeginOperationTransactionArgs {
    private final String operationKey;

    public BeginOperationTransactionArgs(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
