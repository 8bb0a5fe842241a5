// Stand-in for the platform's IImportPlugin: an import plug-in, set up with the import parameters, that may give the entity type the data is imported into.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.MainEntityType;

public interface IImportPlugin {

	default void init(Map<String, Object> params) {
	}

	/** The type to import into; null keeps the form's own type. */
	default MainEntityType getImportMainEntityType(String formId) {
		return null;
	}

	/**
	 * Reads the files itself, handing each bill to the handler; true when it did, false leaves
	 * the reading to the import.
	 */
	default boolean resolve(Map<String, ImportLogger> urls,
			BiFunction<JSONObject, JSONObject, List<ImportLogger.ImportLog>> dataHandler) {
		return false;
	}

	/** Checks a bill before it is saved; false (with logs) keeps it from being saved. */
	default boolean beforeImportData(JSONObject data, JSONObject option, List<ImportLogger.ImportLog> logs) {
		return true;
	}

	/** Saves the bill itself and returns its primary keys; none leaves the saving to the import. */
	default List<Object> importData(JSONObject data, JSONObject option, List<ImportLogger.ImportLog> logs) {
		return new ArrayList<>();
	}

	default void afterImportData(List<Object> pkIds, List<ImportLogger.ImportLog> logs) {
	}
}
