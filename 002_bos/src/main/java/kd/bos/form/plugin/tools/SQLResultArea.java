/*
 * Shows text results passed in by the opening form once new data is created. A String under
 * RESULT_MESSGE fills the "displaytextarea" field, and a String under RESULT_MESSGE_CODE_TYPE is
 * loaded into the KSQL_RESULT_CODEEDITAP code editor. Either may be absent, and non-String values
 * are ignored.
 */
package kd.bos.form.plugin.tools;

import java.util.EventObject;

import kd.bos.form.control.CodeEdit;
import kd.bos.form.plugin.AbstractFormPlugin;

public class SQLResultArea extends AbstractFormPlugin {
	private static final String DISPLAYTEXTAREA = "displaytextarea";
	public static final String RESULT_MESSGE = "resultMessge"; 
	public static final String RESULT_MESSGE_CODE_TYPE = "resultMessgeCodeType"; //在代码编辑器中显示的结果文本
	public static final String KSQL_RESULT_CODEEDITAP = "ksql_result_codeeditap";//文本结果展示编辑器标识 

	@Override
    public void afterCreateNewData(EventObject e) {
		Object messageObject = this.getView().getFormShowParameter().getCustomParams().get(RESULT_MESSGE);
        if(messageObject != null && messageObject instanceof String){
        	String message = (String) messageObject;
            this.getModel().setValue(DISPLAYTEXTAREA, message);
            // The field is disabled after filling, so the result can be read but not edited.
            this.getView().setEnable(false, new String[] { DISPLAYTEXTAREA });
        }
        
        Object messageCodeTypeObject = this.getView().getFormShowParameter().getCustomParams().get(RESULT_MESSGE_CODE_TYPE);
        if (messageCodeTypeObject != null && messageCodeTypeObject instanceof String) {
        	String message = (String) messageCodeTypeObject;
        	CodeEdit sqlEditor = this.getView().getControl(KSQL_RESULT_CODEEDITAP);
        	sqlEditor.setText(message);
		}
		
    }
}
