/*
 * Holds the design-time settings of a multi-image container and turns them into the client control
 * map. Setters store plain field values. createControl starts from the inherited container map and
 * adds these fields under short client keys, while createRuntimeControl supplies the server-side
 * ImageList object. The constructor sets grow to 0, and getGrow is overridden so that its declared
 * default of 0 matches that constructor value.
 */
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.ClientControlTypes;
import kd.bos.form.container.Container;
import kd.bos.form.control.ImageList;
import kd.bos.metadata.form.ContainerAp;

/**
 * @desc 多图容器属性定义
 */
public class ImageListAp extends ContainerAp<Container> {

    /**
     * Starts with grow 0 so a new container does not stretch; the default on getGrow declares the
     * same 0, so the two values have to change together.
     */
    public ImageListAp() {
        // 默认不伸缩
        setGrow(0);
    }

    private boolean sectionMagnifier;

    //选中图片放大显示，默认 false
    @SimplePropertyAttribute(name="SectionMagnifier")
    @DefaultValueAttribute("false")
    public boolean isSectionMagnifier() {
        return sectionMagnifier;
    }

    public void setSectionMagnifier(boolean sectionMagnifier) {
        this.sectionMagnifier = sectionMagnifier;
    }

    /**
     * Overridden only to attach property annotations; it returns the inherited value unchanged.
     */
    @Override
    @SimplePropertyAttribute
    @DefaultValueAttribute("0")
    public int getGrow() {
        return super.getGrow();
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        // The type key tells the client which control to render, and every following entry is read
        // from this object's own fields.
        ctl.put("type", ClientControlTypes.ImageList);
        // multiImg and uploadImg are Boolean objects, so whatever they hold, including a value set
        // through the setters, is passed to the map as is.
        ctl.put("multiImg", multiImg);
        ctl.put("uploadImg", uploadImg);
        ctl.put("maximgsize", maxImgSize);
        ctl.put("imgSource", imgSource);
        // showName is written only when true, so a false value leaves the key out instead of
        // sending false.
        if(showName) ctl.put("showName", showName);
        // The section magnifier flag travels under the short key sem.
        ctl.put("sem", isSectionMagnifier());
        ctl.put("colnum", getColNum());
        return ctl;
    }

    @Override
    protected ImageList createRuntimeControl() {
        return new ImageList();
    }

    /**
     * 是否允许选取多张图片。
     * false：只允许选取一张；
     * true（默认）：可选取多张；
     */
    private Boolean multiImg = true;

    @SimplePropertyAttribute
    public Boolean getMultiImg() {
        return multiImg;
    }

    public void setMultiImg(Boolean multiImg) {
        this.multiImg = multiImg;
    }

    /**
     * 是否允许上传图片。
     * false：只能通过其他接口传入，用户不允许上传自己的图片（如常用选择场景）；
     * true（默认）：可上传图片；
     */
    private Boolean uploadImg = true;

    @SimplePropertyAttribute
    public Boolean getUploadImg() {
        return uploadImg;
    }

    public void setUploadImg(Boolean uploadImg) {
        this.uploadImg = uploadImg;
    }

    /**
     * 最大允许上传图片大小，单位M。
     * -1（默认）：不限制；
     * 其他数字：限制指定大小，如2，表示最大允许上传的图片大小为2M；
     */
    private int maxImgSize = -1;

    @SimplePropertyAttribute
    public int getMaxImgSize() {
        return maxImgSize;
    }

    public void setMaxImgSize(int maxImgSize) {
        this.maxImgSize = maxImgSize;
    }

    /**
     * 图片来源。
     * 0（默认）：根据用户浏览器类型自适应；
     * 1：pc上传；
     * 2：移动端上传，可使用摄像头；
     * 3：移动端上传，可使用录音，一般用于视频和音频场景；
     */
    private int imgSource = 0;

    @SimplePropertyAttribute
    public int getImgSource() {
        return imgSource;
    }

    public void setImgSource(int imgSource) {
        this.imgSource = imgSource;
    }

    private boolean showName = false;

    @SimplePropertyAttribute(name="ShowName")
    public boolean isShowName() {
        return showName;
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    /**
     * Sent as colnum on every build; starts at 4, the same value as its declared default.
     */
    private int colNum = 4;

    @DefaultValueAttribute("4")
    @SimplePropertyAttribute
    public int getColNum() {
        return colNum;
    }

    public void setColNum(int colNum) {
        this.colNum = colNum;
    }
}
