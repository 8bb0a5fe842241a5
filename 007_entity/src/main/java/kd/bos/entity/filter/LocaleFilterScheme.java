/*
 * A plain HashMap subtype that adds no behaviour, only a named type.
 */
package kd.bos.entity.filter;

import java.util.HashMap;

/**
 * 一个过滤方案各语言的名称行，按语言
 */
public class LocaleFilterScheme extends HashMap<String, FilterSchemeL> {

	private static final long serialVersionUID = 1L;
}
