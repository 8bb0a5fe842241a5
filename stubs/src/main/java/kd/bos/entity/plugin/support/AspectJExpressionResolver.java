// Stand-in for the platform's AspectJExpressionResolver: parses an AspectJ pointcut expression (such as "execution(* a.B.m(..))") with the AspectJ weaver and matches classes and methods against it.
package kd.bos.entity.plugin.support;

import org.aspectj.weaver.tools.PointcutExpression;
import org.aspectj.weaver.tools.PointcutParser;

public class AspectJExpressionResolver {

	private String expression;
	private PointcutExpression pointcut;

	public void setExpression(String expression) {
		this.expression = expression;
		this.pointcut = null;
	}

	private PointcutExpression getPointcut() {
		if (pointcut == null) {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			PointcutParser parser = PointcutParser
					.getPointcutParserSupportingAllPrimitivesAndUsingSpecifiedClassloaderForResolution(
							loader == null ? AspectJExpressionResolver.class.getClassLoader() : loader);
			pointcut = parser.parsePointcutExpression(expression);
		}
		return pointcut;
	}

	/** Classes the expression may apply to. */
	public ClassFilter getClassFilter() {
		return clazz -> getPointcut().couldMatchJoinPointsInType(clazz);
	}

	/** Methods whose execution the expression matches. */
	public MethodMatcher getMethodMatcher() {
		return (method, targetClass) -> getPointcut().matchesMethodExecution(method).alwaysMatches();
	}
}
