package kd.bos.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class OpBizRuleSetWriterTest {

	@Test
	public void theRulesOfAnOperationFollowTheSavedOperationKeys() {
		RequestContext.getOrCreate().setAccountId("obr_acct");
		MainEntityType objectTypes = new MainEntityType("obr_objecttype");
		objectTypes.registerProperty("id", String.class, null, true);
		EntityTypeFixture.register(objectTypes);
		MainEntityType type = new MainEntityType(OpBizRuleSetReader.FORMID_OPBIZRULESET);
		type.setAlias("t_obr_set");
		type.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		type.registerProperty("objecttype_id", String.class, null, false).setAlias("fobjecttype");
		BasedataProp objectType = new BasedataProp();
		objectType.setName("objecttype");
		objectType.setAlias("fobjecttype");
		objectType.setBaseEntityId("obr_objecttype");
		objectType.setComplexType(objectTypes);
		objectType.setRefIdPropName("objecttype_id");
		type.registerComplexProperty(objectType);
		type.registerProperty("opbizrule", String.class, null, false).setAlias("fopbizrule");
		EntryType entry = new EntryType();
		entry.setName("entryentity");
		entry.setAlias("t_obr_setentry");
		entry.registerProperty("id", Long.class, 0L, true).setAlias("fentryid");
		entry.registerProperty("seq", Integer.class, 0, false).setAlias("fseq");
		entry.registerProperty("operationkey", String.class, null, false).setAlias("foperationkey");
		type.registerCollectionProperty(new EntryProp("entryentity", entry));
		EntityTypeFixture.register(type);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_obr_set (fid BIGINT PRIMARY KEY, fobjecttype VARCHAR(50), fopbizrule VARCHAR(50))");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_obr_setentry (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT, foperationkey VARCHAR(50))");

		OpBizRuleSetWriter.saveOpBizRuleSet("obr_bill", "rule1", Arrays.asList("save", "submit"));
		OpBizRuleSetWriter.saveOpBizRuleSet("obr_bill", "rule2", Collections.singletonList("submit"));
		assertEquals(Arrays.asList("rule1"), OpBizRuleSetReader.getOpBizRuleSet("obr_bill", "SAVE"));
		assertEquals(2, OpBizRuleSetReader.getOpBizRuleSet("obr_bill", "submit").size());

		OpBizRuleSetWriter.saveOpBizRuleSet("obr_bill", "rule1", Collections.singletonList("audit"));
		assertTrue(OpBizRuleSetReader.getOpBizRuleSet("obr_bill", "save").isEmpty());
		OpBizRuleSetWriter.deleteOpBizRuleSet("obr_bill", "rule2");
		assertTrue(OpBizRuleSetReader.getOpBizRuleSet("obr_bill", "submit").isEmpty());
	}
}
