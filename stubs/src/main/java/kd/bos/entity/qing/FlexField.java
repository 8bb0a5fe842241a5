// Stand-in for the platform's Qing FlexField: a flexible-field column with one sub-column a dimension.
package kd.bos.entity.qing;

import java.util.ArrayList;
import java.util.List;

public class FlexField extends Field {

	private final List<Field> fields = new ArrayList<>();

	public void addField(Field field) {
		fields.add(field);
	}

	public List<Field> getFields() {
		return fields;
	}
}
