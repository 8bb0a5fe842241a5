/*
 * Declares the handlers that a spreadsheet control's action handler implements, one for each
 * client action, and each receives a SpreadEvent holding the posted data. Every method except
 * cellIsLocked is abstract, so an implementer has to supply all the others.
 */
package kd.bos.form.spread.event;

public interface ISpreadAction {

	public abstract void deleteRows(SpreadEvent event) ;
	
	public abstract void deleteColumns(SpreadEvent event);
	
	/**
	 * The only handler with a default body, which does nothing, so implementers may leave it out.
	 */
	default public void cellIsLocked(SpreadEvent event){}
	
	public abstract void addRows(SpreadEvent event);
	
	public abstract void addColumns(SpreadEvent event);
	
	public abstract void updateCellValue(SpreadEvent event);
	
	public abstract void updateFormula(SpreadEvent event);

	public abstract void showCellDimInfo(SpreadEvent event) ;
	
	public abstract void insertRangeCols(SpreadEvent event) ;
	
	public abstract void delRangeCols(SpreadEvent event);
	
	public abstract void selectedSpread(SpreadEvent event);
	
	public abstract void insertRangeRow(SpreadEvent event);
	
	public abstract void delRangeRow(SpreadEvent event);
	
	public abstract void invokePluginMethod(SpreadEvent event);
	
	public abstract void f7Click(SpreadEvent e);
	
	public abstract void showFormulaPanel(SpreadEvent e);
	
	public abstract void getLookupData(SpreadEvent e);
	
	public abstract void setItemByIdFromClient(SpreadEvent e);
	
	public abstract void askExecute(SpreadEvent e);
}
