/*
 * Exercises the assistant data group page and the assistant data tree list against rows seeded in
 * t_bas_assistantdata and its entry table. open shows a group by id and returns its actions as
 * JSON, which the first test scans to see whether ctrlview is enabled. The page's toolbar then
 * saves, disables and deletes a new group, and the tree list deletes a group after its confirm.
 * searchOrg drives the list's common search on the create org, which switches the tree and the org
 * that new items go into.
 */
package kd.bos.form.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListShowParameter;

/**
 * The control view of an assistant data group can't be changed once the group holds data; a group is saved, disabled
 * and deleted from its page, and deleted from the assistant data's tree list once the delete is confirmed; the tree
 * list starts on the default org of its create org filter, in which new items are added, and the filter switches the tree.
 */
public class AssistantGroupEditTest {

	/**
	 * Returns only the serialized actions of the freshly shown page, so a test sees what the page
	 * sent on opening, such as which controls it locked.
	 */
	private static String open(long groupId) {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("bos_assistantdatagroup");
		parameter.setPkId(groupId);
		IFormView view = FormFixture.show(parameter);
		return SerializationUtils.toJsonString(view.getActionResult());
	}

	@Test
	public void theControlViewOfAGroupInUseIsLocked() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdata (fid) KEY (fid) VALUES (?), (?)", new Object[] { 7801, 7802 });
		// One entry row points at group 7801 and none points at 7802, so 7801 counts as holding
		// data and 7802 as empty.
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdataentry (fentryid, fgroupid) KEY (fentryid) VALUES (?, ?)",
				new Object[] { 7811, 7801 });

		String used = open(7801L);
		String unused = open(7802L);

		assertTrue(used, used.contains("{\"enable\":false,\"keys\":[\"ctrlview\"]}"));
		assertTrue(unused, unused.contains("{\"enable\":true,\"keys\":[\"ctrlview\"]}"));
	}

	@Test
	public void aGroupIsSavedDisabledAndDeletedFromItsPage() {
		BaseShowParameter parameter = new BaseShowParameter();
		parameter.setFormId("bos_assistantdatagroup");
		IFormView view = FormFixture.show(parameter);
		view.getModel().setValue("number", "AG-T1");

		FormFixture.invoke(view, "btnsave", "click");
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "bar_disable");
		item.put("operationKey", "disable");
		FormFixture.invoke(view, "toolbarap", "itemClick", item);
		assertEquals("0", DB.query(DBRoute.basedata, "SELECT fenable FROM t_bas_assistantdata WHERE fnumber = ?", new Object[] { "AG-T1" },
				rs -> rs.next() ? rs.getString(1) : null));
		item.put("itemKey", "bar_delete");
		item.put("operationKey", "delete");
		FormFixture.invoke(view, "toolbarap", "itemClick", item);
		// Delete only asks first; the Yes answer to the contentChange callback removes the row,
		// which the count then finds gone.
		FormFixture.invoke(view, "", "afterConfirm", "contentChange", MessageBoxResult.Yes.getValue(), "");
		assertEquals(Integer.valueOf(0), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_bas_assistantdata WHERE fnumber = ?",
				new Object[] { "AG-T1" }, rs -> rs.next() ? rs.getInt(1) : null));
	}

	@Test
	public void aGroupDeletedFromTheTreeListIsGoneAfterTheConfirm() {
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdata (fid, fnumber, fcreateorgid, fbizcloudid) KEY (fid)"
				+ " VALUES (?, ?, ?, ?)", new Object[] { 7803, "AG-T3", 100000, "devcloud" });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("bos_assistantdata_detail");
		// the administrator, who may delete groups
		String user = RequestContext.getOrCreate().getUserId();
		// The user is switched to 100 for the list and restored in finally, so later tests run as
		// the previous user even if a step throws.
		RequestContext.get().setUserId("100");
		String deleted;
		try {
			IFormView list = FormFixture.show(parameter);
			FormFixture.invoke(list, "treeview", "treeNodeClick", "cloud_devcloud", "7803");
			FormFixture.invoke(list, "btndel", "click");
			deleted = FormFixture.invoke(list, "", "afterConfirm", "group_bar_del", MessageBoxResult.Yes.getValue(), "");
		} finally {
			RequestContext.get().setUserId(user);
		}
		assertEquals(Integer.valueOf(0), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_bas_assistantdata WHERE fid = ?",
				new Object[] { 7803 }, rs -> rs.next() ? rs.getInt(1) : null));
		// After the delete, the devcloud cloud node is sent to the tree again through updateNodes.
		assertTrue(deleted, deleted.contains("\"updateNodes\",\"args\":[[{\"id\":\"cloud_devcloud\""));
	}

	private static String searchOrg(IFormView list, String org) {
		Map<String, List<Object>> row = new HashMap<>();
		row.put("FieldName", Collections.singletonList("createorg.id"));
		// One filter row in the shape the filter container posts: field createorg.id, compare code
		// 67 and the org id as value; an empty value leaves the org unset.
		row.put("Compare", Collections.singletonList("67"));
		row.put("Value", Collections.singletonList(org));
		return FormFixture.invoke(list, "filtercontainerap", "commonSearch", Collections.emptyList(), Arrays.asList(row), "");
	}

	@Test
	public void theTreeListStartsOnTheDefaultOrgOfItsFilterWhichSwitchesTheTree() {
		DB.execute(DBRoute.basedata, "MERGE INTO T_ORG_ORG (FID, FNUMBER, FNAME) KEY (FID) VALUES (?, ?, ?)", new Object[] { 7806, "AG-O", "AG-O" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdata (fid, fnumber, fcreateorgid, fbizcloudid) KEY (fid)"
				+ " VALUES (?, ?, ?, ?), (?, ?, ?, ?)", new Object[] { 7804, "AG-T4", 100000, "devcloud", 7805, "AG-T5", 7806, "devcloud" });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("bos_assistantdata_detail");
		Map<String, Object> item = new HashMap<>();
		item.put("itemKey", "tblnew");
		item.put("operationKey", "new");
		IFormView list = FormFixture.show(parameter);
		// On opening, the list keeps its create org in the page cache; 100000 is the org of the
		// seeded groups 7803 and 7804.
		assertEquals("100000", list.getPageCache().get("createOrg"));
		FormFixture.invoke(list, "treeview", "treeNodeClick", "cloud_devcloud", "7804");
		// the new item's page is refused by the licence check only
		assertTrue(FormFixture.invoke(list, "toolbarap", "itemClick", item).contains("许可"));

		String switched = searchOrg(list, "7806");
		// Org 7806 lists group 7805, which was created in it, and drops 7804, which was created in
		// 100000.
		assertTrue(switched, switched.contains("\"id\":\"7805\"") && !switched.contains("\"id\":\"7804\""));
		// no org (不限): nothing may be added
		searchOrg(list, "");
		FormFixture.invoke(list, "treeview", "treeNodeClick", "cloud_devcloud", "7805");
		// With no org set, new is refused with a message before it reaches the licence check.
		assertTrue(FormFixture.invoke(list, "toolbarap", "itemClick", item).contains("请先选择有效的业务组织"));
	}
}
