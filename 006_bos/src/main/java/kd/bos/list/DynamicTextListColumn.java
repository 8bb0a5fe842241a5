package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;

/**
 * A list column that shows several fields of the entity together as one text.
 */
public class DynamicTextListColumn extends ListColumn {

	private List<ListFieldMeta> listFieldMetas = new ArrayList<>();

	@CollectionPropertyAttribute(collectionItemPropertyType = ListFieldMeta.class)
	public List<ListFieldMeta> getListFieldMetas() {
		return listFieldMetas;
	}

	public void setListFieldMetas(List<ListFieldMeta> listFieldMetas) {
		this.listFieldMetas = listFieldMetas;
	}

	@Override
	public String getListFieldKey() {
		return getKey();
	}
}
