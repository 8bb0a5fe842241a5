package kd.bos.form.operate.listop;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class ExportDetailsTest {

	@Test
	public void theExportLogIsShownOnlyWhenThePageHasTheOperation() {
		FormFixture.form("ed_page", new String[0], () -> new Control[0]);
		FormFixture.operations("ed_page", "exportdetails");
		FormFixture.form("bos_exportlog", new String[0], () -> new Control[0]);
		FormFixture.form("bos_list", new String[0], () -> new Control[0]);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("ed_page");
		parameter.setCaption("Orders");
		IFormView view = FormFixture.show(parameter);

		// the log list is shown behind the licence check, which the licence stand-in refuses
		view.invokeOperation("exportdetails");
		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("许可"));

		FormFixture.operations("ed_page");
		view.invokeOperation("exportdetails");
		actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("exportdetails") && !actions.contains("许可"));
	}
}
