// Stand-in for the rootfs-project library of another plug-in (fr.ac6.linux.rootfs): a working replacement.
// A rootfs project keeps its definition in rootfs.properties, its skeleton in rootfs.list and its fstab.
package fr.ac6.linux.rootfs.parsers;

import fr.ac6.linux.rootfs.core.RootfsManager;
import fr.ac6.linux.rootfs.core.RootfsProject;

import org.eclipse.core.resources.IProject;

public final class RootfsDefinitionParser {
	private RootfsDefinitionParser() {
	}

	public static RootfsProject parse(IProject project) {
		return RootfsManager.getRootfsProject(project);
	}
}
