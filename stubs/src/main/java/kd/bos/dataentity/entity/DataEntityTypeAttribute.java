// Stand-in for the platform's DataEntityTypeAttribute: table and route of a bean class stored through the ORM.
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DataEntityTypeAttribute {
	String name() default "";

	String tableName() default "";

	String dbRouteKey() default "";
}
