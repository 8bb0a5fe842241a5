/*
 * Configures a mobile toolbar container. Its position, item style and text style reach the client
 * only when they differ from their defaults of 1, 1 and -1. The runtime control is a plain
 * Toolbar, and this class copies none of the three settings onto it.
 */
package kd.bos.metadata.form.mcontrol;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Toolbar;
import kd.bos.metadata.form.ContainerAp;

public class MToolbarAp extends ContainerAp<Toolbar> {
    private int position = 1;
    private int itemStyle = 1;
    private int textStyle = -1;

    private static final String POSITIONKEY = "position";
    private static final String ITEMSTYLEKEY="itemStyle";
    private static final String TEXTSTYLEKEY = "textStyle";


    @Override
    protected Toolbar createRuntimeControl() {
        return new Toolbar();
    }

    @SimplePropertyAttribute(name = "Position")
    @DefaultValueAttribute("1")
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @SimplePropertyAttribute(name = "ItemStyle")
    @DefaultValueAttribute("1")
    public int getItemStyle() {
        return itemStyle;
    }

    public void setItemStyle(int itemStyle) {
        this.itemStyle = itemStyle;
    }

    @SimplePropertyAttribute(name = "TextStyle")
    @DefaultValueAttribute("-1")
    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "toolbar");
        ctl.put("text", getName());
        if (position != 1) {
            ctl.put(POSITIONKEY, this.position);
        }
        if (itemStyle != 1) {
            ctl.put(ITEMSTYLEKEY, this.itemStyle);
        }
        // Text style is sent only when item style is 1, and in that case item style is written
        // too, even though 1 is its default. For example, itemStyle 1 with textStyle 0 yields
        // itemStyle=1 and textStyle=0. itemStyle 2 with textStyle 0 yields only itemStyle=2.
        if (itemStyle == 1 && textStyle != -1) {
            ctl.put(ITEMSTYLEKEY, this.itemStyle);
            ctl.put(TEXTSTYLEKEY, this.textStyle);
        }
        return ctl;
    }
}
