package kd.bos.servicehelper.permission;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PermissionServiceHelperTest {

	/** Items of the entity's deployed apps, found through both app sources, in the request language, once each. */
	@Test
	public void permissionItemsOfAnEntityComeFromItsDeployedAppsOnce() {
		RequestContext.getOrCreate();
		String lang = RequestContext.get().getLang().name();
		DB.execute(DBRoute.permission, "CREATE TABLE IF NOT EXISTS T_PERM_PERMITEM_L (FID VARCHAR, FLOCALEID VARCHAR, FNAME VARCHAR)");
		insert("INSERT INTO T_META_ENTITYDESIGN (FID, FNUMBER, FISTEMPLATE) VALUES (?, ?, ?)", "PSH_ED", "psh_bill", "0");
		insert("INSERT INTO T_META_BIZAPP (FID, FDEPLOYSTATUS) VALUES (?, ?), (?, ?)", "PSH_APP", "2", "PSH_DRAFT", "1");
		insert("INSERT INTO T_PERM_BIZOBJAPP (FID, FBIZOBJID, FBIZAPPID) VALUES (?, ?, ?)", "PSH_BOA", "psh_bill", "PSH_APP");
		insert("INSERT INTO T_META_BIZUNITRELFORM (FID, FBIZAPPID, FFORMID) VALUES (?, ?, ?), (?, ?, ?)",
				"PSH_R1", "PSH_APP", "PSH_ED", "PSH_R2", "PSH_DRAFT", "PSH_ED");
		insert("INSERT INTO T_PERM_FUNCTIONPERM (FID, FENTITYTYPEID, FDENTITYTYPEID, FPERMITEMID) VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
				"PSH_F1", "psh_bill", "PSH_ED", "PSH_VIEW", "PSH_F2", "psh_bill", "PSH_ED", "PSH_EDIT");
		insert("INSERT INTO T_PERM_PERMITEM_L (FID, FLOCALEID, FNAME) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				"PSH_VIEW", lang, "view", "PSH_EDIT", lang, "edit", "PSH_EDIT", "xx_XX", "other");

		assertEquals("[" + item("PSH_EDIT", "edit") + ", " + item("PSH_VIEW", "view") + "]",
				PermissionServiceHelper.getPermObjectsByNumber("psh_bill").toString());
	}

	private static void insert(String sql, Object... params) {
		DB.execute(DBRoute.meta, sql, params);
	}

	private static Map<String, String> item(String id, String name) {
		Map<String, String> item = new HashMap<>();
		item.put("permItemId", id);
		item.put("permItemName", name);
		return item;
	}
}
