/*
 * Checks that copying a write-back rule from its list form stores a second rule under a derived
 * name. The test saves a blank rule from bos_user to bos_user, opens the rule list and clicks that
 * rule's row by its id. It then invokes the copy operation, looks for the "复制成功" (copied) message
 * in the action result, and counts rows of the rule name table.
 */
package kd.bos.designer.botp;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.botp.WriteBackRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleTemplate;
import kd.bos.metadata.botp.WriteBackRuleWriter;
import kd.bos.mvc.form.IFormController;

public class WriteBackRuleListTest {

	@Test
	public void aCopiedRuleIsSavedUnderANewName() {
		// User and session are set before the save and the form opening, since both run in the
		// current request context.
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("wbl");
		WriteBackRuleMetadata rule = new WriteBackRuleTemplate().CreateBlankRule();
		rule.getRuleElement().setName(new LocaleString("wbl rule"));
		rule.getRuleElement().setSourceEntityNumber("bos_user");
		rule.getRuleElement().setTargetEntityNumber("bos_user");
		Map<String, Object> saved = WriteBackRuleWriter.save(rule);
		// The whole save result is the assertion message, so a refused save shows its errors.
		assertEquals(saved.toString(), Boolean.TRUE, saved.get("success"));
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("botp_writebackrule");
		IFormView view = FormFixture.show(parameter);
		// The controller is registered as listener before the list's grid and operations are
		// driven.
		view.getService(IFormController.class).registerListener();
		((BillList) view.getControl("billlistap")).listRowClick(0, rule.getId());

		view.invokeOperation("copy");

		String actions = view.getActionResult().toString();
		assertTrue(actions, actions.contains("复制成功"));
		// Exactly one row must carry the rule's name with the "_复制" suffix. An empty result maps
		// to -1, so a missing count fails the assertion instead of throwing.
		assertEquals(1, (int) DB.query(DBRoute.meta, "SELECT count(*) FROM T_BOTP_WRITEBACKRULE_L WHERE FNAME = ?",
				new Object[] { "wbl rule_复制" }, rs -> rs.next() ? rs.getInt(1) : -1));
	}
}
