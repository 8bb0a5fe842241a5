package kd.bos.form.plugin.layoutscheme;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;

/**
 * The dialog that assigns a layout scheme to orgs needs the scheme and refuses an org chosen twice.
 */
public class SelectAllotOrgPluginTest {

	private static IFormView open(Object scheme) {
		FormFixture.form("sao_allot", new String[] { "orgentryentity.orgnamefield", "orgentryentity.includesuborg?" },
				() -> {
					EntryGrid grid = FormFixture.keyed(new EntryGrid(), "orgentryentity");
					grid.setEntryKey("orgentryentity");
					BasedataEdit org = FormFixture.keyed(new BasedataEdit(), "orgnamefield");
					org.setEntryKey("orgentryentity");
					grid.getItems().add(org);
					return new Control[] { grid, FormFixture.keyed(new Button(), "btnok") };
				}, SelectAllotOrgPlugin.class.getName());
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("sao_allot");
		parameter.setCustomParam("schemeName", scheme);
		return FormFixture.show(parameter);
	}

	@Test
	public void theSchemeIsNeededAndAnOrgIsChosenOnce() {
		String actions = FormFixture.invoke(open(null), "btnok", "click");
		assertTrue(actions, actions.contains("请选择需要分配的界面方案"));

		IFormView view = open(1L);
		BasedataEntityType orgType = new BasedataEntityType("sao_org");
		orgType.registerProperty("id", Long.class, 0L, true);
		orgType.registerProperty("name", String.class, null, false);
		DynamicObject org = new DynamicObject(orgType);
		org.set("id", 7L);
		org.set("name", "Org Seven");
		view.getModel().batchCreateNewEntryRow("orgentryentity", 2);
		view.getModel().setValue("orgnamefield", org, 0);
		view.getModel().setValue("orgnamefield", org, 1);
		actions = FormFixture.invoke(view, "btnok", "click");
		assertTrue(actions, actions.contains("Org Seven") && actions.contains("重复选择"));
	}
}
