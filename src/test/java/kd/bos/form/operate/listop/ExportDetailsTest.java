/*
 * Opens two bill pages with the same caption and runs the exportdetails operation on each. On
 * botp_srcbill the operation reaches the licence check, which refuses it. On botp_tgtbill the
 * returned actions name the operation and carry no licence message.
 */
package kd.bos.form.operate.listop;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class ExportDetailsTest {

	@Test
	public void theExportLogIsShownOnlyWhenThePageHasTheOperation() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("botp_srcbill");
		parameter.setCaption("Orders");
		IFormView view = FormFixture.show(parameter);

		// the log list is shown behind the licence check, which the licence stand-in refuses
		view.invokeOperation("exportdetails");
		// The result is serialized to JSON so the check can find text anywhere in the returned
		// client actions.
		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("许可"));

		parameter = new FormShowParameter();
		parameter.setFormId("botp_tgtbill");
		parameter.setCaption("Orders");
		view = FormFixture.show(parameter);
		view.invokeOperation("exportdetails");
		actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("exportdetails") && !actions.contains("许可"));
	}
}
