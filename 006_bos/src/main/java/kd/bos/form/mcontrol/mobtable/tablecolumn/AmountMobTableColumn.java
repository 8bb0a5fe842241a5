/*
 * Column for amount values whose editor map marks a number of amount kind, defaults its currency
 * source and carries two display flags.
 */
package kd.bos.form.mcontrol.mobtable.tablecolumn;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSMethod;

public class AmountMobTableColumn extends MobTableColumn{
	
	private static final String MAIN_CURRENCY = "_MainCurrency_";
	private static final String NUMBER = "number";
	private static final String AMOUNT = "amount";
	private boolean noDisplayScaleZero;
	private boolean zeroShow;
      
	@KSMethod
	@SimplePropertyAttribute
	public boolean isNoDisplayScaleZero() {
		return noDisplayScaleZero;
	}

	public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
		this.noDisplayScaleZero = noDisplayScaleZero;
	}
	
	@KSMethod
	@SimplePropertyAttribute
	public boolean isZeroShow() {
		return zeroShow;
	}

	public void setZeroShow(boolean zeroShow) {
		this.zeroShow = zeroShow;
	}

	@Override
	protected Map<String, Object> createEditor() {
		Map<String,Object> editor=super.createEditor();
		// putIfAbsent keeps any type, number kind or currency source already present in the editor
		// metadata. The flags under sz and zs are always overwritten from this column's
		// properties.
		editor.putIfAbsent("type", NUMBER);
		editor.putIfAbsent("nt", AMOUNT);
		editor.put("sz", this.isNoDisplayScaleZero());
		editor.put("zs", this.isZeroShow());
		editor.putIfAbsent("sf", MAIN_CURRENCY);
		return editor;
	}
}
