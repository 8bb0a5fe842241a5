package kd.bos.form.mcontrol.mobtable;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.mcontrol.mobtable.tablecolumn.MobTableColumn;

/** A mobile table shows the entry rows of a saved sample bill, each cell as the entry grid's field shows it. */
public class MobTableModelTest {

	@Test
	@SuppressWarnings("unchecked")
	public void theEntryRowsOfTheBillFillTheColumns() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("mt-session");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_controlsample (fid, fbillno) KEY (fid) VALUES (6101, 'MT-1')");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bos_controlsample_e KEY (fentryid) VALUES (6111, 6101, 1, 'first'),"
				+ " (6112, 6101, 2, 'second')");
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_controlsample");
		IFormView view = FormFixture.show(parameter);
		MobTableColumn column = new MobTableColumn();
		column.setFieldKey("c1");
		column.setMobTableField("name");
		MobTableModel model = new MobTableModel();
		model.setEntityId("bos_controlsample");
		model.setEntryKey("entryentity");
		model.setPkId(6101L);
		model.setView(view);
		model.setMobTableColumns(Arrays.asList(column));

		MobTableData data = model.getData();

		List<?> rows = (List<?>) data.getData().get("rows");
		int column1 = ((Map<String, Integer>) data.getData().get("dataindex")).get("c1");
		assertEquals(2, rows.size());
		assertEquals("second", ((List<?>) rows.get(1)).get(column1));
	}
}
