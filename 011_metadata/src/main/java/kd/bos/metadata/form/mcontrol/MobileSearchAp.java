/*
 * Configures a mobile search container and writes its settings to the client map and the runtime
 * MobileSearch. It never emits child controls, because createChildControls is overridden to do
 * nothing. Show model, cancel button and empty text reach the client only when they are
 * non-default. multiKeySearch is copied only to the runtime control, never into the client map.
 */
package kd.bos.metadata.form.mcontrol;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.container.Container;
import kd.bos.list.MobileSearch;
import kd.bos.metadata.form.ContainerAp;

public class MobileSearchAp extends ContainerAp<MobileSearch> {
    private static final long serialVersionUID = 3533280538782221797L;

    public static final String GENLISTID = "mobilesearch";

    private boolean multiKeySearch = false;

    /**
     * Zero is treated as unset: a show model of 0 goes to neither the client map nor the runtime
     * control.
     */
    private int mobileShowModel;

    private boolean showCancelButton;

    private LocaleString emptyText;

    @SimplePropertyAttribute(name = "MobileShowModel")
    public int getMobileShowModel() {
        return this.mobileShowModel;
    }

    public void setMobileShowModel(int mobileShowModel) {
        this.mobileShowModel = mobileShowModel;
    }

    @SimplePropertyAttribute(name = "MultiKeySearch")
    public boolean isMultiKeySearch() {
        return this.multiKeySearch;
    }

    public void setMultiKeySearch(boolean isMultiKeySearch) {
        this.multiKeySearch = isMultiKeySearch;
    }

    @SimplePropertyAttribute(name = "ShowCancelButton")
    public boolean isShowCancelButton() {
        return this.showCancelButton;
    }

    public void setShowCancelButton(boolean isShowCancelButton) {
        showCancelButton = isShowCancelButton;
    }

    @SimplePropertyAttribute
    public LocaleString getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(LocaleString emptyText) {
        this.emptyText = emptyText;
    }

    @Override
    public Map<String, Object> createControl() {

        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "mobilesearch");
        if (this.getMobileShowModel() != 0) {
            ctl.put("showModel", this.getMobileShowModel());
        }
        if (this.isShowCancelButton()) {
            ctl.put("scb", this.isShowCancelButton());
        }
        // When not blank, the LocaleString object itself goes under "emptytip".
        if (StringUtils.isNotBlank(this.getEmptyText())) {
            ctl.put("emptytip", this.getEmptyText());
        }
        return ctl;
    }

    /**
     * Leaving this empty keeps any child controls of the search container out of the client map.
     */
    @Override
    protected void createChildControls(Map<String, Object> ctl) {
        return;
    }

    @Override
    protected MobileSearch createRuntimeControl() {
        return new MobileSearch();
    }

    @Override
    protected void setRuntimeSimpleProperties(Container ctl) {
        // The cast relies on the container having been created by createRuntimeControl as a
        // MobileSearch. These fields are set before the base class call runs.
        MobileSearch mobileSearch = (MobileSearch)ctl;
        mobileSearch.setMultiKeySearch(this.multiKeySearch);
        mobileSearch.setVisible(this.getVisibleValue());
        if (this.getMobileShowModel() != 0) {
            mobileSearch.setMobileShowModel(this.getMobileShowModel());
        }
        if (StringUtils.isNotBlank(this.emptyText)) {
            mobileSearch.setEmptyText(this.emptyText);
        }
        super.setRuntimeSimpleProperties(ctl);
    }


}
