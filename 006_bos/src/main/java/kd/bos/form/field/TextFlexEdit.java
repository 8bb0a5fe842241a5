/*
 * Text field whose value is stored in the model owned by an enclosing FlexEdit control, not in the
 * form's own model. postBack trims the posted string, writes it there under this field's key, then
 * refreshes that model's cache. The owning control is found from this field's key.
 */
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.flex.IFlexEdit;

public class TextFlexEdit extends TextEdit{
    @Override
    public void postBack(Object value,int rowIndex, int parentRowIndex) {
        // The value must be a non-null String, because it is cast here and trimmed before it is
        // stored.
        String val=(String)value;
        IDataModel flexModel = getBasedataFlexModel(rowIndex);
        flexModel.setValue(this.key,val.trim(), rowIndex,
                parentRowIndex);
        flexModel.updateCache();
    }

    @Override
    public void setView(IFormView view) {
        super.setView(view);
    }

    @Override
    public IDataEntityProperty getProperty() {
        return (BasedataProp) this.prop;
    }

    public void setProperty(IDataEntityProperty prop) {
        this.prop = prop;
    }

    private IDataModel getBasedataFlexModel(int rowIndex) {
        // Drops the first two characters of the key and takes the part before the first "__" as
        // the owning control's key; for example, "xxabc__f1" gives "abc".
        String[] keys = this.key.substring(2).split("__");
        IFlexEdit be = (IFlexEdit)this.view.getControl(keys[0]);
        IDataModel dataModel;
        // On a mobile view the flex model is fetched for the given row index; on other views one
        // model is fetched without a row.
        if ((this.view instanceof IMobileView))
            dataModel = ((FlexEdit)be).getFlexModel(rowIndex);
        else {
            dataModel = ((FlexEdit)be).getFlexModel();
        }

        return dataModel;
    }
}
