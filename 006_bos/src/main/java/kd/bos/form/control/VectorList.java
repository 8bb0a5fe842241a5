/*
 * Vector icon control that reads its font class from the client view state and forwards icon
 * search text to the client.
 */
package kd.bos.form.control;

import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 矢量图组件
 **/
@KSObject
public class VectorList extends Control {

    @KSMethod
    public String getFontClass(){
        String url = "";
        // Returns an empty string unless the view state is a Map with a non-null "fontClass"; any
        // other value is turned into text with toString.
        Object listPostData = clientViewProxy.getViewState(this.getKey());
        if (listPostData instanceof Map) {
            Object picURI = ((Map) listPostData).get("fontClass");
            if (picURI != null) {
                url = picURI.toString();
            }
        }
        return url;
    }
    
    /**
     * 图标搜索
     * 
     * @param token
     */
    @KSMethod
    public void search(String token) {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        // Sends the search text as the single argument of the client method named here.
        proxy.invokeControlMethod(getKey(), "fontSerach", token);
    }
}
