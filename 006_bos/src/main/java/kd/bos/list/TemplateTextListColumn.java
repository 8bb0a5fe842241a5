package kd.bos.list;

/**
 * A list column that shows a text made from a template of several fields; it shows no single
 * field of the entity.
 */
public class TemplateTextListColumn extends ListColumn {

	@Override
	public String getListFieldKey() {
		return getKey();
	}
}
