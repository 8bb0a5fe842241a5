package kd.bos.newdevportal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;

public class NotifyBoardCardPluginTest {

	private static CardEntry entry() {
		CardEntry entry = FormFixture.keyed(new CardEntry(), "entryentity");
		entry.setEntryKey("entryentity");
		return entry;
	}

	@Test
	public void theCardListsTheNoticesAndARowOpensItsArticle() {
		FormFixture.form("nb_card", new String[] { "entryentity.textfield" },
				() -> new Control[] { entry(),
						FormFixture.keyed(new Button(), "btnmore") },
				NotifyBoardCardPlugin.class.getName());
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("nb_card");
		IFormView view = FormFixture.show(parameter);

		assertEquals(5, view.getModel().getEntryRowCount("entryentity"));
		assertEquals("系统服务云新特性发布汇总", view.getModel().getValue("textfield", 1));
		String actions = FormFixture.invoke(view, "entryentity", "entryRowClick", 1);
		assertTrue(actions, actions.contains("https://forum.example/article/76620611719369216"));
	}
}
