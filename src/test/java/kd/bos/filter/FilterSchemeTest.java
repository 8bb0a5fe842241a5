package kd.bos.filter;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormMetadataProvide;
import kd.bos.form.IFormView;
import kd.bos.form.container.FormRoot;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;

/**
 * The filter panel of a list page keeps the user's filter schemes through the filter model it
 * creates by class name: making one the default unsets the others, deleting one removes it.
 */
public class FilterSchemeTest {

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		BillEntityType bill = new BillEntityType("fs_bill");
		bill.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		EntityTypeFixture.register(bill);
		FormConfig config = new FormConfig();
		config.setEntityTypeId("fs_bill");
		IFormMetadataProvide real = FormMetadataCache.getFormMetadataProvide();
		FormMetadataCache.setFormMetadataProvide((IFormMetadataProvide) Proxy.newProxyInstance(
				IFormMetadataProvide.class.getClassLoader(), new Class<?>[] { IFormMetadataProvide.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getFormConfig":
						return config;
					case "getListFormConfig":
						return null;
					case "getListToolBar":
						return new HashMap<>();
					case "getRootControl":
						FormRoot root = new FormRoot();
						BillList list = new BillList();
						list.setKey("billlistap");
						root.getItems().add(list);
						FilterContainer filter = new FilterContainer();
						filter.setKey("filtercontainerap");
						root.getItems().add(filter);
						return root;
					default:
						try {
							return method.invoke(real, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				}));
	}

	@AfterClass
	public static void tearDown() {
		FormMetadataCache.setFormMetadataProvide(null);
	}

	@Test
	public void theDefaultSchemeIsTheOnlyDefaultAndADeletedSchemeIsGone() {
		DB.execute(DBRoute.basedata, "INSERT INTO t_bas_filterscheme (FID, FSCHEMENAME, FFORMID, FUSERID, FISFIXED, FISDEFAULT, FISSHARE)"
				+ " VALUES ('FS1', 'a', 'fs_bill', 1, '0', '1', '0'), ('FS2', 'b', 'fs_bill', 1, '0', '0', '0')");
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("fs_bill");
		parameter.createClientConfig(new HashMap<>());
		SessionManager.getCurrent().getPageCache(parameter.getPageId()).put(FormShowParameter.class.getSimpleName(),
				parameter.toString());
		IFormView list = SessionManager.getCurrent().getView(parameter.getPageId());
		FilterContainer filter = list.getControl("filtercontainerap");

		filter.setDefaultScheme("FS2", true);
		assertEquals("0,1", text("SELECT group_concat(FISDEFAULT ORDER BY FID) FROM t_bas_filterscheme WHERE FFORMID = 'fs_bill'"));

		filter.deleteScheme("FS1");
		assertEquals("FS2", text("SELECT group_concat(FID) FROM t_bas_filterscheme WHERE FFORMID = 'fs_bill'"));
	}

	private static String text(String sql) {
		return DB.query(DBRoute.basedata, sql, rs -> rs.next() ? rs.getString(1) : null);
	}
}
