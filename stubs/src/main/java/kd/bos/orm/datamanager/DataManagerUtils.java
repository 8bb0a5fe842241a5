// Stand-in for the platform's DataManagerUtils: hands out the data manager of an entity type; data objects go through the ORM, plain Java beans through ClrDataManager.
package kd.bos.orm.datamanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DataManagerUtils {

	private DataManagerUtils() {
	}

	public static IDataManager getDataManager(IDataEntityType type) {
		if (type instanceof kd.bos.dataentity.metadata.clr.DataEntityType) {
			return new ClrDataManager(type);
		}
		return new OrmDataManager(type);
	}

	private static class OrmDataManager implements IDataManager {

		private final IDataEntityType type;
		private boolean selectHeadOnly;
		private int startRowIndex;
		private int pageSize;

		OrmDataManager(IDataEntityType type) {
			this.type = type;
		}

		private ORM orm() {
			ORM orm = ORM.create();
			orm.setDataEntityType(type.getName(), type);
			return orm;
		}

		@Override
		public Object read(Object pk) {
			Object[] found = read(new Object[] { pk });
			return found.length == 0 ? null : found[0];
		}

		@Override
		public Object[] read(Object[] pks) {
			List<Object> keys = new ArrayList<>(pks.length);
			for (Object pk : pks) {
				if (pk != null) {
					keys.add(pk);
				}
			}
			DynamicObjectCollection rows = orm().getByIds(type.getName(), keys);
			for (DynamicObject row : rows) {
				for (IDataEntityProperty prop : type.getProperties()) {
					if (prop instanceof ICollectionProperty) {
						List<?> entries = (List<?>) prop.getValueFast(row);
						if (entries != null) {
							limitRows(entries);
						}
					}
				}
				snapshot(row);
			}
			return rows.toArray(new DynamicObject[0]);
		}

		@Override
		public Object[] read(List<?> pks) {
			return read(pks.toArray());
		}

		@Override
		public Object[] read(ReadWhere where) {
			List<Object> pks = DB.query(route(), "SELECT " + type.getPrimaryKey().getAlias() + " FROM " + type.getAlias()
					+ " WHERE " + where.getWhereSql(), where.getParams() == null ? null : where.getParams().toArray(), rs -> {
						List<Object> found = new ArrayList<>();
						while (rs.next()) {
							found.add(rs.getObject(1));
						}
						return found;
					});
			return read(pks.toArray());
		}

		private void limitRows(List<?> entries) {
			if (selectHeadOnly) {
				entries.clear();
				return;
			}
			int from = Math.min(Math.max(startRowIndex, 0), entries.size());
			int to = pageSize > 0 ? Math.min(from + pageSize, entries.size()) : entries.size();
			entries.subList(to, entries.size()).clear();
			entries.subList(0, from).clear();
		}

		/** Records the key the entity's main table holds. */
		private void snapshot(Object entity) {
			PkSnapshotSet set = new PkSnapshotSet(1);
			set.Snapshots.add(new PkSnapshot(type.getAlias(), new Object[] { type.getPrimaryKey().getValueFast(entity) }));
			type.setPkSnapshot(entity, set);
		}

		@Override
		public List<Object> select(List<Object> pks) {
			return new ArrayList<>(Arrays.asList(read(pks.toArray())));
		}

		@Override
		public void setSelectHeadOnly(boolean selectHeadOnly) {
			this.selectHeadOnly = selectHeadOnly;
		}

		@Override
		public void setStartRowIndex(int startRowIndex) {
			this.startRowIndex = startRowIndex;
		}

		@Override
		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		@Override
		public void setCurrentUserId(String userId) {
			// the ORM here keeps no record of who writes
		}

		@Override
		public void setOption(OperateOption option) {
			// no ORM option applies to the embedded database
		}

		@Override
		public void save(Object[] dataEntities, boolean commitPkSnapshot) {
			DynamicObject[] objs = Arrays.copyOf(dataEntities, dataEntities.length, DynamicObject[].class);
			orm().save(objs);
			if (commitPkSnapshot) {
				for (DynamicObject obj : objs) {
					snapshot(obj);
				}
			}
		}

		@Override
		public void update(Object[] dataEntities) {
			List<DynamicObject> objs = new ArrayList<>(dataEntities.length);
			for (Object entity : dataEntities) {
				objs.add((DynamicObject) entity);
				snapshot(entity);
			}
			orm().update(objs);
		}

		@Override
		public void delete(Object[] pks) {
			if (pks.length > 0) {
				orm().delete(type.getName(), new QFilter[] { new QFilter(type.getPrimaryKey().getName(), "in", pks) });
			}
		}

		private DBRoute route() {
			String key = type.getDBRouteKey();
			return key == null || key.isEmpty() ? DBRoute.basedata : DBRoute.of(key);
		}
	}
}
