package kd.bos.form.plugin.mulilang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * A scan finds the generic multi-language field whose column the main table lacks, and the repair
 * adds the column.
 */
public class GLDataRepairListPluginTest {

	@Test
	public void theMissingColumnIsFoundAndAdded() {
		// the case: an object of the health app whose generic multi-language text has its column in the language table
		// (the clouds') but not yet in the main one
		DB.execute(DBRoute.meta, "MERGE INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) KEY (FID) VALUES"
				+ " (?, ?, ?, ?, ?)", new Object[] { "glr_bill", "glr_bill", "BaseFormModel", "health", "<EntityMetadata><Id>glr_bill</Id>"
						+ "<ModelType>BaseFormModel</ModelType><Items><MainEntity><Id>glr_bill</Id><Key>glr_bill</Key>"
						+ "<Name><zh_CN>GLR</zh_CN></Name><TableName>T_META_BIZCLOUD</TableName></MainEntity>"
						+ "<MuliLangTextField><Id>gdata</Id><Key>gdata</Key><Name><zh_CN>Data</zh_CN></Name>"
						+ "<FieldName>fdata</FieldName><GL>true</GL></MuliLangTextField></Items></EntityMetadata>" });
		DB.execute(DBRoute.meta, "ALTER TABLE T_META_BIZCLOUD DROP COLUMN IF EXISTS fdata");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_gldatarepair");
		IFormView view = FormFixture.show(parameter);
		// the objects of the case's app are listed
		FormFixture.invoke(view, "treeview", "treeNodeClick", "", "health");
		view = FormFixture.current(view);
		int row = -1;
		for (int i = 0; i < view.getModel().getEntryRowCount("entryentity"); i++) {
			row = "glr_bill".equals(view.getModel().getValue("formnumber", i)) ? i : row;
		}

		Map<String, Object> scan = new HashMap<>();
		scan.put("itemKey", "scan");
		FormFixture.invoke(view, "toolbarap", "itemClick", scan);
		view = FormFixture.current(view);
		assertEquals(true, view.getModel().getValue("needrepaire", row));
		assertTrue(String.valueOf(view.getModel().getValue("lackfields", row)).contains("gdata"));

		Map<String, Object> add = new HashMap<>();
		add.put("itemKey", "addfield");
		String actions = FormFixture.invoke(view, "toolbarap", "itemClick", add);
		// the column is there now; only its empty values may be left to repair
		assertFalse(actions, String.valueOf(FormFixture.current(view).getModel().getValue("lackfields", row)).contains("gdata"));
	}
}
