package kd.bos.basedata.query;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;

public class BasedataGroupManagerTest {

	@Test
	public void groupsOfTheTableMakeATreeUnderAll() {
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS T_BGM_GROUP (FID INT, FNUMBER VARCHAR(50), FPARENTID INT)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS T_BGM_GROUP_L (FPKID VARCHAR(36), FID INT, FLOCALEID VARCHAR(10),"
				+ " FNAME VARCHAR(50), FDESCRIPTION VARCHAR(50))");
		DB.execute(DBRoute.basedata, "DELETE FROM T_BGM_GROUP");
		DB.execute(DBRoute.basedata, "DELETE FROM T_BGM_GROUP_L");
		DB.execute(DBRoute.basedata, "INSERT INTO T_BGM_GROUP VALUES (1, 'G1', 0), (2, 'G2', 1), (3, 'G3', 0)");
		DB.execute(DBRoute.basedata, "INSERT INTO T_BGM_GROUP_L VALUES ('a', 1, 'zh_CN', 'Top', ''), ('b', 2, 'zh_CN', 'Sub', ''),"
				+ " ('c', 3, 'zh_CN', 'Other', ''), ('d', 3, 'en_US', 'Other (en)', '')");

		TreeNode all = BasedataGroupManager.getTreeNode(BasedataGroupManager.getTableData("t_bgm_group"));
		assertEquals("0", all.getId());
		assertEquals(2, all.getChildren().size());
		TreeNode top = all.getTreeNode("1", 5);
		assertEquals("Top(G1)", top.getText());
		assertEquals("Sub(G2)", top.getChildren().get(0).getText());
	}

	@Test(expected = KDException.class)
	public void aTableNameThatIsNoIdentifierIsRefused() {
		BasedataGroupManager.getTableData("t_x; drop table t_y");
	}
}
