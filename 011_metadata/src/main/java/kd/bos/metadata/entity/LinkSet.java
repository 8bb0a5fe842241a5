package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.CRPlugin;

/**
 * How the rows of a bill record their source (document conversion links): the tracker table of
 * the bill-to-bill links, the write-back snapshot table, the linked entities, and the plug-ins of the
 * conversion rules and of the write-backs of the bill.
 */
public class LinkSet {

	private String trackerTable;
	private String wbSnapTable;
	private List<LinkSetItem> items = new ArrayList<>();
	private List<CRPlugin> convRulePlugIns = new ArrayList<>();
	private List<CRPlugin> writeBackPlugIns = new ArrayList<>();

	@SimplePropertyAttribute
	public String getTrackerTable() {
		return trackerTable;
	}

	public void setTrackerTable(String trackerTable) {
		this.trackerTable = trackerTable;
	}

	@SimplePropertyAttribute
	public String getWbSnapTable() {
		return wbSnapTable;
	}

	public void setWbSnapTable(String wbSnapTable) {
		this.wbSnapTable = wbSnapTable;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = LinkSetItem.class)
	public List<LinkSetItem> getItems() {
		return items;
	}

	/**
	 * The plug-ins of the bill's conversion rules (the rule designer's rule-set plug-ins).
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = CRPlugin.class)
	public List<CRPlugin> getConvRulePlugIns() {
		return convRulePlugIns;
	}

	/**
	 * The plug-ins of the write-backs of the bill as a target.
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = CRPlugin.class)
	public List<CRPlugin> getWriteBackPlugIns() {
		return writeBackPlugIns;
	}

	/**
	 * The runtime link settings: the tables, and for each item the key of the linked entity of
	 * entityMetadata, the link entry's key and its table.
	 */
	public LinkSetElement buildRuntimeListSet(EntityMetadata entityMetadata) {
		LinkSetElement element = new LinkSetElement();
		element.setTrackerTable(trackerTable);
		element.setWbSnapTable(wbSnapTable);
		element.getConvRulePlugIns().addAll(convRulePlugIns);
		element.getWriteBackPlugIns().addAll(writeBackPlugIns);
		for (LinkSetItem item : items) {
			EntityItem<?> parent = entityMetadata.getItemById(item.getParentEntityId());
			LinkSetItemElement itemElement = new LinkSetItemElement();
			itemElement.setParentEntityKey(parent == null ? null : parent.getKey());
			itemElement.setLinkEntityKey(item.getLinkEntityKey());
			itemElement.setTableName(item.getTableName());
			element.getItems().add(itemElement);
		}
		return element;
	}

	/**
	 * The metadata of the tracker table: a bill keyed FID with the source and target table, bill
	 * and row ids; null without a tracker table.
	 */
	public EntityMetadata createTrackerMetadata() {
		if (StringUtils.isBlank(trackerTable)) {
			return null;
		}
		EntityMetadata meta = new EntityMetadata();
		BillEntity root = new BillEntity();
		root.setId(trackerTable.toLowerCase());
		root.setKey(trackerTable.toLowerCase());
		root.setName(new LocaleString(trackerTable));
		root.setTableName(trackerTable);
		meta.getItems().add(root);
		LinkSetItem.addIdFields(meta.getItems(), root.getId(), meta, "FS");
		LinkSetItem.addIdFields(meta.getItems(), root.getId(), meta, "FT");
		meta.createIndex();
		return meta;
	}
}
