package kd.bos.form.plugin;

import static kd.bos.form.FormFixture.keyed;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.assistant.OrgPermChangePluginTest;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.field.BasedataEdit;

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
		RequestContext.getOrCreate().setUserId("1");
		OrgPermChangePluginTest.details();
		FormFixture.page("bos_assistantdatagroup", "bos_assistantdatagroup", () -> new Control[] {
				keyed(new Toolbar(), "toolbarap"), keyed(new BasedataEdit(), "ctrlview") }, AssistantGroupEdit.class.getName());
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdata (fid) KEY (fid) VALUES (7801), (7802)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdataentry (fentryid, fgroupid) KEY (fentryid) VALUES (7811, 7801)");

		String used = open(7801L);
		String unused = open(7802L);

		assertTrue(used, used.contains("{\"enable\":false,\"keys\":[\"ctrlview\"]}"));
		assertTrue(unused, unused.contains("{\"enable\":true,\"keys\":[\"ctrlview\"]}"));
	}
}
