/*
 * Shared name and description for the populate-rootfs task, also its lookup type.
 */
package fr.ac6.platform.rootfs.core.tasks;

public interface IPopulateRootfsTask {
	public final static String	TASK_NAME				= "Populate Rootfs";
	public final static String	TASK_DESCRIPTION		= "Populate the root filesystem";
}
