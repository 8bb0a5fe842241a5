package kd.bos.form.plugin;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

/**
 * The control view of an assistant data group can't be changed once the group holds data.
 */
public class AssistantGroupEditTest {

	private static String open(long groupId) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_assistantdatagroup");
		parameter.setPkId(groupId);
		IFormView view = FormFixture.show(parameter);
		return SerializationUtils.toJsonString(view.getActionResult());
	}

	@Test
	public void theControlViewOfAGroupInUseIsLocked() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdata (fid) KEY (fid) VALUES (7801), (7802)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdataentry (fentryid, fgroupid) KEY (fentryid) VALUES (7811, 7801)");

		String used = open(7801L);
		String unused = open(7802L);

		assertTrue(used, used.contains("{\"enable\":false,\"keys\":[\"ctrlview\"]}"));
		assertTrue(unused, unused.contains("{\"enable\":true,\"keys\":[\"ctrlview\"]}"));
	}
}
