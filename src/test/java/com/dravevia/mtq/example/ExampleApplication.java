/*
 * Example Spring Boot service that supplies the relations the library needs and runs each kind of
 * query once, printing the results as JSON. The bean defines the relations staff to dept and dept
 * to project. main then calls list, getOne, page and aggregate in turn through MultiExecutor and
 * closes the context.
 */
package com.dravevia.mtq.example;

import com.dravevia.mtq.service.multiwrapper.MultiExecutor;
import com.dravevia.mtq.service.multiwrapper.MultiTableRelationService;
import com.dravevia.mtq.service.multiwrapper.dto.MultiPage;
import com.dravevia.mtq.service.multiwrapper.entity.MultiClassRelation;
import com.dravevia.mtq.service.multiwrapper.util.json.jackson.JsonUtil;
import com.dravevia.mtq.service.multiwrapper.wrapper.MultiWrapper;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;

import java.util.List;

import static com.dravevia.mtq.service.multiwrapper.constant.MultiConstant.ClassRelationOneOrManyEnum.MANY;
import static com.dravevia.mtq.service.multiwrapper.constant.MultiConstant.ClassRelationOneOrManyEnum.ONE;

/**
 * 示例服务：员工 -> 部门(dept) -> 项目(projects)，数据见 schema.sql、data.sql
 */
@SpringBootApplication
public class ExampleApplication {

    /**
     * 每个员工必须有一个部门，每个部门有多个项目
     */
    @Bean
    public MultiTableRelationService multiTableRelationService() {
        // The codes double as SQL aliases and as the property names StaffDto.dept and
        // Dept.projects. In dept, staff.deptId = dept.id: each staff has one dept (class2 ONE) and
        // each dept many staff (class1 MANY), and every staff is required to have a dept.
        return () -> List.of(
                MultiClassRelation.builder().code("dept")
                        .className1("staff").class1KeyProp("deptId").class1OneOrMany(MANY).class1Require(false)
                        .className2("dept").class2KeyProp("id").class2OneOrMany(ONE).class2Require(true).build(),
                MultiClassRelation.builder().code("projects")
                        .className1("dept").class1KeyProp("id").class1OneOrMany(ONE).class1Require(false)
                        .className2("project").class2KeyProp("deptId").class2OneOrMany(MANY).class2Require(false).build());
    }

    public static void main(String[] args) {
        // try-with-resources closes the context after the demo, so the process can exit.
        try (ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args)) {
            // Join order follows the relations: Dept relates to Staff, then Project relates to
            // Dept.
            System.out.println("list: " + JsonUtil.toString(MultiExecutor.list(
                    new MultiWrapper<>(Staff.class, StaffDto.class, Dept.class, Project.class))));
            // Only Dept is joined, so dept.projects stays null here.
            System.out.println("getOne: " + JsonUtil.toString(MultiExecutor.getOne(
                    new MultiWrapper<>(Staff.class, StaffDto.class, Dept.class).eq(Staff::getName, "Han Mei"))));
            MultiPage<StaffDto> page = new MultiPage<>();
            // Page 2 of size 2 means offset 2: the third and fourth staff by id.
            page.setCurrPage(2L);
            page.setPageSize(2L);
            System.out.println("page: " + JsonUtil.toString(MultiExecutor.page(page,
                    new MultiWrapper<>(Staff.class, StaffDto.class, Dept.class, Project.class))));
            System.out.println("aggregate: " + JsonUtil.toString(MultiExecutor.aggregate(everyAggregate())));
        }
    }

    /**
     * 每种聚合各一项，部门的属性使 dept 被关联
     */
    public static MultiWrapper<Object, Object> everyAggregate() {
        // Items are added in call order. countDistinct(Dept::getId) first adds Dept to the joins,
        // and the later minFunc(Dept::getName) finds it already there.
        return new MultiWrapper<>().aggregate(Staff.class, b -> {
            b.sum().sumFunc(Staff::getSalary).addAggregate();
            b.count().addAggregate();
            b.countDistinct().countDistinct(Dept::getId).addAggregate();
            b.avg().avgFunc(Staff::getSalary).addAggregate();
            b.max().maxFunc(Staff::getHiredOn).addAggregate();
            b.min().minFunc(Dept::getName).addAggregate();
            b.groupConcat().groupConcatFunc(Staff::getName).addAggregate();
        });
    }
}
