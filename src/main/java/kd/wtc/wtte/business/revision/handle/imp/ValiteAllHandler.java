/*
 * Checks every rule on the row and keeps every message, so an import reports all that is wrong.
 */
package kd.wtc.wtte.business.revision.handle.imp;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtte.business.revision.handle.AbstractValiteHandler;

public class ValiteAllHandler extends AbstractValiteHandler {
    @Override
    public List<String> valite(DynamicObject row, List<Function<DynamicObject, String>> rules) {
        return rules.stream().map(rule -> rule.apply(row)).filter(Objects::nonNull).collect(Collectors.toList());
    }
}
