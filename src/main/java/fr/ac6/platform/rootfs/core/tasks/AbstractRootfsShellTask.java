/*
 * Base for the rootfs shell tasks. Subclasses report their SUPER_ID through getClassId. It gives a
 * default tag folder under the project's _install directory, which most subclasses replace with
 * the output folder. It also finds scripts bundled with the rootfs plugin and gives a fakeroot
 * file named after the output folder.
 */
package fr.ac6.platform.rootfs.core.tasks;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.buildsteps.tasks.AbstractShellTask;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.rootfs.PlatformRootfsPlugin;
import fr.ac6.platform.rootfs.core.IRootfsSetting;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public abstract class AbstractRootfsShellTask extends AbstractShellTask {

	public AbstractRootfsShellTask() {
		super();
	}

	public AbstractRootfsShellTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
	}

	public AbstractRootfsShellTask(String id, String name) {
		super(id, name);
	}

	public abstract String getClassId();

	/**
	 * Returns <project location>/_install for an existing project. A project that does not exist
	 * has no file system location, so its path is built from the workspace root location plus the
	 * project's workspace path, for example /ws plus /pkg/_install.
	 */
	public File getTagParentFolder() {
		IProject proj = getSource().getIProject();
		// Without a project, the handle of the one the factory names after the package id is used.
		if (proj == null) proj = PlatformPlugin.getWorkspace().getRoot().getProject(getSource().getId());

		if(!proj.exists()) {
			IFolder folder = proj.getFolder("_install");
			IPath path = folder.getFullPath();
			String loc = path.toOSString();

			File workspaceFolder=new File(proj.getWorkspace().getRoot().getLocationURI());
			return new File(workspaceFolder,loc);
		}

		return new File(proj.getLocation().toOSString(), "_install");
	}

	/**
	 * Returns null when the plugin lookup throws (the error is logged) or when the file is not on
	 * disk.
	 */
	public File getInternalScriptFile(String scriptName){
		File scriptFile=null;
		try {
			scriptFile = PlatformRootfsPlugin.getInternalScriptFile(scriptName);
		} catch (URISyntaxException e) {
			PlatformPlugin.log(e);
			return null;
		} catch (IOException e) {
			PlatformPlugin.log(e);
			return null;
		}
		if(!scriptFile.exists()) return null;
		else return scriptFile;
	}

	protected File getDefaultFakerootFile()	{return getFakerootFile(IRootfsSetting.OUTPUT_DIR);}
}
