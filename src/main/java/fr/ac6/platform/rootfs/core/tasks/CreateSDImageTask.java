/*
 * Runs create_sdimg.sh under fakeroot in mode "r" to build an SD card image. Its setup matches
 * CreateImageTask except for the script, name and id, and its SUPER_ID is not in
 * RootfsPlatformPackage's DEFAULT_INSTALL_SEQUENCE. Its tag folder is the project's output
 * directory, not the inherited _install folder.
 */
package fr.ac6.platform.rootfs.core.tasks;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.rootfs.core.IRootfsSetting;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class CreateSDImageTask extends AbstractRootfsShellTask {

	public final static String SUPER_ID							= "fr.ac6.platform.rootfs.task.createSDImage";
	public final static String TASK_NAME						= "Create SD Card Image";
	public final static String TASK_DESCRIPTION					= "Create the SD Card deployable image";
	public final static String ROOTFS_DEFAULT_SCRIPTNAME		= "create_sdimg.sh";

	public CreateSDImageTask() {
		super();
		setName(TASK_NAME);
		setDescription(TASK_DESCRIPTION);
		setScriptName(ROOTFS_DEFAULT_SCRIPTNAME);
        // Each constructor sets fakeroot and mode "r", the same as CreateImageTask.
        setFakeroot(true);
        setFakerootMode("r");
	}

	public CreateSDImageTask(IPlatformPackage pkg) {
		super(TASK_NAME, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(ROOTFS_DEFAULT_SCRIPTNAME);
        setFakeroot(true);
        setFakerootMode("r");
	}

	public CreateSDImageTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(ROOTFS_DEFAULT_SCRIPTNAME);
        setFakeroot(true);
        setFakerootMode("r");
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
