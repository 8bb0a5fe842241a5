package kd.bos.form.plugin.mulilang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.productmodel.BlackListPluginsTest;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.newdevportal.print.PrintListpluginTest;

/**
 * A scan finds the generic multi-language field whose column the main table lacks, and the repair
 * adds the column.
 */
public class GLDataRepairListPluginTest {

	@Test
	public void theMissingColumnIsFoundAndAdded() {
		DB.execute(DBRoute.meta, "MERGE INTO T_META_ENTITYDESIGN (FID, FNUMBER, FMODELTYPE, FBIZAPPID, FDATA) KEY (FID) VALUES"
				+ " ('glr_bill', 'glr_bill', 'BaseFormModel', 'health', ?)", new Object[] { "<EntityMetadata><Id>glr_bill</Id>"
						+ "<ModelType>BaseFormModel</ModelType><Items><MainEntity><Id>glr_bill</Id><Key>glr_bill</Key>"
						+ "<Name><zh_CN>GLR</zh_CN></Name><TableName>t_glr_bill</TableName></MainEntity>"
						+ "<MuliLangTextField><Id>gname</Id><Key>gname</Key><Name><zh_CN>Name</zh_CN></Name>"
						+ "<FieldName>fgname</FieldName><GL>true</GL></MuliLangTextField></Items></EntityMetadata>" });
		DB.execute(DBRoute.basedata, "DROP TABLE IF EXISTS t_glr_bill");
		DB.execute(DBRoute.basedata, "CREATE TABLE t_glr_bill (fid BIGINT)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_glr_bill_L (fpkid VARCHAR, fid BIGINT, flocaleid VARCHAR, fgname VARCHAR)");
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_glr_entity (fid VARCHAR PRIMARY KEY, fnumber VARCHAR, fname VARCHAR,"
				+ " fdentityid VARCHAR, fbizappid VARCHAR)");
		DB.execute(DBRoute.meta, "MERGE INTO t_glr_entity KEY (fid) VALUES ('glr_bill', 'glr_bill', 'GLR', 'glr_bill', 'health')");
		BlackListPluginsTest.baseType("bos_entityobject", "t_glr_entity", "number", "name", "dentityid", "bizappid");
		PrintListpluginTest.apps();
		FormFixture.form("glr_list", new String[] { "entryentity.formname", "entryentity.formnumber", "entryentity.detailmsg",
				"entryentity.needrepaire?", "entryentity.lackfields" }, () -> new Control[] { BlackListPluginsTest.grid(),
						FormFixture.keyed(new TreeView(), "treeview"), FormFixture.keyed(new Toolbar(), "toolbarap") },
				GLDataRepairListPlugin.class.getName());
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("glr_list");
		IFormView view = FormFixture.show(parameter);
		int row = -1;
		for (int i = 0; i < view.getModel().getEntryRowCount("entryentity"); i++) {
			row = "glr_bill".equals(view.getModel().getValue("formnumber", i)) ? i : row;
		}

		Map<String, Object> scan = new HashMap<>();
		scan.put("itemKey", "scan");
		FormFixture.invoke(view, "toolbarap", "itemClick", scan);
		view = FormFixture.current(view);
		assertEquals(true, view.getModel().getValue("needrepaire", row));
		assertTrue(String.valueOf(view.getModel().getValue("lackfields", row)).contains("gname"));

		Map<String, Object> add = new HashMap<>();
		add.put("itemKey", "addfield");
		FormFixture.invoke(view, "toolbarap", "itemClick", add);
		assertEquals(false, FormFixture.current(view).getModel().getValue("needrepaire", row));
	}
}
