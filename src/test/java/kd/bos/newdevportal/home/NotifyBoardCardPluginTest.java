/*
 * Shows the notice board card with no parameters and checks that it has five rows and the title in
 * the second row. Clicking that row must send the client an action that holds the article's
 * address.
 */
package kd.bos.newdevportal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class NotifyBoardCardPluginTest {

	@Test
	public void theCardListsTheNoticesAndARowOpensItsArticle() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devpn_notifyboard");
		IFormView view = FormFixture.show(parameter);

		assertEquals(5, view.getModel().getEntryRowCount("entryentity"));
		assertEquals("系统服务云新特性发布汇总", view.getModel().getValue("textfield", 1));
		// Row index 1 is the row whose title is checked just above.
		String actions = FormFixture.invoke(view, "entryentity", "entryRowClick", 1);
		assertTrue(actions, actions.contains("https://forum.example/article/76620611719369216"));
	}
}
