/*
 * Runs generate_skeleton.sh under fakeroot to create the minimal filesystem skeleton. In
 * DEFAULT_INSTALL_SEQUENCE it comes after the patch task and before PopulateRootfsTask.
 * CleanRootfsTask finds it by class in the package graph and invalidates it after a successful
 * clean. Its tag folder is the project's output directory, not the inherited _install folder.
 */
package fr.ac6.platform.rootfs.core.tasks;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.rootfs.core.IRootfsSetting;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class GenSkeletonTask extends AbstractRootfsShellTask {

	public final static String SUPER_ID							= "fr.ac6.platform.rootfs.task.genSkeleton";
	public final static String TASK_NAME						= "Generate Skeleton";
	public final static String TASK_DESCRIPTION					= "Generate the filesystem minimal Skeleton";
	public final static String ROOTFS_SKELETON_DEFAULT_SCRIPTNAME = "generate_skeleton.sh";

	public GenSkeletonTask() {
		super();
		setName(TASK_NAME);
		setDescription(TASK_DESCRIPTION);
		setScriptName(ROOTFS_SKELETON_DEFAULT_SCRIPTNAME);
		// Fakeroot is turned on without setting a mode, unlike the image tasks.
		setFakeroot(true);
	}

	public GenSkeletonTask(IPlatformPackage pkg) {
		super(TASK_NAME, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(ROOTFS_SKELETON_DEFAULT_SCRIPTNAME);
		setFakeroot(true);
	}

	public GenSkeletonTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(ROOTFS_SKELETON_DEFAULT_SCRIPTNAME);
		setFakeroot(true);
	}

	@Override
	public String getClassId() {return SUPER_ID;}

	@Override
	public File getTagParentFolder() {
		if((getSource().getIProject()  != null) && getSource().getIProject().exists())
			return new File(getSource().getIProject().getLocation().toOSString(), IRootfsSetting.OUTPUT_DIR);

		// Return workspace default value
		// We only want to count rootfs task not populate sysroot...
		IProject proj = getSource().getIProject();
		// Without a project, the handle of the one the factory names after the package id is used.
		if (proj == null) proj = PlatformPlugin.getWorkspace().getRoot().getProject(getSource().getId());
		IFolder folder = proj.getFolder(IRootfsSetting.OUTPUT_DIR);
		IPath path = folder.getFullPath();
		String loc = path.toOSString();

		// A project that does not exist has no location of its own, so the workspace root's
		// location is the base.
		File workspaceFolder=new File(proj.getWorkspace().getRoot().getLocationURI());
		return new File(workspaceFolder,loc);
	}
}
