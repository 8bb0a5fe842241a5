/*
 * Merges every botp-funcs.json resource on the class path into one FunctionTypes. Each resource's
 * "groups" array is appended to the function groups and its "types" array to the function types,
 * in the order the class loader lists the resources. A read or parse failure is logged and ends
 * the scan, so the caller gets whatever was gathered before it.
 */
package kd.bos.entity.botp.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.function.FunctionTypes;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.io.IOUtils;

/**
 * Loads the conversion functions the business clouds add to the common ones: each cloud ships a
 * "botp-funcs.json" resource, {"groups": [...], "types": [class names...]}.
 */
public class ConvertFuncLoader {
	private static final Log log = LogFactory.getLog(ConvertFuncLoader.class);
	private static final String RESOURCE = "botp-funcs.json";

	private ConvertFuncLoader() {
	}

	public static FunctionTypes loadBizCloudFuncTypes() {
		FunctionTypes types = new FunctionTypes();
		try {
			// getResources returns the file from every jar or directory that ships it, not only
			// the first one found.
			Enumeration<URL> urls = ConvertFuncLoader.class.getClassLoader().getResources(RESOURCE);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				try (InputStream in = url.openStream()) {
					JSONObject funcs = JSONObject.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8));
					// The groups are added before the types for each resource, and nothing already
					// added is removed or deduplicated here.
					addAll(funcs.getJSONArray("groups"), types, true);
					addAll(funcs.getJSONArray("types"), types, false);
				}
			}
		} catch (IOException | RuntimeException e) {
			// The catch sits outside the loop, so one bad resource also skips every resource
			// listed after it.
			log.error("conversion functions could not be read: " + RESOURCE, e);
		}
		return types;
	}

	private static void addAll(JSONArray items, FunctionTypes types, boolean groups) {
		// A resource without one of the arrays simply contributes nothing for that key.
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			(groups ? types.getFunctionGroups() : types.getFunctionTypes()).add(items.getString(i));
		}
	}
}
