/*
 * Binds the message part of a warning-schedule edit form to the schedule's WarnMessageConfig. init
 * sets one checkbox per send type, then stores the receiver types as JSON in the page cache and
 * their joined names in the receiver field. It also fills in the title, the merge flag and the
 * single and merge contents. checkData validates the page, and assemble builds a new config from
 * the checkboxes, the cached receivers and the text fields. Receivers live in two places: the
 * cache, which assemble reads, and the names field, which checkData reads.
 * setSelectedReceiverTypes updates both.
 */
package kd.bos.designer.earlywarn.schedule.widget;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.earlywarn.warnschedule.WarnMessageConfig;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiver;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType.SendType;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;

public class WSEditMessageViewHolder {

    /**
     * Model keys of the five send-type checkboxes; init and getSendTypes map each one to a single
     * SendType value in both directions.
     */
    private static final String MSG_TYPE_CENTER = "msg_type_center";

    private static final String MSG_TYPE_YZJ = "msg_type_yzj";

    private static final String MSG_TYPE_SMS = "msg_type_sms";

    private static final String MSG_TYPE_EMAIL = "msg_type_email";

    private static final String MSG_TYPE_QYWEIXIN = "msg_type_qyweixin";

    public static final String MSG_RECEIVER = "msg_receiver";

    private static final String MSG_TITLE = "msg_title";

    private static final String MSG_MERGE_MSG = "merge_msg";

    public static final String MSG_SINGLE_CONTENT = "msg_single_content";

    public static final String MSG_MERGE_CONTENT = "msg_merge_content";

    /**
     * Page cache key holding the selected receiver types as a JSON list.
     */
    private static final String SELECTED_RECEIVER_CACHE = "selected_receiver_cache";

    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

    private IFormView view;

    private IPageCache cache;

    private IDataModel model;

    public WSEditMessageViewHolder(IFormView viewPro, IDataModel modelPro, IPageCache cachePro) {
        this.cache = cachePro;
        this.model = modelPro;
        this.view = viewPro;
    }

    public void init(WarnScheduleMetadata meta) {

        WarnSchedule warnSchedule = meta.getWarnSchedule();

        WarnMessageConfig config = warnSchedule.getMessageConfig();
        // A schedule without a message config is shown from a freshly constructed config.
        config = config == null ? new WarnMessageConfig() : config;

        List<WarnMessageSendType> sendTypes = config.getSendTypes();
        // The send types are collected into a set, so duplicates collapse and each checkbox
        // becomes a simple membership test.
        Set<SendType> sendTypeSet = sendTypes.stream().map(s -> s.getSendType()).collect(Collectors.toSet());
        model.setValue(MSG_TYPE_CENTER, sendTypeSet.contains(SendType.MessageCenter));
        model.setValue(MSG_TYPE_YZJ, sendTypeSet.contains(SendType.Yzj));
        model.setValue(MSG_TYPE_SMS, sendTypeSet.contains(SendType.Sms));
        model.setValue(MSG_TYPE_EMAIL, sendTypeSet.contains(SendType.Email));
        model.setValue(MSG_TYPE_QYWEIXIN, sendTypeSet.contains(SendType.QyWeixin));

        setSelectedReceiverTypes(config.getReceiverTypes());

        model.setValue(MSG_TITLE, config.getTitle());
        model.setValue(MSG_MERGE_MSG, config.isMergeSendMessage());

        model.setValue(MSG_SINGLE_CONTENT, config.getSingleContent());
        model.setValue(MSG_MERGE_CONTENT, config.getMergeContent());
    }

    /**
     * Changing the early warn clears both message contents; the title, receivers and send types
     * stay as they are.
     */
    public void changeEarlyWarn() {
        model.setValue(MSG_SINGLE_CONTENT, "");
        model.setValue(MSG_MERGE_CONTENT, "");
    }

    public String getSingleContent() {
        return StringKit.toSafeString(model.getValue(MSG_SINGLE_CONTENT));
    }

    public void setSingleContent(String message) {
        model.setValue(MSG_SINGLE_CONTENT, message);
    }

    public String getMergeContent() {
        return StringKit.toSafeString(model.getValue(MSG_MERGE_CONTENT));
    }

    public void setMergeContent(String message) {
        model.setValue(MSG_MERGE_CONTENT, message);
    }

    /**
     * An empty list stores "" rather than a JSON array, and getSelectedReceiverTypes treats that
     * blank value as an empty ArrayList. Cache and names field are updated together here.
     */
    public void setSelectedReceiverTypes(List<WarnMessageReceiverType> list) {
        String json = list.isEmpty() ? "" : SerializationUtils.toJsonString(list);
        cache.put(SELECTED_RECEIVER_CACHE, json);
        model.setValue(MSG_RECEIVER, getReceiverNames(list));
    }

    public List<WarnMessageReceiverType> getSelectedReceiverTypes() {
        String json = cache.get(SELECTED_RECEIVER_CACHE);
        return StringKit.isBlank(json) ? new ArrayList<>()
                : SerializationUtils.fromJsonStringToList(json, WarnMessageReceiverType.class);
    }

    /**
     * Flattens the receivers of all types in list order and joins their names with StringKit.join.
     * For example, types holding receivers [A, B] and [C] yield names A, B, C.
     */
    private String getReceiverNames(List<WarnMessageReceiverType> list) {
        List<String> names = new LinkedList<>();
        for (WarnMessageReceiverType type : list) {
            for (WarnMessageReceiver receiver : type.getReceivers()) {
                names.add(receiver.getName());
            }
        }
        return StringKit.join(names);
    }

    /**
     * Checks run in order, and the first failure shows one tip and returns false. Merge content is
     * required only when the merge flag is checked.
     */
    public boolean checkData() {
        List<WarnMessageSendType> sendTypes = getSendTypes();
        if (sendTypes.isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("请选择预警消息发送方式。", "WSEditMessageViewHolder_0",
                    BOS_DESIGNER_PLUGIN, new Object[] {}));
            return false;
        }

        // Receivers are checked through the displayed names field, not through the cached list.
        Object receiver = model.getValue(MSG_RECEIVER);
        if (StringUtils.isBlank(receiver)) {
            view.showTipNotification(ResManager.loadKDString("请选择预警消息接收人。", "WSEditMessageViewHolder_4",
                    BOS_DESIGNER_PLUGIN, new Object[] {}));
            return false;
        }

        if (StringKit.isBlank(getTitle())) {
            view.showTipNotification(ResManager.loadKDString("请设置预警消息标题。", "WSEditMessageViewHolder_1",
                    BOS_DESIGNER_PLUGIN, new Object[] {}));
            return false;
        }

        if (StringKit.isBlank(getSingleContent())) {
            view.showTipNotification(ResManager.loadKDString("请设置预警内容。", "WSEditMessageViewHolder_2",
                    BOS_DESIGNER_PLUGIN, new Object[] {}));
            return false;
        }

        if (getBooleanValue(MSG_MERGE_MSG) && StringKit.isBlank(getMergeContent())) {
            view.showTipNotification(ResManager.loadKDString("请设置合并预警内容。", "WSEditMessageViewHolder_3",
                    BOS_DESIGNER_PLUGIN, new Object[] {}));
            return false;
        }
        return true;
    }

    private String getTitle() {
        return StringKit.toSafeString(model.getValue(MSG_TITLE));
    }

    /**
     * A null checkbox value counts as unchecked.
     */
    private boolean getBooleanValue(String key) {
        Boolean value = (Boolean) model.getValue(key);
        return value == null ? false : value;
    }

    /**
     * Builds a new list in a fixed order: center, yzj, sms, email, qyweixin. For example, with
     * only sms and email checked, it returns [Sms, Email].
     */
    private List<WarnMessageSendType> getSendTypes() {
        List<WarnMessageSendType> types = new ArrayList<>();
        if (getBooleanValue(MSG_TYPE_CENTER)) {
            types.add(new WarnMessageSendType(SendType.MessageCenter));
        }
        if (getBooleanValue(MSG_TYPE_YZJ)) {
            types.add(new WarnMessageSendType(SendType.Yzj));
        }
        if (getBooleanValue(MSG_TYPE_SMS)) {
            types.add(new WarnMessageSendType(SendType.Sms));
        }
        if (getBooleanValue(MSG_TYPE_EMAIL)) {
            types.add(new WarnMessageSendType(SendType.Email));
        }
        if (getBooleanValue(MSG_TYPE_QYWEIXIN)) {
            types.add(new WarnMessageSendType(SendType.QyWeixin));
        }
        return types;
    }

    /**
     * A new config replaces any existing one on the schedule each time. Merge content is saved
     * even when the merge flag is off.
     */
    public void assemble(WarnScheduleMetadata meta) {

        WarnMessageConfig config = new WarnMessageConfig();

        config.setSendTypes(getSendTypes());
        config.setReceiverTypes(getSelectedReceiverTypes());
        config.setTitle(getTitle());
        config.setSingleContent(getSingleContent());
        config.setMergeSendMessage(getBooleanValue(MSG_MERGE_MSG));
        config.setMergeContent(getMergeContent());

        WarnSchedule schedule = meta.getWarnSchedule();
        schedule.setMessageConfig(config);
    }
}
