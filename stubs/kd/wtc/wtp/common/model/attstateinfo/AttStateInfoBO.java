// Stand-in for the attendance application's state of an attendance file: the date its attendance is
// sealed up to.
package kd.wtc.wtp.common.model.attstateinfo;

import java.util.Date;

public class AttStateInfoBO {
    private final Date storageTo;

    public AttStateInfoBO(Date storageTo) {
        this.storageTo = storageTo;
    }

    public Date getStorageTo() {
        return storageTo;
    }
}
