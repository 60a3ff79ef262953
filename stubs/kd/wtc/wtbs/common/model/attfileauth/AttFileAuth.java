// Stand-in for the platform's attendance file with its permission: the file version it stands for.
package kd.wtc.wtbs.common.model.attfileauth;

import kd.bos.dataentity.entity.DynamicObject;

public class AttFileAuth {
    private final AttFile attFile;

    public AttFileAuth(DynamicObject fileVersion) {
        this.attFile = new AttFile(fileVersion);
    }

    public AttFile getAttFile() {
        return attFile;
    }

    /** A file version (wtp_attfilebase row): its business id. */
    public static class AttFile {
        private final DynamicObject row;

        AttFile(DynamicObject row) {
            this.row = row;
        }

        public long getBoid() {
            return row.getLong("boid");
        }
    }
}
