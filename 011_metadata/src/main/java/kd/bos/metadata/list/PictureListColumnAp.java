/*
 * Describes a picture column in a list and builds the runtime PictureListColumn for it. When
 * runtime properties are set, the radius and the default picture are copied onto the column before
 * the base class sets its own simple properties. The thumbnail parameters and the default picture
 * are exposed as serializable properties under the names given in their annotations.
 */
package kd.bos.metadata.list;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.ThumbnailsParameter;
import kd.bos.list.ListColumn;
import kd.bos.list.PictureListColumn;

public class PictureListColumnAp extends ListColumnAp {
	

	private String defaultShowPictureList;
	/**
	 * Starts as an empty list, so the getter returns null only after a null is passed to the
	 * setter.
	 */
	private List<ThumbnailsParameter> thumbnailsParamList = new ArrayList<ThumbnailsParameter>();
	
	@Override
	protected ListColumn createRuntimeControl() {
		return new PictureListColumn();
	}
	@Override
	protected void setRuntimeSimpleProperties(ListColumn ctl) {
		// The cast relies on createRuntimeControl returning a PictureListColumn.
		PictureListColumn dateListColumn = (PictureListColumn) ctl;		
		dateListColumn.setRadius(getRadius());	
		// The value set on the column's default picture comes from the DefaultShowPictureList
		// property.
		dateListColumn.setDefaultpic(getDefaultShowPictureList());
		super.setRuntimeSimpleProperties(dateListColumn);		
	}	
	@SimplePropertyAttribute(name="DefaultShowPictureList")
	public String getDefaultShowPictureList() {
		return defaultShowPictureList;
	}
	public void setDefaultShowPictureList(String defaultShowPictureList) {
		this.defaultShowPictureList = defaultShowPictureList;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = ThumbnailsParameter.class,name="ThumbnailsParamList")
	public List<ThumbnailsParameter> getThumbnailsParamList() {
		return thumbnailsParamList;
	}
	
	public void setThumbnailsParamList(List<ThumbnailsParameter> thumbnailsParamList) {
		this.thumbnailsParamList = thumbnailsParamList;
	}

	/**
	 * This override only delegates to the base implementation.
	 */
	@Override
	public Map<String, Object> createControl() {
		return super.createControl();
	}
}
