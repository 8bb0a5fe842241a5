/*
 * Checks that the rule sets saved for a bill are read back per operation key. Saving a rule again
 * replaces its keys, and deleting a rule drops it from every key it held.
 */
package kd.bos.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;

public class OpBizRuleSetWriterTest {

	/** The shipped rule sets of the sample source bill's operations follow the operation keys saved for each rule. */
	@Test
	public void theRulesOfAnOperationFollowTheSavedOperationKeys() {
		// Sets an account on the request context before the writer and reader are used.
		RequestContext.getOrCreate().setAccountId("obr_acct");
		OpBizRuleSetWriter.saveOpBizRuleSet("demo_bill1", "rule1", Arrays.asList("save", "submit"));
		OpBizRuleSetWriter.saveOpBizRuleSet("demo_bill1", "rule2", Collections.singletonList("submit"));
		// The key matches without regard to case: rule1 was saved under save and is found under
		// SAVE.
		assertEquals(Arrays.asList("rule1"), OpBizRuleSetReader.getOpBizRuleSet("demo_bill1", "SAVE"));
		assertEquals(2, OpBizRuleSetReader.getOpBizRuleSet("demo_bill1", "submit").size());

		// Saving rule1 with audit alone replaces its save and submit keys, so save no longer lists
		// it.
		OpBizRuleSetWriter.saveOpBizRuleSet("demo_bill1", "rule1", Collections.singletonList("audit"));
		assertTrue(OpBizRuleSetReader.getOpBizRuleSet("demo_bill1", "save").isEmpty());
		OpBizRuleSetWriter.deleteOpBizRuleSet("demo_bill1", "rule2");
		assertTrue(OpBizRuleSetReader.getOpBizRuleSet("demo_bill1", "submit").isEmpty());
		// Deletes the last rule, leaving the sample bill with neither rule.
		OpBizRuleSetWriter.deleteOpBizRuleSet("demo_bill1", "rule1");
	}
}
