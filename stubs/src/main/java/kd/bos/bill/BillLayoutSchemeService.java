// Stand-in for the platform's BillLayoutSchemeService: finds the layout scheme assigned to a bill's org and bill type in t_cts_layoutschemeassign, whose schemes (T_CTS_LAYOUTSCHEME) name the bill's form.
package kd.bos.bill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;

public class BillLayoutSchemeService {

	private static final String TABLE = "t_cts_layoutschemeassign";

	/** The assignments of the form's schemes: scheme, org and bill type. */
	private static final String SELECT = "SELECT a.flayoutschemeid, a.forgid, a.fbilltypeid FROM " + TABLE
			+ " a INNER JOIN t_cts_layoutscheme s ON s.fid = a.flayoutschemeid WHERE s.fformnumber = ?";

	private BillLayoutSchemeService() {
	}

	/**
	 * The scheme assigned to the form for the bill type and org, preferring an assignment that
	 * names both, then one naming the bill type, then one naming the org, then the form's default
	 * (0 for both); null when none.
	 */
	public static BillLayoutSchemeAssignEntity getLayoutScheme(String formId, BillLayoutParameter parameter) {
		if (!DB.exitsTable(DBRoute.meta, TABLE)) {
			return null;
		}
		List<BillLayoutSchemeAssignEntity> assigns = DB.query(DBRoute.meta,
				SELECT + " AND a.forgid IN (?, ?) AND a.fbilltypeid IN (?, ?)",
				new Object[] { formId, parameter.getOrgId(), 0L, parameter.getBillTypeId(), 0L }, rs -> {
					List<BillLayoutSchemeAssignEntity> rows = new ArrayList<>();
					while (rs.next()) {
						rows.add(new BillLayoutSchemeAssignEntity(rs.getLong(1), rs.getLong(2), rs.getLong(3)));
					}
					return rows;
				});
		BillLayoutSchemeAssignEntity best = null;
		for (BillLayoutSchemeAssignEntity assign : assigns) {
			if (best == null || rank(assign) > rank(best)) {
				best = assign;
			}
		}
		return best;
	}

	/**
	 * Every layout scheme assignment of the form.
	 */
	public static BillLayoutSchemeAssignEntity[] getLayoutSchemeAssignEntityFromCache(String formId) {
		if (!DB.exitsTable(DBRoute.meta, TABLE)) {
			return new BillLayoutSchemeAssignEntity[0];
		}
		return DB.query(DBRoute.meta, SELECT, new Object[] { formId }, rs -> {
			List<BillLayoutSchemeAssignEntity> rows = new ArrayList<>();
			while (rs.next()) {
				rows.add(new BillLayoutSchemeAssignEntity(rs.getLong(1), rs.getLong(2), rs.getLong(3)));
			}
			return rows.toArray(new BillLayoutSchemeAssignEntity[0]);
		});
	}

	private static int rank(BillLayoutSchemeAssignEntity assign) {
		return (assign.getBillTypeId() != 0 ? 2 : 0) + (assign.getOrgId() != 0 ? 1 : 0);
	}
}
