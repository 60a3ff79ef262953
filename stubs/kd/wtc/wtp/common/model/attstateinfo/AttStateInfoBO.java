// Stand-in for the attendance application's state of an attendance file: the file's boid and the date its
// attendance is sealed up to.
package kd.wtc.wtp.common.model.attstateinfo;

import java.util.Date;

public class AttStateInfoBO {
    private final long id;
    private final long fileBoid;
    private final Date storageTo;

    public AttStateInfoBO(long id, long fileBoid, Date storageTo) {
        this.id = id;
        this.fileBoid = fileBoid;
        this.storageTo = storageTo;
    }

    public long getId() {
        return id;
    }

    public long getFileBoid() {
        return fileBoid;
    }

    public Date getStorageTo() {
        return storageTo;
    }
}
