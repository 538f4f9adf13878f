// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.utils;

import fr.ac6.platform.core.settings.ISetting;

public final class SplitUtils {
	private SplitUtils() {
	}

	/** The value of a setting split on white space; none for a blank value. */
	public static String[] getSubPackageArray(ISetting setting) {
		final String value = setting.getValue().trim();
		return value.isEmpty() ? new String[0] : value.split("\\s+");
	}
}
