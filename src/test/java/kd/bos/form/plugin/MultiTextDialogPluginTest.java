/*
 * Opens bos_multitext as the parent, then again as its dialog with the lines ["a", "b"]. The
 * dialog shows them joined by "\n" and on OK returns the action id "text" and the edited text to
 * Receiver.
 */
package kd.bos.form.plugin;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.listop.ListOperationTest;

public class MultiTextDialogPluginTest {

	@Test
	public void theDialogShowsTheLinesAndReturnsTheEditedText() {
		FormShowParameter parent = new FormShowParameter();
		parent.setFormId("bos_multitext");
		IFormView opener = FormFixture.show(parent);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_multitext");
		parameter.setParentPageId(opener.getPageId());
		parameter.setCustomParam("params", Arrays.asList("a", "b"));
		parameter.setCloseCallBack(new CloseCallBack(ListOperationTest.Receiver.class.getName(), "text"));
		IFormView dialog = FormFixture.show(parameter);
		assertEquals("a\nb", dialog.getModel().getValue("content_tag"));

		dialog.getModel().setValue("content_tag", "c");
		// Cleared so that only this dialog's return is checked.
		ListOperationTest.returned.clear();
		FormFixture.invoke(dialog, "btnok", "click");
		// Receiver records the action id first, then the value.
		assertEquals(Arrays.asList("text", "c"), ListOperationTest.returned);
	}
}
