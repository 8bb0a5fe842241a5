/*
 * Checks the per-editor rule cache used by the convert rule designer. A root tree node is put for
 * an editor, rules are added to it and read back by id, and deleting a base rule also marks its
 * extension deleted. The second test shows the order these calls need. Reading the root before one
 * is put throws a KDBizException naming the rule tree. Reading an id absent from a put tree throws
 * one naming that id.
 */
package kd.bos.designer.botp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleTemplate;

public class RuleCacheHelperTest {

	@BeforeClass
	public static void login() {
		RequestContext.getOrCreate().setUserId("1");
	}

	/** The rule editor on a page of the shipped rule form whose data is not loaded yet, so its rules are not cached. */
	private static ConvertRuleEdit editor() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("botp_convertrule");
		ConvertRuleEdit editor = new ConvertRuleEdit();
		// Each call opens a new page, which is what lets the second test find no tree cached
		// before it puts one.
		editor.setView(ListOperationTest.open(parameter));
		return editor;
	}

	private static ConvertRuleMetadata rule(String name, String parentId) {
		// Both rules get the same source and target numbers, so only the name and parent id tell
		// them apart.
		ConvertRuleMetadata rule = new ConvertRuleTemplate().CreateBlankRule();
		rule.setName(new LocaleString(name));
		rule.setParentId(parentId);
		rule.getRuleElement().setSourceEntityNumber("kdtest_src");
		rule.getRuleElement().setTargetEntityNumber("kdtest_tgt");
		return rule;
	}

	@Test
	public void rulesAddedToTheCachedTreeAreReadBackAndDeletedWithTheirExtensions() {
		ConvertRuleEdit editor = editor();
		RuleCacheHelper.putRootRuleNode(editor, RuleTreeNode.BuildRuleTree(new ArrayList<>()));
		ConvertRuleMetadata base = rule("base", null);
		RuleCacheHelper.addRule(editor, base);
		// The extension's parent id is the base rule's id, the link the later delete of the base
		// follows.
		ConvertRuleMetadata ext = rule("extension", base.getId());
		RuleCacheHelper.addRule(editor, ext);

		ConvertRuleMetadata read = RuleCacheHelper.getRule(editor, ext.getId());
		assertEquals("extension", read.getName().getLocaleValue());
		assertEquals("kdtest_src", read.getRuleElement().getSourceEntityNumber());
		// A rule added after the tree was built is found in the tree and flagged as newed, not
		// only stored.
		assertTrue(RuleCacheHelper.getRootRuleNode(editor).searchRule(ext.getId()).isNewed());

		// With the base and its only extension both gone, deleteRule has no rule left to return
		// for focus and gives null.
		assertNull("no rule is left to focus", RuleCacheHelper.deleteRule(editor, base.getId()));
		assertTrue(RuleCacheHelper.getRootRuleNode(editor).searchRule(ext.getId()).isDeleted());
	}

	@Test
	public void aRuleMissingFromTheTreeIsAnError() {
		ConvertRuleEdit editor = editor();
		try {
			RuleCacheHelper.getRootRuleNode(editor);
			fail();
		} catch (KDBizException e) {
			assertTrue(e.getMessage().contains("转换规则树"));
		}
		// A tree built from an empty list is enough to get past the missing-tree error and reach
		// the missing-rule one.
		RuleCacheHelper.putRootRuleNode(editor, RuleTreeNode.BuildRuleTree(new ArrayList<>()));
		try {
			RuleCacheHelper.getRule(editor, "kdtest_missing");
			fail();
		} catch (KDBizException e) {
			assertTrue(e.getMessage().contains("kdtest_missing"));
		}
	}
}
