// Stand-in for the rootfs-project library of another plug-in (fr.ac6.linux.rootfs): a working replacement.
// A rootfs project keeps its definition in rootfs.properties, its skeleton in rootfs.list and its fstab.
package fr.ac6.linux.rootfs.core;

import fr.ac6.platform.core.packages.PackageNature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public final class RootfsNature {
	public static final String NATURE_ID = "fr.ac6.linux.rootfs.rootfsNature";

	private RootfsNature() {
	}

	public static void addNature(IProject project, IProgressMonitor monitor) throws CoreException {
		PackageNature.addNature(project, NATURE_ID, monitor);
	}
}
