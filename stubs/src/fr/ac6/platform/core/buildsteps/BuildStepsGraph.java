// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core.buildsteps;

import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/** The tasks of a package, and the host's way of running them. */
public class BuildStepsGraph implements IBuildStepsGraph {
	private final List<ITask> tasks = new ArrayList<>();

	public void add(ITask task) {
		tasks.add(task);
	}

	public ITask getTaskFromClass(Class<?> taskClass) throws TaskNotFoundException {
		for (ITask task : tasks) if (taskClass.isInstance(task)) return task;
		throw new TaskNotFoundException("No task of class " + taskClass.getName());
	}

	public ITask getTaskFromSuperId(String superId) throws TaskNotFoundException {
		for (ITask task : tasks) if (task.getClassId().equals(superId)) return task;
		throw new TaskNotFoundException("No task " + superId);
	}

	/**
	 * Runs the tasks in order, with the process environment plus the package's dynamic settings. A task
	 * whose tag exists is skipped unless it always runs; a failure stops the run; a success writes the tag.
	 */
	public static boolean run(IPlatformPackage pkg, List<ITask> sequence, IProgressMonitor monitor) {
		final List<String> env = new ArrayList<>();
		System.getenv().forEach((key, value) -> env.add(key + "=" + value));
		for (Map.Entry<String, ISetting> setting : pkg.getDynamicSettingStore().getMapInternalSettings().entrySet())
			env.add(setting.getKey() + "=" + setting.getValue().getValue());
		final String[] envp = env.toArray(new String[0]);
		for (ITask task : sequence) {
			final File tag = new File(task.getTagParentFolder(), task.getClassId() + ".tag");
			if (tag.exists() && !task.isAlwaysRun()) {
				System.out.println("Skipped: " + task.getName());
				continue;
			}
			System.out.println("Running: " + task.getName());
			if (task.execute(envp, monitor) != 0) {
				System.out.println("Failed: " + task.getName());
				return false;
			}
			try {
				tag.getParentFile().mkdirs();
				tag.createNewFile();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return true;
	}
}
