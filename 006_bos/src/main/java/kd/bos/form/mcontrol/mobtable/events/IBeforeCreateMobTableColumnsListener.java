/*
 * Callback that receives the column event; its default body does nothing.
 */
package kd.bos.form.mcontrol.mobtable.events;

public interface IBeforeCreateMobTableColumnsListener {
	
	default void beforeCreateMobTableColumns(BeforeCreateMobTableColumnsEvent args) {};

}
