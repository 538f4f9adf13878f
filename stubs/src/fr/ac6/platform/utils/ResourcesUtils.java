// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.utils;

import java.io.File;
import java.util.Arrays;

public final class ResourcesUtils {
	private ResourcesUtils() {
	}

	public static File getResourcesFolder(File folder) {
		return new File(folder, "resources");
	}

	/** The files of a folder by name; none when it is missing. */
	public static File[] getListResources(File folder) {
		final File[] files = folder.listFiles(File::isFile);
		if (files == null) return new File[0];
		Arrays.sort(files);
		return files;
	}
}
