package kd.bos.newdevportal.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * The wizard's first step offers the platforms of a new page and goes on only with one chosen.
 */
public class PageCreatePluginTest {

	@Test
	public void theNextStepNeedsAPlatform() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_crtpage");
		IFormView view = FormFixture.show(parameter);
		assertEquals(2, view.getModel().getEntryRowCount("entryentity"));
		assertEquals("移动端", view.getModel().getValue("type", 1));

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
}
