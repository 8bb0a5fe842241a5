/*
 * A guide container whose image is changed on the client by sending the given URL as its imageKey
 * property through the view's client proxy.
 */
package kd.bos.form.userguide;

import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.container.Container;

public class GuideItem extends Container {

	@Override
	public void bindData(BindingContext bctx) {
		super.bindData(bctx);
	}
	
	public void setUrl(String url){
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.setFieldProperty(this.getKey(), "imageKey", url);
	}
	
}
