package kd.bos.service.botp;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.EntryType;
import kd.bos.entity.IEntityMetaDataProvider;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.form.FormFixture;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

public class BFTrackerServiceImplTest {

	private IEntityMetaDataProvider real;

	/** A link set without tables: the target's bills are tracked no more, for the tests that save them after this one. */
	@After
	public void restore() {
		EntityMetadataCache.setProvider(real);
		EntityTypeFixture.registerTrackerTable("al_tgt", null);
	}

	/** The tracker's types (link snapshot, entry tracker, write-back snapshot), as the metadata store serves them. */
	private static BillEntityType trackerType(String name) {
		BillEntityType type = new BillEntityType(name);
		boolean wb = "botp_snapshot_wb".equals(name);
		type.registerProperty("id", Long.class, 0L, true).setAlias(wb ? "fentryid" : "fid");
		if (wb) {
			type.registerProperty("fid", Long.class, 0L, false).setAlias("fid");
			wbFields(type);
			return type;
		}
		for (String field : new String[] { "tbillid", "ttableid", "tid", "sbillid", "stableid", "sid" }) {
			type.registerProperty(field, Long.class, 0L, false).setAlias("f" + field);
		}
		if ("botp_snapshot".equals(name)) {
			EntryType rows = new EntryType();
			rows.setName("wbsnapentity");
			rows.registerProperty("id", Long.class, 0L, true).setAlias("fentryid");
			rows.registerProperty("seq", Integer.class, 0, false).setAlias("fseq");
			wbFields(rows);
			type.registerCollectionProperty(new EntryProp("wbsnapentity", rows));
		}
		return type;
	}

	private static void wbFields(DynamicObjectType type) {
		for (String field : new String[] { "ruleverid", "ruleitemid", "sbillid", "stableid", "sid" }) {
			type.registerProperty(field, Long.class, 0L, false).setAlias("f" + field);
		}
		type.registerProperty("value", BigDecimal.class, BigDecimal.ZERO, false).setAlias("fvalue");
	}

	/** Source bill S-1 (rows of seq 1 and 2) and the target bill whose rows link to source rows. */
	private static void bills() {
		EntityTypeFixture.register(ConvertServiceImplTest.bill("al_src"));
		EntityTypeFixture.registerTable("al_src", "entryentity", 931L);
		BillEntityType tgt = ConvertServiceImplTest.bill("al_tgt");
		for (String field : new String[] { "srcbilltype", "srcbillno", "srcentrykey" }) {
			tgt.registerProperty(field, String.class, null, false).setAlias("f" + field);
		}
		EntryType rows = (EntryType) ((EntryProp) tgt.getProperties().get("entryentity")).getItemType();
		rows.registerProperty("srcrowseq", Integer.class, 0, false).setAlias("fsrcrowseq");
		LinkEntryType links = new LinkEntryType();
		links.setName("entryentity_lk");
		links.setAlias("t_al_tgt_lk");
		links.registerProperty("id", Long.class, 0L, true).setAlias("flinkid");
		for (String field : new String[] { "stableid", "sbillid", "sid" }) {
			links.registerProperty("entryentity_lk_" + field, Long.class, 0L, false).setAlias("f" + field);
		}
		rows.registerCollectionProperty(new LinkEntryProp("entryentity_lk", links));
		EntityTypeFixture.register(tgt);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_al_src (fid BIGINT PRIMARY KEY, fbillno VARCHAR(30))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_al_src_e (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fqty DECIMAL(19,6))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_al_tgt (fid BIGINT PRIMARY KEY, fbillno VARCHAR(30),"
				+ " fsrcbilltype VARCHAR(30), fsrcbillno VARCHAR(30), fsrcentrykey VARCHAR(30))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_al_tgt_e (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT,"
				+ " fqty DECIMAL(19,6), fsrcrowseq INT)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_al_tgt_lk (flinkid BIGINT PRIMARY KEY, fentryid BIGINT,"
				+ " fstableid BIGINT, fsbillid BIGINT, fsid BIGINT)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_al_src KEY (fid) VALUES (1, 'S-1')");
		DB.execute(DBRoute.basedata, "MERGE INTO t_al_src_e KEY (fentryid) VALUES (11, 1, 1, 2), (12, 1, 2, 3)");
	}

	@Test
	public void submittedTargetIsTrackedToItsSourceBill() throws InterruptedException {
		RequestContext.getOrCreate().setUserId("1");
		bills();
		EntityTypeFixture.registerMainTable("al_src", 930L);
		EntityTypeFixture.registerMainTable("al_tgt", 940L);
		EntityTypeFixture.registerTable("al_tgt", "entryentity", 941L);
		LinkSetElement linkSet = EntityTypeFixture.registerTrackerTable("al_tgt", "t_al_tgt_tc");
		linkSet.setWbSnapTable("t_al_tgt_wb");
		LinkSetItemElement item = new LinkSetItemElement();
		item.setParentEntityKey("entryentity");
		item.setLinkEntityKey("entryentity_lk");
		item.setTableName("t_al_tgt_lk");
		linkSet.getItems().add(item);
		FormFixture.operations("al_tgt", "save");
		real = EntityMetadataCache.getProvider();
		EntityMetadataCache.setProvider((IEntityMetaDataProvider) Proxy.newProxyInstance(
				IEntityMetaDataProvider.class.getClassLoader(), new Class<?>[] { IEntityMetaDataProvider.class },
				(proxy, method, args) -> {
					if ("getDataEntityType".equals(method.getName()) && String.valueOf(args[0]).startsWith("botp_snapshot")) {
						return trackerType((String) args[0]);
					}
					try {
						return method.invoke(real, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}));
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_al_tgt_tc (fid BIGINT PRIMARY KEY, ftbillid BIGINT, fttableid BIGINT,"
				+ " ftid BIGINT, fsbillid BIGINT, fstableid BIGINT, fsid BIGINT)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_al_tgt_wb (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT,"
				+ " fruleverid BIGINT, fruleitemid BIGINT, fsbillid BIGINT, fstableid BIGINT, fsid BIGINT, fvalue DECIMAL(23,10))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS T_BOTP_BillTracker (FSTableId BIGINT, FSBillId BIGINT,"
				+ " FTTableId BIGINT, FTBillId BIGINT)");
		DB.execute(DBRoute.basedata, "ALTER TABLE T_BOTP_BillTracker ADD COLUMN IF NOT EXISTS FId BIGINT");
		DB.execute(DBRoute.basedata, "INSERT INTO t_al_tgt VALUES (7, 'T-7', 'al_src', 'S-1', 'entryentity')");
		DB.execute(DBRoute.basedata, "INSERT INTO t_al_tgt_e VALUES (71, 7, 1, 1, 2)");
		DB.execute(DBRoute.basedata, "INSERT INTO t_al_tgt_lk VALUES (701, 71, 931, 1, 12)");
		DynamicObject bill = BusinessDataServiceHelper.loadSingle(7L, "al_tgt");

		ServiceFactory.getService(BFTrackerService.class).submit("al_tgt", new DynamicObject[] { bill });
		// the bill tracker is kept in a database of its own, written after the transaction by a worker thread
		String sources = "";
		for (int wait = 0; wait < 50 && !sources.contains("al_src"); wait++) {
			Thread.sleep(100);
			sources = BFTrackerServiceHelper.findSourceBills("al_tgt", new Long[] { 7L }).toString();
		}
		assertEquals("{al_src=[1]}", sources);
		assertEquals("[71 12]", DB.query(DBRoute.basedata, "SELECT ftid, fsid FROM t_al_tgt_tc WHERE ftbillid = 7", rs -> {
			rs.next();
			return "[" + rs.getLong(1) + " " + rs.getLong(2) + "]";
		}));
	}
}
