/*
 * A guide container that holds a userGuide string property and, when closed, saves a per-user
 * setting before telling the client control to close the guide.
 */
package kd.bos.form.userguide;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.container.Container;
import kd.bos.service.IUserService;

public class GuidePage extends Container {

	@SimplePropertyAttribute
	public String getUserGuide() {
		return userGuide;
	}

	public void setUserGuide(String userGuide) {
		this.userGuide = userGuide;
	}
	private String userGuide;
	
	@Override
	public void bindData(BindingContext bctx) {
		super.bindData(bctx);
	}

	public void close(Object args){
		long userId = Long.parseLong(RequestContext.get().getUserId());
		IUserService service = this.getView().getService(IUserService.class);
		Map<String, Object> setting = new HashMap<String, Object>();
		setting.put("formId", args);
		// The setting is saved for the requesting user under the current form's id plus
		// ".guidesetting", as JSON of the form {"formId": args}; if the user id string does not
		// parse as a long, parseLong throws and nothing is saved.
		service.setSetting(userId, this.getView().getFormShowParameter().getFormId()+".guidesetting", SerializationUtils.toJsonString(setting));
		
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		// The client is told to run closeGuide on this control only after the setting has been
		// written.
		proxy.invokeControlMethod(this.getKey(), "closeGuide");
	}
}
