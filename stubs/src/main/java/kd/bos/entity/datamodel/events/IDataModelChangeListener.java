// Stand-in for the platform's IDataModelChangeListener: hooks on value and entry-row changes of a data model.
package kd.bos.entity.datamodel.events;

/**
 * Change events of a form's data model: field values, entry rows added, removed and moved. Every
 * hook is empty by default, so a listener overrides only what it needs.
 */
public interface IDataModelChangeListener {

	default void beforePropertyChanged(PropertyChangedArgs e) {
	}

	default void propertyChanged(PropertyChangedArgs e) {
	}

	default void beforeSetItemValueByNumber(BeforeSetItemValueEventArgs e) {
	}

	default void beforeAddRow(BeforeAddRowEventArgs e) {
	}

	default void afterAddRow(AfterAddRowEventArgs e) {
	}

	default void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
	}

	default void afterDeleteRow(AfterDeleteRowEventArgs e) {
	}

	default void beforeDeleteEntry(BeforeDeleteEntryEventArgs e) {
	}

	default void afterDeleteEntry(AfterDeleteEntryEventArgs e) {
	}

	default void afterMoveEntryUp(AfterMoveEntryEventArgs e) {
	}

	default void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
	}

	default void afterSetEntryTop(AfterMoveEntryEventArgs e) {
	}

	default void afterSetEntryBottom(AfterMoveEntryEventArgs e) {
	}
}
