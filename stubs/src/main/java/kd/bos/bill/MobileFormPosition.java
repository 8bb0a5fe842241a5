// Stand-in for the platform's MobileFormPosition: where a form opens on a mobile screen.
package kd.bos.bill;

public enum MobileFormPosition {
	Default, Bottom
}
