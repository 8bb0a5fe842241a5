package kd.bos.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Date;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;

public class ExportLogHelperTest {

	@After
	public void leaveUser() {
		RequestContext.set(null);
	}

	@Test
	public void anExportIsLoggedWithANumberAndFinishedWithItsAddress() {
		RequestContext.getOrCreate().setUserId("9");
		MainEntityType type = new MainEntityType(ExportLogHelper.ENTITYNAME);
		type.setAlias("t_elh_exportlog");
		String[][] props = { { "billno", "fbillno" }, { "bizobject", "fbizobject" }, { "billstatus", "fbillstatus" },
				{ "exportstatus", "fexportstatus" }, { "creator", "fcreator" }, { "expttype", "fexpttype" },
				{ "downloadurl", "fdownloadurl" }, { "logs", "flogs" } };
		type.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		for (String[] prop : props) {
			type.registerProperty(prop[0], String.class, null, false).setAlias(prop[1]);
		}
		type.registerProperty("total", Integer.class, 0, false).setAlias("ftotal");
		type.registerProperty("createtime", Date.class, null, false).setAlias("fcreatetime");
		type.registerProperty("finishtime", Date.class, null, false).setAlias("ffinishtime");
		EntityTypeFixture.register(type);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_elh_exportlog (fid BIGINT, fbillno VARCHAR(50), fbizobject VARCHAR(50),"
				+ " fbillstatus CHAR(1), fexportstatus CHAR(1), fcreator VARCHAR(20), fexpttype CHAR(1), fdownloadurl VARCHAR(200),"
				+ " flogs CLOB, ftotal INT, fcreatetime TIMESTAMP, ffinishtime TIMESTAMP)");

		Object pk = ExportLogHelper.create(null, "elh_bill", 20, "1");
		DynamicObject log = BusinessDataReader.loadSingle(pk, type);
		assertEquals("0", log.getString("exportstatus"));
		assertEquals("9", log.getString("creator"));
		assertNotNull(log.getString("billno"));

		ExportLogHelper.logAll(pk, "/download/x.xlsx", "done");
		log = BusinessDataReader.loadSingle(pk, type);
		assertEquals("1", log.getString("exportstatus"));
		assertEquals("/download/x.xlsx", log.getString("downloadurl"));
		assertNotNull(log.getDate("finishtime"));
	}
}
