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
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.botp.WriteBackRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleTemplate;
import kd.bos.metadata.botp.WriteBackRuleWriter;
import kd.bos.mvc.form.IFormController;

public class WriteBackRuleListTest {

	@Test
	public void aCopiedRuleIsSavedUnderANewName() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("wbl");
		WriteBackRuleMetadata rule = new WriteBackRuleTemplate().CreateBlankRule();
		rule.getRuleElement().setName(new LocaleString("wbl rule"));
		rule.getRuleElement().setSourceEntityNumber("bos_user");
		rule.getRuleElement().setTargetEntityNumber("bos_user");
		Map<String, Object> saved = WriteBackRuleWriter.save(rule);
		assertEquals(saved.toString(), Boolean.TRUE, saved.get("success"));
		// the rules' list: its entity, its copy operation, the list page with the plug-in
		FormFixture.form("botp_writebackrule", new String[0], () -> new Control[0]);
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_wbl_rule (fid VARCHAR PRIMARY KEY)");
		BillEntityType rules = new BillEntityType("botp_writebackrule");
		rules.setAlias("t_wbl_rule");
		rules.setDBRouteKey(DBRoute.meta.getRouteKey());
		rules.registerProperty("id", String.class, null, true).setAlias("fid");
		EntityTypeFixture.register(rules);
		FormFixture.operations("botp_writebackrule", "copy");
		FormFixture.form("wbl_list", new String[0], () -> new Control[] { FormFixture.keyed(new BillList(), "billlistap") },
				WriteBackRuleList.class.getName());
		ListShowParameter parameter = new ListShowParameter();
		parameter.setFormId("wbl_list");
		parameter.setBillFormId("botp_writebackrule");
		IFormView view = FormFixture.show(parameter);
		view.getService(IFormController.class).registerListener();
		((BillList) view.getControl("billlistap")).listRowClick(0, rule.getId());

		view.invokeOperation("copy");

		String actions = view.getActionResult().toString();
		assertTrue(actions, actions.contains("复制成功"));
		assertEquals(1, (int) DB.query(DBRoute.meta, "SELECT count(*) FROM T_BOTP_WRITEBACKRULE_L WHERE FNAME = ?",
				new Object[] { "wbl rule_复制" }, rs -> rs.next() ? rs.getInt(1) : -1));
	}
}
