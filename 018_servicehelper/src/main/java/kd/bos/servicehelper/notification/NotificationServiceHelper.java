/*
 * Delivers pop-up notifications to users over WebSocket and keeps them in a per-user cache. Each
 * send path first prepares the notification with fillInfo, which rejects a missing body or app id,
 * ensures an "ignore" button, assigns an id and stamps the current tenant. It then stores the
 * notification in NotificationClientCache and pushes all of that user's cached notifications in
 * one "showNotification" action. sendNotification addresses users by id, while
 * sendNotificationByLang addresses given sessions and localizes the ignore button. The clear and
 * ignore methods only push the matching client actions and do not touch the cache.
 */
package kd.bos.servicehelper.notification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.notification.NotificationBody;
import kd.bos.notification.NotificationClientCache;
import kd.bos.notification.NotificationFormInfo;
import kd.bos.servicehelper.pushMessage.PushServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 消息通知功能
 */
public class NotificationServiceHelper {

    /**
     * Resource project name passed to ResManager when loading the localized text of the ignore
     * button.
     */
    private static String BOS_SERVICEHELPER = "bos-servicehelper";

    /**
     * 将消息保存到缓存中，并推送给接收用户
     * @param userIds 接收消息的用户ID
     * @param notificationFormInfo 消息
     */
    public static void sendNotification(List<String> userIds , NotificationFormInfo notificationFormInfo){
        // lang is null here, so the ignore button text is not replaced with a specific locale's
        // entry.
        fillInfo(notificationFormInfo,null);
        sendByUserId(userIds, notificationFormInfo);
    }

    /**
     * 根据语言来发送消息
     * @param userSessionIdsMap key是userId value是该用户的SessionId的列表
     * @param notificationFormInfo 消息
     * @param lang notificationFormInfo中的语言
     */
    public static void sendNotificationByLang(Map<String, List<String>> userSessionIdsMap , NotificationFormInfo notificationFormInfo,String lang){
        // The same NotificationFormInfo is prepared and cached once per user entry; repeating this
        // is harmless because fillInfo adds the ignore button and the id only when they are
        // missing.
        Iterator<Map.Entry<String, List<String>>> iterator = userSessionIdsMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String, List<String>> next = iterator.next();
            String userId = next.getKey();
            List<String> sessionIds = next.getValue();
            sendBySessionId(userId, sessionIds, notificationFormInfo,lang);
        }
    }

    /**
     * <pre>
     *     填充通知信息
     * </pre>
     * @param notificationFormInfo 消息内容
     */
    private static void fillInfo(NotificationFormInfo notificationFormInfo,String lang){
        // Both checks throw KDException before anything is changed, so an invalid notification is
        // neither cached nor pushed.
        if(notificationFormInfo.getNotification()==null){
            ErrorCode ec = new ErrorCode("NOTIFICATION_BODY_EMPTY", "NOTIFICATION_BODY_EMPTY");
            throw new KDException(ec);
        }
        if(notificationFormInfo.getNotification().getAppId()==null){
            ErrorCode ec = new ErrorCode("NOTIFICATION_APPID_EMPTY", "NOTIFICATION_APPID_EMPTY");
            throw new KDException(ec);
        }
        List<NotificationBody.ButtonInfo> buttonInfoList = notificationFormInfo.getNotification().getButtonInfo();
        if(CollectionUtils.isEmpty(buttonInfoList)){
            buttonInfoList = new ArrayList<>(16);
            notificationFormInfo.getNotification().setButtonInfo(buttonInfoList);
        }
        NotificationBody.ButtonInfo ignoreButton;
        // An existing ignore button is reused instead of adding a second one, so repeated calls on
        // the same notification do not stack buttons.
        if(!buttonInfoList.stream().anyMatch(v->"ignore".equals(v.getKey()))){
            ignoreButton = new NotificationBody.ButtonInfo();
            ignoreButton.setKey("ignore");
            ignoreButton.setText(ResManager.loadKDString("忽略",
                    "Notification_0", BOS_SERVICEHELPER, new Object[0]));
            buttonInfoList.add(ignoreButton);
        }else {
            ignoreButton = buttonInfoList.stream().filter(v -> "ignore".equals(v.getKey())).findFirst().get();
        }
        // When a language is given, the button text is replaced by that locale's entry of the
        // resource, overriding both the default text and any text the caller set.
        if(StringUtils.isNotBlank(lang)){
            ignoreButton.setText(ResManager.getLocaleString("忽略","Notification_0", BOS_SERVICEHELPER).get(lang));
        }
        // The id is generated once and then kept, because it is the key under which the
        // notification is cached.
        if(notificationFormInfo.getNotification().getNotificationId()==null){
            notificationFormInfo.getNotification().setNotificationId(UUID.randomUUID().toString());
        }
        notificationFormInfo.getNotification().setTenantId(RequestContext.get().getTenantId());
    }


    private static void sendByUserId(List<String> userIds , NotificationFormInfo notificationFormInfo){
        for (String userId : userIds) {
            // Caching before reading back means the pushed list includes this notification along
            // with earlier ones still cached for the user.
            NotificationClientCache.putNotificationFormInfo(userId,
                    notificationFormInfo.getNotification().getNotificationId(), notificationFormInfo);
            List<NotificationFormInfo> userAllNotificationFormInfos = NotificationClientCache.getUserAllNotificationFormInfos(userId);
            List<NotificationBody> notificationBodyList = new ArrayList<>(16);
            if(CollectionUtils.isNotEmpty(userAllNotificationFormInfos)){
                for (NotificationFormInfo notificationFormInfo1 : userAllNotificationFormInfos) {
                    notificationBodyList.add(notificationFormInfo1.getNotification());
                }
            }
            // Nothing is pushed when the cache returns no notifications for the user.
            if(CollectionUtils.isNotEmpty(notificationBodyList)){
                Map<String,Object> param = new HashMap<>(16);
                param.put("notification",notificationBodyList);
                PushServiceHelper.sendWebSocketAction("showNotification",param, Arrays.asList(userId));
            }
        }
    }

    /**
     * 直接根据sessionIds来推送消息
     * @param userId
     * @param sessionIds
     * @param notificationFormInfo
     * @param lang 忽略按钮文本所用的语言
     */
    private static void sendBySessionId(String userId, List<String> sessionIds , NotificationFormInfo notificationFormInfo,String lang){
        fillInfo(notificationFormInfo,lang);
        NotificationClientCache.putNotificationFormInfo(userId,
                notificationFormInfo.getNotification().getNotificationId(), notificationFormInfo);
        List<NotificationFormInfo> userAllNotificationFormInfos = NotificationClientCache.getUserAllNotificationFormInfos(userId);
        List<NotificationBody> notificationBodyList = new ArrayList<>(16);
        if(CollectionUtils.isNotEmpty(userAllNotificationFormInfos)){
            for (NotificationFormInfo notificationFormInfo1 : userAllNotificationFormInfos) {
                // Earlier cached notifications are prepared again with this language, so every
                // ignore button in the pushed list shows the same locale.
                fillInfo(notificationFormInfo1,lang);
                notificationBodyList.add(notificationFormInfo1.getNotification());
            }
        }
        if(CollectionUtils.isNotEmpty(notificationBodyList)){
            Map<String,Object> param = new HashMap<>(16);
            param.put("notification",notificationBodyList);
            // Pushed only to the listed sessions, unlike sendByUserId, which addresses the user
            // id.
            PushServiceHelper.sendWebSocketActionBySession("showNotification",param,sessionIds.toArray(new String[sessionIds.size()]));
        }
    }

    /**
     * 清除所有的消息通知
     * @param userId 用户ID
     */
    public static void sendClearNotification(String userId){
        // Sends an empty payload; the client action name alone tells the client what to do.
        PushServiceHelper.sendWebSocketAction("clearNotification",new HashMap<>(),Arrays.asList(userId));
    }

    /**
     * 忽略某一条消息
     * @param userId 用户ID
     * @param notificationId 消息UUID
     */
    public static void sendIgnoreNotification(String userId,String notificationId){
        // Only the notification id is sent to the client; the cached entry is not removed here.
        Map<String,Object> param = new HashMap<>(1);
        param.put("notificationId", notificationId);
        PushServiceHelper.sendWebSocketAction("ignoreNotification",param,Arrays.asList(userId));
    }
}
