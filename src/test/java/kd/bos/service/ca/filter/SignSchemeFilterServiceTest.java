/*
 * Checks that a save of bos_controlsample is refused when a signature scheme signs that form's
 * save and no signature licence is available. The test saves a scheme naming the form, the save
 * operation and an empty field list. It then saves a new bill SG-1, expects failure with the
 * licence message, and confirms no row was written. The scheme is deleted in finally, so other
 * saves of this form are not signed.
 */
package kd.bos.service.ca.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * A bill whose signature scheme signs its save is signed only behind the licence of the signature feature.
 */
public class SignSchemeFilterServiceTest {

	@Test
	public void aSaveToSignIsRefusedWithoutTheSignatureLicence() {
		RequestContext.getOrCreate().setUserId("1");
		MainEntityType schemeType = EntityMetadataCache.getDataEntityType("sign_scheme");
		DynamicObject scheme = new DynamicObject(schemeType);
		scheme.set("formnumber", "bos_controlsample");
		// An empty JSON array names no fields, yet the save is still stopped by the licence check.
		scheme.set("signfield", "[]");
		scheme.set("signoperate", "save");
		BusinessDataWriter.save(schemeType, new Object[] { scheme });
		try {
			DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_controlsample"));
			bill.set("billno", "SG-1");
			OperationResult result = OperationServiceHelper.executeOperate("save", "bos_controlsample",
					new DynamicObject[] { bill }, OperateOption.create());

			assertFalse(result.isSuccess());
			assertEquals("没有可用的许可。", result.getMessage());
			// rs.next() is false only when no SG-1 row exists, so the refused save wrote nothing.
			assertFalse(DB.query(DBRoute.basedata, "SELECT 1 FROM t_bos_controlsample WHERE fbillno = ?", new Object[] { "SG-1" },
					rs -> rs.next()));
		} finally {
			BusinessDataWriter.delete(schemeType, new Object[] { scheme.getPkValue() });
		}
	}
}
