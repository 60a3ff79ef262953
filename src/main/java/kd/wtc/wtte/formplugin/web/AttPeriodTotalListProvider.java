/*
 * Extends the standard list provider for the period-total list. It adds the attitemid and
 * valuelong columns to the fetched fields, then rewrites each page of rows in place. Every
 * valuelong is rescaled using the decimal places and tail rule of the row's attendance item. When
 * rows carry an attmain reference, the referenced records are batch-loaded from
 * wtte_atttotalbasehis and four display properties are registered on the row type. Names taken
 * from each record's attfilevid are then copied into those properties; getData registers the
 * properties first, then formats and fills row by row.
 */
package kd.wtc.wtte.formplugin.web;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.datamodel.ListField;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * @Description 考勤期间汇总数据提供器
 */
public class AttPeriodTotalListProvider extends ListDataProvider {
    /**
     * Shared by all instances; its only use is the batch load of attmain records by id.
     */
    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_atttotalbasehis");

    /**
     * 新增考勤项目与长整型值字段表头
     */
    @Override
    public List<ListField> getListFields() {
        List<ListField> listFields = super.getListFields();
        // Added to whatever the base provider returns, so that getData can read attitemid and
        // valuelong even when the page layout does not show them.
        ListField attItem = new ListField("attitemid");
        attItem.setFieldName("attitemid");
        attItem.setEntityName(this.getEntityType().getName());
        listFields.add(attItem);
        ListField valueLongField = new ListField("valuelong");
        valueLongField.setFieldName("valuelong");
        valueLongField.setEntityName(this.getEntityType().getName());
        listFields.add(valueLongField);
        return listFields;
    }

    /**
     * 重定义查找数据
     *
     * @param start 开始
     * @param limit 长度
     * @return DynamicObjectCollection
     */
    @Override
    public DynamicObjectCollection getData(final int start, final int limit) {
        // The base class runs the paged query; everything after this only rewrites the returned
        // rows in place.
        DynamicObjectCollection rows = super.getData(start, limit);
        if (rows.isEmpty()) {
            return rows;
        }
        // The first row stands in for the whole page when checking which properties the rows have.
        Optional<DynamicObject> eleOpt = WTCCollectionIndexUtil.getEleFromList(rows, 0);
        if (!eleOpt.isPresent()) {
            return rows;
        }
        // Stays empty when rows have no attmain, in which case fillDyProp is never called.
        Map<Long, DynamicObject> attBaseMap = Maps.newHashMapWithExpectedSize(rows.size());
        if (eleOpt.get().containsProperty("attmain")) {
            // 如果存在，则进行处理
            Set<Long> attmain = rows.stream().map(dy -> dy.getDynamicObject("attmain")).filter(Objects::nonNull)
                    .map(dy -> dy.getLong("id")).collect(Collectors.toSet());
            // One query loads all distinct attmain ids on the page, instead of one lookup per row.
            final DynamicObject[] attMainDys = serviceHelper.loadDynamicObjectArray(
                    new QFilter[]{new QFilter("id", "in", attmain)});
            for (final DynamicObject attMainDy : attMainDys) {
                // If an id is returned more than once, putIfAbsent keeps the first record.
                attBaseMap.putIfAbsent(attMainDy.getLong("id"), attMainDy);
            }
            // 判断当前是否存在对应，进行数据处理
            buildDyProp(rows);
        }
        for (DynamicObject row : rows) {
            BigDecimal valueLong = row.getBigDecimal("valuelong");
            // Formatting runs on every row, whether or not attmain is present.
            BigDecimal formatValue = getFormatValue(row, valueLong);
            row.set("valuelong", formatValue);
            // 如果存在主表字段，则直接取值
            if (eleOpt.get().containsProperty("attmain")) {
                // Runs after buildDyProp, which registered empgroup, dependency, agreedworkplace
                // and workplace on the row type that the set calls inside write to.
                fillDyProp(attBaseMap, row);
            }
        }
        return rows;
    }

    /**
     * 根据配置的小数位数格式化长整型
     *
     * @param row       当前行
     * @param valueLong 长整型
     * @return 格式化后的结果
     */
    private BigDecimal getFormatValue(DynamicObject row, BigDecimal valueLong) {
        // Rows without an attendance item property, or with an empty item, keep their value
        // unchanged.
        if (!row.containsProperty("attitemid")) {
            return valueLong;
        }
        DynamicObject attItem = row.getDynamicObject("attitemid");
        if (null == attItem) {
            return valueLong;
        }
        int dataAccuracy = attItem.getInt("dataaccuracy");
        String precisionTail = attItem.getString("precisiontail");
        // Half-up is the default. precisiontail "2" selects rounding down, "3" selects rounding
        // up, and any other value keeps half-up.
        int roundingMode = BigDecimal.ROUND_HALF_UP;
        switch (precisionTail) {
            case "2":
                roundingMode = BigDecimal.ROUND_DOWN;
                break;
            case "3":
                roundingMode = BigDecimal.ROUND_UP;
                break;
            default:
                break;
        }
        // The legacy int constant is converted to a RoundingMode. For example, 2.718 with
        // dataaccuracy 2 gives 2.72 under half-up, 2.71 under tail "2" and 2.72 under tail "3".
        return valueLong.setScale(dataAccuracy, RoundingMode.valueOf(roundingMode));
    }

    /**
     * 填充数据表字段
     *
     * @param attBaseMap 主表id与主表数据的映射
     * @param row        当前行数据
     */
    private void fillDyProp(final Map<Long, DynamicObject> attBaseMap, final DynamicObject row) {
        // Returns without change unless the row has attmain, the reference is set, and its id was
        // among the loaded records.
        if (!row.containsProperty("attmain")) {
            return;
        }
        DynamicObject base = row.getDynamicObject("attmain");
        if (base == null) {
            return;
        }
        // The reference on the row is replaced by the record loaded by id, and the names are read
        // from that record's attfilevid.
        base = attBaseMap.get(base.getLong("id"));
        if (base != null) {
            DynamicObject attfilevid = base.getDynamicObject("attfilevid");
            if (attfilevid != null) {
                DynamicObject empGroup = attfilevid.getDynamicObject("empgroup");
                if (empGroup != null) {
                    // Each of the four names is copied only when its source reference is set, so a
                    // missing one leaves the row's property as it was.
                    row.set("empgroup", empGroup.getString("name"));
                }
                DynamicObject dependency = attfilevid.getDynamicObject("dependency");
                if (dependency != null) {
                    row.set("dependency", dependency.getString("name"));
                }
                DynamicObject agreedLocation = attfilevid.getDynamicObject("agreedlocation");
                if (agreedLocation != null) {
                    // The name from the source field agreedlocation is written into the row
                    // property agreedworkplace.
                    row.set("agreedworkplace", agreedLocation.getString("name"));
                }
                DynamicObject workplace = attfilevid.getDynamicObject("workplace");
                if (workplace != null) {
                    row.set("workplace", workplace.getString("name"));
                }
            }
        }
    }

    /**
     * 构建需要显示的数据信息
     *
     * @param rows DynamicObjectCollection
     */
    private void buildDyProp(final DynamicObjectCollection rows) {
        // Only the first row's entity type is changed. The later row.set calls on every row rely
        // on these four names being present on the type they use.
        DynamicObject firstRow = WTCCollectionIndexUtil.getEleFromList(rows, 0).isPresent()
                ? WTCCollectionIndexUtil.getEleFromList(rows, 0).get()
                : null;
        if (firstRow == null) {
            return;
        }
        // 为dy添加必要的属性信息。
        DynamicSimpleProperty prop = new DynamicSimpleProperty();
        prop.setName("empgroup");
        firstRow.getDataEntityType().getProperties().add(prop);
        prop = new DynamicSimpleProperty();
        prop.setName("dependency");
        firstRow.getDataEntityType().getProperties().add(prop);
        prop = new DynamicSimpleProperty();
        prop.setName("agreedworkplace");
        firstRow.getDataEntityType().getProperties().add(prop);
        prop = new DynamicSimpleProperty();
        prop.setName("workplace");
        firstRow.getDataEntityType().getProperties().add(prop);
    }
}
