/*
 * Runtime method annotation with two uses: on a standard plugin method, its overrideIgnore
 * excludes that method from override matching; inside PluginOverride, its methodName and
 * parameterTypes name a method to override.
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
@Target({ElementType.METHOD})
public @interface PluginMethod {

    /**
     * 是否忽略方法的标注覆盖
     * @return
     */
    boolean overrideIgnore() default false;

    /**
     * 覆盖方法名称, 名称格式: 类名.方法名称
     * @return
     */
    String methodName() default "";

    /**
     * 需重写方法参数类型
     * @return
     */
    Class<?>[] parameterTypes() default {};
}
