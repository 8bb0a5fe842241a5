package kd.bos.formula.platform.builder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.formula.platform.api.BizEnumInfo;
import kd.bos.kscript.ParserException;

/**
 * 公式设计器的工具：向别名文本插入表达式，别名文本与脚本之间的转换
 * <p>
 * The alias text is the script written with Chinese keywords (如果, 否则, 且, 或 ...), variable
 * aliases and property captions; transform turns it into script, reverseTransform turns script
 * back. Text inside string literals is never changed.
 */
public class DesignerFormUtils {

	private static final Map<String, String> ALIAS_KEYWORDS = new LinkedHashMap<>();
	private static final Map<String, String> SCRIPT_KEYWORDS = new LinkedHashMap<>();

	static {
		ALIAS_KEYWORDS.put("否则如果", "else if");
		ALIAS_KEYWORDS.put("如果", "if");
		ALIAS_KEYWORDS.put("否则", "else");
		ALIAS_KEYWORDS.put("且", "&&");
		ALIAS_KEYWORDS.put("或", "||");
		ALIAS_KEYWORDS.put("是", "==");
		ALIAS_KEYWORDS.put("不等于", "!=");

		SCRIPT_KEYWORDS.put("else if", "否则如果");
		SCRIPT_KEYWORDS.put("if", "如果");
		SCRIPT_KEYWORDS.put("else", "否则");
		SCRIPT_KEYWORDS.put("&&", "且");
		SCRIPT_KEYWORDS.put("||", "或");
	}

	private DesignerFormUtils() {
	}

	/**
	 * Appends the text to the value of the field; srcKey names the control the text comes from.
	 */
	public static void insertExpression(IFormView view, String srcKey, String fieldKey, String text) {
		IDataModel model = view.getModel();
		String value = (String) model.getValue(fieldKey);
		model.setValue(fieldKey, StringUtils.isEmpty(value) ? text : value + text);
	}

	/**
	 * Alias text to script: keywords, variable aliases and property captions become their script
	 * names. Throws ParserException when a string is not closed or a bracket is not matched.
	 */
	public static String transform(String formulaAliasStr, FormulaDesignerParameter parameter, TableModelVar modelVars,
			Vector<BizEnumInfo> enumInfos) throws ParserException {
		if (StringUtils.isBlank(formulaAliasStr)) {
			return formulaAliasStr;
		}
		Map<String, String> names = new HashMap<>(ALIAS_KEYWORDS);
		for (EntityPropInfo prop : entityProps(parameter)) {
			names.put(prop.getFullPropCaption(), prop.getFullPropName());
		}
		if (modelVars != null) {
			for (TableVarInfo var : modelVars.getVars()) {
				if (StringUtils.isNotBlank(var.getVarAlias()) && StringUtils.isNotBlank(var.getVarName())) {
					names.put(var.getVarAlias(), var.getVarName());
				}
			}
		}
		String script = replaceNames(formulaAliasStr, names);
		checkSyntax(script);
		return script;
	}

	/**
	 * Script to alias text, the reverse of transform for keywords, variables and properties.
	 */
	public static String reverseTransform(String formulaStr, FormulaDesignerParameter parameter, TableModelVar modelVars,
			Vector<BizEnumInfo> enumInfos) throws ParserException {
		if (StringUtils.isBlank(formulaStr)) {
			return formulaStr;
		}
		checkSyntax(formulaStr);
		Map<String, String> names = new HashMap<>(SCRIPT_KEYWORDS);
		for (EntityPropInfo prop : entityProps(parameter)) {
			names.put(prop.getFullPropName(), prop.getFullPropCaption());
		}
		if (modelVars != null) {
			for (TableVarInfo var : modelVars.getVars()) {
				if (StringUtils.isNotBlank(var.getVarAlias()) && StringUtils.isNotBlank(var.getVarName())) {
					names.put(var.getVarName(), var.getVarAlias());
				}
			}
		}
		return replaceNames(formulaStr, names);
	}

	private static List<EntityPropInfo> entityProps(FormulaDesignerParameter parameter) {
		if (parameter == null || parameter.getEntities() == null || parameter.getEntities().isEmpty()) {
			return Collections.emptyList();
		}
		TreeModelBOSEntities entities = new TreeModelBOSEntities();
		parameter.getEntities().forEach(entities::addEntity);
		entities.build();
		List<EntityPropInfo> props = new ArrayList<>();
		for (EntityPropInfo prop : entities.getProps()) {
			if (!prop.isVirtualProp()) {
				props.add(prop);
			}
		}
		return props;
	}

	/**
	 * Replaces, outside string literals, the longest name that matches at each position. A name
	 * that begins or ends with a letter, digit or underscore only matches as a whole word.
	 */
	static String replaceNames(String text, Map<String, String> names) {
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '"' || c == '\'') {
				int end = stringEnd(text, i);
				end = end < 0 ? text.length() : end;
				sb.append(text, i, end);
				i = end;
				continue;
			}
			String match = null;
			for (String name : names.keySet()) {
				if ((match == null || name.length() > match.length()) && text.startsWith(name, i)
						&& isWordBoundary(text, i, name)) {
					match = name;
				}
			}
			if (match == null) {
				sb.append(c);
				i++;
			} else {
				sb.append(names.get(match));
				i += match.length();
			}
		}
		return sb.toString();
	}

	/**
	 * The names assigned with a single "=" outside string literals, in order of appearance.
	 */
	static List<String> assignedNames(String script) {
		List<String> result = new ArrayList<>();
		if (StringUtils.isBlank(script)) {
			return result;
		}
		int i = 0;
		while (i < script.length()) {
			char c = script.charAt(i);
			if (c == '"' || c == '\'') {
				int end = stringEnd(script, i);
				i = end < 0 ? script.length() : end;
				continue;
			}
			if (Character.isJavaIdentifierStart(c) && (i == 0 || !Character.isJavaIdentifierPart(script.charAt(i - 1)))) {
				int end = i;
				while (end < script.length() && Character.isJavaIdentifierPart(script.charAt(end))) {
					end++;
				}
				int next = end;
				while (next < script.length() && Character.isWhitespace(script.charAt(next))) {
					next++;
				}
				if (next < script.length() && script.charAt(next) == '='
						&& (next + 1 >= script.length() || script.charAt(next + 1) != '=')) {
					String name = script.substring(i, end);
					if (!result.contains(name) && !SCRIPT_KEYWORDS.containsKey(name)) {
						result.add(name);
					}
				}
				i = end;
				continue;
			}
			i++;
		}
		return result;
	}

	private static void checkSyntax(String script) throws ParserException {
		Deque<Integer> brackets = new ArrayDeque<>();
		int i = 0;
		while (i < script.length()) {
			char c = script.charAt(i);
			if (c == '"' || c == '\'') {
				int end = stringEnd(script, i);
				if (end < 0) {
					throw new ParserException(String.format("第%d个字符处的字符串没有结束", i + 1));
				}
				i = end;
				continue;
			}
			if ("([{".indexOf(c) >= 0) {
				brackets.push(i);
			} else if (")]}".indexOf(c) >= 0) {
				char open = "([{".charAt(")]}".indexOf(c));
				if (brackets.isEmpty() || script.charAt(brackets.peek()) != open) {
					throw new ParserException(String.format("第%d个字符处的“%s”没有匹配的左括号", i + 1, c));
				}
				brackets.pop();
			}
			i++;
		}
		if (!brackets.isEmpty()) {
			throw new ParserException(String.format("第%d个字符处的“%s”没有匹配的右括号", brackets.peek() + 1,
					script.charAt(brackets.peek())));
		}
	}

	/** The index after the string literal that starts at start, or -1 when it is not closed. */
	private static int stringEnd(String text, int start) {
		char quote = text.charAt(start);
		int i = start + 1;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '\\') {
				i += 2;
				continue;
			}
			if (c == quote) {
				return i + 1;
			}
			i++;
		}
		return -1;
	}

	private static boolean isWordBoundary(String text, int start, String name) {
		int end = start + name.length();
		if (isWordChar(name.charAt(0)) && start > 0 && isWordChar(text.charAt(start - 1))) {
			return false;
		}
		return !(isWordChar(name.charAt(name.length() - 1)) && end < text.length() && isWordChar(text.charAt(end)));
	}

	private static boolean isWordChar(char c) {
		return c < 128 && (Character.isLetterOrDigit(c) || c == '_');
	}
}
