/*
 * Stops at the first rule the row breaks and keeps its message alone.
 */
package kd.wtc.wtte.business.revision.handle.imp;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtte.business.revision.handle.AbstractValiteHandler;

public class ValiteBreakHandler extends AbstractValiteHandler {
    @Override
    public List<String> valite(DynamicObject row, List<Function<DynamicObject, String>> rules) {
        // Sized for one, since the loop adds at most one message before it breaks.
        List<String> messages = new ArrayList<>(1);
        // Rules run in list order, so that order decides which message is reported; no rule after
        // the first broken one is applied.
        for (Function<DynamicObject, String> rule : rules) {
            String message = rule.apply(row);
            if (message != null) {
                messages.add(message);
                break;
            }
        }
        // Empty when the row passes every rule or the rule list is empty.
        return messages;
    }
}
