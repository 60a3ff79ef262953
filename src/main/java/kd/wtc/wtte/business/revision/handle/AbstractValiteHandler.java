/*
 * Runs the revision rules on one entry row. Each rule gives its message when the row breaks it, or
 * null; a handler decides whether every rule is run or the first broken one ends the check.
 */
package kd.wtc.wtte.business.revision.handle;

import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractValiteHandler {
    /** The messages of the rules the row breaks; empty when it passes. */
    public abstract List<String> valite(DynamicObject row, List<Function<DynamicObject, String>> rules);
}
