// The example: the host's part (fr.ac6.platform is not rebuilt) that drives the rootfs plug-in on a
// workspace folder, as the host's commands and property dialog would.
package fr.ac6.platform.example;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformRegistry;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.buildsteps.TaskNotFoundException;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.rootfs.core.RootfsPlatformPackage;
import fr.ac6.platform.rootfs.core.tasks.CreateSDImageTask;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;

/** Usage: PlatformExample <workspace> create|build|clean|sdimage|deps|properties <package id> */
public class PlatformExample {

	public static void main(String[] args) throws Exception {
		if (args.length != 3) {
			System.err.println("Usage: PlatformExample <workspace> create|build|clean|sdimage|deps|properties <package id>");
			System.exit(2);
		}
		PlatformManager.load(new File(args[0]));
		final IPlatformPackage pkg = PlatformManager.getDefault().getPackageFromId(args[2]);
		if (pkg == null) {
			System.err.println("No package " + args[2] + " in the platform");
			System.exit(2);
		}
		System.exit(run(args[1], pkg) ? 0 : 1);
	}

	/** Runs one action on a package of the loaded platform; false on a failure. */
	public static boolean run(String action, IPlatformPackage pkg) throws CoreException, TaskNotFoundException {
		final NullProgressMonitor monitor = new NullProgressMonitor();
		switch (action) {
		case "create":
			return create(pkg) != null;
		case "deps":
			deps(pkg);
			return true;
		case "build":
			final IProject project = pkg.getIProject().exists() ? pkg.getIProject() : create(pkg);
			if (project == null) return false;
			project.open(monitor);
			final boolean built = runSequence(pkg, RootfsPlatformPackage.DEFAULT_INSTALL_SEQUENCE);
			pkg.refresh(monitor);
			return built;
		case "clean":
			return runSequence(pkg, RootfsPlatformPackage.DEFAULT_CLEAN_SEQUENCE);
		case "sdimage":
			return BuildStepsGraph.run(pkg, List.of(PlatformRegistry.getDefault().createTask(CreateSDImageTask.SUPER_ID, pkg)), monitor);
		case "properties":
			final Display display = new Display();
			final PackagePropertyDialog dialog = new PackagePropertyDialog(display, pkg);
			dialog.open();
			while (!dialog.getShell().isDisposed()) {
				try {
					if (!display.readAndDispatch()) display.sleep();
				} catch (RuntimeException e) {
					PlatformPlugin.log(e); // as a workbench does: log it and go on
				}
			}
			display.dispose();
			return true;
		default:
			System.err.println("Unknown action " + action);
			return false;
		}
	}

	private static IProject create(IPlatformPackage pkg) {
		final IProject project = PlatformRegistry.getDefault().getFactory(pkg.getTypeId()).createProject(pkg, new NullProgressMonitor());
		System.out.println(project == null ? "No project created for " + pkg.getId() : "Created project " + project.getLocation().toOSString());
		return project;
	}

	private static boolean runSequence(IPlatformPackage pkg, String[] taskIds) throws TaskNotFoundException {
		final IBuildStepsGraph graph = pkg.getBuildStepsGraph();
		final List<ITask> tasks = new ArrayList<>();
		for (String taskId : taskIds) tasks.add(graph.getTaskFromSuperId(taskId));
		return BuildStepsGraph.run(pkg, tasks, new NullProgressMonitor());
	}

	/** Prints the task edges of each dependency whose package is in the platform. */
	private static void deps(IPlatformPackage pkg) {
		final Set<IPackageDependency> dependencies = new LinkedHashSet<>(pkg.getDependencies());
		dependencies.addAll(pkg.getBuiltInDependencies());
		for (IPackageDependency dep : dependencies) {
			final IPlatformPackage parent = PlatformManager.getDefault().getPackageFromId(dep.getName());
			if (parent == null) continue;
			final Set<Map.Entry<String, String>> edges = pkg.getTaskDependencyEntries(parent, dep);
			if (edges == null || edges.isEmpty()) System.out.println(dep + ": no edge");
			else for (Map.Entry<String, String> edge : edges) System.out.println(dep + ": " + edge.getKey() + " -> " + edge.getValue());
		}
	}
}
