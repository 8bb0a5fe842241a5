package kd.bos.designer.earlywarn.schedule.widget;

import static kd.bos.form.BuiltFormFixture.open;
import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.earlywarn.warnschedule.WarnMessageConfig;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiver;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType.SendType;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;

public class WSEditMessageViewHolderTest {

	private static WarnScheduleMetadata schedule(WarnMessageConfig config) {
		WarnScheduleMetadata meta = new WarnScheduleMetadata();
		meta.setWarnSchedule(new WarnSchedule());
		meta.getWarnSchedule().setMessageConfig(config);
		return meta;
	}

	@Test
	public void theMessageSettingsOfAScheduleAreShownCheckedAndSavedBack() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("ws");
		MainEntityType type = new MainEntityType("ws_edit");
		for (String field : new String[] { "msg_type_center", "msg_type_yzj", "msg_type_sms", "msg_type_email",
				"msg_type_qyweixin", "msg_receiver", "msg_title", "merge_msg", "msg_single_content", "msg_merge_content" }) {
			FieldProp prop = new FieldProp();
			prop.setName(field);
			type.registerSimpleProperty(prop);
		}
		IFormView view = open(type, () -> new Control[0], null, params());
		WSEditMessageViewHolder holder = new WSEditMessageViewHolder(view, view.getModel(), view.getService(IPageCache.class));
		WarnMessageConfig config = new WarnMessageConfig();
		config.setSendTypes(Arrays.asList(new WarnMessageSendType(SendType.Email)));
		WarnMessageReceiver receiver = new WarnMessageReceiver();
		receiver.setName("creator");
		WarnMessageReceiverType receivers = new WarnMessageReceiverType();
		receivers.setReceivers(Collections.singletonList(receiver));
		config.setReceiverTypes(Collections.singletonList(receivers));
		config.setTitle("late");
		config.setSingleContent("bill {no} is late");
		config.setMergeSendMessage(true);

		holder.init(schedule(config));
		assertEquals("creator", view.getModel().getValue("msg_receiver"));
		// merged sending needs its own content
		assertFalse(holder.checkData());
		holder.setMergeContent("{count} bills are late");
		assertTrue(holder.checkData());

		WarnScheduleMetadata saved = schedule(null);
		holder.assemble(saved);
		WarnMessageConfig savedConfig = saved.getWarnSchedule().getMessageConfig();
		assertEquals(SendType.Email, savedConfig.getSendTypes().get(0).getSendType());
		assertEquals("creator", savedConfig.getReceiverTypes().get(0).getReceivers().get(0).getName());
		assertEquals("{count} bills are late", savedConfig.getMergeContent());
	}
}
