package kd.bos.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.mservice.form.FormServiceImpl;
import kd.bos.mvc.SessionManager;

/**
 * The filter panel of the sample bill's tree list keeps the user's filter schemes through the filter
 * model it creates by class name: making one the default unsets the others, deleting one removes it, sharing one with
 * a user marks it shared.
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

	/** A scheme shared from the panel (bos_share_filterscheme) with a user, at least one, is marked shared, and the panel shows it so. */
	@Test
	public void aSchemeSharedWithAUserIsShared() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "INSERT INTO t_bas_filterscheme (FID, FSCHEMENAME, FFORMID, FUSERID, FISFIXED, FISDEFAULT, FISSHARE,"
				+ " FSCHEME) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { "FS3", "c", "bos_controlsample", 1, "0", "0", "0",
						SerializationUtils.serializeToBase64(new ArrayList<>()) });
		DB.execute(DBRoute.basedata, "INSERT INTO t_bas_filterscheme_l (FPKID, FID, FLOCALEID, FNAME) VALUES (?, ?, ?, ?)",
				new Object[] { "FS3L", "FS3", "zh_CN", "c" });
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("bos_controlsample");
		IFormView list = FormFixture.show(parameter);
		// the share opens behind the licence check
		assertTrue(FormFixture.invoke(list, "filtercontainerap", "shareScheme", "FS3").contains("许可"));
		BaseShowParameter share = new BaseShowParameter();
		share.setFormId("bos_share_filterscheme");
		share.setStatus(OperationStatus.ADDNEW);
		share.setCustomParam("schemeid", "FS3");
		CloseCallBack callBack = new CloseCallBack(FilterContainer.class.getName(), "shareScheme$FS3$bos_controlsample");
		callBack.setControlKey("filtercontainerap");
		IFormView page = FormFixture.dialog(list, share, callBack);
		Map<String, Object> save = new HashMap<>();
		save.put("itemKey", "bar_save");
		save.put("operationKey", "save");

		assertTrue(FormFixture.invoke(page, "tbmain", "itemClick", save).contains("请选择共享的用户"));
		new FormServiceImpl().batchInvokeAction(page.getPageId(), "[{\"key\":\"\",\"methodName\":\"updateValue\",\"args\":[],"
				+ "\"postData\":[{},[{\"k\":\"user\",\"r\":0,\"v\":\"100\"}]]}]");
		String saved = FormFixture.invoke(page, "tbmain", "itemClick", save);
		assertEquals("1 100", text("SELECT f.FISSHARE || ' ' || u.FUSERID FROM t_bas_filterscheme f JOIN t_bas_sharefilterscheme s"
				+ " ON s.FSCHEMEID = f.FID JOIN t_bas_schemeshareuser u ON u.FID = s.FID WHERE f.FID = ?", "FS3"));
		// the panel shows it again, as shared
		assertTrue(saved, saved.contains("\"methodname\":\"updateScheme\"") && saved.contains("\"type\":1"));
		DB.execute(DBRoute.basedata, "DELETE FROM t_bas_filterscheme WHERE FID = ?", new Object[] { "FS3" });
	}

	private static String text(String sql, Object... params) {
		return DB.query(DBRoute.basedata, sql, params, rs -> rs.next() ? rs.getString(1) : null);
	}
}
