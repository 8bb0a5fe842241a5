package kd.bos.entity.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.IEntityMetaDataProvider;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;

public class ConvertRulePolicyTest {

	private static MainEntityType bill(String name) {
		MainEntityType type = new MainEntityType(name);
		TextProp billno = new TextProp();
		billno.setName("billno");
		billno.setDisplayName(new LocaleString("单号"));
		type.registerSimpleProperty(billno);
		EntryType entry = new EntryType();
		entry.setName("entry");
		DecimalProp qty = new DecimalProp();
		qty.setName("qty");
		qty.setDisplayName(new LocaleString("数量"));
		entry.registerSimpleProperty(qty);
		type.registerCollectionProperty(new EntryProp("entry", entry));
		return type;
	}

	private static FieldMapItem map(String target, FieldConvertType type, String source, String expression) {
		FieldMapItem item = new FieldMapItem();
		item.setTargetFieldKey(target);
		item.setFieldConvertType(type);
		item.setSourceFieldKey(source);
		if (expression != null) {
			CRFormula formula = new CRFormula();
			formula.setExpression(expression);
			item.setFormula(formula);
		}
		return item;
	}

	@Test
	public void fieldMapsAreCheckedAgainstSourceAndTarget() {
		MainEntityType src = bill("src");
		MainEntityType tgt = bill("tgt");
		ConvertRuleElement rule = new ConvertRuleElement();
		FieldMapPolicy policy = rule.getFieldMapPolicy();
		policy.getFieldMaps().add(map("billno", FieldConvertType.SourceField, "billno", null));
		policy.getFieldMaps().add(map("qty", FieldConvertType.Formula, null, "qty * 2"));
		CheckResult ok = new CheckResult();
		policy.check(src, tgt, rule, new CheckPoint(null, "r"), ok);
		assertTrue(ok.isPass());

		policy.getFieldMaps().clear();
		policy.getFieldMaps().add(map("billno", FieldConvertType.SourceField, "gone", null));
		policy.getFieldMaps().add(map("qty", FieldConvertType.Formula, null, "missing + 1"));
		policy.getFieldMaps().add(map("nofield", FieldConvertType.SourceField, "gone", null));
		CheckResult bad = new CheckResult();
		policy.check(src, tgt, rule, new CheckPoint(null, "r"), bad);
		assertFalse(bad.isPass());
		assertEquals(2, bad.getErrors().size());
		assertEquals("r/字段映射/单号", bad.getErrors().get(0).getCheckPoint());
	}

	@Test
	public void groupFieldMustBeOnALinkedEntity() {
		MainEntityType src = bill("src");
		ConvertRuleElement rule = new ConvertRuleElement();
		GroupByPolicy policy = rule.getGroupByPolicy();
		policy.setGroupByMode(GroupByMode.GroupByField);
		policy.setGroupByField("billno,qty");
		CheckResult result = new CheckResult();
		policy.check(src, src, rule, null, result);
		assertEquals(1, result.getErrors().size());

		rule.getLinkEntityPolicy().setSourceEntryKey("entry");
		result = new CheckResult();
		policy.check(src, src, rule, null, result);
		assertTrue(result.isPass());
	}

	@Test
	public void conditionJoinsFilterScriptAndExpression() {
		MainEntityType src = bill("src");
		CRCondition condition = new CRCondition();
		assertEquals("", condition.buildFullFormula(src));
		condition.setExpression("qty > 1");
		assertEquals("qty > 1", condition.buildFullFormula(src));

		CheckResult result = new CheckResult();
		condition.setExpression("nofield > (1");
		condition.check(src, null, result);
		assertEquals(1, result.getErrors().size());
	}

	@Test
	public void pluginClassMustLoad() {
		CRPlugin plugin = new CRPlugin();
		plugin.setClassName("no.such.Plugin");
		CheckResult result = new CheckResult();
		plugin.check(null, result);
		assertFalse(result.isPass());
		plugin.setEnabled(false);
		CheckResult skipped = new CheckResult();
		plugin.check(null, skipped);
		assertTrue(skipped.isPass());
	}

	@Test
	public void writeBackFormulaNeedsSourceFieldAndFormula() {
		MainEntityType src = bill("src");
		WriteBackFormula formula = new WriteBackFormula();
		CheckResult outer = new CheckResult();
		assertFalse(formula.check(src, src, null, outer));
		assertEquals(2, outer.getErrors().size());

		formula.setSourceCommitFieldKey("qty");
		CRFormula expr = new CRFormula();
		expr.setExpression("qty");
		formula.setFormula(expr);
		assertTrue(formula.check(src, src, null, new CheckResult()));
	}

	@Test
	public void ruleIsCheckedAgainstTheStoredBills() {
		MainEntityType src = bill("src_bill");
		EntityMetadataCache.setProvider((IEntityMetaDataProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEntityMetaDataProvider.class },
				(proxy, method, args) -> "getDataEntityType".equals(method.getName()) && "src_bill".equals(args[0]) ? src : null));
		try {
			ConvertRuleElement rule = new ConvertRuleElement();
			rule.setName(new LocaleString("src to tgt"));
			rule.setSourceEntityNumber("src_bill");
			CheckResult result = new CheckResult();
			assertFalse(rule.check(null, result));
			assertEquals("src to tgt", result.getErrors().get(0).getCheckPoint());

			rule.setTargetEntityNumber("src_bill");
			rule.getLinkEntityPolicy().setLinkRecordType(LinkRecordType.OnlyCopy);
			rule.getFieldMapPolicy().getFieldMaps().add(map("qty", FieldConvertType.SourceField, "qty", null));
			assertTrue(rule.check(null, new CheckResult()));
		} finally {
			EntityMetadataCache.setProvider(null);
		}
	}
}
