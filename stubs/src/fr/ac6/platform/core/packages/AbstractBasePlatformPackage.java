// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core.packages;

import fr.ac6.platform.PlatformPlugin;
import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.core.PlatformRegistry;
import fr.ac6.platform.core.buildsteps.BuildStepsGraph;
import fr.ac6.platform.core.buildsteps.IBuildStepsGraph;
import fr.ac6.platform.core.buildsteps.tasks.AbstractTask;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/** A package: its id is its name, its project the workspace project of that name. */
public abstract class AbstractBasePlatformPackage implements IPlatformPackage {
	public static final String WORKSPACE_LOC = "WORKSPACE_LOC";

	private final String name;
	private String version = "";
	private String revision = "";
	private String typeId;
	private boolean nativePackage;
	private String sourceLocation = "empty";
	private String sourceLocationType = "";
	private final SettingStore settingStore = new SettingStore();
	private Set<IPackageDependency> dependencies = new LinkedHashSet<>();
	private BuildStepsGraph graph;

	public AbstractBasePlatformPackage(String name) {
		this.name = name;
	}

	public AbstractBasePlatformPackage(String name, String version, String revision) {
		this(name);
		this.version = version;
		this.revision = revision;
	}

	public String getId() {
		return name;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getRevision() {
		return revision;
	}

	public String getTypeId() {
		return typeId;
	}

	protected void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public boolean isNative() {
		return nativePackage;
	}

	public void setNative(boolean nativePackage) {
		this.nativePackage = nativePackage;
	}

	public String getSourceLocation() {
		return sourceLocation;
	}

	public void setSourceLocation(String sourceLocation) {
		this.sourceLocation = sourceLocation;
	}

	public String getSourceLocationType() {
		return sourceLocationType;
	}

	public void setSourceLocationType(String sourceLocationType) {
		this.sourceLocationType = sourceLocationType;
	}

	public IProject getIProject() {
		return PlatformPlugin.getWorkspace().getRoot().getProject(getId());
	}

	public IBuildStepsGraph getBuildStepsGraph() {
		return graph;
	}

	public SettingStore getSettingStore() {
		return settingStore;
	}

	public String getSubPackageFullName(String subPackage) {
		return getId() + "/" + subPackage;
	}

	public Set<IPackageDependency> getDependencies() {
		return new LinkedHashSet<>(dependencies);
	}

	public void setDependencies(Set<IPackageDependency> dependencies) {
		this.dependencies = new LinkedHashSet<>(dependencies);
	}

	public File[] getResources(PlatformProject platform) {
		return new File[0];
	}

	public Set<Map.Entry<String, String>> getTaskDependencyEntries(IPlatformPackage depPkg, IPackageDependency dep) {
		return null;
	}

	public void refresh(IProgressMonitor monitor) {
	}

	/** Copies of the package's settings, plus WORKSPACE_LOC. */
	public SettingStore getDynamicSettingStore() {
		final SettingStore store = new SettingStore();
		for (ISetting setting : settingStore.getMapInternalSettings().values())
			store.getMapInternalSettings().put(setting.getId(), new Setting(setting.getId(), setting.getName(), setting.getValue()));
		store.addNewSetting(WORKSPACE_LOC, WORKSPACE_LOC, PlatformPlugin.getWorkspace().getRoot().getLocation().toOSString(), "internal");
		return store;
	}

	public Set<IPackageDependency> getBuiltInDependencies() {
		return new HashSet<>();
	}

	/** Called by the host with the defaults that the package type declares. */
	protected void setDefaultSetting(Map<String, String> mapDefault) {
		for (String key : mapDefault.keySet()) settingStore.addNewSetting(key, key, mapDefault.get(key), "internal");
	}

	/** Makes each registered task for this package, chained in this order. */
	protected void generateTaskSequence(String[] taskIds) {
		if (graph == null) graph = new BuildStepsGraph();
		AbstractTask previous = null;
		for (String taskId : taskIds) {
			final AbstractTask task = (AbstractTask) PlatformRegistry.getDefault().createTask(taskId, this);
			graph.add(task);
			if (previous != null) previous.setNext(task);
			previous = task;
		}
	}
}
