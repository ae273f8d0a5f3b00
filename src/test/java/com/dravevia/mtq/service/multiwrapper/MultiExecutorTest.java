/*
 * Integration tests that start the example service and run each executor entry point against its
 * seeded rows. They check nesting and type conversion in list, conditions in getOne, paging and
 * totals, every aggregate type, the relation checks switched at runtime through the shared
 * MultiProperties bean, the JSON helper, getter resolution and the bound settings. Tests that flip
 * a property restore it in finally, since one properties object serves the whole context.
 */
package com.dravevia.mtq.service.multiwrapper;

import com.dravevia.mtq.example.Dept;
import com.dravevia.mtq.example.ExampleApplication;
import com.dravevia.mtq.example.Project;
import com.dravevia.mtq.example.Staff;
import com.dravevia.mtq.example.StaffDto;
import com.dravevia.mtq.service.multiwrapper.config.MultiProperties;
import com.dravevia.mtq.service.multiwrapper.dto.MultiAggregateResult;
import com.dravevia.mtq.service.multiwrapper.dto.MultiPage;
import com.dravevia.mtq.service.multiwrapper.util.MultiException;
import com.dravevia.mtq.service.multiwrapper.util.json.jackson.JsonUtil;
import com.dravevia.mtq.service.multiwrapper.util.mybatisplus.SerializedLambda;
import com.dravevia.mtq.service.multiwrapper.util.mybatisplus.SerializedLambdaData;
import com.dravevia.mtq.service.multiwrapper.wrapper.MultiWrapper;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the executor against the example application and its rows (src/test/resources).
 */
@SpringBootTest(classes = ExampleApplication.class)
class MultiExecutorTest {

    @Autowired
    MultiProperties multiProperties;

    @Autowired
    ObjectMapper objectMapper;

    @Autowired
    ApplicationContext context;

    @Test
    void listNestsEachJoinedRowOnceUnderItsRelationCode() {
        List<StaffDto> list = MultiExecutor.list(new MultiWrapper<>(Staff.class, StaffDto.class, Dept.class, Project.class));
        Map<Long, StaffDto> byId = list.stream().collect(Collectors.toMap(Staff::getId, Function.identity()));
        // Four staff, although the joins give several rows for some of them, because rows are
        // merged by key.
        assertEquals(4, list.size());
        StaffDto li = byId.get(3L);
        assertEquals("R&D", li.getDept().getName());
        // Staff 3's dept appears once with both projects, even though the left join produced one
        // row per project.
        assertEquals(List.of("Engine", "Portal"), li.getDept().getProjects().stream().map(Project::getName).toList());
        assertEquals(List.of("Expo"), byId.get(1L).getDept().getProjects().stream().map(Project::getName).toList());
        // Staff 2 has no dept: the left join gives null columns, the null key is skipped and dept
        // stays null.
        assertNull(byId.get(2L).getDept());
        // Each value is converted to its field's type.
        assertEquals(new BigDecimal("8000.00"), li.getSalary());
        assertEquals(LocalDate.of(2020, 3, 1), li.getHiredOn());
        assertEquals(Staff.Grade.SENIOR, li.getGrade());
        assertEquals(Boolean.TRUE, li.getActive());
        assertEquals(5, li.getDept().getProjects().get(0).getMembers());
        assertEquals(LocalDateTime.of(2026, 1, 5, 9, 0), li.getDept().getProjects().get(0).getStartedAt());
    }

    @Test
    void getOneGivesTheRowMeetingAllConditionsOrNull() {
        // Both eq conditions must hold, since they are joined with and.
        StaffDto han = MultiExecutor.getOne(new MultiWrapper<>(Staff.class, StaffDto.class, Dept.class)
                .eq(Staff::getName, "Han Mei").eq(Staff::getActive, true));
        assertEquals(4L, han.getId());
        assertEquals("R&D", han.getDept().getName());
        // No row matches, so getOne returns null instead of failing.
        assertNull(MultiExecutor.getOne(new MultiWrapper<>(Staff.class, StaffDto.class)
                .eq(Staff::getName, "Han Mei").eq(Staff::getActive, false)));
    }

    @Test
    void joinWithoutRelationToAnEarlierTableFails() {
        // Project relates only to dept, which is not joined, so no relation fits.
        MultiException ex = assertThrows(MultiException.class,
                () -> MultiExecutor.list(new MultiWrapper<>(Staff.class, StaffDto.class, Project.class)));
        assertTrue(ex.getMessage().contains(Project.class.getName()));
    }

    @Test
    void pageSlicesMainRowsAndKeepsTheirJoinedRowsWhole() {
        MultiPage<StaffDto> page = new MultiPage<>();
        page.setCurrPage(2L);
        page.setPageSize(2L);
        // attach belongs to the caller and should come back unchanged.
        page.setAttach("mine");
        MultiExecutor.page(page, new MultiWrapper<>(Staff.class, StaffDto.class, Dept.class, Project.class));
        // The total counts staff only, not joined rows.
        assertEquals(4L, page.getTotal());
        assertEquals(List.of(3L, 4L), page.getRecords().stream().map(Staff::getId).toList());
        // Paging is applied to main rows inside a subquery, so each paged staff still gets both
        // projects of its dept.
        page.getRecords().forEach(staff -> assertEquals(2, staff.getDept().getProjects().size()));
        // No aggregate items, so aggregateResult stays unset.
        assertNull(page.getAggregateResult());
        assertEquals("mine", page.getAttach());

        // Reuses the same page object, so total and records are overwritten.
        MultiExecutor.page(page, new MultiWrapper<>(Staff.class, StaffDto.class)
                .eq(Staff::getName, "nobody").aggregate(Staff.class, b -> b.count().addAggregate()));
        assertEquals(0L, page.getTotal());
        // A zero total skips the record query and gives an empty list.
        assertEquals(List.of(), page.getRecords());
        // count over no rows is 0, not null.
        assertEquals(0L, page.getAggregateResult().getCount());
    }

    @Test
    void aggregateGivesEachTypeUnderRelationCodeAndProperty() {
        MultiAggregateResult result = MultiExecutor.aggregate(ExampleApplication.everyAggregate());
        // The value comes back as the driver's numeric type, hence the cast to Number.
        assertEquals(26500.5, ((Number) result.getSum().get("staff.salary")).doubleValue());
        assertEquals(4L, result.getCount());
        assertEquals(2L, result.getCountDistinct().get("dept.id"));
        // 26500.5 / 4 = 6625.125.
        assertEquals(6625.125, ((Number) result.getAvg().get("staff.salary")).doubleValue());
        // max keeps the driver's date value, which is compared through its toString.
        assertEquals("2026-11-02", result.getMax().get("staff.hiredOn").toString());
        assertEquals("R&D", result.getMin().get("dept.name"));
        // group_concat does not fix an order, so the names are compared as a set.
        assertEquals(Set.of("Wang Fang", "Zhao Yun", "Li Lei", "Han Mei"),
                Set.of(result.getGroupConcat().get("staff.name").split(",")));

        // A wrapper without aggregate items is refused before any query runs.
        assertThrows(MultiException.class, () -> MultiExecutor.aggregate(new MultiWrapper<>(Staff.class, StaffDto.class)));
    }

    /**
     * Holds the ONE side of the relation dept in a List.
     */
    static class StaffWithDeptList extends Staff {
        /**
         * Named as the relation code, so it becomes the relation property; as a List it conflicts
         * with dept's ONE side.
         */
        List<Dept> dept;
    }

    @Test
    void relationChecksFailOnlyWhenSwitchedOn() {
        // check-relation-one-or-many is on in the example's application.properties.
        MultiWrapper<Staff, StaffWithDeptList> wrong = new MultiWrapper<>(Staff.class, StaffWithDeptList.class, Dept.class);
        // checkOneOrMany fails before any SQL runs, and the message ends with the field, whose
        // text ends in .dept.
        assertTrue(assertThrows(MultiException.class, () -> MultiExecutor.list(wrong)).getMessage().contains(".dept"));
        // With the check off, each dept is added to the list and the four staff still come back.
        multiProperties.setCheckRelationOneOrMany(false);
        try {
            assertEquals(4, MultiExecutor.list(wrong).size());
        } finally {
            // Restored in finally because the properties bean is shared by the whole context.
            multiProperties.setCheckRelationOneOrMany(true);
        }
        // The relation dept requires a dept for every staff; Zhao Yun has none.
        multiProperties.setCheckRelationRequire(true);
        try {
            // Zhao Yun has no dept, so checkRequire finds no entry for that staff and includes it
            // as JSON in the message.
            MultiException ex = assertThrows(MultiException.class, () -> MultiExecutor.getOne(
                    new MultiWrapper<>(Staff.class, StaffDto.class, Dept.class).eq(Staff::getName, "Zhao Yun")));
            assertTrue(ex.getMessage().contains("dept") && ex.getMessage().contains("\"name\":\"Zhao Yun\""));
            // Li Lei has a dept, so the same check passes.
            assertEquals(3L, MultiExecutor.getOne(new MultiWrapper<>(Staff.class, StaffDto.class, Dept.class)
                    .eq(Staff::getName, "Li Lei")).getId());
        } finally {
            multiProperties.setCheckRelationRequire(false);
        }
    }

    @Test
    void jsonUtilUsesTheServiceMapperWithoutNullsAndWithEnumsByToString() throws Exception {
        Staff staff = new Staff();
        staff.setName("Li Lei");
        staff.setGrade(Staff.Grade.SENIOR);
        String json = JsonUtil.toString(staff);
        // Null fields are left out and the enum is written through toString.
        assertEquals("{\"name\":\"Li Lei\",\"grade\":\"senior\"}", json);
        // The service's ObjectMapper bean gives the same output, so both carry the same settings.
        assertEquals(json, objectMapper.writeValueAsString(staff));
        // Reading matches "senior" back to the constant through toString.
        assertEquals(Staff.Grade.SENIOR, JsonUtil.fromString(json, Staff.class).getGrade());
    }

    @Test
    void getterResolvesToClassPropertyAndType() {
        SerializedLambdaData data = SerializedLambda.resolveCache(Project::getStartedAt);
        assertEquals(Project.class, data.getClazz());
        assertEquals("startedAt", data.getPropName());
        assertEquals(LocalDateTime.class, data.getPropReturnType());
        // JDK getters resolve too: getYear gives year with primitive int.
        SerializedLambdaData year = SerializedLambda.resolveCache(LocalDate::getYear);
        assertEquals("year", year.getPropName());
        assertEquals(int.class, year.getPropReturnType());
        // An is-prefixed getter: isEmpty gives empty with primitive boolean.
        SerializedLambdaData empty = SerializedLambda.resolveCache(String::isEmpty);
        assertEquals("empty", empty.getPropName());
        assertEquals(boolean.class, empty.getPropReturnType());
    }

    @Test
    void libraryBindsItsSettingsFromTheService() {
        // These values come from the example service's settings: the one-or-many check is on and
        // the require check is off.
        assertEquals(Boolean.TRUE, multiProperties.getCheckRelationOneOrMany());
        assertEquals(Boolean.FALSE, multiProperties.getCheckRelationRequire());
        // The library registers a bean with this name in the service's context.
        assertTrue(context.containsBean("objectMapperAddConfigs"));
    }
}
