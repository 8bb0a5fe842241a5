package kd.bos.mutex.formplugin;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.IFormController;

/**
 * A lock of the data-lock list, once deletion is confirmed, is released from the data mutex.
 */
public class DatalockListPluginTest {

	@Test
	public void aConfirmedDeleteReleasesTheLock() {
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_mutex_datalock (fid BIGINT PRIMARY KEY, fentitykey VARCHAR,"
				+ " foperationkey VARCHAR, fobjectid VARCHAR, fgroupid VARCHAR, fuserid BIGINT, fcreatetime TIMESTAMP)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_mutex_datalock KEY (fid) VALUES (9101, 'dl_bill', 'save', 'dl_o1', 'dl_g', 1, ?)",
				new Object[] { new Date() });
		MainEntityType locks = new MainEntityType("bos_datalock");
		locks.setAlias("t_mutex_datalock");
		locks.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		locks.registerProperty("objectid", String.class, null, false).setAlias("fobjectid");
		locks.registerProperty("operationkey", String.class, null, false).setAlias("foperationkey");
		EntityTypeFixture.register(locks);
		FormFixture.page("bos_datalock", "bos_datalock", () -> new Control[0]);
		FormFixture.form("dl_list", new String[0], () -> new Control[] { FormFixture.keyed(new BillList(), "billlistap"),
				FormFixture.keyed(new Toolbar(), "toolbarap") }, DatalockListPlugin.class.getName());
		DataMutex mutex = DataMutex.create();
		mutex.require("dl_o1", "dl_g", "dl_bill", "save", true);
		ListShowParameter parameter = new ListShowParameter();
		parameter.setFormId("dl_list");
		parameter.setBillFormId("bos_datalock");
		IFormView list = FormFixture.show(parameter);

		((BillList) list.getControl("billlistap")).listRowClick(0, 9101L);
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "btn_delete");
		String actions = FormFixture.invoke(list, "toolbarap", "itemClick", item);
		assertTrue(actions, actions.contains("确定要删除该记录吗"));
		list = FormFixture.current(list);
		((FormController) list.getService(IFormController.class)).afterConfirm("doDelete", MessageBoxResult.Yes.getValue(), "");
		actions = SerializationUtils.toJsonString(list.getActionResult());
		assertTrue(actions, actions.contains("删除成功"));
		assertNull(mutex.getLockInfo("dl_o1", "dl_g", "dl_bill"));
	}
}
