// Stand-in for the platform's QingMeta: the columns the analysis (Qing) tool is offered.
package kd.bos.entity.qing;

import java.util.ArrayList;
import java.util.List;

public class QingMeta {

	private final List<Field> columns = new ArrayList<>();
	private final List<EntryEntity> entryEntities = new ArrayList<>();

	public void addColumn(Field column) {
		columns.add(column);
	}

	public List<Field> getColumns() {
		return columns;
	}

	public void addEntryEntity(EntryEntity entryEntity) {
		entryEntities.add(entryEntity);
	}

	public List<EntryEntity> getEntryEntities() {
		return entryEntities;
	}
}
