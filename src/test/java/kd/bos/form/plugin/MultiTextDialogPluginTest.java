package kd.bos.form.plugin;

import static kd.bos.form.FormFixture.keyed;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.operate.listop.ListOperationTest;

public class MultiTextDialogPluginTest {

	@Test
	public void theDialogShowsTheLinesAndReturnsTheEditedText() {
		FormFixture.form("mt_parent", new String[0], () -> new Control[0]);
		FormFixture.form("mt_dialog", new String[] { "content_tag" },
				() -> new Control[] { keyed(new Button(), "btnok"), keyed(new Button(), "btncancel") },
				MultiTextDialogPlugin.class.getName());
		FormShowParameter parent = new FormShowParameter();
		parent.setFormId("mt_parent");
		IFormView opener = FormFixture.show(parent);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("mt_dialog");
		parameter.setParentPageId(opener.getPageId());
		parameter.setCustomParam("params", Arrays.asList("a", "b"));
		parameter.setCloseCallBack(new CloseCallBack(ListOperationTest.Receiver.class.getName(), "text"));
		IFormView dialog = FormFixture.show(parameter);
		assertEquals("a\nb", dialog.getModel().getValue("content_tag"));

		dialog.getModel().setValue("content_tag", "c");
		ListOperationTest.returned.clear();
		FormFixture.invoke(dialog, "btnok", "click");
		assertEquals(Arrays.asList("text", "c"), ListOperationTest.returned);
	}
}
