// Stand-in for the platform's BillTypeServiceHelper: the layouts a bill type may use: the bill's own form and the forms laid out from it, read from the metadata tables.
package kd.bos.servicehelper.billtype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.lang.Lang;

public class BillTypeServiceHelper {

	private static final String SQL_LAYOUTS = "SELECT F.FID, F.FNUMBER, L.FNAME FROM T_META_FORMDESIGN F"
			+ " LEFT JOIN T_META_FORMDESIGN_L L ON L.FID = F.FID AND L.FLOCALEID = ?"
			+ " WHERE F.FNUMBER = ? OR F.FPARENTID IN (SELECT P.FID FROM T_META_FORMDESIGN P WHERE P.FNUMBER = ?)"
			+ " ORDER BY CASE WHEN F.FNUMBER = ? THEN 0 ELSE 1 END, F.FNUMBER";

	private BillTypeServiceHelper() {
	}

	/** Moves the bill types of the bill whose form number was oldFormId to the form number newFormId. */
	public static void updateBillTypeFormId(String newFormId, String oldFormId) {
		DB.update(DBRoute.base, "UPDATE T_BAS_BILLTYPE SET FBILLFORMID = ? WHERE FBILLFORMID = ?", new Object[] { newFormId, oldFormId });
	}

	/**
	 * The layouts of the bill's form, the form itself first: each with its "id", "number" and
	 * "name".
	 */
	public static List<Map<String, Object>> getBillLayoutByFormId(String formId) {
		Object[] params = { Lang.get().toString(), formId, formId, formId };
		return DB.query(DBRoute.meta, SQL_LAYOUTS, params, rs -> {
			List<Map<String, Object>> layouts = new ArrayList<>();
			while (rs.next()) {
				Map<String, Object> layout = new HashMap<>();
				String number = rs.getString(2);
				String name = rs.getString(3);
				layout.put("id", rs.getString(1));
				layout.put("number", number);
				layout.put("name", new LocaleString(name == null ? number : name));
				layouts.add(layout);
			}
			return layouts;
		});
	}
}
