package kd.bos.plugin.sample.bill.billconvert.bizcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.service.botp.ConvertServiceImplTest;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/**
 * A conversion rule that names the sample plug-in pushes only the source bills in status A.
 */
public class BeforeBuildRowConditionSampleTest {

	/** Source bills R-1 (status A) and R-2 (status B), and a rule to the target bill that names the sample plug-in. */
	public static BillEntityType rule() {
		RequestContext.getOrCreate().setUserId("1");
		BillEntityType src = ConvertServiceImplTest.bill("rc_src");
		BillStatusProp status = new BillStatusProp();
		status.setName("billstatus");
		status.setAlias("fbillstatus");
		src.registerSimpleProperty(status);
		EntityTypeFixture.register(src);
		BillEntityType tgt = ConvertServiceImplTest.bill("rc_tgt");
		EntityTypeFixture.register(tgt);
		EntityTypeFixture.register(ConvertServiceImplTest.billType());
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_cs_billtype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(30),"
				+ " fname VARCHAR(30), fstatus VARCHAR(1), fenable VARCHAR(1), fisdefault VARCHAR(1), fbillformid VARCHAR(30))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_rc_src (fid BIGINT PRIMARY KEY, fbillno VARCHAR(30), fbillstatus VARCHAR(1))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_rc_src_e (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, fqty DECIMAL(19,6))");
		DB.execute(DBRoute.basedata, "MERGE INTO t_rc_src KEY (fid) VALUES (1, 'R-1', 'A'), (2, 'R-2', 'B')");
		DB.execute(DBRoute.basedata, "MERGE INTO t_rc_src_e KEY (fentryid) VALUES (11, 1, 1, 2), (21, 2, 1, 3)");
		ConvertRuleElement rule = new ConvertRuleElement();
		rule.setId("rc_rule");
		rule.setName(new LocaleString("rc rule"));
		rule.setSourceEntityNumber("rc_src");
		rule.setTargetEntityNumber("rc_tgt");
		rule.getLinkEntityPolicy().setSourceEntryKey("entryentity");
		rule.getLinkEntityPolicy().setTargetEntryKey("entryentity");
		CRPlugin plugin = new CRPlugin();
		plugin.setClassName(BeforeBuildRowConditionSample.class.getName());
		rule.getPlugInPolicy().getPlugins().add(plugin);
		ConvertRuleMetadata meta = new ConvertRuleMetadata();
		meta.setId("rc_rule");
		meta.setName(new LocaleString("rc rule"));
		meta.setRuleElement(rule);
		ConvertMetaServiceHelper.save(meta);
		return tgt;
	}

	@Test
	public void onlyBillsInStatusAArePushed() {
		BillEntityType tgt = rule();
		List<ListSelectedRow> rows = new ArrayList<>();
		rows.add(new ListSelectedRow(1L));
		rows.add(new ListSelectedRow(2L));
		ConvertOperationResult result = ConvertServiceHelper.push(new PushArgs("rc_src", "rc_tgt", rows));

		assertTrue(result.getMessage(), result.isSuccess());
		List<DynamicObject> bills = result.loadTargetDataObjects((objs, type) -> {
		}, tgt);
		assertEquals(1, bills.size());
		assertEquals(1, bills.get(0).getDynamicObjectCollection("entryentity").size());
	}
}
