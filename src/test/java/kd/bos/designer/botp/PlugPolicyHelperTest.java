/*
 * Checks how the convert rule designer adds the script plug-ins its picker returns. A row for
 * kdtest.A already exists when a close callback carrying A, B and B again is replayed through the
 * form controller, as if the picker had just closed. Only one row is expected to be added, for B,
 * enabled and with its plug-in text holding B's key. So a class already in the grid and a repeat
 * within the returned list are both skipped.
 */
package kd.bos.designer.botp;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.IFormController;

public class PlugPolicyHelperTest {

	/**
	 * Builds one picker result row from the class name and a key derived from it; kdtest.B gives
	 * kdtest.B_id, which the new row's plug-in value must contain.
	 */
	private static Map<String, Object> script(String className) {
		return params("ClassName", className, "FPK", className + "_id");
	}

	@Test
	public void scriptPluginsAreAddedOnceEach() {
		IFormView view = FormFixture.dialog("bos_list", "botp_convertrule", params("SourceBill", "bos_watermark",
				"TargetBill", "bd_attachment"));
		IDataModel model = view.getModel();
		int row = model.createNewEntryRow(RuleFormConst.Entity_Plugin);
		model.setValue(RuleFormConst.F_PL_ClassName, "kdtest.A", row);

		// the script plug-in picker returns its choice
		view.getService(IFormController.class).formClosedCallBack(new CloseCallBackWraper("picker",
				new CloseCallBack(ConvertRuleEdit.class.getName(), RuleFormConst.btn_PL_AddJSPlug),
				Arrays.asList(script("kdtest.A"), script("kdtest.B"), script("kdtest.B")), false));

		// The pre-filled row's index plus two: one for that row itself and one for B, with A and
		// the second B adding none.
		assertEquals(row + 2, model.getEntryRowCount(RuleFormConst.Entity_Plugin));
		assertEquals("kdtest.B", model.getValue(RuleFormConst.F_PL_ClassName, row + 1));
		assertEquals(Boolean.TRUE, model.getValue(RuleFormConst.F_PL_Enabled, row + 1));
		assertTrue((String) model.getValue(RuleFormConst.F_PL_Plugin, row + 1),
				((String) model.getValue(RuleFormConst.F_PL_Plugin, row + 1)).contains("kdtest.B_id"));
	}
}
