/*
 * Mutable holder for one override annotation: the expression text, the methods it names and the
 * class that carries it. matchMethods starts as an empty list, and the other fields start null.
 */
package kd.bos.entity.plugin.annotation;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件类上@PluginOverride标注的内容：它覆盖的方法（按方法名列出，或以AspectJ表达式匹配）
 */
public class AnnotatedPluginOverride {

	private String expression;
	/**
	 * The setter replaces the whole list and may set it to null.
	 */
	private List<AnnotatedPluginMethod> matchMethods = new ArrayList<>();
	private Class<?> clazz;

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public List<AnnotatedPluginMethod> getMatchMethods() {
		return matchMethods;
	}

	public void setMatchMethods(List<AnnotatedPluginMethod> matchMethods) {
		this.matchMethods = matchMethods;
	}

	/**
	 * 作此标注的插件类
	 */
	public Class<?> getClazz() {
		return clazz;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}
}
