// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/** A platform: its workspace folder and the ids of its packages. */
public class PlatformProject {
	private final File location;
	private final Set<String> listPackages = new LinkedHashSet<>();

	public PlatformProject(File location) {
		this.location = location;
	}

	public File getLocation() {
		return location;
	}

	public Set<String> getListPackages() {
		return listPackages;
	}
}
