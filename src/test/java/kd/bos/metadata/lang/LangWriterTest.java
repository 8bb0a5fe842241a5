/*
 * Saves a blank conversion rule named only in simplified Chinese, runs the language-writer service
 * for that rule with zh_TW as the only target language, then reloads the rule and reads its zh_TW
 * name.
 */
package kd.bos.metadata.lang;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleReader;
import kd.bos.metadata.botp.ConvertRuleTemplate;
import kd.bos.service.metadata.openapi.BotpMetaLWriterPlugin;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/** A text left empty in traditional Chinese is filled from the simplified one, converted. */
public class LangWriterTest {

	@Test
	public void aTraditionalTextIsFilledFromTheSimplifiedOne() {
		RequestContext.getOrCreate();
		ConvertRuleMetadata rule = new ConvertRuleTemplate().CreateBlankRule();
		rule.setName(new LocaleString("销售订单转换规则"));
		rule.getRuleElement().setSourceEntityNumber("lw_src");
		rule.getRuleElement().setTargetEntityNumber("lw_tgt");
		ConvertMetaServiceHelper.save(rule);
		Map<String, Object> params = new HashMap<>();
		params.put("id", rule.getId());
		params.put("tlangs", Collections.singletonList("zh_TW"));
		// An empty localeData map gives no zh_TW text, so the traditional name the test expects
		// has to come from converting the simplified one.
		params.put("localeData", new HashMap<>());

		new BotpMetaLWriterPlugin().doCustomService(params);

		assertEquals("銷售訂單轉換規則", new ConvertRuleReader().loadMeta(rule.getId(), false).getName().get("zh_TW"));
	}
}
