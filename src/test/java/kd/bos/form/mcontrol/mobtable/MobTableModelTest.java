package kd.bos.form.mcontrol.mobtable;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.TextEdit;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;

/** A mobile table shows the entry rows of a saved bill, each cell as the entry grid's field shows it. */
public class MobTableModelTest {

	@Test
	@SuppressWarnings("unchecked")
	public void theEntryRowsOfTheBillFillTheColumns() {
		MainEntityType bill = new MainEntityType("mt_bill");
		bill.setAlias("t_mt_bill");
		bill.setDBRouteKey(DBRoute.basedata.getRouteKey());
		bill.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		EntryType entry = new EntryType();
		entry.setName("entryentity");
		entry.setAlias("t_mt_entry");
		entry.registerProperty("id", Long.class, 0L, true).setAlias("fentryid");
		entry.registerProperty("seq", Integer.class, 0, false).setAlias("fseq");
		entry.registerProperty("name", String.class, null, false).setAlias("fname");
		bill.registerCollectionProperty(new EntryProp("entryentity", entry));
		EntityTypeFixture.register(bill);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_mt_bill (fid BIGINT PRIMARY KEY)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_mt_entry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fname VARCHAR)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_mt_bill KEY (fid) VALUES (1)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_mt_entry KEY (fentryid) VALUES (11, 1, 1, 'first'), (12, 1, 2, 'second')");
		DB.execute(DBRoute.basedata, "MERGE INTO T_META_ENTITYDESIGN (FID, FNUMBER) KEY (FID) VALUES ('mt_id', 'mt_bill')");
		FormFixture.page("mt_bill", "mt_bill", () -> {
			TextEdit name = FormFixture.keyed(new TextEdit(), "name");
			name.setFieldKey("name");
			EntryGrid grid = FormFixture.keyed(new EntryGrid(), "entryentity");
			grid.setEntryKey("entryentity");
			grid.getItems().add(name);
			return new Control[] { grid };
		});
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("mt_bill");
		IFormView view = FormFixture.show(parameter);
		MobTableColumn column = new MobTableColumn();
		column.setFieldKey("c1");
		column.setMobTableField("name");
		MobTableModel model = new MobTableModel();
		model.setEntityId("mt_id");
		model.setEntryKey("entryentity");
		model.setPkId(1L);
		model.setView(view);
		model.setMobTableColumns(Arrays.asList(column));

		MobTableData data = model.getData();

		List<?> rows = (List<?>) data.getData().get("rows");
		int column1 = ((Map<String, Integer>) data.getData().get("dataindex")).get("c1");
		assertEquals(2, rows.size());
		assertEquals("second", ((List<?>) rows.get(1)).get(column1));
	}
}
