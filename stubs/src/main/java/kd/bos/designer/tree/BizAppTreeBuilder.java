// Stand-in for the platform's BizAppTreeBuilder: the cloud/app tree of the designers, with the extension apps of each app; kept as JSON in page caches.
package kd.bos.designer.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizAppTreeBuilder {

	private boolean runtime;

	private TreeNode rootNode;

	/** App id, then the ids of the apps that extend it (their master is the app). */
	private Map<String, List<String>> appExtIds = new HashMap<>();

	/**
	 * A root with a node for each cloud and, under it, a node for each of its apps; an app that
	 * extends another is not a node of its own but listed among that app's extension ids.
	 */
	public TreeNode buildTree() {
		rootNode = new TreeNode("", "", "");
		Map<String, TreeNode> clouds = new HashMap<>();
		for (DynamicObject cloud : QueryServiceHelper.query("bos_devportal_bizcloud", "id,name", null, "number")) {
			TreeNode node = new TreeNode(rootNode.getId(), cloud.getString("id"), cloud.getString("name"), true);
			clouds.put(node.getId(), node);
			rootNode.addChild(node);
		}
		List<DynamicObject> extApps = new ArrayList<>();
		for (DynamicObject app : QueryServiceHelper.query("bos_devportal_bizapp", "id,name,bizcloud,masterid", null, "number")) {
			if (StringUtils.isNotBlank(app.getString("masterid"))) {
				extApps.add(app);
				continue;
			}
			TreeNode cloud = clouds.get(app.getString("bizcloud"));
			if (cloud != null) {
				cloud.addChild(new TreeNode(cloud.getId(), app.getString("id"), app.getString("name"), false));
			}
			appExtIds.put(app.getString("id"), new ArrayList<>());
		}
		for (DynamicObject app : extApps) {
			List<String> ids = appExtIds.get(app.getString("masterid"));
			if (ids != null) {
				ids.add(app.getString("id"));
			}
		}
		return rootNode;
	}

	public boolean isRuntime() {
		return runtime;
	}

	public void setRuntime(boolean runtime) {
		this.runtime = runtime;
	}

	public TreeNode getRootNode() {
		return rootNode;
	}

	public void setRootNode(TreeNode rootNode) {
		this.rootNode = rootNode;
	}

	public Map<String, List<String>> getAppExtIds() {
		return appExtIds;
	}

	public void setAppExtIds(Map<String, List<String>> appExtIds) {
		this.appExtIds = appExtIds;
	}
}
