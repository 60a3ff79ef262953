/*
 * Configures the attendance-record history list: custom summing is off, and an inline list
 * provider enriches each page of rows. When rows reference attmain, the referenced records are
 * batch-loaded from wtte_atttotalbase. buildDyProp then registers four display properties on the
 * row type, and fillDyProp copies names from each record's attfilevid into every row. Pages with
 * no rows, or without an attmain property, are returned exactly as the base query produced them.
 */
package kd.wtc.wtte.formplugin.web;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;

/**
 * @Description 考勤成果历史页面插件
 */
public final class AttRecordHisListPlugin extends HRDataBaseList {
    /**
     * Static and shared across page instances; its only use is the batch load of attmain records.
     */
    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_atttotalbase");

    /**
     * 关闭页面自定义合计
     *
     * @param args 参数
     */
    @Override
    public void setEnableCustomSum(EnableCustomSumEvent args) {
        super.setEnableCustomSum(args);
        // Called after super, so the base setting is overridden to false.
        args.setEnableCustomSum(false);
    }

    /**
     * 重定义数据获取类
     *
     * @param args 参数
     */
    @Override
    public void beforeCreateListDataProvider(final BeforeCreateListDataProviderArgs args) {
        // Anonymous subclass of the default provider. Only getData is changed, so fields and
        // paging stay as the base class defines them.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(final int start, final int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                if (rows.isEmpty()) {
                    return rows;
                }
                // The first row decides whether the whole page has attmain.
                Optional<DynamicObject> eleOpt = WTCCollectionIndexUtil.getEleFromList(rows, 0);
                if (!eleOpt.isPresent()) {
                    return rows;
                }
                if (!eleOpt.get().containsProperty("attmain")) {
                    return rows;
                }
                // 如果存在，则进行处理
                Set<Long> attmain =
                        rows.stream().map(dy -> dy.getDynamicObject("attmain")).filter(Objects::nonNull).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
                // A single id-in query loads all distinct attmain ids of the page; null references
                // were filtered out while the set was built.
                final DynamicObject[] attMainDys = serviceHelper.loadDynamicObjectArray(
                        new QFilter[]{new QFilter("id", "in", attmain)});
                Map<Long, DynamicObject> attBaseMap = new HashMap<>();
                for (final DynamicObject attMainDy : attMainDys) {
                    // If the result repeats an id, the first record for that id is kept.
                    attBaseMap.putIfAbsent(attMainDy.getLong("id"), attMainDy);
                }
                // 判断当前是否存在对应，进行数据处理
                buildDyProp(rows);
                // Must follow buildDyProp, because fillDyProp writes the four names that call
                // registers.
                rows.forEach(row -> fillDyProp(attBaseMap, row));
                return rows;
            }
        });
    }

    /**
     * 填充数据表字段
     *
     * @param attBaseMap 主表id与主表数据的映射
     * @param row        当前行数据
     */
    private void fillDyProp(final Map<Long, DynamicObject> attBaseMap, final DynamicObject row) {
        // Rows whose attmain is empty, or whose id was not loaded, are left untouched.
        DynamicObject base = row.getDynamicObject("attmain");
        if (base == null) {
            return;
        }
        base = attBaseMap.get(base.getLong("id"));
        if (base != null) {
            // Names come from the attfilevid of the loaded record, not from the reference on the
            // row.
            DynamicObject attfilevid = base.getDynamicObject("attfilevid");
            if (attfilevid != null) {
                DynamicObject empGroup = attfilevid.getDynamicObject("empgroup");
                if (empGroup != null) {
                    row.set("empgroup", empGroup.getString("name"));
                }
                DynamicObject dependency = attfilevid.getDynamicObject("dependency");
                if (dependency != null) {
                    row.set("dependency", dependency.getString("name"));
                }
                DynamicObject agreedLocation = attfilevid.getDynamicObject("agreedlocation");
                if (agreedLocation != null) {
                    // The agreedlocation name is written into the agreedworkplace property.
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
     */
    private void buildDyProp(final DynamicObjectCollection rows) {
        // Changes the entity type of the first row only, and returns without change when the page
        // has no first element.
        DynamicObject firstRow = WTCCollectionIndexUtil.getEleFromList(rows, 0).isPresent() ?
                WTCCollectionIndexUtil.getEleFromList(rows, 0).get() : null;
        if (firstRow == null) {
            return;
        }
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
