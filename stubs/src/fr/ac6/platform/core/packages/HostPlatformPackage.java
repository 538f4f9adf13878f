// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core.packages;

import fr.ac6.platform.core.buildsteps.tasks.HostTask;

/** A package of a type the host builds itself (generic, kernel, module): the host's sequence. */
public class HostPlatformPackage extends AbstractBasePlatformPackage {

	public HostPlatformPackage(String name, String version, String revision, String typeId) {
		super(name, version, revision);
		setTypeId(typeId);
		generateTaskSequence(HostTask.HOST_SEQUENCE);
	}
}
