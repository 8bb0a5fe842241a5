/*
 * A sample report page opens the columns dialog, passing the columns as a Base64-serialized list.
 * The test clicks "hide all", then OK, and decodes the returned map of field key to hidden flag.
 * It expects true for both columns.
 */
package kd.bos.form.plugin;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.listop.ListOperationTest;

/**
 * The report's columns dialog lists the columns, hides them all at a click, and returns what is hidden.
 */
public class ReportConfigPluginTest {

	/**
	 * Builds a report column whose caption is its own key.
	 */
	private static ReportColumn column(String key) {
		ReportColumn column = new ReportColumn();
		column.setFieldKey(key);
		column.setCaption(new LocaleString(key));
		return column;
	}

	@Test
	public void allColumnsAreHiddenAtAClickAndReturnedHidden() {
		FormShowParameter reportParameter = new FormShowParameter();
		reportParameter.setFormId("bos_samplereport");
		IFormView report = FormFixture.show(reportParameter);
		List<AbstractReportColumn> columns = new ArrayList<>();
		columns.add(column("qty"));
		columns.add(column("price"));
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_reportconfig");
		parameter.setParentPageId(report.getPageId());
		// Columns go in as a Base64 string from SerializationUtils, not as objects.
		parameter.setCustomParam("reportcolumns", SerializationUtils.serializeToBase64(columns));
		parameter.setCloseCallBack(new CloseCallBack(ListOperationTest.Receiver.class.getName(), "config"));
		IFormView dialog = FormFixture.show(parameter);
		// Row 1 is "price", the second column given, so order is kept.
		assertEquals("price", dialog.getModel().getValue("fieldkey", 1));

		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "btnallhide");
		// The item key rides as the itemClick argument of the advcontoolbarap toolbar.
		FormFixture.invoke(dialog, "advcontoolbarap", "itemClick", item);
		ListOperationTest.returned.clear();
		FormFixture.invoke(dialog, "btnok", "click");

		// Index 0 holds the action id "config"; index 1 holds the returned map.
		Map<String, Object> result = (Map<String, Object>) ListOperationTest.returned.get(1);
		// reportcolumnsmap is itself Base64-serialized: a map from field key to hidden flag.
		Map<String, Boolean> hidden = (Map<String, Boolean>) SerializationUtils
				.deSerializeFromBase64((String) result.get("reportcolumnsmap"));
		assertEquals(Boolean.TRUE, hidden.get("qty"));
		assertEquals(Boolean.TRUE, hidden.get("price"));
	}
}
