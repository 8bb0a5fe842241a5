/*
 * Checks that the attachment manager service asks the plug-in named in the public parameters
 * before each operation, and writes a log row after one. The test signs in as user 7 and registers
 * NoRemoval under the service name AmsNoRemoval. It stores a public parameter naming that service,
 * then asks whether Remove and Download may run and logs a Download for attachment 9301. The
 * finally block deletes the stored parameter row and clears the parameter cache, so later tests
 * read the defaults again.
 */
package kd.bos.service.attachment;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.control.events.attach.manager.AttachOpEvent;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.AttachmentOpType;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.mservice.attachment.IAttachmentManagerService;
import kd.bos.param.ParameterCache;
import kd.bos.param.ParameterReader;
import kd.bos.param.ParameterWriter;
import kd.bos.service.ServiceFactory;

public class AttachmentManagerServiceTest {

	/** An app's attachment plug-in, registered under the "managerservice" public parameter. */
	public static class NoRemoval {
		/**
		 * Cancels only Remove and sets the text the service must pass back as cancleMsg. Any other
		 * operation type is returned uncancelled, which is why Download stays enabled.
		 */
		public AttachOpEvent checkOpRight(AttachOpEvent event) {
			if (event.getOpType() == AttachmentOpType.Remove) {
				event.setCancel(true);
				event.setCancelMsg("kept");
			}
			return event;
		}

		/**
		 * Left empty, so the log row asserted below is written by the service itself and not by
		 * this plug-in.
		 */
		public void afterDoOperation(AttachOpEvent event) {
		}
	}

	@Test
	public void registeredPluginMayCancelAndEveryOperationIsLogged() {
		RequestContext.getOrCreate().setUserId("7");
		RequestContext.get().setAccountId("ams_acct");
		// The name AmsNoRemoval must match the servicename inside the parameter JSON below, or the
		// service cannot reach this class.
		ServiceFactory.putService("AmsNoRemoval", NoRemoval.class.getName());
		// the public parameter form names the plug-in, saved as its page saves it
		DynamicObject publicParameter = ParameterReader.getPublicParameter();
		publicParameter.set("managerservice", "{\"factoryqualifiedprefix\":\"kd.bos.service\",\"appid\":\"bos\",\"servicename\":\"AmsNoRemoval\"}");
		ParameterWriter.saveSystemParameter(null, null, "0", 0L, 0L, new DcJsonSerializer(new DynamicObjectSerializationBinder(
				publicParameter.getDynamicObjectType())).serializeToString(publicParameter, null));
		try {
			IAttachmentManagerService service = ServiceFactory.getService(IAttachmentManagerService.class);
			AttachmentInfo info = new AttachmentInfo();
			info.setAttSourceType(AttachmentType.attachmentpanel);
			// 9301 is the key the log query searches for, so the asserted row can only come from
			// this test.
			info.setAttPkId(9301L);
			List<AttachmentInfo> infos = Collections.singletonList(info);

			// The plug-in cancelled Remove, so the service reports enable as false and relays the
			// plug-in's message under the key cancleMsg.
			Map<String, Object> remove = service.beforeDoOperation(infos, AttachmentOpType.Remove);
			assertEquals(Boolean.FALSE, remove.get("enable"));
			assertEquals("kept", remove.get("cancleMsg"));
			assertEquals(Boolean.TRUE, service.beforeDoOperation(infos, AttachmentOpType.Download).get("enable"));

			service.afterDoOperation(infos, AttachmentOpType.Download);
			// F7 is the operation code F, trimmed of any column padding, joined with user id 7 set
			// at the top. A null result would mean no row was logged for 9301.
			assertEquals("F7", DB.query(DBRoute.basedata, "SELECT FOPTYPE, FUSERID FROM T_BAS_ATTACHMENT_OPLOG "
					+ "WHERE FATTPKID = ?", new Object[] { 9301L }, rs -> rs.next() ? rs.getString(1).trim() + rs.getLong(2) : null));
		} finally {
			// Both steps are needed: deleting the row alone would leave a cached copy that still
			// names the plug-in.
			DB.execute(DBRoute.basedata, "DELETE FROM T_BAS_SYSPARAMETER WHERE FPARAMID = ?", new Object[] { "bos_publicparameter" });
			ParameterCache.removeParameter(null, null);
		}
	}
}
