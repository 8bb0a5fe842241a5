package kd.bos.filter;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;

/**
 * The filter panel of the sample bill's tree list keeps the user's filter schemes through the filter
 * model it creates by class name: making one the default unsets the others, deleting one removes it.
 */
public class FilterSchemeTest {

	@Test
	public void theDefaultSchemeIsTheOnlyDefaultAndADeletedSchemeIsGone() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "INSERT INTO t_bas_filterscheme (FID, FSCHEMENAME, FFORMID, FUSERID, FISFIXED, FISDEFAULT, FISSHARE)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "FS1", "a", "bos_controlsample", 1, "0", "1", "0", "FS2", "b", "bos_controlsample", 1, "0", "0", "0" });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("bos_controlsample");
		parameter.setFormId("bos_treelist");
		parameter.createClientConfig(new HashMap<>());
		SessionManager.getCurrent().getPageCache(parameter.getPageId()).put(FormShowParameter.class.getSimpleName(),
				parameter.toString());
		IFormView list = SessionManager.getCurrent().getView(parameter.getPageId());
		FilterContainer filter = list.getControl("filtercontainerap");

		filter.setDefaultScheme("FS2", true);
		assertEquals("0,1", text("SELECT group_concat(FISDEFAULT ORDER BY FID) FROM t_bas_filterscheme WHERE FFORMID = ?", "bos_controlsample"));

		filter.deleteScheme("FS1");
		assertEquals("FS2", text("SELECT group_concat(FID) FROM t_bas_filterscheme WHERE FFORMID = ?", "bos_controlsample"));
		// the rows have no conditions, which a list opened later could not show
		DB.execute(DBRoute.basedata, "DELETE FROM t_bas_filterscheme WHERE FID = ?", new Object[] { "FS2" });
	}

	private static String text(String sql, Object... params) {
		return DB.query(DBRoute.basedata, sql, params, rs -> rs.next() ? rs.getString(1) : null);
	}
}
