package kd.bos.form.plugin.layoutscheme;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * The dialog that assigns a layout scheme to orgs needs the scheme and refuses an org chosen twice.
 */
public class SelectAllotOrgPluginTest {

	private static IFormView open(Object scheme) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_selallocationty");
		parameter.setCustomParam("schemeName", scheme);
		return FormFixture.show(parameter);
	}

	@Test
	public void theSchemeIsNeededAndAnOrgIsChosenOnce() {
		String actions = FormFixture.invoke(open(null), "btnok", "click");
		assertTrue(actions, actions.contains("请选择需要分配的界面方案"));

		IFormView view = open(1L);
		DB.execute(DBRoute.basedata, "MERGE INTO t_org_org (fid, fnumber, fname) KEY (fid) VALUES (3141, 'SAO-7', 'Org Seven')");
		view.getModel().batchCreateNewEntryRow("orgentryentity", 2);
		view.getModel().setValue("orgnamefield", 3141L, 0);
		view.getModel().setValue("orgnamefield", 3141L, 1);
		actions = FormFixture.invoke(view, "btnok", "click");
		assertTrue(actions, actions.contains("Org Seven") && actions.contains("重复选择"));
	}
}
