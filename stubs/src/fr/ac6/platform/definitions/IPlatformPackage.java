// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.definitions;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.settings.SettingStore;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/** A package of the platform. */
public interface IPlatformPackage {
	String getId();
	String getName();
	String getVersion();
	String getRevision();
	String getTypeId();
	boolean isNative();
	/** Where the sources come from; "empty" for none. */
	String getSourceLocation();
	String getSourceLocationType();
	IProject getIProject();
	/** Null for a package without build steps. */
	IBuildStepsGraph getBuildStepsGraph();
	SettingStore getSettingStore();
	String getSubPackageFullName(String subPackage);
	/** A copy of the package's own dependencies. */
	Set<IPackageDependency> getDependencies();
	void setDependencies(Set<IPackageDependency> dependencies);

	// What the host calls on any package
	File[] getResources(PlatformProject platform);
	/** Edges (task id -> parent task id) for a dependency on the package depPkg; null for none. */
	Set<Map.Entry<String, String>> getTaskDependencyEntries(IPlatformPackage depPkg, IPackageDependency dep);
	void refresh(IProgressMonitor monitor);
	/** The settings the package's scripts get. */
	SettingStore getDynamicSettingStore();
	Set<IPackageDependency> getBuiltInDependencies();
}
