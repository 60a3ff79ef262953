// Stand-in for the host platform's event after a row was imported into a bill's model: the model as its
// source, the row's source data, and the cancel flag and messages a plug-in sets to refuse the row.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class ImportDataEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    private final List<String> cancelMessages = new ArrayList<>();
    private final Map<String, Object> sourceData;
    private boolean cancel;

    public ImportDataEventArgs(Object source, Map<String, Object> sourceData) {
        super(source);
        this.sourceData = sourceData;
    }

    public Map<String, Object> getSourceData() {
        return sourceData;
    }

    public void addCancelMessage(int rowIndex, int columnIndex, String message) {
        cancelMessages.add(message);
    }

    public List<String> getCancelMessages() {
        return cancelMessages;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
