/*
 * Opens the warning schedule message form and wraps its view, model and page cache in a
 * WSEditMessageViewHolder. A config with email sending, one receiver named creator, a title,
 * single content and merged sending is loaded with init, checked with checkData, and written with
 * assemble into a new schedule. checkData must fail until merge content is set. The assembled
 * config must then carry the send type, the receiver and that merge content.
 */
package kd.bos.designer.earlywarn.schedule.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.earlywarn.warnschedule.WarnMessageConfig;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiver;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType.SendType;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;

public class WSEditMessageViewHolderTest {

	/**
	 * Wraps a config in new schedule metadata; with null it gives an empty target for assemble.
	 */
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
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_warnschedule_message");
		IFormView view = FormFixture.show(parameter);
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
		// The single receiver's name is shown in msg_receiver.
		assertEquals("creator", view.getModel().getValue("msg_receiver"));
		// merged sending needs its own content
		assertFalse(holder.checkData());
		// Setting merge content is what lets checkData pass while merged sending is on.
		holder.setMergeContent("{count} bills are late");
		assertTrue(holder.checkData());

		WarnScheduleMetadata saved = schedule(null);
		holder.assemble(saved);
		// assemble has written a new config into the schedule, whose config was null before.
		WarnMessageConfig savedConfig = saved.getWarnSchedule().getMessageConfig();
		assertEquals(SendType.Email, savedConfig.getSendTypes().get(0).getSendType());
		assertEquals("creator", savedConfig.getReceiverTypes().get(0).getReceivers().get(0).getName());
		assertEquals("{count} bills are late", savedConfig.getMergeContent());
	}
}
