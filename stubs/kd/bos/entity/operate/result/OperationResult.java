// Stand-in for the host platform's operation result: whether it ran, and the validators' errors by row index.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OperationResult {
    private final Map<Integer, List<String>> errors = new TreeMap<>();
    private boolean success = true;

    public boolean isSuccess() {
        return success && errors.isEmpty();
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** The messages of each failed row, by its index in the operation's rows. */
    public Map<Integer, List<String>> getErrors() {
        return errors;
    }

    public void addError(int dataEntityIndex, String message) {
        errors.computeIfAbsent(dataEntityIndex, k -> new ArrayList<>()).add(message);
    }
}
