// Stand-in for the platform's LayoutPageType: how a new layout page stands to its entity's page.
package kd.bos.devportal.util;

public enum LayoutPageType {
	Inherit
}
