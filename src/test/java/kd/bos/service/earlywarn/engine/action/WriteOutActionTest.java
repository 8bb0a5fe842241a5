/*
 * Checks that WriteOutAction passes the warned rows to the write-out plug-in named in the early
 * warning scheme. The test saves scheme kdtest_ewout with Keeper as its enabled write-out, loads
 * the scheme back, puts one row in the context and runs the action. Keeper adds the rows it
 * receives to the static list written, which the assertion counts.
 */
package kd.bos.service.earlywarn.engine.action;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EWPlugin;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnWriteOut;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;

/** An early warning run hands the warned rows to the write-out plug-in its scheme names. */
public class WriteOutActionTest {

	/**
	 * Static so the test can read what Keeper collected, since the action creates Keeper from its
	 * class name rather than receiving this instance.
	 */
	public static final List<Object> written = new ArrayList<>();

	/** A write-out plug-in: keeps the rows it is given. */
	public static class Keeper implements IEarlyWarnWriteOut {
		@Override
		public void writeOut(DynamicObjectCollection dataList, EarlyWarnContext context) {
			written.addAll(dataList);
		}
	}

	@Test
	public void theSchemesWriteOutPlugInGetsTheWarnedRows() {
		RequestContext.getOrCreate().setUserId("1");
		EarlyWarnMetadata scheme = new EarlyWarnMetadata();
		scheme.setId("kdtest_ewout");
		scheme.setModelType("EarlyWarnModel");
		scheme.setNumber("kdtest_ewout");
		scheme.setName(new LocaleString("write out"));
		EWPlugin plugin = new EWPlugin();
		plugin.setEnabled(true);
		// Only the class name is stored, so the action must create Keeper itself.
		plugin.setClassName(Keeper.class.getName());
		scheme.getWarnElement().getWriteOuts().add(plugin);
		new MetadataWriter("EarlyWarnModel").save(scheme);
		EarlyWarnContext context = new EarlyWarnContext();
		// Read back from storage rather than taken from the scheme object, so the saved metadata
		// is what names the plug-in.
		context.setEarlyWarn(EarlyWarnMetaServicHelper.loadMetasByMasterId("kdtest_ewout").get(0).getWarnElement());
		DynamicObjectCollection rows = new DynamicObjectCollection();
		// A bare row of an ad hoc type; the plug-in only needs to receive it.
		rows.add(new DynamicObject(new DynamicObjectType("kdtest_ewrow")));
		context.setWarnDataList(rows);

		new WriteOutAction().execute(context, new EngineLog());

		assertEquals(1, written.size());
	}
}
