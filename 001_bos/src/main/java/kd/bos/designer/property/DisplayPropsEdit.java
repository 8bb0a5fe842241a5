/*
 * Edits how a referenced field is shown as a combination of its number and name. On open, the
 * stored format string, such as "name(number)" or "number-name", is split into a comma-separated
 * field list (displayfield) and a separator (connector). getDisplayField joins them back when OK
 * is pressed. A tip label previews the format with both placeholders replaced by localized
 * captions. The connector and tip controls are shown only when more than one field is chosen.
 */
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

public class DisplayPropsEdit extends AbstractFormPlugin {

	private static final String NUMBER = "number";

	private static final String NAME = "name";

	private static final String CONNECTOR = "connector";

	private static final String TIP_FLEX_PANEL = "tipflexpanelap";

	private static final String TIP = "tip";

	private static final String DISPLAY_FIELD = "displayfield";

	private static final String SPACE = "space";

	private static final String BRACKETS = "()";
	
	private static final String ITEM_ID = "itemId";
	
	private static final String META_TYPE = "metaType";
	
	private static final String PROPERTY_NAME = "propertyName";
	
	private static final String VALUE = "value";
	
	private static final String BTN_OK = "btnok";
	
	private static final String DISPLAY_PROP = "DisplayProp";
	
	private static final String COMMA = ",";
	
	@Override
	public void initialize() {
		this.addClickListeners(new String[] { BTN_OK });
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if(BTN_OK.equals(key)) {
			returnData();
		}
	}
	
	@Override
    public void propertyChanged(PropertyChangedArgs e) {
		// Only the first change entry is read; a cleared value is ignored and leaves the controls
		// as they were.
		ChangeData changeData = e.getChangeSet()[0];
		Object newData = changeData.getNewValue();
        String field = e.getProperty().getName();
        
        if(newData == null) {
        	return;
        }
        
        if(StringUtils.equals(DISPLAY_FIELD, field)) {
	        DynamicObject dataEntity = this.getModel().getDataEntity();
	        Label tipLab = (Label) this.getControl(TIP);
	        // A comma means several fields are chosen and a separator is needed; comma becomes the
	        // default when none is set yet.
	        if(StringUtils.contains(newData.toString(), COMMA)) {
	        	if(dataEntity.get(CONNECTOR) == null) {
	        		dataEntity.set(CONNECTOR, COMMA);
	        	}
	        	tipLab.setText(getTip(getDisplayField(newData.toString(), dataEntity.get(CONNECTOR))));
	        	getView().setVisible(true, new String[] { CONNECTOR });
				getView().setVisible(true, new String[] { TIP_FLEX_PANEL });
				this.getView().updateView();
	        } else {
	        	// A single field needs no separator, so it is cleared and its controls hidden.
	        	this.getModel().getDataEntity().set(CONNECTOR, null);
	        	getView().setVisible(false, new String[] { CONNECTOR });
				getView().setVisible(false, new String[] { TIP_FLEX_PANEL });
	        }
        }
        
        // Rebuilds the preview with the new separator, falling back to name when no field list is
        // set.
        if(StringUtils.equals(CONNECTOR, field)) {
        	DynamicObject dataEntity = this.getModel().getDataEntity();
        	Label tipLab = (Label) this.getControl(TIP);
        	String displayProp = (dataEntity.get(DISPLAY_FIELD) == null) ? NAME : dataEntity.get(DISPLAY_FIELD).toString();
        	tipLab.setText(getTip(getDisplayField(displayProp, newData)));
        }
    }
	
	@Override
	public void afterCreateNewData(EventObject e) {
		Object value = this.getView().getFormShowParameter().getCustomParams().get(VALUE);
		if(value == null) {
			return;
		}
		
		String displayProp = value.toString();
		// The separator is whatever remains after removing both placeholders, e.g. "number-name"
		// gives "-", "name(number)" gives "()" and "name" gives an empty string.
		String connector = displayProp.replace(NUMBER, "").replace(NAME, "");
		String displayField = displayProp;
		   
		if(!"".equals(connector)) {
			// For "name(number)", each '(', ' ' and ')' becomes a comma, giving "name,number,",
			// and the last character is cut off to leave "name,number".
			if(BRACKETS.equals(connector)) {
				displayField = displayProp.replaceAll("[( )]", ",").substring(0, displayProp.length() - 1);
			} else {
				displayField = displayProp.replace(connector, COMMA);
			}
			
			// A single blank is stored as the keyword space, which getDisplayField turns back into
			// a blank.
			if(" ".equals(connector)) connector = SPACE;
		} else {
			connector = null;
		}
		
		DynamicObject dataEntity = this.getModel().getDataEntity();
		dataEntity.set(DISPLAY_FIELD, displayField);
		dataEntity.set(CONNECTOR, connector);
		
		Label tipLab = (Label) this.getControl(TIP);
		tipLab.setText(getTip(displayProp));
		
		// No separator means a single field, so the separator and preview panel are hidden.
		if(connector == null) {
			getView().setVisible(false, new String[] { CONNECTOR });
			getView().setVisible(false, new String[] { TIP_FLEX_PANEL });
		}
	  }
	
	/**
	 * Returns a one-element list whose map carries the joined format twice, under DisplayProp and
	 * value, along with itemId, metaType and propertyName copied from the show parameters.
	 */
	protected void returnData() {
	    DynamicObject dataEntity = this.getModel().getDataEntity();
	    String displayProp = (dataEntity.get(DISPLAY_FIELD) == null) ? NAME : dataEntity.get(DISPLAY_FIELD).toString();
	    Object connector = dataEntity.get(CONNECTOR);
	    displayProp = getDisplayField(displayProp, connector);
	    
	    Map<String, Object> para = new HashMap<String, Object>();
	    para.put(DISPLAY_PROP, displayProp);
	    List<Map<String, Object>> paras = new ArrayList();
	    para.put(ITEM_ID, this.getView().getFormShowParameter().getCustomParams().get(ITEM_ID));
	    para.put(META_TYPE, this.getView().getFormShowParameter().getCustomParams().get(META_TYPE));
	    para.put(PROPERTY_NAME, this.getView().getFormShowParameter().getCustomParams().get(PROPERTY_NAME));
	    para.put(VALUE, displayProp);
	    paras.add(para);
	    this.getView().returnDataToParent(paras);
	    this.getView().close();
	}
	
	/**
	 * Joins a comma-separated field list with a separator; a null or comma separator leaves it
	 * unchanged. Examples: "number,name" with "-" gives "number-name", with space gives "number
	 * name", and "name,number" with "()" gives "name(number)" by joining with '(' and appending
	 * ')'.
	 */
	private String getDisplayField(String displayProp, Object connector) {
		if(connector != null && !COMMA.equals(connector)) {
	    	if(SPACE.equals(connector)) {
	    		connector = " ";
	    	} else if(BRACKETS.equals(connector)) {
	    		connector = "(";
	    		displayProp += ")";
	    	} 
	    	displayProp = displayProp.replace(COMMA, connector.toString());
	    }
		return displayProp;
	}
	
	/**
	 * Replaces the number and name placeholders with their localized captions for the preview,
	 * keeping separators and brackets as they are.
	 */
	private String getTip(String displayField) {
		return displayField.replace(NUMBER, "编码").replace(NAME, "名称");
	}
	
}
