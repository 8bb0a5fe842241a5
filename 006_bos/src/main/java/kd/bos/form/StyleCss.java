/*
 * Holds four inline-style strings (width, height, left margin and right margin) as a serializable
 * bean. Getters are marked as simple properties for metadata serialization, and setters are marked
 * KSMethod for the script annotations.
 */
package kd.bos.form;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 行内样式
 */
@KSObject
public class StyleCss implements Serializable {
    private static final long serialVersionUID = 8194546897194079448L;
    private String width;
    private String height;
    private String marginLeft;
    private String marginRight;

    @SimplePropertyAttribute
    public String getWidth() {
        return width;
    }

    @KSMethod
    public void setWidth(String width) {
        this.width = width;
    }

    @SimplePropertyAttribute
    public String getHeight() {
        return height;
    }

    @KSMethod
    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * The margin accessors are final, so subclasses cannot override them, unlike the width and
     * height accessors.
     */
    @SimplePropertyAttribute
    public final String getMarginLeft() {
        return this.marginLeft;
    }

    @KSMethod
    public final void setMarginLeft(String value) {
        this.marginLeft = value;
    }

    @SimplePropertyAttribute
    public final String getMarginRight() {
        return this.marginRight;
    }

    @KSMethod
    public final void setMarginRight(String value) {
        this.marginRight = value;
    }

}
