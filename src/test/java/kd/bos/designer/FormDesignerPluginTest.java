package kd.bos.designer;

import static kd.bos.designer.productmodel.BlackListPluginsTest.baseType;
import static kd.bos.designer.productmodel.BlackListPluginsTest.open;
import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ISVInfo;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.FormDesigner;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class FormDesignerPluginTest {

	@After
	public void unregisterDeveloper() {
		DB.execute(DBRoute.meta, "delete from T_BAS_ISV");
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aNewFormOpenedInTheDesignerIsSaved() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("fd");
		DB.execute(DBRoute.meta, "delete from T_BAS_ISV");
		ISVInfo isv = new ISVInfo();
		isv.setId("kdtest");
		ISVService.save(isv);
		// the app the new form goes in
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_fd_app (fid VARCHAR PRIMARY KEY, findustry VARCHAR, fdbroute VARCHAR)");
		DB.execute(DBRoute.meta, "MERGE INTO t_fd_app KEY (fid) VALUES ('health', '', '')");
		baseType("bos_devportal_bizapp", "t_fd_app", "industry", "dbroute");
		IFormView view = open(new MainEntityType("ide_formdesigner"), () -> new Control[] {
				FormFixture.keyed(new FormDesigner(), "formdesigner"), FormFixture.keyed(new FormDesigner(), "subformdesigner"),
				FormFixture.keyed(new Tab(), "tabdesigners"), FormFixture.keyed(new Button(), "save") },
				FormDesignerPlugin.class, params("newParam", params("modelType", "DynamicFormModel", "id", "kdtest_fd",
						"name", "fd form", "bizappid", "health")));
		Map<String, Object> design = null;
		for (Object action : view.getActionResult()) {
			Map<String, Object> call = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(action), Map.class);
			for (Object args : (List<?>) call.get("p")) {
				if (args instanceof Map && "open".equals(((Map<?, ?>) args).get("methodname"))) {
					design = (Map<String, Object>) ((List<?>) ((Map<?, ?>) args).get("args")).get(1);
				}
			}
		}

		// the client posts the design back with the click on save
		String actions = FormFixture.post(view, params("formdesigner", design), "save", "click");

		assertTrue(actions, MetadataDao.getIdByNumber("kdtest_fd", MetaCategory.Form) != null);
		assertEquals("kdtest", MetadataDao.readMeta(MetadataDao.getIdByNumber("kdtest_fd", MetaCategory.Form),
				MetaCategory.Form).getIsv());
	}
}
