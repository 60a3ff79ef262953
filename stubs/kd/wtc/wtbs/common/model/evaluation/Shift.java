// Stand-in for the platform's shift: a row of wtbd_shift and its take-card rule (takecardrule).
package kd.wtc.wtbs.common.model.evaluation;

import kd.bos.dataentity.entity.DynamicObject;

public class Shift {
    private final DynamicObject row;

    public Shift(DynamicObject row) {
        this.row = row;
    }

    /** The shift's take-card rule, or null. */
    public TakeCardRule getTakeCardRule() {
        return row.get("takecardrule") == null ? null : new TakeCardRule(row.getLong("takecardrule"));
    }

    /** A take-card rule: its id. */
    public static class TakeCardRule {
        private final Long id;

        TakeCardRule(Long id) {
            this.id = id;
        }

        public Long getId() {
            return id;
        }
    }
}
