package kd.bos.newdevportal.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * The wizard's first step offers the platforms of a new page and goes on only with one chosen; its last step makes
 * the page of the entity, number and name entered.
 */
public class PageCreatePluginTest {

	@Test
	public void theNextStepNeedsAPlatform() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_crtpage");
		IFormView view = FormFixture.show(parameter);
		assertEquals(2, view.getModel().getEntryRowCount("entryentity"));
		assertEquals("移动端", view.getModel().getValue("type", 1));
		// the cards reach the client with their values
		String cards = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(cards, cards.contains("\"PC端\"") && cards.contains("\"移动端\""));

		// the error comes back as it is, not in the error form
		System.setProperty("exception_showstacktrace", "true");
		String actions;
		try {
			actions = FormFixture.invoke(view, "btnnext", "click");
		} finally {
			System.clearProperty("exception_showstacktrace");
		}
		assertTrue(actions, actions.contains("请选择平台"));
		Map<String, Object> selected = new HashMap<>();
		selected.put("selRows", Collections.singletonList(1));
		// the guide is shown behind the licence check, which the licence stand-in refuses
		actions = FormFixture.post(view, Collections.singletonMap("entryentity", selected), "btnnext", "click");
		assertTrue(actions, actions.contains("许可"));
	}

	@Test
	public void theLastStepMakesABillPageOfTheChosenEntityInItsGroup() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_crtpggdinf");
		parameter.setCustomParam("platform", "pc");
		parameter.setCustomParam("pageType", "bill_form");
		parameter.setCustomParam("createPageType", "1");
		System.setProperty("exception_showstacktrace", "true");
		try {
			assertTrue(FormFixture.enter(FormFixture.show(parameter), "btnnext", "click", "number", "pcp_bill1", "refentity", "demo_bill1").contains("请完善信息"));
			FormFixture.enter(FormFixture.show(parameter), "btnnext", "click", "number", "pcp_bill1", "refentity", "demo_bill1", "name", "PCP单");
		} finally {
			System.clearProperty("exception_showstacktrace");
		}

		// a layout of the entity's bill, in the entity's function group of its app
		assertEquals("demo_bill1 demo demo_unit", DB.query(DBRoute.meta, "select f.FPARENTID, r.FBIZAPPID, r.FBIZUNITID from T_META_FORMDESIGN f"
				+ " inner join T_META_BIZUNITRELFORM r on r.FFORMID = f.FID where f.FNUMBER = ?", new Object[] { "pcp_bill1" },
				rs -> rs.next() ? rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) : null));
	}
}
