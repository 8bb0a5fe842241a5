package kd.bos.service.botp.track;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.service.botp.track.opcontroller.IOpController;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/**
 * One link item of the target bill (the head or an entry holding link rows), for the bills of an
 * operation: the rows of that entity given with the bills (the current page), the rows only the
 * snapshot still has, and the rows of the bills not given, read in further pages.
 */
public class LinkItemContext {

	private static final int PAGE_SIZE = 10000;

	private BFTrackerContext trackerContext;
	private BFTrackerOpContext trackerOpContext;
	private LinkSetItemElement linkSetItem;
	private EntityType entityType;
	private Long entityTableId;
	private Set<Long> currPageEntryIds = new HashSet<>();
	private Set<Long> currPageEntryOids = new HashSet<>();
	private Deque<Set<Long>> nextPages = new ArrayDeque<>();

	public static LinkItemContext create(BFTrackerContext trackerContext, BFTrackerOpContext trackerOpContext,
			LinkSetItemElement linkSetItem) {
		LinkItemContext context = new LinkItemContext();
		context.trackerContext = trackerContext;
		context.trackerOpContext = trackerOpContext;
		context.linkSetItem = linkSetItem;
		String targetNumber = trackerContext.getTargetMainType().getName();
		context.entityType = trackerContext.getTargetMainType().getAllEntities().get(linkSetItem.getParentEntityKey());
		context.entityTableId = ConvertMetaServiceHelper.loadTableDefine(targetNumber, linkSetItem.getParentEntityKey())
				.getTableId();
		return context;
	}

	public LinkSetItemElement getLinkSetItem() {
		return linkSetItem;
	}

	public BFTrackerOpContext getTrackerOpContext() {
		return trackerOpContext;
	}

	/**
	 * The target entity that holds the link rows.
	 */
	public EntityType getEntityType() {
		return entityType;
	}

	/**
	 * The key of that entity when it is an entry; null for the head.
	 */
	public String getEntryKey() {
		return entityType instanceof EntryType ? entityType.getName() : null;
	}

	public Long getEntityTableId() {
		return entityTableId;
	}

	public Set<Long> getCurrPageEntryIds() {
		return currPageEntryIds;
	}

	public Set<Long> getCurrPageEntryOids() {
		return currPageEntryOids;
	}

	/**
	 * Finds the rows of the link entity: those of the bills given, those only in the snapshot, and
	 * those of the bills not given, in pages.
	 */
	public void splitPage(DynamicObject[] dataEntities) {
		currPageEntryIds.clear();
		currPageEntryOids.clear();
		nextPages.clear();
		IOpController opController = trackerOpContext.getOpController();
		Long[] billIds = trackerOpContext.getBillIds();
		for (DynamicObject dataEntity : dataEntities) {
			collectRowIds(dataEntity, currPageEntryIds);
		}
		Set<Long> snapshotIds = opController.readSnapshotOtherEntryIds(this, billIds);
		for (Long id : snapshotIds) {
			if (!currPageEntryIds.contains(id)) {
				currPageEntryOids.add(id);
			}
		}
		if (entityType instanceof EntryType) {
			List<Long> others = new ArrayList<>();
			for (Long id : opController.readOtherEntryIds(this, billIds)) {
				if (!currPageEntryIds.contains(id) && !currPageEntryOids.contains(id)) {
					others.add(id);
				}
			}
			for (int from = 0; from < others.size(); from += PAGE_SIZE) {
				nextPages.add(new HashSet<>(others.subList(from, Math.min(others.size(), from + PAGE_SIZE))));
			}
		}
	}

	private void collectRowIds(DynamicObject row, Set<Long> ids) {
		if (row.getDataEntityType().getName().equalsIgnoreCase(entityType.getName())) {
			if (row.getPkValue() instanceof Long) {
				ids.add((Long) row.getPkValue());
			}
			return;
		}
		for (String path : pathTo(entityType)) {
			if (row.getDataEntityType().getProperties().get(path) != null) {
				for (DynamicObject child : row.getDynamicObjectCollection(path)) {
					collectRowIds(child, ids);
				}
			}
		}
	}

	private static List<String> pathTo(EntityType entityType) {
		List<String> names = new ArrayList<>(2);
		for (kd.bos.dataentity.metadata.IDataEntityType type = entityType; type != null
				&& type.getParent() != null; type = type.getParent()) {
			names.add(0, type.getName());
		}
		return names;
	}

	/**
	 * The next page of rows of the bills not given; empty when none is left.
	 */
	public Set<Long> getNextPageEntryIds() {
		Set<Long> page = nextPages.poll();
		return page == null ? new HashSet<>() : page;
	}

	public boolean isEmpty() {
		return currPageEntryIds.isEmpty() && currPageEntryOids.isEmpty() && nextPages.isEmpty();
	}

	public BFTrackerContext getTrackerContext() {
		return trackerContext;
	}
}
