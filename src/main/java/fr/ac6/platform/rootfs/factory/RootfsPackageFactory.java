/*
 * Builds rootfs platform packages and turns them into Eclipse workspace projects. newProject
 * chooses a path from the package's source location. The value "empty" creates a fresh rootfs
 * project through RootfsFactory, saves its metadata and generates internal/genrootfs.sh. Any other
 * value requires the package directory to exist and then sets up the package's own IProject with
 * the package and rootfs natures. importAsExistingProject reuses the superclass import and then
 * copies the package's name and version into the stored rootfs metadata.
 */
package fr.ac6.platform.rootfs.factory;

import fr.ac6.linux.rootfs.core.RootfsFactory;
import fr.ac6.linux.rootfs.core.RootfsManager;
import fr.ac6.linux.rootfs.core.RootfsNature;
import fr.ac6.linux.rootfs.core.RootfsProject;
import fr.ac6.linux.rootfs.engine.RootfsScriptGenerator;
import fr.ac6.platform.core.packages.AbstractPackageFactory;
import fr.ac6.platform.core.packages.PackageNature;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.rootfs.core.RootfsPlatformPackage;

import java.io.File;
import java.io.FileNotFoundException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class RootfsPackageFactory extends AbstractPackageFactory {
	
	/**
	 * Create a new IPlatformPackage rootfs
	 */
	public IPlatformPackage createNewPackage(String id, String version, String revision) {
		return new RootfsPlatformPackage(id, version, revision);
	}
	
	/**
	 * Here, we are sure to create an Rootfs package
	 * @see fr.ac6.platform.core.packages.AbstractPackageFactory#newProject(fr.ac6.platform.definitions.IPlatformPackage, java.io.File, org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IProject newProject(IPlatformPackage pkg, File packageDir, IProgressMonitor monitor) throws OperationCanceledException {
		try {
			// Only the exact string "empty" selects the generated-project path; every other source
			// location goes to the else branch.
			if (pkg.getSourceLocation().equals("empty")) {
				IProject project = RootfsFactory.createProject(pkg.getId(), null, monitor);
				PackageNature.addNature(project, monitor);
				
				RootfsProject rootfsProject = new RootfsProject();
				rootfsProject.setProject(project);
				rootfsProject.setName(pkg.getName());
				rootfsProject.setVersion(pkg.getVersion());

				// Metadata is saved before the script is generated. A FileNotFoundException while
				// writing genrootfs.sh is printed, and null is returned as for any failure.
				RootfsManager.saveRootfsProject(rootfsProject);

				// Generate the rootfs script
				try {
					// The file list is read from the project that was just created and saved. It
					// uses its own NullProgressMonitor, so this step reports nothing to the
					// caller's monitor.
					RootfsScriptGenerator.generate(
							project.getFolder("internal").getFile("genrootfs.sh"),
							RootfsManager.getRootfsFileList(project, new NullProgressMonitor()));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return null;
				}

				return project;
			} else {
				// A missing package directory gives null rather than an exception, the same result
				// as the other failures in this method.
				if (packageDir.exists() == false) {
					return null;
				}
				return createNewRootfsProject(pkg, monitor);
			}
		} catch (CoreException e) {
			// A CoreException from either branch is printed and then falls through to the null
			// return below.
			e.printStackTrace();
		}
		return null;
	}

	/** Create the Rootfs project into the workspace
	 * 
	 * @param pkg
	 * @param monitor
	 * @return IProject
	 * @throws OperationCanceledException
	 * @throws CoreException
	 */
	public IProject createNewRootfsProject(IPlatformPackage pkg, IProgressMonitor monitor)
			throws OperationCanceledException, CoreException {

		IProject project = pkg.getIProject();
		// An existing project is returned unchanged: it is not reopened and no natures are added
		// again.
		if (project.exists()) {
			return project; // Nothing to do
		}

		monitor.beginTask("Create Rootfs project into workspace (please wait...)", IProgressMonitor.UNKNOWN);
		project.create(SubMonitor.convert(monitor, IProgressMonitor.UNKNOWN));
		project.open(SubMonitor.convert(monitor, IProgressMonitor.UNKNOWN));

		// Add the package nature
		PackageNature.addNature(project, monitor);

		RootfsNature.addNature(project, monitor);

		// The refresh runs while the project is open, so the workspace picks up files already on
		// disk in the project location.
		project.refreshLocal(IProject.DEPTH_INFINITE, SubMonitor.convert(monitor, IProgressMonitor.UNKNOWN));

		// The project is closed again before returning, so callers get a created but closed
		// project.
		project.close(SubMonitor.convert(monitor, IProgressMonitor.UNKNOWN));
		monitor.done();
		return project;
	}

	@Override
	protected IProject importAsExistingProject(IPlatformPackage pkg, File packageDir, IProgressMonitor monitor) {
		IProject project = super.importAsExistingProject(pkg, packageDir, monitor);

		if (project != null) {
			// Metadata is rewritten only when a rootfs project can be read from the imported
			// project; otherwise the import result is returned untouched.
			RootfsProject rootfsProject = RootfsManager.getRootfsProject(project);
			if (rootfsProject != null) {
				rootfsProject.setName(pkg.getName());
				rootfsProject.setVersion(pkg.getVersion());
				RootfsManager.saveRootfsProject(rootfsProject);
			}

		}
		return project;
	}
}
