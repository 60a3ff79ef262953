// Stand-in for the platform's import matcher of bill rows to attendance files: finds, by person number,
// the file version (wtp_attfilebase) valid on the row's date in the store and writes it into the row.
package kd.wtc.wtbs.business.bill;

import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportLog;

public class BillImportMatchAttFileService {
    private final String personNumberField;
    private final String dateField;
    private final String attFileField;

    public BillImportMatchAttFileService(String personNumberField, String dateField, String attFileField,
            String billName) {
        this.personNumberField = personNumberField;
        this.dateField = dateField;
        this.attFileField = attFileField;
    }

    /**
     * For each row with a person number, writes the file version of that person number (empnumber) valid
     * on the row's date, or the current version when the row has no date, as {id, boid, number} under the
     * file field. A row without a match is left as it is: the stand-in finds no failure for the log
     * beyond that, which its callers report.
     */
    public void setSourceDataAttFileNum(JSONArray rows, ImportLog importLog) {
        for (Object item : rows) {
            JSONObject row = (JSONObject) item;
            String personNumber = row.getString(personNumberField);
            if (personNumber == null || personNumber.isEmpty()) {
                continue;
            }
            Date date = row.getDate(dateField);
            QFilter filter = new QFilter("empnumber", "=", personNumber);
            if (date == null) {
                filter.and(new QFilter("iscurrentversion", "=", true));
            } else {
                filter.and(new QFilter("bsed", "<=", date)).and(new QFilter("bsled", ">=", date));
            }
            List<DynamicObject> files = Store.query("wtp_attfilebase", null, filter);
            if (!files.isEmpty()) {
                DynamicObject file = files.get(0);
                row.put(attFileField, new JSONObject().fluentPut("id", file.getLong("id"))
                        .fluentPut("boid", file.getLong("boid")).fluentPut("number", file.getString("number")));
            }
        }
    }
}
