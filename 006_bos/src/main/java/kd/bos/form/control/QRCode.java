/*
 * A script-callable QR code control that sends changes to the client through the view's
 * IClientViewProxy. setValue sets the field's "v" property and also posts the text back, while
 * setUrl only invokes the client-side setUrl method.
 */
package kd.bos.form.control;

import kd.bos.form.IClientViewProxy;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class QRCode extends Control {

    @KSMethod
    public void setValue(String text) {
        IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);
        clientViewProxy.setFieldProperty(this.getKey(), "v", text);
        clientViewProxy.postBack(this.getKey(), text);
    }

    @KSMethod
    public void setUrl(String url) {
        IClientViewProxy clientViewProxy = this.view.getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(this.getKey(), "setUrl", url);
    }


}
