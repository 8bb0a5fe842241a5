/*
 * Builds a save tracker context for the sample target bill, gives it the bill's link set, creates
 * the plug-in proxy and checks which classes it made. A second proxy is then built straight from
 * one disabled plug-in entry.
 */
package kd.bos.entity.botp.plugin;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.plugin.sample.bill.writeback.bizcase.WriteBackAllEventSample;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerOpType;

/** The tracker loads the write-back plug-ins of the target sample bill's link set; a disabled one is left out. */
public class WriteBackPlugInProxyTest {

	@Test
	public void theEnabledPlugInsOfTheLinkSetAreLoaded() {
		RequestContext.getOrCreate().setUserId("1");
		BillEntityType bill = (BillEntityType) EntityMetadataCache.getDataEntityType("demo_bill2");
		BFTrackerContext context = new BFTrackerContext(bill, BFTrackerOpType.Save, null, null, null);
		// Set before createPlugInProxy, because the proxy's plug-ins come from this link set.
		context.setLinkSet(EntityMetadataCache.getLinkSet("demo_bill2"));

		context.createPlugInProxy();
		List<IWriteBackPlugIn> plugins = context.getPlugInProxy().getPlugIns();
		// The link set yields one enabled plug-in, and it is instantiated as
		// WriteBackAllEventSample.
		assertEquals(1, plugins.size());
		assertEquals(WriteBackAllEventSample.class, plugins.get(0).getClass());

		CRPlugin disabled = new CRPlugin();
		disabled.setClassName(WriteBackAllEventSample.class.getName());
		disabled.setEnabled(false);
		// Built directly from a list, the proxy skips the disabled entry and holds no plug-in.
		assertEquals(0, new WriteBackPlugInProxy(Collections.singletonList(disabled)).getPlugIns().size());
	}
}
