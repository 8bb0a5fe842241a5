package kd.bos.metadata.domainmodel;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A group of element types of a domain model (fields, entities, controls...), shown in the
 * designer's toolbox in seq order.
 */
public class Category {

	private String id;
	private LocaleString name;
	private int seq;
	private List<ElementType> elementTypes = new ArrayList<>();

	@SimplePropertyAttribute(isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = ElementType.class)
	public List<ElementType> getElementTypes() {
		return elementTypes;
	}
}
