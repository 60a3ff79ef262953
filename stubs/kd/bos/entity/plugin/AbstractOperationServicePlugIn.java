// Stand-in for the host platform's operation plug-in base: the operation events, each doing nothing
// until a plug-in overrides it.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;

import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public class AbstractOperationServicePlugIn {
    private OperateOption option = OperateOption.create();

    /** The options the operation was called with. */
    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void onPreparePropertys(PreparePropertysEventArgs args) {
    }

    public void onAddValidators(AddValidatorsEventArgs args) {
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
    }
}
