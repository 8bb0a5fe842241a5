/*
 * Checks reading and writing the per-language texts of a convert rule through the open API
 * plug-ins. The test saves a blank rule and reads its name. It then writes an en_US name under the
 * key NAME and reads it again. name() pulls the LocaleString for NAME out of localeData in the
 * read result's data map.
 */
package kd.bos.service.metadata.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.api.ApiResult;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleTemplate;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

public class BotpMetaLPluginTest {

	private static final String NAME = "ConvertRuleMetadata.RuleElement.Name";

	@Test
	public void ruleTextsAreReadAndWrittenPerLanguage() {
		RequestContext.getOrCreate();
		ConvertRuleMetadata rule = new ConvertRuleTemplate().CreateBlankRule();
		rule.setName(new LocaleString("ml rule"));
		rule.getRuleElement().setSourceEntityNumber("ml_src");
		rule.getRuleElement().setTargetEntityNumber("ml_tgt");
		ConvertMetaServiceHelper.save(rule);
		Map<String, Object> params = new HashMap<>();
		params.put("id", rule.getId());
		params.put("type", "0");

		ApiResult read = new BotpMetaLReaderPlugin().doCustomService(params);
		assertTrue(read.getMessage(), read.getSuccess());
		// A name set as a plain LocaleString comes back as the zh_CN value.
		assertEquals("ml rule", name(read).getLocaleValue_zh_CN());

		// localeData maps each text key to a map of language to text; only en_US is given here.
		params.put("localeData", Collections.singletonMap(NAME, Collections.singletonMap("en_US", "ML rule")));
		assertTrue(new BotpMetaLWriterPlugin().doCustomService(params).getSuccess());
		assertEquals("ML rule", name(new BotpMetaLReaderPlugin().doCustomService(params)).get("en_US"));
	}

	@SuppressWarnings("unchecked")
	private static LocaleString name(ApiResult read) {
		return (LocaleString) ((Map<String, Object>) ((Map<String, Object>) read.getData()).get("localeData")).get(NAME);
	}
}
