// Stand-in for the platform's CardEntry: an entry shown as cards, whose child controls can be shown or hidden per row.
package kd.bos.form.cardentry;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.EntryGrid;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class CardEntry extends EntryGrid {

	/**
	 * Shows or hides child controls of the cards on the client: of one row, or of all rows when
	 * the row is -1.
	 */
	@KSMethod
	public void setChildVisible(boolean visible, int row, String... keys) {
		Map<String, Object> arg = new HashMap<>();
		arg.put("vi", visible);
		arg.put("r", row);
		arg.put("k", keys);
		clientViewProxy.invokeControlMethod(getKey(), "setChildVisible", arg);
	}
}
