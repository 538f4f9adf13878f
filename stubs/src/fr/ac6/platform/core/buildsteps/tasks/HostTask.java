// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The host's own tasks. They succeed and do nothing (a rootfs has nothing to fetch or patch), but for
 * the resources task, which copies the package's resources into its project.
 */
public class HostTask extends AbstractTask {
	public static final String FETCH = "fr.ac6.platform.default.task.fetchTask";
	public static final String IMPORT = "fr.ac6.platform.default.task.importTask";
	public static final String RESOURCES = "fr.ac6.platform.default.task.resourcesTask";
	public static final String PATCH = "fr.ac6.platform.default.task.patchTask";
	public static final String BUILD = "fr.ac6.platform.default.task.buildTask";
	public static final String POPULATE_SYSROOT = "fr.ac6.platform.default.task.populateSysrootTask";
	public static final String BUILD_LABEL = "fr.ac6.platform.label.task.buildTask";
	public static final String CLEAN_LABEL = "fr.ac6.platform.label.task.cleanTask";
	/** The sequence of the host's packages. */
	public static final String[] HOST_SEQUENCE = {FETCH, IMPORT, RESOURCES, PATCH, BUILD, POPULATE_SYSROOT};

	private final String classId;

	public HostTask(String classId, String name, IPlatformPackage pkg) {
		super(name, pkg);
		this.classId = classId;
	}

	public String getClassId() {
		return classId;
	}

	public int execute(String[] envp, IProgressMonitor monitor) {
		if (!classId.equals(RESOURCES)) return 0;
		final File project = getPackage().getIProject().getLocation().toFile();
		try {
			for (File resource : getPackage().getResources(PlatformManager.getDefault().getPlatform()))
				Files.copy(resource.toPath(), new File(project, resource.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}

	/** Registers the host's task ids. */
	public static void register(Map<String, Function<IPlatformPackage, ITask>> tasks) {
		tasks.put(FETCH, pkg -> new HostTask(FETCH, "Fetch", pkg));
		tasks.put(IMPORT, pkg -> new HostTask(IMPORT, "Import", pkg));
		tasks.put(RESOURCES, pkg -> new HostTask(RESOURCES, "Resources", pkg));
		tasks.put(PATCH, pkg -> new HostTask(PATCH, "Patch", pkg));
		tasks.put(BUILD, Build::new);
		tasks.put(POPULATE_SYSROOT, PopulateSysroot::new);
		tasks.put(BUILD_LABEL, pkg -> new HostTask(BUILD_LABEL, "Build", pkg));
		tasks.put(CLEAN_LABEL, pkg -> new HostTask(CLEAN_LABEL, "Clean", pkg));
	}

	private static class Build extends HostTask implements IBuildTask {
		Build(IPlatformPackage pkg) {
			super(BUILD, "Build", pkg);
		}
	}

	private static class PopulateSysroot extends HostTask implements IPopulateSysrootTask {
		PopulateSysroot(IPlatformPackage pkg) {
			super(POPULATE_SYSROOT, "Populate Sysroot", pkg);
		}
	}
}
