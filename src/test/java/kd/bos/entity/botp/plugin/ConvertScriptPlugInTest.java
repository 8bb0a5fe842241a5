/*
 * Stores a source bill with one entry row and pushes it from opf_bill to opf_target through the
 * conversion service. It then reads the content field of the first target bill, which the rule's
 * script plug-in fills.
 */
package kd.bos.entity.botp.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/** A conversion rule's script plug-in, kept with the plug-in scripts, is run and heard by the conversion. */
public class ConvertScriptPlugInTest {

	@Test
	public void theRulesScriptPlugInWritesTheTargetBill() {
		RequestContext.getOrCreate().setUserId("1");
		// MERGE keyed on fid lets the insert run again when the row is already stored. The entry
		// row below hangs under the bill through fid 3611.
		DB.execute(DBRoute.basedata, "MERGE INTO t_opf_bill (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 3611, "OP-S" });
		DB.execute(DBRoute.basedata, "MERGE INTO t_opf_bill_e (fentryid, fid, fseq, fqty) KEY (fentryid) VALUES (?, ?, ?, ?)",
				new Object[] { 3612, 3611, 1, 2 });

		// Pushes only the bill with id 3611, selected as a single list row.
		ConvertOperationResult result = ConvertServiceHelper.push(new PushArgs("opf_bill", "opf_target",
				Collections.singletonList(new ListSelectedRow(3611L))));

		assertTrue(result.getMessage(), result.isSuccess());
		// An empty callback is passed, and the target bills are loaded with opf_target's metadata.
		List<DynamicObject> bills = result.loadTargetDataObjects((objs, type) -> {
		}, EntityMetadataCache.getDataEntityType("opf_target"));
		assertEquals("set by script", bills.get(0).getString("content"));
	}
}
