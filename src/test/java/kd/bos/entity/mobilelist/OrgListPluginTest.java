package kd.bos.entity.mobilelist;

import static kd.bos.servicehelper.org.OrgUnitServiceHelperTest.orgTree;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class OrgListPluginTest {

	@Test
	public void aChosenOrgShowsItsSubordinatesAndWhichOfThemHaveMore() {
		orgTree("01", 9701, 9702, 9701, 9703, 9701, 9704, 9702);
		// the picker starts at the roots of the view, the orgs without a parent
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_mobileorglist");
		IFormView picker = FormFixture.show(parameter);

		String actions = FormFixture.invoke(picker, "orglist", "itemSelect", "9701");

		// 9702 has 9704 under it, 9703 has none
		assertTrue(actions, actions.contains("{\"name\":\"Org 9702\",\"hp\":true,\"id\":\"9702\",\"hc\":true}"));
		assertTrue(actions, actions.contains("{\"name\":\"Org 9703\",\"hp\":true,\"id\":\"9703\",\"hc\":false}"));
	}
}
