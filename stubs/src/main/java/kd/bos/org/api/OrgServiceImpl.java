// Stand-in for the platform's organisation service: answers from the organisation structure kept in the embedded
// database (entity bos_org_structure: org, parent, view, longnumber "number!number!...", level, isleaf, isfreeze; views in
// bos_org_viewschema). No relation between organisations of different functions is kept here, only an
// organisation's own place in several views.
package kd.bos.org.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.OrgQueryType;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.org.model.ViewSchemaParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class OrgServiceImpl implements IOrgService {

	private static final String STRUCTURE = "bos_org_structure";
	private static final String VIEW_SCHEMA = "bos_org_viewschema";
	private static final String ORG = "bos_org";
	/** The administrative view, where every organisation has its place. */
	private static final String ADMIN_VIEW = "01";
	private static final String FIELDS = "id,org,parent,view,longnumber,level,isfreeze,org.number number,org.name name";

	private static DynamicObjectCollection rows(QFilter... filters) {
		return ORM.create().query(STRUCTURE, FIELDS, filters, "longnumber");
	}

	private static QFilter inView(String viewNumber) {
		return new QFilter("view.number", "=", viewNumber == null || viewNumber.isEmpty() ? ADMIN_VIEW : viewNumber);
	}

	private static QFilter inView(long viewId) {
		return new QFilter("view", "=", viewId);
	}

	private static List<Long> orgs(DynamicObjectCollection rows) {
		List<Long> ids = new ArrayList<>(rows.size());
		for (DynamicObject row : rows) {
			ids.add(row.getLong("org"));
		}
		return ids;
	}

	private static DynamicObject row(QFilter view, long orgId) {
		DynamicObjectCollection rows = rows(view, new QFilter("org", "=", orgId));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The organisations under the given ones in a view (by long number), with the given ones when asked. */
	private static List<Long> subordinates(QFilter view, List<Long> orgIds, boolean includeSelf) {
		Set<Long> result = new LinkedHashSet<>();
		for (Long orgId : orgIds) {
			DynamicObject row = row(view, orgId);
			if (row == null) {
				continue;
			}
			if (includeSelf) {
				result.add(orgId);
			}
			result.addAll(orgs(rows(view, new QFilter("longnumber", "like", row.getString("longnumber") + "!%"))));
		}
		return new ArrayList<>(result);
	}

	private static long viewId(String viewNumber) {
		DynamicObjectCollection views = ORM.create().query(VIEW_SCHEMA, "id", new QFilter[] { new QFilter("number", "=", viewNumber) });
		return views.isEmpty() ? 0L : views.get(0).getLong("id");
	}

	// ---- changes of the structure ----

	@Override
	public void add(OrgParam param) {
		if (param.getNumber() != null && !ORM.create().exists(ORG, param.getId())) {
			DynamicObject org = ORM.create().newDynamicObject(ORG);
			org.set("id", param.getId());
			org.set("number", param.getNumber());
			org.set("name", param.getName());
			org.set("enable", Boolean.TRUE);
			org.set("status", "C");
			ORM.create().insert(org);
		}
		String view = param.getViewNumber() == null ? ADMIN_VIEW : param.getViewNumber();
		DynamicObject parent = param.getParentId() == 0 ? null : row(inView(view), param.getParentId());
		DynamicObject obj = ORM.create().newDynamicObject(STRUCTURE);
		obj.set("org", ORM.create().getById(ORG, param.getId()));
		obj.set("parent", param.getParentId() == 0 ? null : ORM.create().getById(ORG, param.getParentId()));
		obj.set("view", ORM.create().getById(VIEW_SCHEMA, viewId(view)));
		String number = obj.getDynamicObject("org").getString("number");
		obj.set("longnumber", parent == null ? number : parent.getString("longnumber") + '!' + number);
		obj.set("level", parent == null ? 1 : parent.getInt("level") + 1);
		obj.set("isleaf", Boolean.TRUE);
		obj.set("isfreeze", Boolean.FALSE);
		ORM.create().insert(obj);
		if (parent != null) {
			branch(parent);
		}
	}

	@Override
	public void add(List<OrgParam> params) {
		for (OrgParam param : params) {
			add(param);
		}
	}

	@Override
	public void addByFullname(List<OrgParam> params) {
		add(params);
	}

	@Override
	public void addOrUpdate(List<OrgParam> params) {
		for (OrgParam param : params) {
			if (row(inView(param.getViewNumber()), param.getId()) == null) {
				add(param);
			} else {
				update(param);
			}
		}
	}

	@Override
	public void addRoot(OrgParam param) {
		param.setParentId(0);
		add(param);
	}

	@Override
	public void addDutyRoot(OrgParam param) {
		addRoot(param);
	}

	@Override
	public void addDuty(List<OrgParam> params) {
		add(params);
	}

	/** Moves the organisation under its new parent in its view. */
	@Override
	public void update(OrgParam param) {
		DynamicObject row = row(inView(param.getViewNumber()), param.getId());
		if (row != null && row.getLong("parent") != param.getParentId()) {
			move(row.getLong("view"), param.getId(), row.getLong("parent"), param.getParentId());
		}
	}

	@Override
	public void update(List<OrgParam> params) {
		for (OrgParam param : params) {
			update(param);
		}
	}

	@Override
	public void delete(List<OrgParam> params) {
		for (OrgParam param : params) {
			ORM.create().delete(STRUCTURE, new QFilter[] { new QFilter("org", "=", param.getId()) });
		}
	}

	@Override
	public void deleteDuty(List<OrgParam> params) {
		for (OrgParam param : params) {
			ORM.create().delete(STRUCTURE, new QFilter[] { inView(param.getViewNumber()), new QFilter("org", "=", param.getId()) });
		}
	}

	private static void setOrgEnable(List<OrgParam> params, boolean enable) {
		ORM orm = ORM.create();
		for (OrgParam param : params) {
			DynamicObject org = orm.getById(ORG, param.getId());
			if (org != null) {
				org.set("enable", enable);
				orm.update(org);
			}
		}
	}

	private static void setFreeze(List<OrgParam> params, boolean freeze) {
		ORM orm = ORM.create();
		for (OrgParam param : params) {
			for (DynamicObject row : rows(new QFilter("org", "=", param.getId()))) {
				DynamicObject obj = orm.getById(STRUCTURE, row.get("id"));
				obj.set("isfreeze", freeze);
				orm.update(obj);
			}
		}
	}

	@Override
	public void enable(List<OrgParam> params) {
		setOrgEnable(params, true);
	}

	@Override
	public void disable(List<OrgParam> params) {
		setOrgEnable(params, false);
	}

	@Override
	public void freeze(List<OrgParam> params) {
		setFreeze(params, true);
	}

	@Override
	public void unFreeze(List<OrgParam> params) {
		setFreeze(params, false);
	}

	@Override
	public void enableHR(List<OrgParam> params) {
		enable(params);
	}

	@Override
	public void disableHR(List<OrgParam> params) {
		disable(params);
	}

	@Override
	public OrgApiResult enableDuty(List<OrgParam> params) {
		setFreeze(params, false);
		return new OrgApiResult(true, null);
	}

	@Override
	public OrgApiResult disableDuty(List<OrgParam> params) {
		setFreeze(params, true);
		return new OrgApiResult(true, null);
	}

	@Override
	public OrgApiResult batchSyncHROrg(List<OrgParam> params) {
		addOrUpdate(params);
		return new OrgApiResult(true, null);
	}

	@Override
	public OrgApiResult batchSyncHRViewSchemaAndOrg(ViewSchemaParam viewSchema, List<OrgParam> params) {
		saveOrgViewSchema(viewSchema);
		for (OrgParam param : params) {
			param.setViewNumber(viewSchema.getNumber());
		}
		return batchSyncHROrg(params);
	}

	@Override
	public OrgApiResult saveOrgViewSchema(ViewSchemaParam param) {
		ORM orm = ORM.create();
		DynamicObject view = param.getId() == 0 ? null : orm.getById(VIEW_SCHEMA, param.getId());
		if (view == null) {
			view = orm.newDynamicObject(VIEW_SCHEMA);
			view.set("id", param.getId() == 0 ? orm.genLongId(VIEW_SCHEMA) : param.getId());
		}
		view.set("number", param.getNumber());
		view.set("name", param.getName());
		orm.save(new DynamicObject[] { view });
		return new OrgApiResult(true, null);
	}

	@Override
	public OrgApiResult deleteOrgViewSchema(List<Long> ids) {
		for (Long id : ids) {
			if (!ORM.create().query(STRUCTURE, "id", new QFilter[] { inView(id) }).isEmpty()) {
				return new OrgApiResult(false, "View " + id + " still holds organisations.");
			}
		}
		ORM.create().delete(VIEW_SCHEMA, new QFilter[] { new QFilter("id", "in", ids) });
		return new OrgApiResult(true, null);
	}

	@Override
	public OrgApiResult enableOrgViewSchema(List<Long> ids, boolean enable) {
		ORM orm = ORM.create();
		for (Long id : ids) {
			DynamicObject view = orm.getById(VIEW_SCHEMA, id);
			if (view != null) {
				view.set("enable", enable);
				orm.update(view);
			}
		}
		return new OrgApiResult(true, null);
	}

	/** Puts the organisation, with everything under it, under its new parent in the view. */
	@Override
	public void move(long viewId, long orgId, long oldParentId, long newParentId) {
		ORM orm = ORM.create();
		DynamicObject row = row(inView(viewId), orgId);
		if (row == null) {
			return;
		}
		DynamicObject parent = newParentId == 0 ? null : row(inView(viewId), newParentId);
		String oldLong = row.getString("longnumber");
		String newLong = parent == null ? row.getString("number") : parent.getString("longnumber") + '!' + row.getString("number");
		int levelShift = (parent == null ? 1 : parent.getInt("level") + 1) - row.getInt("level");
		for (DynamicObject moved : rows(inView(viewId),
				new QFilter("longnumber", "like", oldLong + "!%").or(new QFilter("org", "=", orgId)))) {
			DynamicObject obj = orm.getById(STRUCTURE, moved.get("id"));
			if (moved.getLong("org") == orgId) {
				obj.set("parent", newParentId == 0 ? null : orm.getById(ORG, newParentId));
			}
			obj.set("longnumber", newLong + moved.getString("longnumber").substring(oldLong.length()));
			obj.set("level", moved.getInt("level") + levelShift);
			orm.update(obj);
		}
		if (parent != null) {
			branch(parent);
		}
	}

	/** The organisation's place in a view now has organisations under it. */
	private static void branch(DynamicObject row) {
		DynamicObject obj = ORM.create().getById(STRUCTURE, row.get("id"));
		obj.set("isleaf", Boolean.FALSE);
		ORM.create().update(obj);
	}

	// ---- questions about the structure ----

	@Override
	public long getRootOrgId() {
		DynamicObjectCollection rows = rows(inView(ADMIN_VIEW), new QFilter("level", "=", 1));
		return rows.isEmpty() ? 0L : rows.get(0).getLong("org");
	}

	/** The default view of that type; no form has a view of its own here. */
	@Override
	public long getOrgViewIdByFormId(String orgViewType, String formNumber) {
		DynamicObjectCollection views = ORM.create().query(VIEW_SCHEMA, "id", new QFilter[] {
				new QFilter("treetype", "=", orgViewType), new QFilter("isdefault", "=", Boolean.TRUE) });
		return views.isEmpty() ? 0L : views.get(0).getLong("id");
	}

	@Override
	public DynamicObject getBizOrg(long orgId, String orgFunc) {
		return row(inView(orgFunc), orgId) == null ? null : ORM.create().getById(ORG, orgId);
	}

	@Override
	public QFilter getBizOrgFilter(String orgViewType) {
		return new QFilter("id", "in", getAllOrgByViewNumber(orgViewType, false));
	}

	/** Organisations are told apart by the views they are placed in, not by a property of their own. */
	@Override
	public String getBizOrgPropertyName(String orgViewType) {
		return null;
	}

	/** Fills the result with the organisation and those above or under it; returns them joined by commas. */
	@Override
	public String getOrg(long orgId, long userId, OrgQueryType queryType, List<Long> result) {
		List<Long> ids = new ArrayList<>();
		ids.add(orgId);
		if (queryType == OrgQueryType.SUPERIOR) {
			ids.addAll(getAllSuperiorOrgs(ADMIN_VIEW, orgId));
		} else {
			ids = subordinates(inView(ADMIN_VIEW), ids, true);
		}
		result.addAll(ids);
		StringBuilder sb = new StringBuilder();
		for (Long id : ids) {
			sb.append(sb.length() == 0 ? "" : ",").append(id);
		}
		return sb.toString();
	}

	@Override
	public List<Long> getAllSuperiorOrgs(String viewNumber, long orgId) {
		List<Long> result = new ArrayList<>();
		DynamicObject row = row(inView(viewNumber), orgId);
		while (row != null && row.getLong("parent") != 0 && !result.contains(row.getLong("parent"))) {
			result.add(row.getLong("parent"));
			row = row(inView(viewNumber), row.getLong("parent"));
		}
		return result;
	}

	@Override
	public List<Long> getAllSubordinateOrgs(Long viewId, List<Long> orgIds, boolean includeSelf) {
		return subordinates(inView(viewId), orgIds, includeSelf);
	}

	@Override
	public List<Long> getAllSubordinateOrgs(String viewNumber, List<Long> orgIds, boolean includeSelf) {
		return subordinates(inView(viewNumber), orgIds, includeSelf);
	}

	@Override
	public List<Long> getAllOrgByViewId(long viewId, boolean includeDisable) {
		return includeDisable ? orgs(rows(inView(viewId)))
				: orgs(rows(inView(viewId), new QFilter("org.enable", "=", Boolean.TRUE)));
	}

	@Override
	public List<Long> getAllOrgByViewNumber(String viewNumber, boolean includeDisable) {
		return includeDisable ? orgs(rows(inView(viewNumber)))
				: orgs(rows(inView(viewNumber), new QFilter("org.enable", "=", Boolean.TRUE)));
	}

	@Override
	public List<Long> getAllOrg(String viewNumber) {
		return getAllOrgByViewNumber(viewNumber, false);
	}

	@Override
	public Map<Long, Long> getDirectSuperiorOrg(String viewNumber, List<Long> orgIds) {
		Map<Long, Long> result = new LinkedHashMap<>();
		for (DynamicObject row : rows(inView(viewNumber), new QFilter("org", "in", orgIds))) {
			result.put(row.getLong("org"), row.getLong("parent"));
		}
		return result;
	}

	@Override
	public long getParentIdBySelfOrOrgUnitView(long parentId, long viewId) {
		return placed(inView(viewId), parentId);
	}

	@Override
	public long getParentIdBySelfOrOrgUnitView(long parentId, String viewNumber) {
		return placed(inView(viewNumber), parentId);
	}

	/** The organisation when it is in the view, else the nearest administrative superior that is; 0 for none. */
	private long placed(QFilter view, long orgId) {
		if (row(view, orgId) != null) {
			return orgId;
		}
		for (Long superior : getAllSuperiorOrgs(ADMIN_VIEW, orgId)) {
			if (row(view, superior) != null) {
				return superior;
			}
		}
		return 0L;
	}

	@Override
	public List<Long> getOrgByLevel(String viewNumber, int level, boolean includeDisable, boolean includeFreeze) {
		List<QFilter> filters = new ArrayList<>();
		filters.add(inView(viewNumber));
		filters.add(new QFilter("level", "=", level));
		if (!includeDisable) {
			filters.add(new QFilter("org.enable", "=", Boolean.TRUE));
		}
		if (!includeFreeze) {
			filters.add(new QFilter("isfreeze", "=", Boolean.FALSE));
		}
		return orgs(rows(filters.toArray(new QFilter[0])));
	}

	/** The given organisations that are placed in the view. */
	@Override
	public List<Long> filterOrgDuty(List<Long> orgIds, String viewNumber) {
		return orgs(rows(inView(viewNumber), new QFilter("org", "in", orgIds)));
	}

	private Map<String, Object> node(DynamicObject row, QFilter view) {
		Map<String, Object> node = new HashMap<>();
		node.put("id", row.getLong("org"));
		node.put("parentid", row.getLong("parent"));
		node.put("text", formatOrgTreeNodeName(row.getString("number"), row.getString("name")));
		node.put("longnumber", row.getString("longnumber"));
		node.put("isleaf", rows(view, new QFilter("parent", "=", row.getLong("org"))).isEmpty());
		return node;
	}

	@Override
	public Map<String, Object> getTreeRootNodeMapById(OrgTreeParam param) {
		QFilter view = inView(param.getViewNumber());
		DynamicObject row = param.getId() == 0 ? null : row(view, param.getId());
		if (row == null) {
			DynamicObjectCollection roots = rows(view, new QFilter("level", "=", 1));
			row = roots.isEmpty() ? null : roots.get(0);
		}
		return row == null ? new HashMap<>() : node(row, view);
	}

	@Override
	public List<Map<String, Object>> getTreeChildrenMap(OrgTreeParam param) {
		QFilter view = inView(param.getViewNumber());
		List<Map<String, Object>> children = new ArrayList<>();
		for (DynamicObject row : rows(view, new QFilter("parent", "=", param.getId()))) {
			children.add(node(row, view));
		}
		return children;
	}

	/** The given organisations that are administrative ones. */
	@Override
	public List<Long> getAdminOrgRelation(List<Long> orgIds, boolean returnAdminOrg) {
		return filterOrgDuty(orgIds, ADMIN_VIEW);
	}

	@Override
	public List<Long> getAuthorizedAdminOrg() {
		return getAllOrg(ADMIN_VIEW);
	}

	@Override
	public long getDefaultOrgRelation(OrgRelationParam param) {
		return placed(inView(param.getViewNumber()), param.getOrgId());
	}

	/** With no relations kept, an organisation relates only to itself, when it is in both views. */
	@Override
	public List<Long> getFromOrgs(String toOrgType, Long toOrgId, String fromOrgType, boolean includeToOrgSelf) {
		List<Long> result = new ArrayList<>();
		if (includeToOrgSelf && toOrgId != null && row(inView(fromOrgType), toOrgId) != null) {
			result.add(toOrgId);
		}
		return result;
	}

	@Override
	public Long getToOrg(String fromOrgType, String toOrgType, Long fromOrgId, boolean includeFromOrgSelf) {
		List<Long> orgs = getAllToOrg(fromOrgType, toOrgType, fromOrgId, includeFromOrgSelf);
		return orgs.isEmpty() ? null : orgs.get(0);
	}

	@Override
	public List<Long> getAllToOrg(String fromOrgType, String toOrgType, Long fromOrgId, boolean includeFromOrgSelf) {
		return getFromOrgs(fromOrgType, fromOrgId, toOrgType, includeFromOrgSelf);
	}

	/** The top organisations of the administrative view, as id, number and name. */
	@Override
	public List<Map<String, Object>> getCorporateOrg(boolean includeDisable) {
		List<Map<String, Object>> result = new ArrayList<>();
		for (DynamicObject row : rows(inView(ADMIN_VIEW), new QFilter("level", "=", 1))) {
			Map<String, Object> org = new HashMap<>();
			org.put("id", row.getLong("org"));
			org.put("number", row.getString("number"));
			org.put("name", row.getString("name"));
			result.add(org);
		}
		return result;
	}

	/** From the setting "org.distributedDepartment". */
	@Override
	public boolean isDistributedDepartment() {
		return Boolean.getBoolean("org.distributedDepartment");
	}

	@Override
	public String getOrgSortSchema() {
		return System.getProperty("org.sortSchema", "number");
	}

	@Override
	public String getOrgSortFields() {
		return System.getProperty("org.sortFields", "number|asc");
	}

	@Override
	public String getOrgStructureSortFields() {
		return System.getProperty("org.structureSortFields", "longnumber");
	}

	/** How a tree node shows an organisation: {number} and {name} are filled in (setting "org.treeNodeFormat"). */
	@Override
	public String getOrgTreeNodeFormat() {
		return System.getProperty("org.treeNodeFormat", "{name}");
	}

	@Override
	public String formatOrgTreeNodeName(String number, String name) {
		return formatOrgTreeNodeName(number, name, getOrgTreeNodeFormat());
	}

	@Override
	public String formatOrgTreeNodeName(String number, String name, String format) {
		String f = format == null || format.isEmpty() ? getOrgTreeNodeFormat() : format;
		return f.replace("{number}", number == null ? "" : number).replace("{name}", name == null ? "" : name);
	}
}
