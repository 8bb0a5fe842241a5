package kd.bos.entity.datamodel;

import java.util.Collection;
import java.util.function.Supplier;

import kd.bos.entity.operate.result.OperationResult;

/**
 * Data model of a bill: a form model that loads its data entity by primary key.
 */
public interface IBillModel extends IDataModel {

	Object getPKValue();

	void setPKValue(Object value);

	Long getMainOrgId();

	void load(Object pkId);

	/**
	 * Loads the bill, then runs the initializer; a failed result aborts the load.
	 */
	void load(Object pkId, Supplier<OperationResult> initializer);

	/**
	 * Takes the given data entity as the model's data.
	 */
	void push(Object newObject);

	/**
	 * Re-reads the given fields of the current bill from the database.
	 */
	void syncDataFromDB(Collection<String> fieldKeys);
}
