/*
 * Avatar field tied to a user basedata property. A click runs every before-click listener and,
 * unless one cancels, the click step. That step first opens a PC chat with the referenced user
 * when ParameterHelper.isYzjEnable() is true, then runs the click listeners. The chat path reads
 * the user from the form model, queries bos_user for its name and open id, gets a chat group
 * through a helper class loaded by reflection, and sends the group id to the client as a
 * "chatToYZJ_PC" action.
 */
package kd.bos.form.field;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ISuportClick;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSObject;

@KSObject
public class UserAvatarEdit extends BasedataPropEdit implements ISuportClick
{
	private static final String BOS_FORM_CORE = "bos-form-core";

	protected List<ClickListener> clickListeners = new ArrayList<ClickListener>();


	@Override
	public void addClickListener(ClickListener clickListener)
	{
		this.clickListeners.add(clickListener);
	}

	@Override
	public void addItemClickListener(ItemClickListener listener)
	{

	}

	public void click()
	{
		BeforeClickEvent e = new BeforeClickEvent(this);
		fireBeforeClick(e);
		// Every before-click listener runs even after one cancels; a single cancel is enough to
		// skip the click step.
		if (!e.isCancel())
		{

			ClickEvent e1 = new ClickEvent(this);
			fireClick(e1);

		}
	}

	protected void fireBeforeClick(BeforeClickEvent e)
	{
		for (ClickListener l : this.clickListeners)
		{
			l.beforeClick(e);
		}
	}

	protected void fireClick(ClickEvent e)
	{
		// The chat step runs before the listeners, so if it throws KDException, no click listener
		// is called.
		if (ParameterHelper.isYzjEnable()) {
			yzjPCChat();
		}

		if (this.clickListeners != null) {
			for (ClickListener l : this.clickListeners) {
				l.click(e);
			}
		}

	}

	private static final String GROUP_ID = "groupId";

	private void yzjPCChat()
	{
		String clazzName = "kd.bos.login.yunzhijia.YunzhijiaUtils";
		try
		{
			String refProp = getRefBasedataProp();
			// Returning after the tip still lets fireClick go on to the click listeners.
			if (StringUtils.isBlank(refProp)) {
				this.getView().showTipNotification(
						ResManager.loadKDString("员工头像未绑定用户字段", "UserAvatarEdit_0", BOS_FORM_CORE, new Object[0]));
				return;
			}
			DynamicObject objUser = (DynamicObject) this.getModel().getValue(refProp);
			if(objUser==null) {
				this.getView().showTipNotification(ResManager.loadKDString("无法获取单据上的用户数据。", "UserAvatarEdit_1", BOS_FORM_CORE, new Object[0]));
				return;
			}

			ORM orm = ORM.create();
			QFilter f1=new QFilter("id","=",objUser.getLong("id"));
			QFilter [] filters= {f1};
			// Looks the user up by the id of the object held in the model, loading only id, name
			// and useropenid.
			DynamicObjectCollection docUser = orm.query("bos_user", "id,name,useropenid", filters,"id asc");
			if(docUser==null || docUser.size()==0){
				this.getView().showTipNotification(ResManager.loadKDString("用户数据不存在。", "UserAvatarEdit_2", BOS_FORM_CORE, new Object[0]));
				return;
				
			} else {
				DynamicObject doUser = docUser.get(0);

				Map<String, String> mpUser = new HashMap<String, String>();
				mpUser.put("openId", doUser.getString("useropenid"));
				mpUser.put("userName", doUser.getString("name"));

				List<Map<String, String>> chatUsers = new ArrayList<Map<String, String>>();
				chatUsers.add(mpUser);
				Class<?> clazz = Class.forName(clazzName);
				Method method = clazz.getMethod("getImGroupIdByOpenIds", List.class);
				// Calls getImGroupIdByOpenIds on a new instance, so the class needs an accessible
				// no-argument constructor. The returned map is read for "created" and "groupId".
				Map<String, Object> group=(Map<String, Object>)method.invoke(clazz.newInstance(), chatUsers);
				if(group==null || group.size()==0 ) {
					return;
				}
				// When the group was just created, the request thread blocks for six seconds
				// before the group id is sent.
				if((Boolean)group.get("created")) {
					// 新建的群需等待云之家后台创建完成
					Thread.sleep(6000);
				}
				if(group.get(GROUP_ID)!=null) {
					String groupId = group.get(GROUP_ID).toString();
					Map<String, String> mp = new HashMap<String, String>();
					mp.put(GROUP_ID, groupId);
					IClientViewProxy proxy= this.getView().getService(IClientViewProxy.class);
					proxy.addAction("chatToYZJ_PC", mp);
				}
				
			}

		} catch (Exception ex) {
			// Any failure here, whether reflection, query or interrupted sleep, is rethrown as
			// KDException with a localized message followed by the cause's message.
			throw new KDException(ex, new ErrorCode("", ""), new Object[] { ResManager.loadKDString("调用云之家聊天群组失败.", "UserAvatarEdit_3", BOS_FORM_CORE, new Object[0])+ ex.getMessage() });
		}

	}
}
