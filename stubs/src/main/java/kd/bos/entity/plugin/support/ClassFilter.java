// Stand-in for the platform's ClassFilter: tells whether a pointcut can apply to a class.
package kd.bos.entity.plugin.support;

public interface ClassFilter {

	boolean matches(Class<?> clazz);
}
