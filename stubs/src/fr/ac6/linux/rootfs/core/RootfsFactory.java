// Stand-in for the rootfs-project library of another plug-in (fr.ac6.linux.rootfs): a working replacement.
// A rootfs project keeps its definition in rootfs.properties, its skeleton in rootfs.list and its fstab.
package fr.ac6.linux.rootfs.core;

import fr.ac6.platform.PlatformPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;

/** Creates new rootfs projects with a default skeleton and fstab. */
public final class RootfsFactory {
	static final String DEFAULT_FILE_LIST = String.join("\n",
			"dir /bin 755 0 0", "dir /boot 755 0 0", "dir /dev 755 0 0", "dir /etc 755 0 0", "dir /home 755 0 0",
			"dir /lib 755 0 0", "dir /proc 555 0 0", "dir /root 700 0 0", "dir /sbin 755 0 0", "dir /sys 555 0 0",
			"dir /tmp 1777 0 0", "dir /usr 755 0 0", "dir /var 755 0 0",
			"nod /dev/console 600 0 0 c 5 1", "nod /dev/null 666 0 0 c 1 3",
			"file /etc/fstab fstab 644 0 0", "");
	static final String DEFAULT_FSTAB = String.join("\n",
			"proc\t/proc\tproc\tdefaults\t0\t0", "sysfs\t/sys\tsysfs\tdefaults\t0\t0", "/dev/root\t/\text2\tdefaults\t0\t1", "");

	private RootfsFactory() {
	}

	/** Creates and opens the project in the workspace; no other location is supported (location must be null). */
	public static IProject createProject(String name, File location, IProgressMonitor monitor) throws CoreException {
		final IProject project = PlatformPlugin.getWorkspace().getRoot().getProject(name);
		project.create(monitor);
		project.open(monitor);
		RootfsNature.addNature(project, monitor);
		final File folder = project.getLocation().toFile();
		try {
			Files.writeString(new File(folder, RootfsManager.FILE_LIST_FILE).toPath(), DEFAULT_FILE_LIST);
			Files.writeString(new File(folder, RootfsManager.FSTAB_FILE).toPath(), DEFAULT_FSTAB);
		} catch (IOException e) {
			throw new CoreException(Status.error("Cannot write the rootfs files of " + name, e));
		}
		return project;
	}
}
