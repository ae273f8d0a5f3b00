/*
 * Holds one query's state and turns it into SQL for MultiExecutorInner. tables resolves the main
 * class and each join class, in order, into Table entries with alias, columns, key, parent index
 * and relation. select, aggregateSelect and sql all read that list, so they must get the same list
 * the executor later reads rows against. Conditions are equality tests on main-table properties,
 * bound through ? in the order they were added.
 */
package com.dravevia.mtq.service.multiwrapper.wrapper;

import com.dravevia.mtq.service.multiwrapper.annotations.MultiTableField;
import com.dravevia.mtq.service.multiwrapper.annotations.MultiTableId;
import com.dravevia.mtq.service.multiwrapper.constant.MultiConstant.MultiAggregateTypeEnum;
import com.dravevia.mtq.service.multiwrapper.entity.MultiClassRelation;
import com.dravevia.mtq.service.multiwrapper.util.MultiException;
import com.dravevia.mtq.service.multiwrapper.util.MultiUtil;
import com.dravevia.mtq.service.multiwrapper.util.mybatisplus.SerializedLambdaData;
import lombok.Data;
import lombok.Value;
import org.springframework.util.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * {@link MultiWrapper} 的内部形式：保存查询状态并生成SQL
 */
@Data
public class MultiWrapperInner<MAIN, DTO> {
    private Class<?> mainClass;
    private Class<?> dtoClass;
    private final List<Class<?>> joinClasses = new ArrayList<>();
    /**
     * 主表条件的属性，与 params 中的值一一对应
     */
    private final List<SerializedLambdaData> conditions = new ArrayList<>();
    private final List<Object> params = new ArrayList<>();
    /**
     * 聚合项：类型及属性，count 无属性
     */
    private final List<Map.Entry<MultiAggregateTypeEnum, SerializedLambdaData>> aggregates = new ArrayList<>();

    /**
     * 参与查询的一张表：主表的别名为表名，关联表的别名为关系编码
     */
    @Value
    public static class Table {
        String name;
        String alias;
        /**
         * 每行数据创建的对象类型
         */
        Class<?> clazz;
        List<Field> columns;
        Field key;
        /**
         * 父表在表列表中的下标，主表为-1
         */
        int parent;
        MultiClassRelation relation;
        /**
         * 关联表是否为关系的 class2 一侧
         */
        boolean side2;
        /**
         * 父表类中名为关系编码、存放关联数据的属性，没有时为null
         */
        Field property;
    }

    /**
     * 主表及关联表；每张关联表按第一个把它连到主表或之前关联表的关系关联
     */
    public List<Table> tables(List<MultiClassRelation> relations) {
        // Relation codes name the properties that hold joined data, so fields with those names are
        // left out of every table's columns.
        Set<String> codes = relations.stream().map(MultiClassRelation::getCode).collect(Collectors.toSet());
        List<Table> tables = new ArrayList<>();
        String main = tableName(mainClass);
        // The main table's rows become dto objects, e.g. StaffDto; its dept field is not a column
        // because dept is a relation code.
        Class<?> mainDto = dtoClass == null ? mainClass : dtoClass;
        // Parent -1 and a null relation mark the main table. Its alias is its table name, so
        // aggregate keys for it start with that name, e.g. "staff.salary".
        tables.add(new Table(main, main, mainDto, columns(mainDto, codes), key(mainDto), -1, null, false, null));
        // Joins are resolved in order, so a join class can only attach to the main table or to an
        // earlier join.
        for (Class<?> joinClass : joinClasses) {
            tables.add(join(tables, joinClass, relations, codes));
        }
        return tables;
    }

    private static Table join(List<Table> tables, Class<?> joinClass, List<MultiClassRelation> relations, Set<String> codes) {
        String name = tableName(joinClass);
        // Relations are tried in list order, and for each one the tables from the main table
        // onward, so the first fit wins. For example, Project after staff and dept matches
        // projects at dept, with side2 true.
        for (MultiClassRelation relation : relations) {
            for (int i = 0; i < tables.size(); i++) {
                String parent = tables.get(i).getName();
                // side2 means the joined table is class2 and its parent is class1; when both class
                // names are the same, side2 is chosen.
                boolean side2 = name.equals(relation.getClassName2()) && parent.equals(relation.getClassName1());
                if (side2 || name.equals(relation.getClassName1()) && parent.equals(relation.getClassName2())) {
                    // The property is looked up by relation code on the parent's class (the dto
                    // class for the main table), and it may be absent.
                    Field property = ReflectionUtils.findField(tables.get(i).getClazz(), relation.getCode());
                    if (property != null) {
                        ReflectionUtils.makeAccessible(property);
                    }
                    // The alias is the relation code, e.g. dept or projects, so codes must work as
                    // SQL aliases.
                    return new Table(name, relation.getCode(), joinClass, columns(joinClass, codes), key(joinClass), i,
                            relation, side2, property);
                }
            }
        }
        // The message names the class, as the test checks.
        throw new MultiException("没有可关联的关系: " + joinClass.getName());
    }

    /**
     * 各表全部列，顺序与 {@link Table#getColumns()} 一致
     */
    public static String select(List<Table> tables) {
        // Gives e.g. "staff.id, staff.staff_name, ..., dept.id, ..."; query reads the values back
        // in this same order.
        return tables.stream()
                .flatMap(t -> t.getColumns().stream().map(f -> t.getAlias() + "." + column(f)))
                .collect(Collectors.joining(", "));
    }

    /**
     * 添加聚合项；属性所在的类既不是主表也未关联时，加入关联表
     */
    public void addAggregate(MultiAggregateTypeEnum type, SerializedLambdaData prop) {
        // Classes are compared by table name, so a class whose simple name matches the main or a
        // joined table is not joined again. Count items have no property and never add a join.
        // mainClass must already be set.
        aggregates.add(new AbstractMap.SimpleEntry<>(type, prop));
        if (prop != null && Stream.concat(Stream.of(mainClass), joinClasses.stream())
                .noneMatch(c -> tableName(c).equals(tableName(prop.getClazz())))) {
            joinClasses.add(prop.getClazz());
        }
    }

    /**
     * 聚合列，列名形如 "SUM.relationCode.propName"，count 为 "COUNT.主表.*"
     */
    public String aggregateSelect(List<Table> tables) {
        return aggregates.stream().map(a -> {
            SerializedLambdaData prop = a.getValue();
            // Count uses the main table. Any other item uses the first table whose name matches
            // the getter's class, which addAggregate has put among the joins.
            Table table = prop == null ? tables.get(0) : tables.stream()
                    .filter(t -> t.getName().equals(tableName(prop.getClazz()))).findFirst().get();
            String propName = prop == null ? "*" : prop.getPropName();
            // SUM on Staff::getSalary gives sum(staff.salary) as "SUM.staff.salary", and count
            // gives count(*) as "COUNT.staff.*"; the quotes keep the label's dots and case.
            return String.format(a.getKey().getSql(), prop == null ? null : column(table, propName))
                    + " as \"" + a.getKey() + "." + table.getAlias() + "." + propName + "\"";
        }).collect(Collectors.joining(", "));
    }

    /**
     * 生成 select 语句，参数依次为条件值，page 为true时再加 limit、offset：主表先按主键分页再关联
     */
    public String sql(List<Table> tables, String select, boolean page) {
        Table main = tables.get(0);
        // Conditions always refer to main-table columns and are joined with and; an empty list
        // adds no where clause.
        String where = conditions.isEmpty() ? "" : conditions.stream()
                .map(c -> column(main, c.getPropName()) + " = ?")
                .collect(Collectors.joining(" and ", " where ", ""));
        String from = main.getName() + " " + main.getAlias();
        // When paging, the where clause and the limit move into a subquery on the main table
        // ordered by its key, so the limit counts main rows rather than joined rows and the outer
        // query then joins all their children. For example, limit 2 offset 2 picks staff 3 and 4
        // with all their projects.
        if (page) {
            from = "(select * from " + from + where + " order by " + main.getAlias() + "." + column(main.getKey())
                    + " limit ? offset ?) " + main.getAlias();
            where = "";
        }
        StringBuilder sql = new StringBuilder("select ").append(select).append(" from ").append(from);
        for (Table t : tables.subList(1, tables.size())) {
            MultiClassRelation r = t.getRelation();
            // Left joins keep main rows that have no match, with null child columns. The key on
            // the parent's side is compared with the child's, e.g. for dept: staff.deptId =
            // dept.id.
            sql.append(" left join ").append(t.getName()).append(' ').append(t.getAlias()).append(" on ")
                    .append(column(tables.get(t.getParent()), t.isSide2() ? r.getClass1KeyProp() : r.getClass2KeyProp()))
                    .append(" = ").append(column(t, t.isSide2() ? r.getClass2KeyProp() : r.getClass1KeyProp()));
        }
        // The where clause comes after all joins and refers only to the main alias.
        return sql.append(where).toString();
    }

    /**
     * 表名：类名首字母小写
     */
    public static String tableName(Class<?> clazz) {
        // Uses the simple name, so classes with the same name in different packages map to one
        // table. StaffDto would map to staffDto, which is why the main table name comes from
        // mainClass.
        return MultiUtil.firstToLowerCase(clazz.getSimpleName());
    }

    /**
     * The property must exist on the table's class.
     */
    private static String column(Table table, String prop) {
        return table.getAlias() + "." + column(ReflectionUtils.findField(table.getClazz(), prop));
    }

    private static String column(Field field) {
        MultiTableField tableField = field.getAnnotation(MultiTableField.class);
        // An empty annotation value falls back to the field name, so Project.name becomes
        // project_name while deptId stays deptId.
        return tableField == null || tableField.value().isEmpty() ? field.getName() : tableField.value();
    }

    /**
     * 对应表列的字段：非static、未标注 exist = false、不与关系编码同名
     */
    private static List<Field> columns(Class<?> clazz, Set<String> codes) {
        // Inherited fields are included, so a dto gets its parent po's columns.
        List<Field> fields = new ArrayList<>();
        ReflectionUtils.doWithFields(clazz, fields::add, f -> !Modifier.isStatic(f.getModifiers())
                && !codes.contains(f.getName())
                && (f.getAnnotation(MultiTableField.class) == null || f.getAnnotation(MultiTableField.class).exist()));
        // Made accessible here so the executor can read and write private fields by reflection.
        fields.forEach(ReflectionUtils::makeAccessible);
        return fields;
    }

    /**
     * 主键：标注 {@link MultiTableId} 的字段，否则为名为id的字段
     */
    private static Field key(Class<?> clazz) {
        List<Field> ids = new ArrayList<>();
        ReflectionUtils.doWithFields(clazz, ids::add, f -> f.isAnnotationPresent(MultiTableId.class));
        // The first annotated field found wins. With neither, the key is null and the executor
        // skips every joined row of that table.
        Field key = ids.isEmpty() ? ReflectionUtils.findField(clazz, "id") : ids.get(0);
        if (key != null) {
            ReflectionUtils.makeAccessible(key);
        }
        return key;
    }
}
