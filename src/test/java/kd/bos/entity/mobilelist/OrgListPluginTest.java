package kd.bos.entity.mobilelist;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.ViewSchemaParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class OrgListPluginTest {

	private static OrgParam org(long id, long parentId) {
		OrgParam param = new OrgParam();
		param.setId(id);
		param.setNumber("olp" + id);
		param.setName("olp " + id);
		param.setParentId(parentId);
		param.setViewNumber("01");
		return param;
	}

	@Test
	public void aChosenOrgShowsItsSubordinatesAndWhichOfThemHaveMore() {
		RequestContext.getOrCreate().setUserId("1");
		ViewSchemaParam view = new ViewSchemaParam();
		view.setNumber("01");
		view.setName("olp view");
		OrgUnitServiceHelper.saveOrgViewSchema(view);
		OrgUnitServiceHelper.addRoot(org(9701, 0));
		OrgUnitServiceHelper.add(Arrays.asList(org(9702, 9701), org(9703, 9701), org(9704, 9702)));
		// the picker starts at the roots of the view, the orgs without a parent
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_mobileorglist");
		IFormView picker = FormFixture.show(parameter);

		String actions = FormFixture.invoke(picker, "orglist", "itemSelect", "9701");

		// 9702 has 9704 under it, 9703 has none
		assertTrue(actions, actions.contains("{\"name\":\"olp 9702\",\"hp\":true,\"id\":\"9702\",\"hc\":true}"));
		assertTrue(actions, actions.contains("{\"name\":\"olp 9703\",\"hp\":true,\"id\":\"9703\",\"hc\":false}"));
	}
}
