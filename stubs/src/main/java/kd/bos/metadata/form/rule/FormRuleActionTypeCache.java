// Stand-in for the platform's FormRuleActionTypeCache: the business-rule action types, read once from the resource kd/bos/metadata/form/rule/formruleactiontypes.json.
package kd.bos.metadata.form.rule;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;

import com.alibaba.fastjson.JSON;

public class FormRuleActionTypeCache {

	private static final String RESOURCE = "kd/bos/metadata/form/rule/formruleactiontypes.json";

	private static List<FormRuleActionType> types;

	public static synchronized List<FormRuleActionType> getAllFormRuleActionTypes() {
		if (types == null) {
			try (InputStream in = FormRuleActionTypeCache.class.getClassLoader().getResourceAsStream(RESOURCE)) {
				types = in == null ? new ArrayList<>()
						: JSON.parseArray(IOUtils.toString(in, StandardCharsets.UTF_8), FormRuleActionType.class);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return Collections.unmodifiableList(types);
	}

	/**
	 * The action type of the id; null for an unknown id.
	 */
	public static FormRuleActionType geFormRuleActionType(String id) {
		for (FormRuleActionType type : getAllFormRuleActionTypes()) {
			if (type.getId().equalsIgnoreCase(String.valueOf(id))) {
				return type;
			}
		}
		return null;
	}
}
