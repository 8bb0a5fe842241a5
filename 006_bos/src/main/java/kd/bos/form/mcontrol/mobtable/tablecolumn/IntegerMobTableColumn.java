/*
 * Decimal column whose scale always reads as zero, whatever value was set.
 */
package kd.bos.form.mcontrol.mobtable.tablecolumn;

public class IntegerMobTableColumn extends DecimalMobTableColumn{
	
	@Override
	public int getScale() {
		return 0;
	}

}
