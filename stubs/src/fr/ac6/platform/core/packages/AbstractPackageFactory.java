// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core.packages;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/** Makes the packages of a type and their workspace projects. */
public abstract class AbstractPackageFactory {

	public abstract IPlatformPackage createNewPackage(String id, String version, String revision);

	protected abstract IProject newProject(IPlatformPackage pkg, File packageDir, IProgressMonitor monitor) throws OperationCanceledException;

	/** Copies the package folder into a new workspace project and opens it; null on failure. */
	protected IProject importAsExistingProject(IPlatformPackage pkg, File packageDir, IProgressMonitor monitor) {
		final IProject project = pkg.getIProject();
		final Path target = project.getLocation().toFile().toPath();
		try (Stream<Path> walk = Files.walk(packageDir.toPath())) {
			final List<Path> sources = walk.collect(Collectors.toList());
			for (Path source : sources) {
				final Path copy = target.resolve(packageDir.toPath().relativize(source).toString());
				if (Files.isDirectory(source)) Files.createDirectories(copy);
				else Files.copy(source, copy);
			}
			project.open(monitor);
		} catch (IOException | CoreException e) {
			PlatformPlugin.log(e);
			return null;
		}
		return project;
	}

	/**
	 * The host's side: the package folder is <workspace>/rootfs/<id>; one that holds a .project is
	 * imported, else the factory makes a new project.
	 */
	public IProject createProject(IPlatformPackage pkg, IProgressMonitor monitor) {
		final File packageDir = PlatformManager.getRootfsFolder(PlatformManager.getDefault().getPlatform(), pkg.getId());
		if (new File(packageDir, ".project").exists()) return importAsExistingProject(pkg, packageDir, monitor);
		return newProject(pkg, packageDir, monitor);
	}

	/** The host's side: a new package of this type with the type's default settings. */
	public IPlatformPackage createPackage(String id, String version, String revision, Map<String, String> defaults) {
		final AbstractBasePlatformPackage pkg = (AbstractBasePlatformPackage) createNewPackage(id, version, revision);
		pkg.setDefaultSetting(defaults);
		return pkg;
	}
}
