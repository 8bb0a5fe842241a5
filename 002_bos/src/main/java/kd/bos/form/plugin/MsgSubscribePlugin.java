/*
 * Fills a form with up to two of the newest subscription messages and opens a message's link when
 * its label is clicked. The messages come over HTTP from a host named by a system property. After
 * data binding, showSubscribe asks getYzjMsgList for the list. That call first gets a ticket
 * through getYzjTicket, which encrypts a JSON payload holding the user's open ID with the tenant's
 * cached private key. It then chooses the account to read from the page cache, the user's saved
 * choice, or the first account the host reports. Each shown message stores its link in the page
 * cache under its label key, and click reads it back from there.
 */
package kd.bos.form.plugin;

import java.net.URLEncoder;
import java.security.Key;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.CacheLoginData;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.util.EncryptUtils;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.JSONUtils;

import org.apache.commons.codec.binary.Base64;

public class MsgSubscribePlugin extends AbstractFormPlugin implements IFormPlugin {
	private static final String YUNZHIJIAAPPHOST = "YunZhiJiaAppHost";
	private static final String MSGTYPE = "msgType";

	@Override
	public void initialize() {
		// The three detail labels are the click targets; showSubscribe stores a URL under the key
		// of each label it fills.
		Label label1 = (Label) getControl("lbldetail1");
		Label label2 = (Label) getControl("lbldetail2");
		Label label3 = (Label) getControl("lbldetail3");

		label1.addClickListener(this);
		label2.addClickListener(this);
		label3.addClickListener(this);
	}

	@Override
	public void afterBindData(EventObject e){
		showSubscribe();
	}
	
	@Override
	public void click(EventObject evt) {
		// The source is cast to Label because initialize registers the three detail labels with
		// this plugin.
		Label lable = (Label) evt.getSource();
		String key = lable.getKey();
		if ("".equals(key))
			return;
		IPageCache pageCache = this.getView().getService(IPageCache.class);
		// The cache key is the label key that showSubscribe used when it stored the message link.
		getView().openUrl(pageCache.get(key));

	}

	private static Log log = LogFactory.getLog(MsgSubscribePlugin.class);
	Map<String, Object> msgcache = new HashMap<String, Object>();
	/**
	 * Entity holding each user's saved subscription choice, queried by fuserid in getMsgPublicID.
	 */
	public final static String guid_entityID = "bd_subscribeguidentity";
	/**
	 * Entity whose record with id 1 holds the known accounts as entryentity rows; both plugins
	 * read it.
	 */
	public final static String sub_entityID = "bd_subscribeentity1";
	private String yzjHost = null;

	/**
	 * Returns the host's JSON reply parsed to a map, or null when no ticket was obtained. Any
	 * exception, including network and parse errors, is rethrown wrapped in a KDException.
	 */
	private Map<String, Object> getYzjMsgList() {
		yzjHost = System.getProperty(MsgSubscribePlugin.YUNZHIJIAAPPHOST);
		try {
			Map<String, String> header = getHttpRequestHeaderJson();

			String sYzjTicket = getYzjTicket();
			if (!StringUtils.isNotBlank(sYzjTicket) || sYzjTicket == null) {
				return null;
			}

			// getPublicAccount makes its own ticket request and a second HTTP call. Its result is
			// used only when neither the page cache nor the database yields an account ID.
			String publicAccount = getPublicAccount();

			// 先获取公众账号
			String subMsgID = null;
			// 如果是有切换的消息就显示切换的消息ID，不需要在切换界面再重新获取一次，从缓存获取
			if (getPageCache().get("showPubId") != null) {
				subMsgID = getPageCache().get("showPubId");
			} else // 如果第一次加载界面，获取数据库去获取公众账号ID
			{
				subMsgID = getMsgPublicID();
			}
			if (subMsgID != null) {
				publicAccount = subMsgID;
			}

			// 准备参数
			Map<String, Object> dep = new HashMap<String, Object>();
			// The body asks for at most 500 messages of the account in userId, with type "new" and
			// an empty msgId. It is sent as JSON with the JSON content-type header.
			dep.put("useMS", true);
			dep.put("msgId", "");
			dep.put("count", 500);
			dep.put("userId", publicAccount);
			dep.put("type", "new");
			String sOrgJson = JSONUtils.toString(dep);

			// The ticket goes as a query parameter after the endpoint path, which already ends in
			// '?'.
			String sHttpResponse = HttpClientUtils.postjson((yzjHost + YZJ_SHARE_GETMSGLIST + "ticket=" + sYzjTicket), header, sOrgJson);

			return JSONUtils.cast(sHttpResponse, HashMap.class);
		} catch (Exception e) {
			throw new KDException(e, new ErrorCode("", ""), e.getMessage());
		}

	}

	@Override
	public void itemClick(ItemClickEvent evt) {
	}

	private static final String YZJ_SHARE_GETMSGLIST = "/imsdk/pub/msglist.do?";
	private static final String YZJ_SHARE_GETTICET = "/imsdk/getTicket.do?";
	private static final String YZJ_SHARE_FINDSSBMSGPUB = "/imsdk/pub/findSsbMsgPub.do?";

	/**
	 * Builds the data parameter for the ticket request. It formats a JSON string with the current
	 * user's open ID as privatevalue, restores the tenant's private key from the Base64 KeyData
	 * entry in the login cache, and returns the payload encrypted with that key and
	 * Base64-encoded. A failure to restore the key or to encrypt is logged and rethrown as a
	 * KDException with a localized message.
	 */
	private String getYzjTicketKey() {
		RequestContext requestContext = RequestContext.get();
		String tenantID = CacheKeyUtil.getAcctId();
		String cacheType = CacheLoginData.getType4YzjEKey(tenantID);
		Map<String, String> mpEidKey = CacheLoginData.getCache(cacheType);
		String sYzjPara = String.format("{\"privatevalue\":%s,\"flag\":\"0\",\"bizNo\":\"NEXTCLOUDERP\"}", requestContext.getUserOpenId());
		byte[] keyByte = Base64.decodeBase64(mpEidKey.get("KeyData"));

		String sKey = "";
		Key privateKey = null;
		try {
			privateKey = EncryptUtils.restorePrivateKey(keyByte);
			sKey = EncryptUtils.encryptWithEncodeBase64UTF8(sYzjPara, privateKey);
			return sKey;
		} catch (Exception e) {
			String err = null;
			log.error("获取用租户的KeyFile失败，导致无法无法调用云之家即时通讯组件。");
			err = ResManager.loadKDString("获取用租户的KeyFile失败", "MsgSubscribePlugin_0", "bos-form-business", new Object[0]);
			throw new KDException(e, new ErrorCode("", ""), err);
		}
	}

	/**
	 * Calls the ticket endpoint with the tenant's Eid and the URL-encoded key from
	 * getYzjTicketKey. Returns the "data" field of the JSON reply, or null when the HTTP call
	 * returned null. yzjHost is loaded here when it is null because MsgSubscribeSelPlugin calls
	 * this method on a new instance whose field has not been set.
	 */
	public String getYzjTicket() throws Exception {
		if (yzjHost == null) {
			yzjHost = System.getProperty(MsgSubscribePlugin.YUNZHIJIAAPPHOST);
		}

		String tenantID = CacheKeyUtil.getAcctId();
		String cacheType = CacheLoginData.getType4YzjEKey(tenantID);
		Map<String, String> mpEidKey = CacheLoginData.getCache(cacheType);
		String eid = mpEidKey.get("Eid");
		String sKey = null;

		// 获取ticket需要当前登录的YzjID，这样才能从云之家中获取发送的身份。
		sKey = getYzjTicketKey();
		// URL encoding is needed because Base64 text can contain '+', '/' and '=', which would
		// otherwise change the query string.
		String sgetticket = yzjHost + YZJ_SHARE_GETTICET + "eid=" + eid + "&data=" + URLEncoder.encode(sKey, "UTF-8");
		String ticket = HttpClientUtils.get(sgetticket);
		if (ticket == null) {
			return ticket;
		}

		Map<String, String> mpTicket = JSONUtils.cast(ticket, HashMap.class);
		return mpTicket.get("data");
	}

	private Map<String, String> getHttpRequestHeaderJson() {
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-type", "application/json;charset=UTF-8");
		return header;
	}

	/**
	 * Package-private, so MsgSubscribeSelPlugin in the same package can use it for the
	 * form-encoded account lookup.
	 */
	Map<String, String> getHttpRequestHeaderForm() {
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
		return header;
	}

	/**
	 * Returns the pubid of the first account in the reply's list, or null when the reply is empty
	 * or lists none.
	 */
	private String getPublicAccount() // 获取当前登录用户的所有订阅帐号
	{
		Map<String, String> header = getHttpRequestHeaderForm();
		yzjHost = System.getProperty(MsgSubscribePlugin.YUNZHIJIAAPPHOST);
		try {
			String sYzjTicket = getYzjTicket();

			// Posts with a null body. The reply is cast as a JSON array of account maps, each
			// carrying a pubid.
			String sHttpResponse = HttpClientUtils.post(yzjHost + YZJ_SHARE_FINDSSBMSGPUB + "ticket=" + sYzjTicket, header, null);
			if (StringUtils.isBlank(sHttpResponse)) {
				return null;
			}
			List<Map<String, Object>> pubs = JSONUtils.cast(sHttpResponse, List.class);
			return pubs.isEmpty() ? null : pubs.get(0).get("pubid").toString();
		} catch (Exception e) {
			throw new KDException(e.getMessage());
		}
	}

	/**
	 * Hides flex1 to flex3 and empties the text of lbldetail1 to lbldetail3.
	 */
	private void setCtlUnVisible() {
		// 加载时隐藏所有的图文混排界面以及留白区域
		int count = 3;
		for (int i = 1; i <= count; i++) {
			String btnName = "btndetail" + "";
			btnName += i;

			String imgName = "img" + "";
			imgName += i;

			String lblName = "lbldetail" + "";
			lblName += i;

			String flexName = "flex" + "";
			flexName += i;
			getView().setVisible(false, new String[] { flexName });
			Label lbl = (Label) getControl(lblName);
			lbl.setText("");
		}
	}

	/**
	 * Finds the first row of guid_entityID for this user (ordered by id) and parses its FSubNumID.
	 * It then queries the sub_entityID record with id 1 that has an entryentity row with that id.
	 * It returns the fpubid of the first entry row of the returned record and, as a side effect,
	 * sets lbltitle to the saved fname. Returns null when the user has no saved row or no record
	 * matches.
	 */
	private String getMsgPublicID() {
		// 获取数据库中保存对应关系的公众账号ID
		RequestContext requestContext = RequestContext.get();
		// The user ID must parse as a long; a non-numeric ID throws NumberFormatException.
		long userid = Long.parseLong(requestContext.getUserId());

		ORM orm = ORM.create();
		QFilter filter = new QFilter("fuserid", "=", userid);
		QFilter[] filters = new QFilter[] { filter };
		List<DynamicObject> dyMsgGuidDetails = orm.query(guid_entityID,
				"id,FUserID,FSubNumID,FMsgQty,FIsRolling,FGroupID,fname",
				filters, "id asc");

		if (dyMsgGuidDetails.size() > 0) {
			DynamicObject dyMsgGuidDetail = dyMsgGuidDetails.get(0);
			Long pubMsgID = Long.parseLong(dyMsgGuidDetail.get("FSubNumID")
					.toString());

			// This is the same record with id 1 that MsgSubscribeSelPlugin updates with the host's
			// account list.
			QFilter filterMsg = new QFilter("id", "=", 1);
			QFilter filterMsg1 = new QFilter("entryentity.id", "=", pubMsgID);
			QFilter filterMsgs[] = new QFilter[] { filterMsg, filterMsg1 };
			List<DynamicObject> dcs = orm.query(sub_entityID, filterMsgs);

			for (DynamicObject dyO : dcs) {
				Iterator iterator = dyO.getDynamicObjectCollection("entryentity")
						.iterator();
				if (iterator.hasNext()) {

					DynamicObject entry = (DynamicObject) iterator.next();
					Label label = (Label) getControl("lbltitle");
					label.setText(dyMsgGuidDetail.get("fname").toString());
					return entry.get("fpubid").toString();
				}
			}
		}
		return null;
	}

	/**
	 * Reads data.list from the reply, sorts it newest first by sendTime, and fills the detail
	 * slots in order with messages whose msgType is 5 or 6. A type 5 message takes its link from
	 * the "value" of the first param.attach entry and sets no picture. A type 6 message takes its
	 * picture from the "name" and its link from the "url" of the first param.list entry. Each
	 * filled slot shows the message content, becomes visible, and caches its link under its label
	 * key.
	 */
	public void showSubscribe() {
		
		Map<String, Object> msglist = getYzjMsgList();
		if (msglist == null) {
			return;
		}
		if (msglist.size() <= 0) {
			return;
		}

	
		 Map<String, Object> items = (Map<String, Object>) msglist.get("data");
		 if (items == null) {
		 return;
		 }
		 ArrayList<Map<String, Object>> lst = (ArrayList<Map<String,
		 Object>>) items.get("list");
		 if (lst.size() <= 0) {
		 return;
		 }

		// Orders by sendTime parsed as yyyy-MM-dd HH:mm:ss, latest first. For 10:00 against 09:00
		// the method returns -1, so the 10:00 message comes first. A parse failure is logged and
		// the pair is treated as equal.
		lst.sort(new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> arg0, Map<String, Object> arg1) {
				DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date d1 = fmtDate.parse(arg0.get("sendTime").toString());
					Date d2 = fmtDate.parse(arg1.get("sendTime").toString());

					if (d1.getTime() < d2.getTime())
						// 第一个比第二个时间早，则排在后面,降序
						return 1;
					if (d1.getTime() <= d2.getTime())
						return 0;

					else
						return -1;// 不用交换

				} catch (Exception exception) {
					log.error(exception.getMessage());
				}
				return 0;

			}
		});

		// cout counts only accepted messages, so it is also the 1-based slot suffix. The second
		// type 5 or 6 message fills lbldetail2, and the third ends the loop.
		int cout = 0;
		for (Map<String, Object> msgsel : lst) {
			// msgType is compared as trimmed text, so a JSON number 5 and a string "5" both match.
			if (!("5".equals(msgsel.get(MSGTYPE).toString().trim()) || "6".equals(msgsel.get(MSGTYPE).toString().trim()))) {
				continue;
			}
			cout++;
			if (cout > 2) {
				break;
			}
			String btnName = "btndetail";
			btnName += cout;

			String imgName = "img";
			imgName += cout;

			String lblName = "lbldetail";
			lblName += cout;

			String flexName = "flex";
			flexName += cout;

			// 判断是否为文本型的消息
			Map<String, Object> param = (Map<String, Object>) msgsel.get("param");
			if ("5".equals(msgsel.get(MSGTYPE).toString().trim())) {
				ArrayList<Map<String, Object>> lstDetail = (ArrayList<Map<String, Object>>) param.get("attach");
				Map<String, Object> mapDetail = lstDetail.get(0);

				Image image = (Image) getControl(imgName);

				Label label = (Label) getControl(lblName);
				label.setText(msgsel.get("content").toString());

				getView().setVisible(true, new String[] { flexName, lblName, imgName });
				String msgurl = (String) mapDetail.get("value");
				IPageCache pageCache = this.getView().getService(IPageCache.class);
				pageCache.put(lblName, msgurl);
			} else {
				// 为图文混排型
				ArrayList<Map<String, Object>> lstDetail = (ArrayList<Map<String, Object>>) param.get("list");
				Map<String, Object> mapDetail = lstDetail.get(0);

				Image image = (Image) getControl(imgName);
				image.setUrl(mapDetail.get("name").toString());

				Label label = (Label) getControl(lblName);
				label.setText(msgsel.get("content").toString());

				getView().setVisible(true, new String[] { flexName, lblName, imgName });
				String msgurl = (String) mapDetail.get("url");
				IPageCache pageCache = this.getView().getService(IPageCache.class);
				pageCache.put(lblName, msgurl);
			}
		}
	}
}
