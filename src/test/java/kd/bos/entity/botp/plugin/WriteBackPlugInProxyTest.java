package kd.bos.entity.botp.plugin;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.plugin.args.BeforeTrackEventArgs;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerOpType;

/** The write-back plug-ins of a bill's link set hear the tracker's events; a disabled one is left out. */
public class WriteBackPlugInProxyTest {

	static final List<String> heard = new ArrayList<>();

	public static class Listening extends AbstractWriteBackPlugIn {
		@Override
		public void beforeTrack(BeforeTrackEventArgs e) {
			heard.add(getClass().getSimpleName() + " " + getOpType() + " " + e.getDataEntity().getDataEntityType().getName());
		}
	}

	public static class Disabled extends Listening {
	}

	private static CRPlugin plugin(Class<?> type, boolean enabled) {
		CRPlugin plugin = new CRPlugin();
		plugin.setClassName(type.getName());
		plugin.setType(0);
		plugin.setEnabled(enabled);
		return plugin;
	}

	@Test
	public void theEnabledPlugInsOfTheLinkSetHearTheTrackersEvents() {
		heard.clear();
		BillEntityType bill = new BillEntityType("wb_target");
		LinkSetElement linkSet = new LinkSetElement();
		linkSet.setConvRulePlugIns(Arrays.asList(plugin(Listening.class, true), plugin(Disabled.class, false)));
		BFTrackerContext context = new BFTrackerContext(bill, BFTrackerOpType.Save, null, null, null);
		context.setLinkSet(linkSet);

		context.createPlugInProxy();
		context.getPlugInProxy().setContext(bill, "Save", null);
		context.getPlugInProxy().fireBeforeTrack(new BeforeTrackEventArgs(new DynamicObject(bill)));

		assertEquals(Arrays.asList("Listening Save wb_target"), heard);
	}
}
