// Stand-in for the host platform's import service. Its static run is the host's part for imports: it
// hands the rows to an import plug-in's hooks and validators, then saves the valid rows.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public final class ImportService {
    private ImportService() {
    }

    /**
     * Host's part: imports the rows of one sheet, named after the entity, into the entity. Row i of the
     * list is sheet row i + 1 (row 0 is the header); its JSON, with "$excelIndex", goes under the entity
     * name. Fires afterLoadStartPage, beforeInitValidator, beforeValidate, the validators by their
     * ValidatorOrderEnum, then beforeCallOperation with the entities of the rows the log holds no error
     * for and the save's option under the entity name, and saves them through the save operation with that option
     * and its plug-ins; its errors go to the log too.
     */
    public static ImportLog run(String entityName, HRImportPlugin plugin, List<JSONObject> rows,
            AbstractOperationServicePlugIn... opPlugins) {
        ImportLog log = new ImportLog();
        List<ImportBillData> billDatas = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = new JSONObject(rows.get(i)).fluentPut("$excelIndex", i + 1);
            billDatas.add(new ImportBillData(entityName, i + 1, i + 1, new JSONObject().fluentPut(entityName, row)));
        }
        plugin.afterLoadStartPage(new AfterLoadStartPageEventArgs());
        BeforeInitValidatorEventArgs validatorArgs = new BeforeInitValidatorEventArgs();
        plugin.beforeInitValidator(validatorArgs);
        plugin.beforeValidate(new BeforeValidateEventArgs(billDatas));
        List<AbstractValidateHandler> validators = new ArrayList<>(validatorArgs.getValidators().values());
        validators.sort(Comparator.comparing(AbstractValidateHandler::setValidatorRole));
        validators.forEach(v -> v.validate(billDatas, log));

        Map<Integer, ?> errors = log.getRowErrors().get(entityName);
        List<ImportBillData> valid = new ArrayList<>();
        List<DynamicObject> entities = new ArrayList<>();
        for (ImportBillData billData : billDatas) {
            if (errors == null || !errors.containsKey(billData.getStartIndex())) {
                valid.add(billData);
                entities.add(toEntity(entityName, billData.getData().getJSONObject(entityName)));
            }
        }
        if (entities.isEmpty()) {
            return log;
        }
        DynamicObject[] dataEntities = entities.toArray(new DynamicObject[0]);
        BeforeCallOperationEventArgs callArgs = new BeforeCallOperationEventArgs(dataEntities);
        OperateOption option = OperateOption.create();
        callArgs.getOperateOptions().put(entityName, option);
        plugin.beforeCallOperation(callArgs);
        OperationResult result = OperationService.execute("save", dataEntities, option, opPlugins);
        result.getErrors().forEach((index, messages) -> messages.forEach(message -> log.writeRowLog(entityName,
                valid.get(index).getStartIndex(), valid.get(index).getEndIndex(), message)));
        return log;
    }

    /**
     * The row's fields as an entity; a nested object becomes a reference, loaded from the store when the
     * metadata declares it and it holds an id, an array of objects becomes entry rows, and "$" keys are
     * left out.
     */
    private static DynamicObject toEntity(String entityName, JSONObject json) {
        DynamicObject entity = new DynamicObject(new DynamicObjectType(entityName));
        json.forEach((key, value) -> {
            if (key.startsWith("$")) {
                return;
            }
            String referenced = Metadata.referencedEntity(entityName, key);
            if (value instanceof JSONObject && referenced != null && ((JSONObject) value).get("id") != null) {
                entity.set(key, Store.reference(referenced, ((JSONObject) value).getLong("id")));
            } else if (value instanceof JSONObject) {
                entity.set(key, toEntity(key, (JSONObject) value));
            } else if (value instanceof JSONArray) {
                DynamicObjectCollection entries = new DynamicObjectCollection();
                ((JSONArray) value).forEach(entry -> entries.add(toEntity(entityName + "." + key, (JSONObject) entry)));
                entity.set(key, entries);
            } else {
                entity.set(key, value);
            }
        });
        return entity;
    }
}
