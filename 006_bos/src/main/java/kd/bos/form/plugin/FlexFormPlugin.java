package kd.bos.form.plugin;

/**
 * The plug-in of a flex form, the panel of a flex field's dimensions that the flex metadata builds
 * for a field and the dimensions its base data uses: it is that form's only plug-in, made by its
 * class name. The dimension editors of the panel keep their values in the flex field's own model,
 * so the panel's events need nothing beyond those of every form.
 */
public class FlexFormPlugin extends AbstractFormPlugin {
}
