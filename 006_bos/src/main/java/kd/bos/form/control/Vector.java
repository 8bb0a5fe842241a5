/*
 * Button whose icon is given by a font class, set as the client property "fontClass" on this
 * control.
 */
package kd.bos.form.control;

import kd.bos.form.IClientViewProxy;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class Vector extends Button{

    @Deprecated
    @Override
    @KSMethod
    public void setUrl(String url){
        // Writes the value to the same "fontClass" property as setFontClass.
        IClientViewProxy proxy = getView().getService( IClientViewProxy.class);
        proxy.setFieldProperty( this.getKey(),"fontClass", url );
    }


    /**
     * 设置字体类图标样式
     */
    @KSMethod
    public void setFontClass(String className){
        clientViewProxy.setFieldProperty(this.getKey(), "fontClass", className);
    }

}
