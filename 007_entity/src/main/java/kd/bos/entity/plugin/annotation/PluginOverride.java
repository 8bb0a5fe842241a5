/*
 * Runtime class annotation marking a plugin as overriding methods of other plugins. Non-empty
 * value entries are matched by qualified name; otherwise a non-blank expression is matched through
 * AspectJ; with neither, nothing matches.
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
public @interface PluginOverride {

    /**
     * aspectj表达式
     * 只按表达式匹配时, 若存在其它类因为继承了指定类或因为方法处于指定类中而匹配到了重写插件
     * 需增加过滤条件
     * @return
     */
    String expression() default "";

    /**
     * 覆盖方法
     * 会忽略Expression属性
     * @return
     */
    PluginMethod[] value() default {};
}
