// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform;

import fr.ac6.platform.core.PlatformManager;

import org.eclipse.core.resources.IWorkspace;

public final class PlatformPlugin {
	private PlatformPlugin() {
	}

	/** The workspace whose root is the folder of the loaded platform. */
	public static IWorkspace getWorkspace() {
		return PlatformManager.getDefault().getWorkspace();
	}

	public static void log(Throwable e) {
		e.printStackTrace();
	}
}
