package kd.bos.designer;

/**
 * The designer plug-in of query lists: a query list is a list itself, so it opens no sub-designer
 * and only follows the designer's property events.
 */
public class QueryListDesigner extends AbstractFormDesignerPlugin {
}
