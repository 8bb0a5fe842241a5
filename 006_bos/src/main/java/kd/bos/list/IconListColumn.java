package kd.bos.list;

/**
 * A list column that shows its field as an icon.
 */
public class IconListColumn extends PictureListColumn {

	@Override
	protected String getBizType() {
		return "icon";
	}
}
