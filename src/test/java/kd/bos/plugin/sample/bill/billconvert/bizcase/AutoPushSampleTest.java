package kd.bos.plugin.sample.bill.billconvert.bizcase;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.form.FormFixture;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.service.botp.ConvertServiceImplTest;
import kd.bos.service.operation.OperationServiceImplTest;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/**
 * The sample pushes the two demo bills, then saves and submits the new target bills.
 */
public class AutoPushSampleTest {

	private static int count(String sql) {
		return DB.query(DBRoute.basedata, sql, rs -> rs.next() ? rs.getInt(1) : 0);
	}

	@Test
	public void theTargetBillsOfTheTwoSourceBillsAreSaved() {
		RequestContext.getOrCreate().setUserId("1");
		for (String name : new String[] { "demo_bill1", "demo_bill2" }) {
			EntityTypeFixture.register(ConvertServiceImplTest.bill(name));
			DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_" + name + " (fid BIGINT PRIMARY KEY, fbillno VARCHAR(30))");
			DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_" + name
					+ "_e (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fqty DECIMAL(19,6))");
		}
		EntityTypeFixture.register(ConvertServiceImplTest.billType());
		EntityTypeFixture.register(OperationServiceImplTest.signScheme());
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_cs_billtype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(30),"
				+ " fname VARCHAR(30), fstatus VARCHAR(1), fenable VARCHAR(1), fisdefault VARCHAR(1), fbillformid VARCHAR(30))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_op_signscheme (fid BIGINT PRIMARY KEY, fformnumber VARCHAR(30))");
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 KEY (fid) VALUES (10001, 'D-1'), (10002, 'D-2')");
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1_e KEY (fentryid) VALUES (101, 10001, 1, 2), (201, 10002, 1, 3)");
		FormFixture.operations("demo_bill2", "save", "submit");
		ConvertRuleElement rule = new ConvertRuleElement();
		rule.setId("demo_rule");
		rule.setName(new LocaleString("demo rule"));
		rule.setSourceEntityNumber("demo_bill1");
		rule.setTargetEntityNumber("demo_bill2");
		rule.getLinkEntityPolicy().setSourceEntryKey("entryentity");
		rule.getLinkEntityPolicy().setTargetEntryKey("entryentity");
		ConvertRuleMetadata meta = new ConvertRuleMetadata();
		meta.setId("demo_rule");
		meta.setName(new LocaleString("demo rule"));
		meta.setRuleElement(rule);
		ConvertMetaServiceHelper.save(meta);
		int before = count("SELECT COUNT(*) FROM t_demo_bill2");

		new AutoPushSample().autoPushAndSubmit();

		assertEquals(before + 2, count("SELECT COUNT(*) FROM t_demo_bill2"));
	}
}
