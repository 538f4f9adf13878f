// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core.settings;

public final class SettingHelper {
	private SettingHelper() {
	}

	/** Puts the package name in place of each "@". */
	public static String replacePackageName(String value, String packageName) {
		return value.replace("@", packageName);
	}
}
