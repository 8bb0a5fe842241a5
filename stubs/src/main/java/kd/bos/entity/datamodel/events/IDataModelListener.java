// Stand-in for the platform's IDataModelListener: hooks on a data model's life (entity type, create, load, copy, import).
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

/**
 * Data life-cycle events of a form's data model. Every hook is empty by default, so a listener
 * overrides only what it needs.
 */
public interface IDataModelListener {

	default void getEntityType(GetEntityTypeEventArgs e) {
	}

	default void createNewData(BizDataEventArgs e) {
	}

	default void afterCreateNewData(EventObject e) {
	}

	default void loadData(LoadDataEventArgs e) {
	}

	default void afterLoadData(EventObject e) {
	}

	default void afterCopyData(EventObject e) {
	}

	default void initImportData(InitImportDataEventArgs e) {
	}

	default void queryImportBasedata(QueryImportBasedataEventArgs e) {
	}

	default void afterImportData(ImportDataEventArgs e) {
	}
}
