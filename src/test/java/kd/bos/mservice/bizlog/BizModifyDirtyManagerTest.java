package kd.bos.mservice.bizlog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.log.api.IBizModifyDirtyManager;

/**
 * Saves an enabled audit rule for demo_bill2 that monitors billno, then runs a new bill through a
 * BizModifyDirtyManager created by class name. It checks the monitored fields, the modify flag and
 * the logged content for bill id 5. The rule is deleted in finally, so later tests do not meet it.
 */
public class BizModifyDirtyManagerTest {

	/** An audit rule that watches the number of the target sample bill. */
	@Test
	public void monitoredFieldsOfANewBillAreLogged() {
		RequestContext.getOrCreate().setUserId("1");
		MainEntityType ruleType = EntityMetadataCache.getDataEntityType("al_rule_setting");
		DynamicObject rule = new DynamicObject(ruleType);
		rule.set("bizobj_id", "demo_bill2");
		rule.set("enable", true);
		// The list is comma-wrapped, and each entry is a caption with the field key in
		// parentheses. Only billno is listed, so the content field set below must not reach the
		// log.
		rule.set("modifyfields", ",单据编号(billno),");
		BusinessDataWriter.save(ruleType, new Object[] { rule });
		try {
			DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType("demo_bill2"));
			obj.set("id", 5L);
			obj.set("billno", "B-5");
			obj.set("content", "r");

			IBizModifyDirtyManager manager = (IBizModifyDirtyManager) TypesContainer
					.createInstance("kd.bos.mservice.bizlog.BizModifyDirtyManager");
			manager.init(obj.getDynamicObjectType(), new DynamicObject[] { obj }, "save");

			assertArrayEquals(new String[] { "billno" }, manager.getModifyFieldsFullNameInMonitor("5"));
			assertEquals("+", manager.getModifyFlag("5"));
			String content = manager.getModifyContent("5").item1;
			// The logged change goes from an empty old value to B-5.
			assertTrue(content, content.contains("单据编号:  -> B-5") && !content.contains("摘要"));
		} finally {
			BusinessDataWriter.delete(ruleType, new Object[] { rule.getPkValue() });
		}
	}
}
