// Stand-in for the platform's ComplexPropertyAttribute: marks a getter as a serialized nested object.
package kd.bos.dataentity.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ComplexPropertyAttribute {
	String name() default "";
}
