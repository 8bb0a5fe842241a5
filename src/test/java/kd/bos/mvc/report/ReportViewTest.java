package kd.bos.mvc.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.mservice.report.ReportServiceImplTest;
import kd.bos.report.ReportForm;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;

/** A report page queries the rows of its data plug-in into its grid. */
public class ReportViewTest {

	/** A report page with its grid, whose data plug-in gives three rows. */
	public static IFormView open(String formId) {
		FormFixture.form(formId, new String[0], () -> {
			ReportColumn name = new ReportColumn();
			name.setFieldKey("name");
			name.setFieldType("text");
			name.setCaption(new LocaleString("Name"));
			ReportList list = FormFixture.keyed(new ReportList(), "reportlistap");
			list.setColumns(Collections.singletonList(name));
			list.setReportPluginClassName(ReportServiceImplTest.ThreeRowsPlugin.class.getName());
			ReportForm root = new ReportForm();
			root.getItems().add(list);
			return new Control[] { root };
		});
		ReportShowParameter parameter = new ReportShowParameter();
		parameter.setFormId(formId);
		return FormFixture.show(parameter);
	}

	@Test
	public void aRefreshQueriesTheRowsIntoTheGrid() {
		ReportView view = (ReportView) open("rv_report");

		view.refresh();

		String actions = SerializationUtils.toJsonString(view.getActionResult());
		assertTrue(actions, actions.contains("initGrid") && actions.contains("r3"));
		assertEquals(3, view.getReportList().getTotalRecords());
	}
}
