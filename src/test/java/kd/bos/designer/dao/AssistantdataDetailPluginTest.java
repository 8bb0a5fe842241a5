package kd.bos.designer.dao;

import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;

public class AssistantdataDetailPluginTest {

	@Test
	public void aDetailNumberedUnderAnotherTakesItAsParentWithItsOrgAndName() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "MERGE INTO T_ORG_ORG (FID, FNUMBER, FNAME) VALUES (9301, 'add1', 'add 1'), (9302, 'add2', 'add 2')");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdata (fid, fcreateorgid) VALUES (78, 9301)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdataentry (fentryid, fgroupid, fcreateorgid, fnumber, ffullname)"
				+ " VALUES (9100000001, 78, 9302, '1001', 'A')");
		DB.execute(DBRoute.basedata, "MERGE INTO t_bas_assistantdataentry_l (fpkid, fentryid, flocaleid, fname)"
				+ " VALUES ('add_a', 9100000001, 'zh_CN', 'A')");
		IFormView view = FormFixture.dialog("bos_list", "bos_assistantdata_detail", params("_Assistant_Group_", "78"));
		assertEquals(9301L, ((DynamicObject) view.getModel().getValue("createorg")).getPkValue());

		view.getModel().setValue("name", "C");
		view.getModel().setValue("number", "1001.02");

		assertEquals(9100000001L, ((DynamicObject) view.getModel().getValue("parent")).getPkValue());
		assertEquals(9302L, ((DynamicObject) view.getModel().getValue("createorg")).getPkValue());
		assertEquals("A!C", view.getModel().getValue("fullname"));
	}
}
