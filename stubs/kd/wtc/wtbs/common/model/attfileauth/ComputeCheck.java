// Stand-in for the platform's calculation checkpoints of an attendance file: the date it is archived to.
package kd.wtc.wtbs.common.model.attfileauth;

import java.util.Date;

public class ComputeCheck {
    private Date storageto;

    public Date getStorageto() {
        return storageto;
    }

    public void setStorageto(Date storageto) {
        this.storageto = storageto;
    }
}
