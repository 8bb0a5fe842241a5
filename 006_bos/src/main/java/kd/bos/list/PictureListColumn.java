package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;

/**
 * A list column that shows its field as a picture, with rounded corners and a picture shown when
 * the field is empty.
 */
public class PictureListColumn extends ListColumn {

	private String radius;

	private String defaultpic;

	@SimplePropertyAttribute
	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	@SimplePropertyAttribute
	public String getDefaultpic() {
		return defaultpic;
	}

	public void setDefaultpic(String defaultpic) {
		this.defaultpic = defaultpic;
	}

	@Override
	protected String getBizType() {
		return "picture";
	}

	@Override
	public Map<String, Object> createColumn(MainEntityType entityType) {
		Map<String, Object> column = super.createColumn(entityType);
		if (StringUtils.isNotBlank(radius)) {
			column.put("rd", radius);
		}
		if (StringUtils.isNotBlank(defaultpic)) {
			column.put("dpic", defaultpic);
		}
		return column;
	}
}
