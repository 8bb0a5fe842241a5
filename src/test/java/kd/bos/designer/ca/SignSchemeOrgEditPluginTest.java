package kd.bos.designer.ca;

import static kd.bos.designer.productmodel.BlackListPluginsTest.entry;
import static kd.bos.designer.productmodel.BlackListPluginsTest.open;
import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;

public class SignSchemeOrgEditPluginTest {

	/** A scheme's organisation: which one, and whether its subordinates are included. */
	private static void org(DynamicObjectType type, String name) {
		MainEntityType orgs = EntityMetadataCache.getDataEntityType("bos_org");
		type.registerProperty(name + "_id", Long.class, 0L, false).setAlias("forgid");
		BasedataProp org = new OrgProp();
		org.setName(name);
		org.setAlias("forgid");
		org.setBaseEntityId("bos_org");
		org.setComplexType(orgs);
		org.setRefIdPropName(name + "_id");
		type.registerComplexProperty(org);
		BooleanProp sub = new BooleanProp();
		sub.setName("isincludesuborg");
		sub.setAlias("fisincludesuborg");
		type.registerSimpleProperty(sub);
	}

	private static String saved() {
		return DB.query(DBRoute.basedata, "SELECT forgid FROM t_bd_signschemeorg WHERE fid = 962 ORDER BY forgid", rs -> {
			StringBuilder orgs = new StringBuilder();
			while (rs.next()) {
				orgs.append(rs.getLong(1)).append(' ');
			}
			return orgs.toString();
		});
	}

	@Test
	public void theSchemesOrgsAreSavedUnlessAnotherSchemeOfTheBillHoldsOne() {
		RequestContext.getOrCreate().setUserId("1");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS T_BD_SIGNSCHEME (FID BIGINT PRIMARY KEY, FFORMNUMBER VARCHAR,"
				+ " FORGID BIGINT, FSIGNFIELD VARCHAR, FSIGNOPERATE VARCHAR, FVERIFYOPERATE VARCHAR, FBIZAPPID VARCHAR)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_bd_signschemeorg (fentryid BIGINT PRIMARY KEY,"
				+ " fid BIGINT, forgid BIGINT, fisincludesuborg CHAR(1))");
		DB.execute(DBRoute.basedata, "MERGE INTO T_ORG_ORG (FID, FNUMBER, FNAME) VALUES (9401, 'sso1', 'sso 1'), (9402, 'sso2', 'sso 2'),"
				+ " (9403, 'sso3', 'sso 3')");
		// two schemes of one bill: 961 holds org 9401, 962 holds org 9402
		DB.execute(DBRoute.basedata, "MERGE INTO T_BD_SIGNSCHEME (FID, FFORMNUMBER) KEY (FID) VALUES (961, 'sso_bill'), (962, 'sso_bill')");
		DB.execute(DBRoute.basedata, "DELETE FROM t_bd_signschemeorg WHERE fid IN (961, 962)");
		DB.execute(DBRoute.basedata, "INSERT INTO t_bd_signschemeorg VALUES (9611, 961, 9401, '0'), (9621, 962, 9402, '1')");
		BillEntityType scheme = new BillEntityType("sign_scheme");
		scheme.setAlias("T_BD_SIGNSCHEME");
		scheme.setDBRouteKey(DBRoute.basedata.getRouteKey());
		scheme.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		scheme.registerProperty("formnumber", String.class, null, false).setAlias("fformnumber");
		EntryType orgEntry = new EntryType();
		orgEntry.setName("orgentry");
		orgEntry.setAlias("t_bd_signschemeorg");
		orgEntry.registerProperty("id", Long.class, 0L, true).setAlias("fentryid");
		org(orgEntry, "orgid");
		scheme.registerCollectionProperty(new EntryProp("orgentry", orgEntry));
		EntityTypeFixture.register(scheme);
		BillEntityType schemeOrg = new BillEntityType("bos_signscheme_orgentity");
		schemeOrg.setAlias("t_bd_signschemeorg");
		schemeOrg.setDBRouteKey(DBRoute.basedata.getRouteKey());
		schemeOrg.registerProperty("entryid", Long.class, 0L, true).setAlias("fentryid");
		schemeOrg.registerProperty("id", Long.class, 0L, false).setAlias("fid");
		org(schemeOrg, "orgid");
		EntityTypeFixture.register(schemeOrg);
		// the dialog: the bill, its organisations as a picker and as rows
		MainEntityType type = new MainEntityType("bos_signscheme_org");
		FieldProp bill = new FieldProp();
		bill.setName("bizobjectid");
		type.registerSimpleProperty(bill);
		DynamicObjectType picked = new DynamicObjectType("orgf7");
		picked.registerProperty("pkid", Long.class, 0L, true);
		picked.registerProperty(MulBasedataProp.KEY_BASEDATAID_ID, Long.class, 0L, false);
		BasedataProp pickedOrg = new BasedataProp();
		pickedOrg.setName(MulBasedataProp.KEY_BASEDATAID);
		pickedOrg.setBaseEntityId("bos_org");
		pickedOrg.setComplexType(EntityMetadataCache.getDataEntityType("bos_org"));
		picked.registerComplexProperty(pickedOrg);
		type.registerCollectionProperty(new MulBasedataProp("orgf7", picked));
		EntryType rows = entry(new String[0]);
		rows.setName("orgentity");
		org(rows, "orgid");
		type.registerCollectionProperty(new EntryProp("orgentity", rows));
		IFormView view = open(type, () -> new Control[] { FormFixture.keyed(new Button(), "btnsave") },
				SignSchemeOrgEditPlugin.class, params("signSchemeId", "962"));
		assertEquals(true, view.getModel().getValue("isincludesuborg", 0));

		view.getModel().setValue("orgf7", new Object[] { 9402L, 9401L });
		((Button) view.getControl("btnsave")).click();
		String actions = view.getActionResult().toString();
		assertTrue(actions, actions.contains("已存在相同方案"));
		assertEquals("9402 ", saved());

		view.getModel().setValue("orgf7", new Object[] { 9402L, 9403L });
		((Button) view.getControl("btnsave")).click();
		assertEquals("9402 9403 ", saved());
		assertEquals(true, view.getModel().getValue("isincludesuborg", 0));
	}
}
