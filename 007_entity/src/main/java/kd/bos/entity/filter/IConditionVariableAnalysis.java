package kd.bos.entity.filter;

/**
 * 解析不需录入比较值（或录入天数）的比较方式（为空、今天、N天前……）：生成过滤条件或过滤脚本，放入上下文
 */
public interface IConditionVariableAnalysis {

	/**
	 * 生成SQL过滤表达式（带?时同时给出参数）、描述及QFilter
	 */
	void getVariableFilter(ConditionVariableContext ctx);

	/**
	 * 生成过滤脚本及描述
	 */
	void getScriptFilter(ConditionVariableContext ctx);
}
