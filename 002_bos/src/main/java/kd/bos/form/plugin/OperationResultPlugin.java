/*
 * Shows an operation's title and error text in a result form, and can hand off to a detailed
 * result form. When the form's data is created, afterCreateNewData copies the "title" custom
 * parameter into the label and turns the "errorMsg" parameter into plain text in the content
 * field. The more button is hidden unless the caller passed "hasMore". Clicking it asks the parent
 * view to open the detailed form with the caller's pkNumbers and operateName, then closes this
 * form.
 */
package kd.bos.form.plugin;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;

public class OperationResultPlugin extends AbstractFormPlugin {
    private static final String BTN_MORE="btnmore";


    public void initialize(){
        // The click listener must be registered here so that click receives the more button's
        // events.
        this.addClickListeners("btnmore");

    }

    public void afterCreateNewData(EventObject e) {

        FormShowParameter parameter =getView().getFormShowParameter();
        Label label=this.getControl("ftitle");
        label.setText((String)parameter.getCustomParam("title"));
        // errorMsg may be absent, a list of lines, or a single marked-up string; when it is
        // absent, the content and the more button are left as they are.
        Object errObj = parameter.getCustomParam("errorMsg");
        if(errObj==null){
            return;
        }


        String val="";
        if(errObj instanceof List){
            List<String> errList =(List<String>)errObj;
            for(String text : errList){
                // Each list entry ends with the platform line separator, including the last, so a
                // one-entry list becomes that entry plus one separator.
                val+=text+System.lineSeparator();
            }
        }else{
            String errStr =(String)errObj;
            val=extractMesage(errStr);
        }
        this.getModel().setValue("content", val);
        // This is a reference comparison, so the button stays visible only when the parameter is
        // the Boolean.TRUE instance.
        if(Boolean.TRUE != parameter.getCustomParam("hasMore")){
            this.getView().setVisible(false, new String[]{BTN_MORE});
        }

    }

    /**
     * Text after the first '>' is split on "<br/>" and the pieces are joined with the platform
     * line separator. A string that starts with '>' is returned unchanged. With no '>', indexOf
     * gives -1, so the whole string is split.
     */
    private String extractMesage(String errStr) {

        int index=errStr.indexOf('>');
        if(index==0){
            return errStr;
        }
        String[] lines =StringUtils.substring(errStr,errStr.indexOf('>')+1).split("<br/>");
        StringBuilder val =new StringBuilder();
        val.append(lines[0]);


        for(int i=1;i<lines.length-1;i++){
            val.append(System.lineSeparator());
            val.append(lines[i]);

        }
        return val.toString();
    }

    public void click(EventObject evt) {
        if(BTN_MORE.equals(((Control) evt.getSource()).getKey())){
            FormShowParameter param = this.getView().getFormShowParameter();

            IFormView view = this.getView();
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("ide_showoperationresult");
            parameter.setCustomParam("pkNumbers",param.getCustomParam("pkNumbers"));
            parameter.setCustomParam("operateName",param.getCustomParam("operateName"));
            // The new form is shown through the parent view, found by this form's parent page id,
            // so it can stay open after this form closes.
            IFormView parentView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
            parentView.showForm(parameter);
            // The action is sent to the parent before this view closes, so the parent shows the
            // new form.
            view.sendFormAction(parentView);
            view.close();

        }

    }



}
