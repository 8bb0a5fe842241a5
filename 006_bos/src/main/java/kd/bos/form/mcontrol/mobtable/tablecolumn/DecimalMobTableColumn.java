/*
 * Column that builds a decimal number editor carrying a zero-show flag and a scale, which defaults
 * to ten.
 */
package kd.bos.form.mcontrol.mobtable.tablecolumn;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;

public class DecimalMobTableColumn extends MobTableColumn{
	
	private boolean zeroShow;
	
	private int scale=10;

	@KSMethod
	@SimplePropertyAttribute
	public boolean isZeroShow() {
		return zeroShow;
	}
	public void setZeroShow(boolean zeroShow) {
		this.zeroShow = zeroShow;
	}
	
	@KSMethod
	@SimplePropertyAttribute
	@DefaultValueAttribute("10")
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	@Override
	protected Map<String, Object> createEditor() {
		final String NUMBER="number";
		final String DECIMAL="D";
		Map<String,Object> editor=super.createEditor();
		editor.putIfAbsent("type", NUMBER);
		editor.putIfAbsent("nt",DECIMAL);
		editor.put("zs",this.isZeroShow());
		// The scale is read through the getter rather than the field, so a subclass that overrides
		// getScale changes the sc value written here; a subclass returning zero yields sc 0.
		editor.put("sc", this.getScale());
		return editor;
	}
}
