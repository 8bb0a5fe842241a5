package kd.bos.entity.filter;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.io.IOUtils;

/**
 * The compare types filters offer, in groups, read once from filtermetadata.json beside this class:
 * {"marks": quote put around text values of IN lists, "compareCategories": [{"id", "compareTypes":
 * [{"id", "name", "operate", "value", "needInput", ...}]}]}.
 */
public class FilterMetadata {

	private static final Log log = LogFactory.getLog(FilterMetadata.class);

	private static final String RESOURCE = "filtermetadata.json";

	private static volatile FilterMetadata instance;

	private String marks;
	private List<CompareCategory> compareCategories = new ArrayList<>();

	public static FilterMetadata get() {
		if (instance == null) {
			synchronized (FilterMetadata.class) {
				if (instance == null) {
					instance = load();
				}
			}
		}
		return instance;
	}

	private static FilterMetadata load() {
		try (InputStream in = FilterMetadata.class.getResourceAsStream(RESOURCE)) {
			if (in == null) {
				log.error("filter metadata not found: " + RESOURCE);
				return new FilterMetadata();
			}
			return JSONObject.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8), FilterMetadata.class);
		} catch (IOException e) {
			log.error("filter metadata could not be read: " + RESOURCE, e);
			return new FilterMetadata();
		}
	}

	public String getMarks() {
		return marks;
	}

	public void setMarks(String marks) {
		this.marks = marks;
	}

	public List<CompareCategory> getCompareCategories() {
		return compareCategories;
	}

	public void setCompareCategories(List<CompareCategory> compareCategories) {
		this.compareCategories = compareCategories;
	}

	/**
	 * The compare types of the given groups, in the order the groups are named and without repeats.
	 *
	 * @param groupIds group ids separated by commas, e.g. "0,9"
	 */
	public List<CompareType> getCompareTypes(String groupIds) {
		if (groupIds == null) {
			return new ArrayList<>();
		}
		List<CompareType> types = new ArrayList<>();
		for (String groupId : groupIds.split(",")) {
			for (CompareCategory category : compareCategories) {
				if (groupId.trim().equals(category.getId())) {
					for (CompareType type : category.getCompareTypes()) {
						if (!types.contains(type)) {
							types.add(type);
						}
					}
				}
			}
		}
		return types;
	}
}
