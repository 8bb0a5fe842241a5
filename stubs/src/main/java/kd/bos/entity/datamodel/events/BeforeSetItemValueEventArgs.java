// Stand-in for the platform's BeforeSetItemValueEventArgs: lets a listener add filters before base data is set by number or id.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

/**
 * Raised before a base data field is set by number or id: listeners may add filters, and a search key
 * with its values, for the look-up.
 */
public class BeforeSetItemValueEventArgs {

	private final IDataEntityProperty property;
	private final DynamicObject dataEntity;
	private final Object value;
	private final List<QFilter> qFilters = new ArrayList<>();
	private String searchKey;
	private String[] searchArgs;

	public BeforeSetItemValueEventArgs(IDataEntityProperty property, DynamicObject dataEntity, Object value) {
		this.property = property;
		this.dataEntity = dataEntity;
		this.value = value;
	}

	public IDataEntityProperty getProperty() {
		return property;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	public Object getValue() {
		return value;
	}

	public List<QFilter> getQFilters() {
		return qFilters;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public String[] getSearchArgs() {
		return searchArgs;
	}

	public void setSearchArgs(String[] searchArgs) {
		this.searchArgs = searchArgs;
	}
}
