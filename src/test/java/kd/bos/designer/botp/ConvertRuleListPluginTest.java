package kd.bos.designer.botp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;

public class ConvertRuleListPluginTest {

	@Test
	public void aClickedRuleIsOpenedInTheRuleDesignerBehindTheLicence() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("crl");
		DB.execute(DBRoute.meta, "MERGE INTO T_BOTP_CONVERTRULE (FID, FNUMBER, FSOURCEENTITYNUMBER, FTARGETENTITYNUMBER) KEY (FID)"
				+ " VALUES (?, ?, ?, ?)", new Object[] { "crl1", "crl1", "bos_user", "bos_org" });
		ListShowParameter parameter = new ListShowParameter();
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
