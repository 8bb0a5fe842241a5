package kd.bos.designer.ca;

import static kd.bos.designer.productmodel.BlackListPluginsTest.baseType;
import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Date;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.form.FormFixture;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormMetadataProvide;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.IFormController;

public class UserCredentialsListPluginTest {

	@Test
	public void aCertificateReadByTheClientIsImportedOnce() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("uc");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_uc_cert (fid BIGINT PRIMARY KEY, fnumber VARCHAR,"
				+ " fpublickey VARCHAR, fcertname VARCHAR, fbegin BIGINT, fend BIGINT, fname VARCHAR, fissue VARCHAR,"
				+ " fenable VARCHAR, fstatus VARCHAR, fcreatetime TIMESTAMP)");
		BillEntityType cert = new BillEntityType("bd_usercredentials");
		cert.setAlias("t_uc_cert");
		cert.setDBRouteKey(DBRoute.basedata.getRouteKey());
		cert.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		for (String field : new String[] { "number", "publickey", "certname", "name", "issue", "enable", "status" }) {
			cert.registerProperty(field, String.class, null, false).setAlias("f" + field);
		}
		cert.registerProperty("begin", Long.class, null, false).setAlias("fbegin");
		cert.registerProperty("end", Long.class, null, false).setAlias("fend");
		cert.registerProperty("createtime", Date.class, null, false).setAlias("fcreatetime");
		// the log names the app of the list and the certificates' entity
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_uc_app (fid VARCHAR PRIMARY KEY, fnumber VARCHAR)");
		DB.execute(DBRoute.meta, "MERGE INTO t_uc_app KEY (fid) VALUES ('UCA', 'health')");
		baseType("bos_devportal_bizapp", "t_uc_app", "number");
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_uc_entity (fid VARCHAR PRIMARY KEY, fnumber VARCHAR)");
		DB.execute(DBRoute.meta, "MERGE INTO t_uc_entity KEY (fid) VALUES ('UCE', 'bd_usercredentials')");
		baseType("bos_entityobject", "t_uc_entity", "number");
		FormFixture.form("bd_usercredentials", new String[0], () -> new Control[0]);
		EntityTypeFixture.register(cert);
		FormFixture.form("uc_certlist", new String[0], () -> {
			BillList list = new BillList();
			list.setKey("billlistap");
			Toolbar bar = new Toolbar();
			bar.setKey("toolbarap");
			return new Control[] { list, bar };
		}, UserCredentialsListPlugin.class.getName());
		// the certificates' list is laid out by the list form above, not by a list of the bill's own
		IFormMetadataProvide real = FormMetadataCache.getFormMetadataProvide();
		FormMetadataCache.setFormMetadataProvide((IFormMetadataProvide) Proxy.newProxyInstance(
				IFormMetadataProvide.class.getClassLoader(), new Class<?>[] { IFormMetadataProvide.class },
				(proxy, method, args) -> "getListFormConfig".equals(method.getName()) ? null : method.invoke(real, args)));
		ListShowParameter parameter = new ListShowParameter();
		parameter.setFormId("uc_certlist");
		parameter.setBillFormId("bd_usercredentials");
		parameter.setAppId("health");
		IFormView view = ListOperationTest.open(parameter);
		view.getService(IFormController.class).loadData();
		view.getService(IFormController.class).registerListener();
		Toolbar bar = view.getControl("toolbarap");

		for (int i = 0; i < 2; i++) {
			bar.itemClick(params("itemKey", "bar_import", "certInfo", params("serialNumber", "SN-1", "publicKey", "PK",
					"certName", "me", "issuer", "CA", "certIssuer", "Root CA", "begin", 0L, "end", 86400000L)));
		}

		FormMetadataCache.setFormMetadataProvide(real);
		String actions = view.getActionResult().toString();
		assertTrue(actions, actions.contains("已存在该证书"));
		assertEquals(1, (int) DB.query(DBRoute.basedata, "SELECT count(*) FROM t_uc_cert WHERE fnumber = 'SN-1' AND fenable = '1'",
				rs -> rs.next() ? rs.getInt(1) : -1));
	}
}
