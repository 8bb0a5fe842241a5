package kd.bos.form.control.events;

/**
 * Sets which base data columns of a filter panel depend on others.
 */
public interface BaseDataColumnDependFieldSetListener {

	void dependFieldSet(BaseDataColumnDependFieldSetEvent event);
}
