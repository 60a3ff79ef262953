// Stand-in for the platform's attendance-file support: the header of a file version.
package kd.wtc.wtbs.business.attfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.attfile.dto.AttFileHeaderDto;

public final class AttFileServiceSupport {
    private AttFileServiceSupport() {
    }

    public static AttFileHeaderDto getAttFileHeader(DynamicObject attFile) {
        return new AttFileHeaderDto(attFile);
    }
}
