// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core;

import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.core.packages.AbstractBasePlatformPackage;
import fr.ac6.platform.core.packages.AbstractPackageFactory;
import fr.ac6.platform.core.packages.HostPlatformPackage;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.Workspace;

/**
 * The loaded platform, read from <workspace>/platform.properties: packages=<ids>, and for each id
 * .type, .version, .revision, .native, .source, .sourceType, .setting.<key> and .depends
 * ("kind name [comparator [version]]", comma-separated).
 */
public class PlatformManager {
	public static final String PLATFORM_FILE = "platform.properties";
	public static final String GENERIC_TYPE = "fr.ac6.platform.generic";
	private static PlatformManager instance;

	private final PlatformProject platform;
	private final Workspace workspace;
	private final Map<String, IPlatformPackage> packages = new LinkedHashMap<>();

	private PlatformManager(File folder) {
		platform = new PlatformProject(folder);
		workspace = new Workspace(folder);
	}

	/** Loads the platform of a workspace folder; it becomes the default one. */
	public static PlatformManager load(File folder) throws IOException {
		final Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(folder, PLATFORM_FILE))) {
			p.load(in);
		}
		instance = new PlatformManager(folder.getAbsoluteFile());
		for (String id : p.getProperty("packages", "").trim().split("\\s+")) {
			if (!id.isEmpty()) instance.addPackage(id, p);
		}
		return instance;
	}

	private void addPackage(String id, Properties p) {
		final String type = p.getProperty(id + ".type", GENERIC_TYPE);
		final String version = p.getProperty(id + ".version", ""), revision = p.getProperty(id + ".revision", "");
		final AbstractPackageFactory factory = PlatformRegistry.getDefault().getFactory(type);
		final AbstractBasePlatformPackage pkg = (AbstractBasePlatformPackage) (factory != null
				? factory.createPackage(id, version, revision, PlatformRegistry.getDefault().getDefaultSettings(type))
				: new HostPlatformPackage(id, version, revision, type));
		pkg.setNative(Boolean.parseBoolean(p.getProperty(id + ".native")));
		pkg.setSourceLocation(p.getProperty(id + ".source", "empty"));
		pkg.setSourceLocationType(p.getProperty(id + ".sourceType", ""));
		final String prefix = id + ".setting.";
		for (String key : p.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				final String name = key.substring(prefix.length());
				pkg.getSettingStore().getMapInternalSettings().put(name, new Setting(name, name, p.getProperty(key)));
			}
		}
		final Set<IPackageDependency> dependencies = new LinkedHashSet<>();
		for (String dep : p.getProperty(id + ".depends", "").split(",")) {
			final String[] f = dep.trim().split("\\s+");
			if (f.length >= 2) dependencies.add(new PackageDependency(f[0], f[1], f.length > 2 ? f[2] : "none", f.length > 3 ? f[3] : null));
		}
		pkg.setDependencies(dependencies);
		packages.put(id, pkg);
		platform.getListPackages().add(id);
	}

	/** Writes the platform back to platform.properties. */
	public void save() throws IOException {
		final List<String> lines = new ArrayList<>();
		lines.add("packages=" + String.join(" ", packages.keySet()));
		for (IPlatformPackage pkg : packages.values()) {
			final String id = pkg.getId();
			lines.add(id + ".type=" + pkg.getTypeId());
			lines.add(id + ".version=" + pkg.getVersion());
			lines.add(id + ".revision=" + pkg.getRevision());
			lines.add(id + ".native=" + pkg.isNative());
			lines.add(id + ".source=" + pkg.getSourceLocation());
			lines.add(id + ".sourceType=" + pkg.getSourceLocationType());
			for (ISetting setting : pkg.getSettingStore().getMapInternalSettings().values())
				lines.add(id + ".setting." + setting.getId() + "=" + setting.getValue().replace("\\", "\\\\"));
			lines.add(id + ".depends=" + pkg.getDependencies().stream().map(Object::toString).collect(Collectors.joining(", ")));
		}
		Files.write(new File(platform.getLocation(), PLATFORM_FILE).toPath(), lines);
	}

	public static PlatformManager getDefault() {
		return instance;
	}

	public PlatformProject getPlatform() {
		return platform;
	}

	public IWorkspace getWorkspace() {
		return workspace;
	}

	public IPlatformPackage getPackageFromId(String id) {
		return packages.get(id);
	}

	public static boolean isRootfsPackage(IPlatformPackage pkg) {
		return "fr.ac6.platform.rootfs".equals(pkg.getTypeId());
	}

	public static boolean isKernelPackage(IPlatformPackage pkg) {
		return "fr.ac6.platform.kernel".equals(pkg.getTypeId());
	}

	public static boolean isModulePackage(IPlatformPackage pkg) {
		return "fr.ac6.platform.module".equals(pkg.getTypeId());
	}

	/** The folder of a package's own files: <workspace>/rootfs/<id>. */
	public static File getRootfsFolder(PlatformProject platform, String id) {
		return new File(new File(platform.getLocation(), "rootfs"), id);
	}
}
