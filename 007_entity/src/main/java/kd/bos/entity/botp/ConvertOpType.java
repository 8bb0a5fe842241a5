package kd.bos.entity.botp;

/**
 * How a conversion runs: pushing source bills to new target bills (SpecPush with a rule the user
 * picked), or drawing source rows into an open target bill (BeforeDraw while the source filter is
 * built).
 */
public enum ConvertOpType {
	Push, SpecPush, Draw, BeforeDraw
}
