/*
 * Runs the queries built by MultiWrapperInner through JdbcTemplate and turns the flat joined rows
 * into a tree of objects. Spring calls the three setters on the component once at startup, filling
 * static fields that the static entry points then read, so those entry points rely on the context
 * having started. list, getOne and page resolve the tables from the wrapper and the loaded
 * relations. query then reads each row table by table, reuses any object already seen under the
 * same parent, and hangs each new one on its parent's relation property. page adds a count and a
 * sliced main query; aggregate runs one select without group by and parses its column labels back
 * into typed maps.
 */
package com.dravevia.mtq.service.multiwrapper.executor;

import com.dravevia.mtq.service.multiwrapper.MultiTableRelationService;
import com.dravevia.mtq.service.multiwrapper.config.MultiProperties;
import com.dravevia.mtq.service.multiwrapper.constant.MultiConstant.ClassRelationOneOrManyEnum;
import com.dravevia.mtq.service.multiwrapper.dto.IMultiPage;
import com.dravevia.mtq.service.multiwrapper.dto.MultiAggregateResult;
import com.dravevia.mtq.service.multiwrapper.dto.MultiAggregateResultMap;
import com.dravevia.mtq.service.multiwrapper.dto.MultiHashMap;
import com.dravevia.mtq.service.multiwrapper.entity.MultiClassRelation;
import com.dravevia.mtq.service.multiwrapper.util.MultiException;
import com.dravevia.mtq.service.multiwrapper.util.json.jackson.JsonUtil;
import com.dravevia.mtq.service.multiwrapper.wrapper.MultiWrapperInner;
import com.dravevia.mtq.service.multiwrapper.wrapper.MultiWrapperInner.Table;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static com.dravevia.mtq.service.multiwrapper.constant.MultiConstant.ClassRelationOneOrManyEnum.MANY;
import static com.dravevia.mtq.service.multiwrapper.constant.MultiConstant.ClassRelationOneOrManyEnum.ONE;

/**
 * 多表查询的实现；静态字段由Spring通过setter注入
 */
@Component
@EnableConfigurationProperties(MultiProperties.class)
public class MultiExecutorInner {

    /**
     * Static so the static entry points can reach it; filled by setJdbcTemplate.
     */
    private static JdbcTemplate jdbcTemplate;

    /**
     * Loaded once by setMultiTableRelationService; every call to wrapper.tables resolves joins
     * against this list.
     */
    private static List<MultiClassRelation> relations;

    /**
     * Read on every query, so flags changed at runtime on the shared bean take effect on the next
     * call, as the test relies on.
     */
    private static MultiProperties multiProperties;

    /**
     * Spring's shared converter, used to turn each JDBC value into the type of the field it is
     * written to.
     */
    private static final ConversionService CONVERSION = DefaultConversionService.getSharedInstance();

    @Autowired
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        MultiExecutorInner.jdbcTemplate = jdbcTemplate;
    }

    /**
     * 启动时加载一次调用方配置的表关系
     */
    @Autowired
    public void setMultiTableRelationService(MultiTableRelationService multiTableRelationService) {
        // The service must return a non-null list, since MultiWrapperInner.tables streams it on
        // every query.
        MultiExecutorInner.relations = multiTableRelationService.loadRelation();
    }

    @Autowired
    public void setMultiProperties(MultiProperties multiProperties) {
        MultiExecutorInner.multiProperties = multiProperties;
    }

    /**
     * Main objects come back in the order their first row arrived, each with all of its joined
     * data and no paging.
     */
    public static <MAIN, DTO> List<DTO> list(MultiWrapperInner<MAIN, DTO> wrapper) {
        return query(wrapper, wrapper.tables(relations), null);
    }

    /**
     * Runs the full unpaged list and keeps the first main object, so any further matches are
     * fetched and dropped; gives null when nothing matches.
     */
    public static <MAIN, DTO> DTO getOne(MultiWrapperInner<MAIN, DTO> wrapper) {
        List<DTO> list = list(wrapper);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * total 为满足条件的主表行数，records 为第 currPage 页（从1开始）的 pageSize 条主表数据及其全部关联数据
     */
    public static <MAIN, DTO> IMultiPage<DTO> page(IMultiPage<DTO> page, MultiWrapperInner<MAIN, DTO> wrapper) {
        List<Table> tables = wrapper.tables(relations);
        // The count runs over the main table alone, because subList(0, 1) yields no joins, so
        // joined rows do not inflate the total: 4 staff with 2 projects each still count as 4. It
        // binds the same condition params as the record query.
        page.setTotal(jdbcTemplate.queryForObject(wrapper.sql(tables.subList(0, 1), "count(*)", false),
                Long.class, wrapper.getParams().toArray()));
        // Skips the record query when nothing matches. Otherwise query computes the offset as
        // (currPage - 1) * pageSize, e.g. currPage 2 and pageSize 2 give offset 2.
        page.setRecords(page.getTotal() == 0 ? new ArrayList<>() : query(wrapper, tables, page));
        // Aggregates ignore paging and run over every matching row, since aggregate builds its SQL
        // with page false.
        if (!wrapper.getAggregates().isEmpty()) {
            page.setAggregateResult(aggregate(wrapper));
        }
        return page;
    }

    /**
     * 在主表及其关联表上按条件聚合，结果以 "relationCode.propName" 为key
     */
    public static <MAIN, DTO> MultiAggregateResult aggregate(MultiWrapperInner<MAIN, DTO> wrapper) {
        // With no aggregate item the select list would be empty, so fail before any SQL is built.
        if (wrapper.getAggregates().isEmpty()) {
            throw new MultiException("请先添加聚合查询项");
        }
        // This may include join classes that addAggregate added for getters on other tables.
        List<Table> tables = wrapper.tables(relations);
        // queryForMap needs exactly one row, which an aggregate select without group by returns.
        // Each label has the form TYPE.alias.prop, so "SUM.staff.salary" becomes the key
        // "staff.salary".
        Map<String, Object> row = jdbcTemplate.queryForMap(wrapper.sql(tables, wrapper.aggregateSelect(tables), false),
                wrapper.getParams().toArray());
        MultiAggregateResult result = new MultiAggregateResult();
        row.forEach((label, value) -> {
            MultiAggregateResultMap resultMap = new MultiAggregateResultMap(label);
            String key = resultMap.getRelationCode() + "." + resultMap.getPropName();
            switch (resultMap.getAggregateType()) {
                // COUNT has no property, so its value goes to a single field rather than a map,
                // and only one count value is kept.
                case COUNT -> result.setCount(CONVERSION.convert(value, Long.class));
                case COUNT_DISTINCT -> result.getCountDistinct().put(key, CONVERSION.convert(value, Long.class));
                case GROUP_CONCAT -> result.getGroupConcat().put(key, CONVERSION.convert(value, String.class));
                // SUM, AVG, MAX and MIN store the JDBC value unconverted, e.g. a BigDecimal or a
                // date, so readers must cast it.
                case SUM -> put(result.getSum(), key, value);
                case AVG -> put(result.getAvg(), key, value);
                case MAX -> put(result.getMax(), key, value);
                case MIN -> put(result.getMin(), key, value);
            }
        });
        return result;
    }

    /**
     * Casts away the wildcard so a raw JDBC value can be stored whatever value type the map
     * declares.
     */
    @SuppressWarnings("unchecked")
    private static void put(MultiHashMap<String, ?> map, String key, Object value) {
        ((Map<String, Object>) map).put(key, value);
    }

    /**
     * 查询并把每行数据合并进主表对象：关联对象按主键在各自父对象下只建一次
     *
     * @param page 不为null时只查该页的主表数据
     */
    @SuppressWarnings("unchecked")
    private static <DTO> List<DTO> query(MultiWrapperInner<?, DTO> wrapper, List<Table> tables, IMultiPage<DTO> page) {
        // Runs before the SQL, so a relation property that cannot hold its relation's cardinality
        // fails without touching the database.
        if (Boolean.TRUE.equals(multiProperties.getCheckRelationOneOrMany())) {
            checkOneOrMany(tables);
        }
        // Works on a copy so the limit and offset added for paging never stay in the wrapper's own
        // params, which page's count query and aggregate reuse.
        List<Object> params = new ArrayList<>(wrapper.getParams());
        if (page != null) {
            // The order matters: the condition values come first, then limit, then offset,
            // matching where sql places them in the subquery. For example, currPage 2 and pageSize
            // 2 bind limit 2 offset 2, which picks the third and fourth main rows by key.
            params.add(page.getPageSize());
            params.add((page.getCurrPage() - 1) * page.getPageSize());
        }
        // Main objects by key, in first-seen order. Below, children keys parents by identity
        // because classes such as StaffDto use Lombok's value-based equals and hashCode, whose
        // results change as children are attached and can match for two distinct parents.
        Map<Object, Object> mains = new LinkedHashMap<>();
        // For each joined table: parent object (by identity) -> key -> joined object.
        List<Map<Object, Map<Object, Object>>> children = tables.stream()
                .map(t -> new IdentityHashMap<Object, Map<Object, Object>>())
                .collect(Collectors.toList());
        // Columns come back in the order select lists them, table by table, so one running index
        // walks every table's fields. For example, if staff has 7 columns, dept's first column is
        // read at index 8.
        jdbcTemplate.query(wrapper.sql(tables, MultiWrapperInner.select(tables), page != null), rs -> {
            Object[] row = new Object[tables.size()];
            // JDBC columns are numbered from 1.
            int index = 1;
            for (int i = 0; i < tables.size(); i++) {
                Table table = tables.get(i);
                // A new object for each row and table, which needs a no-arg constructor. It is
                // kept only if its key has not been seen; otherwise the existing object is used.
                Object o = BeanUtils.instantiateClass(table.getClazz());
                for (Field field : table.getColumns()) {
                    Object value = CONVERSION.convert(rs.getObject(index++), field.getType());
                    ReflectionUtils.setField(field, o, value);
                }
                // A class with no key field gives a null key. A joined row whose key is null, such
                // as the all-null columns of an unmatched left join, is skipped below.
                Object key = table.getKey() == null ? null : ReflectionUtils.getField(table.getKey(), o);
                if (i == 0) {
                    // Main rows repeated by a one-to-many join resolve to the first object, so
                    // later joined data attaches to it.
                    row[i] = mains.computeIfAbsent(key, k -> o);
                    continue;
                }
                // The parent index always points to an earlier table, so the parent's object for
                // this row is already set.
                Object parent = row[table.getParent()];
                // A null parent means the parent row was itself skipped, and a null key means this
                // join found no row. In both cases row[i] stays null, so this table's own children
                // are skipped too.
                if (parent == null || key == null) {
                    continue;
                }
                // Duplicates are removed per parent: the same project row under two different
                // depts becomes two objects.
                Map<Object, Object> siblings = children.get(i).computeIfAbsent(parent, p -> new LinkedHashMap<>());
                if (!siblings.containsKey(key)) {
                    siblings.put(key, o);
                    // Attaches only on first sight. For example, staff 3's dept repeats on each of
                    // its two project rows but is set on that staff once, while both projects are
                    // added under it.
                    attach(parent, table.getProperty(), o);
                }
                // Uses the kept object, not the new one, so deeper tables attach to the object the
                // parent actually holds.
                row[i] = siblings.get(key);
            }
        }, params.toArray());
        // Runs after all rows are read, because children is complete only then.
        if (Boolean.TRUE.equals(multiProperties.getCheckRelationRequire())) {
            checkRequire(tables, children, mains.values());
        }
        // Unchecked cast: mains holds instances of the dto class, or of the main class when no dto
        // is set.
        return (List<DTO>) new ArrayList<>(mains.values());
    }

    /**
     * 关系属性为对象而关联侧为MANY，或为List而关联侧为ONE时报错
     */
    private static void checkOneOrMany(List<Table> tables) {
        // Skips the main table, which has no relation. side is the joined table's own side, e.g.
        // ONE for dept joined from staff as class2.
        for (Table table : tables.subList(1, tables.size())) {
            MultiClassRelation r = table.getRelation();
            ClassRelationOneOrManyEnum side = table.isSide2() ? r.getClass2OneOrMany() : r.getClass1OneOrMany();
            Field field = table.getProperty();
            // A List property needs MANY and any other type needs ONE. A table whose parent has no
            // property named as the relation code is not checked. StaffWithDeptList holds dept, a
            // ONE side, in a List and fails.
            if (field != null && (List.class.isAssignableFrom(field.getType()) ? side == ONE : side == MANY)) {
                throw new MultiException("关系属性与关系的 " + side + " 一侧不符: " + field);
            }
        }
    }

    /**
     * 关联侧为必须时，每个父对象都要有该关系的关联数据
     */
    private static void checkRequire(List<Table> tables, List<Map<Object, Map<Object, Object>>> children, Collection<Object> mains) {
        // Starts at 1 because the main table has no relation.
        for (int i = 1; i < tables.size(); i++) {
            Table table = tables.get(i);
            MultiClassRelation r = table.getRelation();
            // The flag checked is the one for the joined table's side; null counts as not
            // required.
            if (!Boolean.TRUE.equals(table.isSide2() ? r.getClass2Require() : r.getClass1Require())) {
                continue;
            }
            // Parents are all main objects, or every object kept for the parent table under any of
            // its own parents.
            Collection<Object> parents = table.getParent() == 0 ? mains : children.get(table.getParent()).values()
                    .stream().flatMap(siblings -> siblings.values().stream()).toList();
            for (Object parent : parents) {
                // children.get(i) only has entries for parents that got at least one row. For
                // example, Zhao Yun has no dept, so the dept relation, whose class2Require is
                // true, fails.
                if (!children.get(i).containsKey(parent)) {
                    throw new MultiException("关系 " + r.getCode() + " 缺少必须的关联数据: " + JsonUtil.toString(parent));
                }
            }
        }
    }

    /**
     * 把关联对象放到父对象的关系属性上：List收集全部，对象只保留第一个
     */
    @SuppressWarnings("unchecked")
    private static void attach(Object parent, Field field, Object child) {
        // With no property named as the relation code, the joined object only serves as a parent
        // for deeper tables and is not exposed.
        if (field == null) {
            return;
        }
        Object value = ReflectionUtils.getField(field, parent);
        // A List property is created as an ArrayList when null, so its type must accept an
        // ArrayList; a list that already exists is appended to.
        if (List.class.isAssignableFrom(field.getType())) {
            if (value == null) {
                ReflectionUtils.setField(field, parent, value = new ArrayList<>());
            }
            ((List<Object>) value).add(child);
        } else if (value == null) {
            // A single-object property keeps the first child; later children for the same parent
            // are not set.
            ReflectionUtils.setField(field, parent, child);
        }
    }
}
