/*
 * Defines the rootfs platform package type. Each instance sets its type id and generates two
 * default task sequences: an install sequence from fetch through skeleton, rootfs population,
 * image creation and build, and a clean sequence. getDynamicSettingStore adds the rootfs location,
 * the image formats and the rootfs project properties to the inherited store for the task scripts.
 * getTaskDependencyEntries turns a dependency on another package into edges between this package's
 * task ids and that package's task ids. getBuiltInDependencies adds a buildtime dependency on
 * filesystem-tools.
 */
package fr.ac6.platform.rootfs.core;

import fr.ac6.linux.rootfs.core.RootfsManager;
import fr.ac6.linux.rootfs.core.RootfsProject;
import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.buildsteps.TaskNotFoundException;
import fr.ac6.platform.core.buildsteps.tasks.IBuildTask;
import fr.ac6.platform.core.buildsteps.tasks.IPopulateSysrootTask;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.core.packages.AbstractBasePlatformPackage;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.SettingHelper;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.rootfs.core.tasks.CleanRootfsTask;
import fr.ac6.platform.rootfs.core.tasks.CreateImageTask;
import fr.ac6.platform.rootfs.core.tasks.GenSkeletonTask;
import fr.ac6.platform.rootfs.core.tasks.IPopulateRootfsTask;
import fr.ac6.platform.rootfs.core.tasks.PopulateRootfsTask;
import fr.ac6.platform.utils.ResourcesUtils;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class RootfsPlatformPackage extends AbstractBasePlatformPackage {

	public final static String	TYPE_ID 					= "fr.ac6.platform.rootfs";
	/**
	 * Value given to the per-package section setting in setDefaultSetting.
	 */
	public final static String 	DEFAULT_PACKAGE_SECTION		= "rootfs";

	/**
	 * Tasks are generated in this order; the rootfs tasks are named by SUPER_ID, which
	 * getTaskDependencyEntries also uses to find CreateImageTask.
	 */
	public final static String[] 	DEFAULT_INSTALL_SEQUENCE = {"fr.ac6.platform.default.task.fetchTask", "fr.ac6.platform.default.task.importTask", "fr.ac6.platform.default.task.resourcesTask", "fr.ac6.platform.default.task.patchTask",
															GenSkeletonTask.SUPER_ID, PopulateRootfsTask.SUPER_ID,
															CreateImageTask.SUPER_ID, "fr.ac6.platform.label.task.buildTask"};
	/**
	 * Clean runs CleanRootfsTask first; when it succeeds it invalidates GenSkeletonTask.
	 */
	public final static String[] 	DEFAULT_CLEAN_SEQUENCE	= {CleanRootfsTask.SUPER_ID, "fr.ac6.platform.label.task.cleanTask"};

	/**
	 * One static set shared by every instance; getBuiltInDependencies adds its entries to each
	 * result.
	 */
	public final static Set<IPackageDependency> setDefaultRootfsDependencies = new HashSet<>();
	static {
		// Build dependency on filesystem-tools
		setDefaultRootfsDependencies.add(new PackageDependency("buildtime", IRootfsSetting.FILESYSTEM_TOOLS_PACKAGE_NAME, "none", null));
		// TODO runtime dependencies ?
	}

	/**
	 * Both constructors set the type id before generating the install and clean sequences.
	 */
	public RootfsPlatformPackage(String name) {
		super(name);
		setTypeId(TYPE_ID);
		generateTaskSequence(DEFAULT_INSTALL_SEQUENCE);
		generateTaskSequence(DEFAULT_CLEAN_SEQUENCE);
	}

	public RootfsPlatformPackage(String name, String version, String rev) {
		super(name, version, rev);
		setTypeId(TYPE_ID);
		generateTaskSequence(DEFAULT_INSTALL_SEQUENCE);
		generateTaskSequence(DEFAULT_CLEAN_SEQUENCE);
	}

	/**
	 * Each default entry is added with its key as both of the first two arguments and tagged
	 * "internal", followed by a section setting whose key comes from the SECTION_@ pattern and the
	 * package name.
	 */
	protected void setDefaultSetting(Map<String, String> mapDefault) {
		for (String key: mapDefault.keySet()) {getSettingStore().addNewSetting(key, key, mapDefault.get(key), "internal");}
		String sectionVar = SettingHelper.replacePackageName("SECTION_@", getName());
		getSettingStore().addNewSetting(sectionVar, sectionVar, DEFAULT_PACKAGE_SECTION, "internal");
	}

	/**
	 * Does nothing if the project does not exist. A closed project is opened, refreshed, then
	 * closed again, so the open or closed state the caller saw is kept.
	 */
	public void refresh(IProgressMonitor monitor) {
		boolean isClosed = false;
		if(getIProject().exists()) {
			if(!getIProject().isOpen())
				isClosed = true;

			monitor.setTaskName("Refreshing rootfs " + getIProject().getName() + "...");
			try {
				// Refresh if this is a valid project
				if(isClosed)		getIProject().open(monitor);
				while(getIProject().isAccessible() == false) ;
				// DEPTH_ONE covers only the project's direct children, so the output folder gets
				// its own full-depth refresh below.
				getIProject().refreshLocal(IResource.DEPTH_ONE, monitor);

				IFolder outputdir	= getIProject().getFolder(IRootfsSetting.OUTPUT_DIR);

				if(outputdir.exists())	outputdir.refreshLocal(IResource.DEPTH_INFINITE	, monitor);

				if(isClosed) {
					// Waits 100 ms before closing, or 1000 ms when the source location type is
					// "scms", then spins again until the project is accessible.
					int sleepTime = 100;
					if(getSourceLocationType().equals("scms"))
						sleepTime = 1000;

					Thread.sleep(sleepTime);
					while(getIProject().isAccessible()==false) ;
					getIProject().close(monitor);
				}
			} catch (CoreException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag that catching InterruptedException cleared, so
				// callers can still see it.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * With an accessible project the path is <project location>/output/rootfs. Otherwise it is
	 * built from the workspace root and the package name, for example /ws plus "fs" gives
	 * /ws/fs/output/rootfs.
	 */
	public String getInternalInstallLoc() {
		if(getIProject() != null && getIProject().isAccessible())
			return new StringBuilder(getIProject().getLocation().toString()).append(File.separatorChar).append(IRootfsSetting.OUTPUT_DIR).append(File.separatorChar).append(IRootfsSetting.ROOTFS_DIR).toString();

		return new StringBuilder(PlatformPlugin.getWorkspace().getRoot().getLocation().toString()).append(File.separatorChar).append(getName()).append(File.separatorChar).append(IRootfsSetting.OUTPUT_DIR).append(File.separatorChar).append(IRootfsSetting.ROOTFS_DIR).toString();
	}

	@Override
	public SettingStore getDynamicSettingStore() {
		SettingStore store = super.getDynamicSettingStore();

		// ROOTFS_LOC is added before the project checks, so the returned store always has it, even
		// when the project or rootfs project is missing.
		store.addNewSetting(IRootfsSetting.ROOTFS_LOC_VAR, IRootfsSetting.ROOTFS_LOC_VAR, getInternalInstallLoc(), "internal");
		if(getIProject() == null || !getIProject().exists())
			return store;

		// A null result means no rootfs project is found at that location, and the store keeps
		// only the inherited settings and ROOTFS_LOC.
		RootfsProject rootfs = RootfsManager.getRootfsProject(new File(getIProject().getLocationURI()));
		if(rootfs == null)
			return store;

		// The output format list is ';'-separated, for example "ext4;tar" becomes "ext4 tar".
		store.addNewSetting(IRootfsSetting.ROOTFS_IMAGE_TYPE_ARG, IRootfsSetting.ROOTFS_IMAGE_TYPE_ARG, rootfs.getOutputFormat().replace(";", " "), "internal");

		// Every rootfs project property becomes an internal setting under its own key; each value
		// is cast to String.
		for (String key: rootfs.getProperties().keySet()) {
			store.addNewSetting(key, key, (String) rootfs.getProperties().get(key), "internal");
		}

		return store;
	}

	public File[] getResources(PlatformProject platform) {
		File rootfsFolder = PlatformManager.getRootfsFolder(platform, getId());
		File resourcesFolder = ResourcesUtils.getResourcesFolder(rootfsFolder);
		return ResourcesUtils.getListResources(resourcesFolder);
	}

	/**
	 * Get packages list from a setting in which each package id is separated by ":"
	 */
	public static ArrayList<String> getListPackagesFromSetting(ISetting listPkgsSetting) {
		// A null setting or an empty value gives an empty list. "a:b" gives [a, b], "a::b" keeps
		// an empty id between them, and split drops trailing empty ids, so "a:b:" gives [a, b].
		ArrayList<String> listPkgId = new ArrayList<String>();

		String[] selectedPkgs = new String[0];
		if(listPkgsSetting != null) {
			String listPkgsString = listPkgsSetting.getValue();
			// Needed because splitting "" would give one empty id instead of none.
			if(!listPkgsString.isEmpty()) {
				selectedPkgs = listPkgsString.split(IRootfsSetting.LIST_PACKAGES_SEPARATOR);
			}
		}

		// Copy array into the list
		Collections.addAll(listPkgId, selectedPkgs);

		return listPkgId;
	}

	/**
	 * Each edge is (task id in this package, task id in depPkg). A runtime dependency gives
	 * populate rootfs to depPkg's build task. A buildtime dependency gives create image to
	 * depPkg's populate sysroot task. The result is null when depPkg has no graph, a task is
	 * missing, or the dependency is recommend, suggest or none of these.
	 */
	public Set<Map.Entry<String, String>> getTaskDependencyEntries(IPlatformPackage depPkg, final IPackageDependency dep) {
		Assert.isNotNull(depPkg);
		Assert.isNotNull(dep);

		ITask popRootfsTask, taskToDepend, parentPopSysroot, parentBuild;
		IBuildStepsGraph graphParent = depPkg.getBuildStepsGraph();
		if(graphParent == null) return null;   // End here if the parent has no BuildSteps

		Set<Map.Entry<String, String>> dependencyEdges = new HashSet<Map.Entry<String, String>>();
		try {
			if(dep.isRuntime()) {
				// Found by the IPopulateRootfsTask interface, so any task implementing it matches.
				popRootfsTask 	 	= getBuildStepsGraph().getTaskFromClass(IPopulateRootfsTask.class);
				parentBuild 		= graphParent.getTaskFromClass(IBuildTask.class);

				// Poprootfs -> Build
				dependencyEdges.add(new AbstractMap.SimpleEntry<String, String>(popRootfsTask.getId(), 	 parentBuild.getId()));
				return dependencyEdges;
			} else if(dep.isBuildtime()) {
				// Because CreateImageTask will be found also with SuperId. Be careful about searching conditions
				taskToDepend 		= getBuildStepsGraph().getTaskFromSuperId(CreateImageTask.SUPER_ID);
				parentPopSysroot 	= graphParent.getTaskFromClass(IPopulateSysrootTask.class);

				// Create Image -> Populate sysroot
				dependencyEdges.add(new AbstractMap.SimpleEntry<String, String>(taskToDepend.getId(),	 parentPopSysroot.getId()));
				return dependencyEdges;
			} else if(dep.isRecommend()) {
				// TODO How to connect to a possibly inexistent task ? Can we hold this task into variable ?
				return null;
			} else if(dep.isSuggest()) {
				// TODO How to connect to a possibly inexistent task ? Can we hold this task into variable ?
				return null;
			}
		} catch (TaskNotFoundException e) {
			// A task missing on either side yields null, the same result as "no edges".
			return null;
		}
		return null;
	}

	@Override
	public Set<IPackageDependency> getBuiltInDependencies() {
		// The built-in filesystem-tools dependency is added to whatever set the superclass
		// returns.
		Set<IPackageDependency> setDeps = super.getBuiltInDependencies();
		setDeps.addAll(setDefaultRootfsDependencies);
		return setDeps;
	}

}
