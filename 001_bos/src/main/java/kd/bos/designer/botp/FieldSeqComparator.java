package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

/**
 * Orders the fields of a bill as the bill lays them out: the fields of the header first, then
 * those of each entry in turn, each entity's fields in their own order.
 */
public class FieldSeqComparator implements Comparator<IDataEntityProperty> {
	private final List<String> entities;

	public FieldSeqComparator(MainEntityType mainType) {
		this.entities = new ArrayList<>(mainType.getAllEntities().keySet());
	}

	@Override
	public int compare(IDataEntityProperty a, IDataEntityProperty b) {
		int byEntity = Integer.compare(entityIndex(a), entityIndex(b));
		return byEntity != 0 ? byEntity : Integer.compare(a.getOrdinal(), b.getOrdinal());
	}

	private int entityIndex(IDataEntityProperty property) {
		int index = property.getParent() == null ? -1 : entities.indexOf(property.getParent().getName());
		return index < 0 ? entities.size() : index;
	}
}
