// Stand-in for the platform's DynamicTextColumnDesc: a list column that holds no field of its own; its text is set while the rows are packed.
package kd.bos.entity.list.column;

public class DynamicTextColumnDesc extends AbstractColumnDesc {

	private final String key;

	public DynamicTextColumnDesc(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}
}
