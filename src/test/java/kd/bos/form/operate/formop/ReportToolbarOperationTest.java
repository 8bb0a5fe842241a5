package kd.bos.form.operate.formop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * The shipped report's toolbar sets its columns and sorts it by several fields through the report's dialogs: what a
 * dialog returns is kept and the report is drawn again.
 */
public class ReportToolbarOperationTest {

	private static IFormView report() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_opf_target (fid, fbillno, fcontent) KEY (fid) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { 3631, "OPR-1", "b", 3632, "OPR-2", "a" });
		ReportShowParameter parameter = new ReportShowParameter();
		parameter.setFormId("opf_report");
		return FormFixture.show(parameter);
	}

	/**
	 * The dialog that the toolbar's operation opens (itself refused by the licence check, behind which the test runs),
	 * opened as the operation opens it on what the report prepares.
	 */
	private static IFormView dialog(IFormView report, String operation, String formId, Object columns,
			Class<?> callBack) {
		String actions = FormFixture.invoke(report, "bar_" + operation, "click");
		assertTrue(actions, actions.contains("许可"));
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		parameter.setParentPageId(report.getPageId());
		parameter.setCustomParam("reportcolumns", SerializationUtils.serializeToBase64(columns));
		parameter.setCustomParam("entityId", "opf_report");
		parameter.setCustomParam("controlKey", "reportlistap");
		parameter.setCustomParam("pageId", report.getPageId());
		parameter.setCloseCallBack(new CloseCallBack(callBack.getName(), formId));
		return FormFixture.show(parameter);
	}

	@Test
	public void aColumnHiddenInTheDialogIsKeptAndTheReportDrawnWithoutIt() {
		IFormView report = report();
		IFormView dialog = dialog(report, "configurereport", "bos_reportconfig",
				((ReportList) report.getControl("reportlistap")).getColumns(), ConfigureReport.class);
		assertEquals("content", dialog.getModel().getValue("fieldkey", 1));
		dialog.getModel().setValue("hide", true, 1);
		String actions = FormFixture.invoke(dialog, "btnok", "click");

		// the report's list is drawn again without the column, which the user's setting keeps hidden
		assertTrue(actions, actions.contains("initGrid") && actions.contains("\\\"hide\\\":true"));
		Map<?, ?> hidden = (Map<?, ?>) SerializationUtils.deSerializeFromBase64(
				UserConfigServiceHelper.getSetting(1L, "opf_report_reportlistap_reportcolumnsmap"));
		assertEquals(true, hidden.get("content"));
	}

	@Test
	public void theSortChosenInTheDialogOrdersTheReportAgain() {
		IFormView report = report();
		String rows = SerializationUtils.toJsonString(report.getActionResult());
		assertTrue(rows, rows.indexOf("OPR-1") < rows.indexOf("OPR-2"));
		IFormView dialog = dialog(report, "reportmultifieldsort", "bos_reportmultifieldsort",
				((ReportList) report.getControl("reportlistap")).getAllColumns(), ReportMultiFieldSort.class);
		dialog.getModel().setValue("sortfield", "content", 0);
		dialog.getModel().setValue("sortstyle", "asc", 0);
		rows = FormFixture.invoke(dialog, "btnok", "click");

		// the report queries again, its rows in the order of the sort
		assertTrue(rows, rows.contains("initGrid") && rows.indexOf("OPR-2") < rows.indexOf("OPR-1"));
	}
}
