package kd.bos.designer.botp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.assistant.OrgPermChangePluginTest;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;

public class ConvertRuleListPluginTest {

	@Test
	public void aClickedRuleIsOpenedInTheRuleDesignerBehindTheLicence() {
		MainEntityType entities = new MainEntityType("crl_entity");
		entities.setAlias("t_crl_entity");
		entities.setDBRouteKey(DBRoute.meta.getRouteKey());
		entities.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		entities.registerProperty("number", String.class, null, false).setAlias("fnumber");
		EntityTypeFixture.register(entities);
		BillEntityType rules = new BillEntityType("botp_convertrule");
		rules.setAlias("t_crl_rule");
		rules.setDBRouteKey(DBRoute.meta.getRouteKey());
		rules.registerProperty("id", String.class, null, true).setAlias("fid");
		OrgPermChangePluginTest.ref(rules, "sourceentitynumber", entities, new BasedataProp());
		OrgPermChangePluginTest.ref(rules, "targetentitynumber", entities, new BasedataProp());
		EntityTypeFixture.register(rules);
		FormFixture.page("botp_convertrule", "botp_convertrule", () -> new Control[0]);
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_crl_entity (fid BIGINT PRIMARY KEY, fnumber VARCHAR)");
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_crl_rule (fid VARCHAR PRIMARY KEY, fsourceentitynumberid BIGINT,"
				+ " ftargetentitynumberid BIGINT)");
		DB.execute(DBRoute.meta, "MERGE INTO t_crl_entity VALUES (1, 'crl_src'), (2, 'crl_tgt')");
		DB.execute(DBRoute.meta, "MERGE INTO t_crl_rule VALUES ('crl1', 1, 2)");
		// the app the rule designer is opened under
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZAPP (FID, FNUMBER, FTYPE, FMODELTYPE, FINHERITPATH, FDATA) VALUES ('bpm', 'bpm',"
				+ " '0', 'AppModel', '', '<AppMetadata><Id>bpm</Id><Number>bpm</Number><ModelType>AppModel</ModelType></AppMetadata>')");
		FormFixture.form("crl_list", new String[0], () -> new Control[] { FormFixture.keyed(new BillList(), "billlistap") },
				ConvertRuleListPlugin.class.getName());
		ListShowParameter parameter = new ListShowParameter();
		parameter.setFormId("crl_list");
		parameter.setBillFormId("botp_convertrule");
		IFormView view = FormFixture.show(parameter);
		FormFixture.invoke(view, "billlistap", "listRowClick", 0, "crl1");

		// a fault comes back as itself, not as an error page that the licence refuses too
		System.setProperty("exception_showstacktrace", "true");
		String actions;
		try {
			actions = FormFixture.invoke(view, "billlistap", "hyperLinkClick", "name", 0);
		} finally {
			System.clearProperty("exception_showstacktrace");
		}

		// the rule designer opens under its app behind the licence, which this machine does not hold
		assertTrue(actions, actions.contains("showNotification") && actions.contains("没有可用的许可"));
	}
}
