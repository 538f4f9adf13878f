/*
 * Runs clean_rootfs.sh for a rootfs package and is set to always run. After a successful run it
 * invalidates the GenSkeletonTask found in the package's build graph, which ties a clean to the
 * next skeleton generation.
 */
package fr.ac6.platform.rootfs.core.tasks;

import fr.ac6.platform.core.buildsteps.TaskNotFoundException;
import fr.ac6.platform.core.buildsteps.tasks.ITask;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.core.runtime.IProgressMonitor;

public class CleanRootfsTask extends AbstractRootfsShellTask {
	public final static String SUPER_ID							= "fr.ac6.platform.rootfs.task.cleanRootfs";
	public final static String TASK_NAME						= "Clean Rootfs";
	public final static String TASK_DESCRIPTION					= "Clean Root Filesystem Skeleton";
	public final static String ROOTFS_DEFAULT_SCRIPTNAME		= "clean_rootfs.sh";

	/**
	 * Only the no-argument constructor sets the name itself; the others pass it to the superclass.
	 */
	public CleanRootfsTask() {
		super();
		setName(TASK_NAME);
		setDescription(TASK_DESCRIPTION);
		setScriptName(ROOTFS_DEFAULT_SCRIPTNAME);
		setDefaultAlwaysRun();
	}

	public CleanRootfsTask(IPlatformPackage pkg) {
		super(TASK_NAME, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(ROOTFS_DEFAULT_SCRIPTNAME);
		setDefaultAlwaysRun();
	}

	public CleanRootfsTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
		setDescription(TASK_DESCRIPTION);
		setScriptName(ROOTFS_DEFAULT_SCRIPTNAME);
		setDefaultAlwaysRun();
	}

	@Override
	public int execute(String[] envp, IProgressMonitor monitor) {
		int res = super.execute(envp, monitor);
		// Only a zero exit code triggers the invalidation; any other result is returned unchanged.
		if(res == 0) {
			try {
				// Invalidate genSkeleton on clean rootfs
				// The task is taken from the package's graph
				ITask genSkeleton = getPackage().getBuildStepsGraph().getTaskFromClass(GenSkeletonTask.class);
				genSkeleton.invalidate();
			} catch (TaskNotFoundException e) {
				e.printStackTrace();
			}
		}

		return res;
	}

	@Override
	public String getClassId() {return SUPER_ID;}
}
