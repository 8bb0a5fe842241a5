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
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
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
		DB.execute(DBRoute.basedata, "MERGE INTO t_mutex_datalock (fid, fentitykey, foperationkey, fobjectid, fgroupid, fuserid, fcreatetime, fclient) KEY (fid) VALUES (9101, 'botp_srcbill', 'save', 'dl_o1', 'dl_g', 1, ?, '')",
				new Object[] { new Date() });
		DataMutex mutex = DataMutex.create();
		mutex.require("dl_o1", "dl_g", "botp_srcbill", "save", true);
		ListShowParameter parameter = new ListShowParameter();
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
		assertNull(mutex.getLockInfo("dl_o1", "dl_g", "botp_srcbill"));
	}
}
