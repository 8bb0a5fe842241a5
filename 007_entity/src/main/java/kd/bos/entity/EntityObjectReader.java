package kd.bos.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
 * Reads the entity objects (bos_entityobject) of an app or of a cloud's apps: their numbers, or
 * tree nodes for them.
 */
public class EntityObjectReader {

	private static final String ENTITYOBJECT = "bos_entityobject";

	private static final String BIZAPP = "bos_devportal_bizapp";

	private EntityObjectReader() {
	}

	/** The numbers of the entity objects of the cloud's apps that the filters let through. */
	public static Object[] loadEntityNumbersInCloud(String cloudId, QFilter[] filters) {
		List<Object> appIds = new ArrayList<>();
		for (DynamicObject app : ORM.create().query(BIZAPP, "id",
				new QFilter[] { new QFilter("bizcloud", QCP.equals, cloudId) })) {
			appIds.add(app.get("id"));
		}
		return loadNumbers(new QFilter("bizappid", QCP.in, appIds), filters);
	}

	/** The numbers of the entity objects of the app that the filters let through. */
	public static Object[] loadEntityNumbersInApp(String appId, QFilter[] filters) {
		return loadNumbers(new QFilter("bizappid", QCP.equals, appId), filters);
	}

	/** A node for each entity object of the app that the filters let through, under the app. */
	public static List<TreeNode> buildBillNodesInApp(String appId, QFilter[] filters) {
		List<TreeNode> nodes = new ArrayList<>();
		for (DynamicObject entity : ORM.create().query(ENTITYOBJECT, "number,name",
				withFilter(new QFilter("bizappid", QCP.equals, appId), filters))) {
			TreeNode node = new TreeNode(appId, entity.getString("number"), entity.getString("name"));
			nodes.add(node);
		}
		return nodes;
	}

	private static Object[] loadNumbers(QFilter scope, QFilter[] filters) {
		List<Object> numbers = new ArrayList<>();
		for (DynamicObject entity : ORM.create().query(ENTITYOBJECT, "number", withFilter(scope, filters))) {
			numbers.add(entity.get("number"));
		}
		return numbers.toArray();
	}

	private static QFilter[] withFilter(QFilter scope, QFilter[] filters) {
		List<QFilter> all = new ArrayList<>();
		all.add(scope);
		if (filters != null) {
			all.addAll(Arrays.asList(filters));
		}
		return all.toArray(new QFilter[0]);
	}
}
