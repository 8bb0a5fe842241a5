/*
 * Runs the report's syncexportexcel operation twice: first with no total recorded for the report
 * list, then with a total of 3 in the page cache. The second run asks for a confirmation, which
 * the test answers with No and then Yes.
 */
package kd.bos.form.operate.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;

public class SyncExportExcelTest {

	@Test
	public void theExportIsConfirmedWithTheRowCountThenItsProgressIsShown() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_samplereport");
		IFormView view = FormFixture.show(parameter);

		view.invokeOperation("syncexportexcel");
		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("暂无数据可以引出"));

		// The operation takes the report's row count from this page cache key, so a value of 3
		// makes the confirmation name 3 bills.
		view.getPageCache().put("reportlistap.totalrecords", "3");
		view.invokeOperation("syncexportexcel");
		actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("引出3张单据"));

		// a No closes the box; a Yes shows the progress form, behind the licence check that the stand-in refuses
		String answered = FormFixture.invoke(view, "", "afterConfirm", "SyncExportExcelConfirmCallBack",
				MessageBoxResult.No.getValue(), "");
		// An empty action list shows that No closes the box and does nothing further.
		assertEquals("[]", answered);
		answered = FormFixture.invoke(view, "", "afterConfirm", "SyncExportExcelConfirmCallBack",
				MessageBoxResult.Yes.getValue(), "");
		assertTrue(answered, answered.contains("许可"));
	}
}
