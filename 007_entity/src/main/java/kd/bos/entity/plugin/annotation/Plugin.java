/*
 * Runtime class annotation carrying descriptive plugin metadata and an overrideIgnore flag.
 * AnnotationPluginManager copies its values and, when overrideIgnore is true, skips override
 * matching for every standard method of the class. Because it is Inherited, subclasses share it.
 */
package kd.bos.entity.plugin.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Plugin {

    /**
     * 插件名称
     * @return
     */
    String name() default "";

    /**
     * 插件描述
     * @return
     */
    String description() default "";

    /**
     * 插件分类
     * @return
     */
    String category() default "";

    /**
     * 是否忽略此插件类中的所有覆盖
     * 当一个类中的多个方法都实现标准接口的方法, 但是在标注覆盖类里只想覆盖其中的几个方法时
     * 可以设置覆盖忽略属性为true
     * @return
     */
    boolean overrideIgnore() default false;
}
