package kd.bos.designer.ca;

import static kd.bos.designer.productmodel.BlackListPluginsTest.entry;
import static kd.bos.designer.productmodel.BlackListPluginsTest.open;
import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;

public class SignSchemeFilterEditPluginTest {

	private static void fields(DynamicObjectType type, String... names) {
		for (String name : names) {
			FieldProp prop = "enable".equals(name) ? new BooleanProp() : new FieldProp();
			prop.setName(name);
			prop.setAlias("f" + name);
			type.registerSimpleProperty(prop);
		}
	}

	@Test
	public void onlyOneFilterOfASchemeStaysEnabledAndTheFiltersAreSaved() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("sf");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS T_BD_SIGNSCHEME (FID BIGINT PRIMARY KEY, FFORMNUMBER VARCHAR,"
				+ " FORGID BIGINT, FSIGNFIELD VARCHAR, FSIGNOPERATE VARCHAR, FVERIFYOPERATE VARCHAR, FBIZAPPID VARCHAR)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_bd_signschemefilter (fentryid BIGINT PRIMARY KEY, fid BIGINT,"
				+ " fenable CHAR(1), ffiltertype VARCHAR, ffiltername VARCHAR, ffiltercondition VARCHAR)");
		DB.execute(DBRoute.basedata, "MERGE INTO T_BD_SIGNSCHEME (FID, FFORMNUMBER) KEY (FID) VALUES (951, 'bos_user')");
		DB.execute(DBRoute.basedata, "DELETE FROM t_bd_signschemefilter WHERE fid = 951");
		DB.execute(DBRoute.basedata, "INSERT INTO t_bd_signschemefilter VALUES (9511, 951, '1', '1', 'first', '{}')");
		// the scheme with its filters, and one filter as saved on its own
		BillEntityType scheme = new BillEntityType("sign_scheme");
		scheme.setAlias("T_BD_SIGNSCHEME");
		scheme.setDBRouteKey(DBRoute.basedata.getRouteKey());
		scheme.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		fields(scheme, "formnumber");
		EntryType filters = new EntryType();
		filters.setName("filterentry");
		filters.setAlias("t_bd_signschemefilter");
		filters.registerProperty("id", Long.class, 0L, true).setAlias("fentryid");
		fields(filters, "enable", "filtertype", "filtername", "filtercondition");
		scheme.registerCollectionProperty(new EntryProp("filterentry", filters));
		EntityTypeFixture.register(scheme);
		BillEntityType filter = new BillEntityType("bos_sign_filter_entry");
		filter.setAlias("t_bd_signschemefilter");
		filter.setDBRouteKey(DBRoute.basedata.getRouteKey());
		filter.registerProperty("entryid", Long.class, 0L, true).setAlias("fentryid");
		filter.registerProperty("id", Long.class, 0L, false).setAlias("fid");
		fields(filter, "enable", "filtertype", "filtername", "filtercondition");
		EntityTypeFixture.register(filter);

		MainEntityType type = new MainEntityType("bos_signscheme_filter");
		fields(type, "bizobjectid");
		EntryType rows = entry(new String[0]);
		rows.setName("filterentity");
		fields(rows, "enable", "filtertype", "filtername", "filtercondition");
		type.registerCollectionProperty(new EntryProp("filterentity", rows));
		IFormView view = open(type, () -> {
			EntryGrid grid = FormFixture.keyed(new EntryGrid(), "filterentity");
			grid.setEntryKey("filterentity");
			return new Control[] { grid, FormFixture.keyed(new Button(), "btnsave") };
		}, SignSchemeFilterEditPlugin.class, params("signSchemeId", "951"));
		IDataModel model = view.getModel();
		assertEquals("bos_user first", model.getValue("bizobjectid") + " " + model.getValue("filtername", 0));

		int row = model.createNewEntryRow("filterentity");
		model.setValue("filtertype", "1", row);
		model.setValue("filtername", "second", row);
		model.setValue("filtercondition", "{}", row);
		((EntryGrid) view.getControl("filterentity")).selectRows(row);
		model.setValue("enable", true, row);
		assertEquals(false, model.getValue("enable", 0));
		((Button) view.getControl("btnsave")).click();

		assertEquals("first 0 second 1 ", DB.query(DBRoute.basedata, "SELECT ffiltername, fenable FROM t_bd_signschemefilter"
				+ " WHERE fid = 951 ORDER BY ffiltername", rs -> {
					StringBuilder saved = new StringBuilder();
					while (rs.next()) {
						saved.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ');
					}
					return saved.toString();
				}));
	}
}
