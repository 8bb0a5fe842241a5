// Stand-in for the platform's IImportServicePlugin: an import plug-in of the older kind, which reads the import file itself.
package kd.bos.entity.plugin;

import java.util.List;
import java.util.function.BiFunction;

import com.alibaba.fastjson.JSONObject;

public interface IImportServicePlugin extends IImportPlugin {

	/**
	 * Reads the files itself, handing each bill to the handler, which answers an error message or
	 * none; returns null when it read them all.
	 */
	default String resolve(List<String> urls, BiFunction<JSONObject, JSONObject, String> dataHandler) {
		return "";
	}

	/** An error message keeps the bill from being saved. */
	default String beforeImportData(JSONObject data, JSONObject option) {
		return null;
	}

	/** Saves the bill itself and returns a message; null leaves the saving to the import. */
	default String importData(JSONObject data, JSONObject option) {
		return null;
	}
}
