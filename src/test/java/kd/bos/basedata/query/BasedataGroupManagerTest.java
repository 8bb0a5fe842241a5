/*
 * Tests BasedataGroupManager against the basedata database. The first test creates a group table,
 * fills it and its _L name table, and checks the tree built from it. The second saves a renamed
 * group and checks that only that language's name changes. The third deletes an assistant-data
 * group that has a child through BaseDataServiceHelper and expects a refusal. The last expects an
 * exception for a table name that is not an identifier.
 */
package kd.bos.basedata.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class BasedataGroupManagerTest {

	/** A group table as the manager makes it, with its groups. */
	@Test
	public void groupsOfTheTableMakeATreeUnderAll() {
		// The table must not exist yet, so the existence check is tested on both sides of its
		// creation.
		assertFalse(BasedataGroupManager.existsGroupTable("t_bgm_group", DBRoute.basedata.getRouteKey()));
		BasedataGroupManager.createGroupTable("t_bgm_group", DBRoute.basedata.getRouteKey());
		assertTrue(BasedataGroupManager.existsGroupTable("t_bgm_group", DBRoute.basedata.getRouteKey()));
		// G1 and G3 have parent 0 and G2 has parent G1, so the tree has two roots and one child.
		DB.execute(DBRoute.basedata, "INSERT INTO T_BGM_GROUP (FID, FNUMBER, FPARENTID) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				new Object[] { 1, "G1", 0, 2, "G2", 1, 3, "G3", 0 });
		// G3 has both a zh_CN and an en_US name row.
		DB.execute(DBRoute.basedata, "INSERT INTO T_BGM_GROUP_L (FPKID, FID, FLOCALEID, FNAME) VALUES (?, ?, ?, ?), (?, ?, ?, ?),"
				+ " (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { "a", 1, "zh_CN", "Top", "b", 2, "zh_CN", "Sub", "c", 3, "zh_CN", "Other", "d", 3, "en_US", "Other (en)" });

		TreeNode all = BasedataGroupManager.getTreeNode(BasedataGroupManager.getTableData("t_bgm_group"));
		// The node built from the table data has id "0" and two children, G1 and G3. Each node's
		// text is the name followed by the number in brackets.
		assertEquals("0", all.getId());
		assertEquals(2, all.getChildren().size());
		TreeNode top = all.getTreeNode("1", 5);
		assertEquals("Top(G1)", top.getText());
		assertEquals("Sub(G2)", top.getChildren().get(0).getText());
	}

	/** A saved group's new name replaces the name its language row holds, in that row's language only. */
	@Test
	public void aSavedGroupIsShownByItsNewName() {
		BasedataGroupManager.createGroupTable("t_bgm_rename", DBRoute.basedata.getRouteKey());
		DB.execute(DBRoute.basedata, "INSERT INTO T_BGM_RENAME (FID, FNUMBER, FPARENTID) VALUES (?, ?, ?)", new Object[] { 1, "G1", 0 });
		DB.execute(DBRoute.basedata, "INSERT INTO T_BGM_RENAME_L (FPKID, FID, FLOCALEID, FNAME) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				new Object[] { "a", 1, "zh_CN", "Top", "b", 1, "en_US", "Top (en)" });
		// The saved group is a map of column values with string ids, plus the table it belongs to.
		Map<String, Object> group = new HashMap<>();
		group.put("fid", "1");
		group.put("fparentid", "0");
		group.put("fnumber", "G1");
		group.put("fname", "Renamed");
		group.put("fdescription", "");
		group.put("tableName", "t_bgm_rename");

		assertTrue(BasedataGroupManager.saveGroup(group, DBRoute.basedata.getRouteKey()));

		assertEquals("Renamed(G1)", BasedataGroupManager.getTreeNode(BasedataGroupManager.getTableData("t_bgm_rename")).getTreeNode("1", 5).getText());
		// The en_US row keeps its old name; the rename did not reach it.
		assertEquals("Top (en)", DB.query(DBRoute.basedata, "SELECT FNAME FROM T_BGM_RENAME_L WHERE FPKID = ?",
				new Object[] { "b" }, rs -> rs.next() ? rs.getString(1) : null));
	}

	/** A group of the assistant data that has a subgroup is kept, with the delete's own message. */
	@Test
	public void aGroupWithASubgroupIsNotDeleted() {
		RequestContext.getOrCreate();
		// MERGE lets the rows be written again on a rerun. Group 7822 is a child of 7821.
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdata (fid, fnumber, fparentid) KEY (fid) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { 7821L, "AG-P", 0L, 7822L, "AG-C", 7821L });
		GroupProp prop = (GroupProp) EntityMetadataCache.getDataEntityType("bos_assistantdata_detail").getProperty("group");

		// Only the parent, 7821, is asked to be deleted.
		OperationResult result = (OperationResult) new BaseDataServiceHelper().deleteFormGroup(new Object[] { 7821L }, prop);

		// The message is also used as the assertion text, so a failed check shows it. It must say
		// that the group has subgroups.
		assertTrue(result.getAllErrorInfo().get(0).getMessage(), result.getAllErrorInfo().get(0).getMessage().contains("该分组下具有子分组"));
		// The parent row is still there after the delete.
		assertEquals(Integer.valueOf(1), DB.query(DBRoute.basedata, "SELECT COUNT(*) FROM t_bas_assistantdata WHERE fid = ?",
				new Object[] { 7821L }, rs -> rs.next() ? rs.getInt(1) : null));
	}

	@Test(expected = KDException.class)
	public void aTableNameThatIsNoIdentifierIsRefused() {
		// A name containing a semicolon and a second statement must throw a KDException.
		BasedataGroupManager.getTableData("t_x; drop table t_y");
	}
}
