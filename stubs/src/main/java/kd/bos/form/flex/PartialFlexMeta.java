// Stand-in for the platform's PartialFlexMeta: flex panel metadata for single cells of a grid, by cell, that the flex services add while the grid binds.
package kd.bos.form.flex;

import java.util.HashMap;
import java.util.Map;

public class PartialFlexMeta {

	private final Map<String, Object> flexMeta = new HashMap<>();

	public Map<String, Object> getFlexMeta() {
		return flexMeta;
	}
}
