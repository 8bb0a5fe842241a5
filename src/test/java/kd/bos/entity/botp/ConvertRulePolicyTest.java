/*
 * Runs the check methods of conversion rule parts against the sample bills' metadata and counts
 * the errors that each one adds to a CheckResult. The parts checked are field maps, grouping,
 * conditions, plug-ins, write-back formulas and a whole rule. Each check takes the result object
 * and appends its errors to it. The user id is set once for the class, before any metadata is
 * loaded.
 */
package kd.bos.entity.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

public class ConvertRulePolicyTest {

	@BeforeClass
	public static void user() {
		RequestContext.getOrCreate().setUserId("1");
	}

	/**
	 * Builds one field map item. A formula is attached only when an expression is given, so
	 * source-field maps carry none.
	 */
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
		MainEntityType src = EntityMetadataCache.getDataEntityType("demo_bill1");
		MainEntityType tgt = EntityMetadataCache.getDataEntityType("demo_bill2");
		ConvertRuleElement rule = new ConvertRuleElement();
		FieldMapPolicy policy = rule.getFieldMapPolicy();
		// billno copies the source billno and qty is the formula qty * 2; the fields exist on both
		// bills, so the check passes.
		policy.getFieldMaps().add(map("billno", FieldConvertType.SourceField, "billno", null));
		policy.getFieldMaps().add(map("qty", FieldConvertType.Formula, null, "qty * 2"));
		CheckResult ok = new CheckResult();
		policy.check(src, tgt, rule, new CheckPoint(null, "r"), ok);
		assertTrue(ok.isPass());

		policy.getFieldMaps().clear();
		// Three broken maps: a missing source field, a formula that names a missing field, and a
		// target key that is not on the target bill.
		policy.getFieldMaps().add(map("billno", FieldConvertType.SourceField, "gone", null));
		policy.getFieldMaps().add(map("qty", FieldConvertType.Formula, null, "missing + 1"));
		policy.getFieldMaps().add(map("nofield", FieldConvertType.SourceField, "gone", null));
		CheckResult bad = new CheckResult();
		policy.check(src, tgt, rule, new CheckPoint(null, "r"), bad);
		assertFalse(bad.isPass());
		// Three bad maps yield two errors. The first is filed under a path built from the check
		// point name r, the field map section and the target field's caption.
		assertEquals(2, bad.getErrors().size());
		assertEquals("r/字段映射/单据编号", bad.getErrors().get(0).getCheckPoint());
	}

	@Test
	public void groupFieldMustBeOnALinkedEntity() {
		MainEntityType src = EntityMetadataCache.getDataEntityType("demo_bill1");
		ConvertRuleElement rule = new ConvertRuleElement();
		GroupByPolicy policy = rule.getGroupByPolicy();
		// Groups by billno, a header field, and qty, an entry field. This fails once while the
		// rule links to no source entry.
		policy.setGroupByMode(GroupByMode.GroupByField);
		policy.setGroupByField("billno,qty");
		CheckResult result = new CheckResult();
		policy.check(src, src, rule, null, result);
		assertEquals(1, result.getErrors().size());

		// Once the linked entity is entryentity, both group fields sit on a linked entity and the
		// check passes.
		rule.getLinkEntityPolicy().setSourceEntryKey("entryentity");
		result = new CheckResult();
		policy.check(src, src, rule, null, result);
		assertTrue(result.isPass());
	}

	@Test
	public void conditionJoinsFilterScriptAndExpression() {
		MainEntityType src = EntityMetadataCache.getDataEntityType("demo_bill1");
		CRCondition condition = new CRCondition();
		// An empty condition builds an empty formula, and an expression alone comes back
		// unchanged.
		assertEquals("", condition.buildFullFormula(src));
		condition.setExpression("qty > 1");
		assertEquals("qty > 1", condition.buildFullFormula(src));

		CheckResult result = new CheckResult();
		// An unknown field together with an unclosed bracket records a single error.
		condition.setExpression("nofield > (1");
		condition.check(src, null, result);
		assertEquals(1, result.getErrors().size());
	}

	@Test
	public void pluginClassMustLoad() {
		CRPlugin plugin = new CRPlugin();
		// A class name that cannot be loaded fails the check while the plug-in is enabled. Once
		// disabled, the plug-in is skipped and the result passes.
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
		MainEntityType src = EntityMetadataCache.getDataEntityType("demo_bill1");
		WriteBackFormula formula = new WriteBackFormula();
		CheckResult outer = new CheckResult();
		// With neither a source commit field nor a formula, check returns false and adds one error
		// for each.
		assertFalse(formula.check(src, src, null, outer));
		assertEquals(2, outer.getErrors().size());

		// Setting both the source field qty and the formula qty makes the check return true.
		formula.setSourceCommitFieldKey("qty");
		CRFormula expr = new CRFormula();
		expr.setExpression("qty");
		formula.setFormula(expr);
		assertTrue(formula.check(src, src, null, new CheckResult()));
	}

	@Test
	public void ruleIsCheckedAgainstTheStoredBills() {
		ConvertRuleElement rule = new ConvertRuleElement();
		// The rule has a source bill but no target. Its check fails, and the first error's check
		// point is the rule's name.
		rule.setName(new LocaleString("src to none"));
		rule.setSourceEntityNumber("demo_bill1");
		CheckResult result = new CheckResult();
		assertFalse(rule.check(null, result));
		assertEquals("src to none", result.getErrors().get(0).getCheckPoint());

		CheckResult shipped = new CheckResult();
		// The stored rule demo_convert must pass its check; its errors become the failure message.
		assertTrue(String.valueOf(shipped.getErrors()), ConvertMetaServiceHelper.loadRule("demo_convert").check(null, shipped));
	}
}
