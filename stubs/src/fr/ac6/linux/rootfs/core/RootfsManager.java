// Stand-in for the rootfs-project library of another plug-in (fr.ac6.linux.rootfs): a working replacement.
// A rootfs project keeps its definition in rootfs.properties, its skeleton in rootfs.list and its fstab.
package fr.ac6.linux.rootfs.core;

import fr.ac6.linux.rootfs.core.contents.IRootfsFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;

/** Reads and writes rootfs project definitions. */
public class RootfsManager {
	public static final String DEFINITION_FILE = "rootfs.properties";
	public static final String FILE_LIST_FILE = "rootfs.list";
	public static final String FSTAB_FILE = "fstab";
	private static final String NAME = "name", VERSION = "version", OUTPUT_FORMAT = "output_format";
	private static final RootfsManager DEFAULT = new RootfsManager();

	public static RootfsManager getDefault() {
		return DEFAULT;
	}

	/** The definition of a project, or null when it has none. */
	public static RootfsProject getRootfsProject(IProject project) {
		final RootfsProject rootfs = getRootfsProject(project.getLocation().toFile());
		if (rootfs != null) rootfs.setProject(project);
		return rootfs;
	}

	/** The definition in a project folder, or null when it has none. */
	public static RootfsProject getRootfsProject(File projectFolder) {
		final File file = new File(projectFolder, DEFINITION_FILE);
		if (!file.isFile()) return null;
		final Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		final RootfsProject rootfs = new RootfsProject();
		rootfs.setName((String) properties.remove(NAME));
		rootfs.setVersion((String) properties.remove(VERSION));
		rootfs.setOutputFormat((String) properties.remove(OUTPUT_FORMAT));
		for (String key : properties.stringPropertyNames()) rootfs.getProperties().put(key, properties.getProperty(key));
		return rootfs;
	}

	public static void saveRootfsProject(RootfsProject rootfs) {
		final Properties properties = new Properties();
		for (String key : rootfs.getProperties().keySet()) properties.setProperty(key, String.valueOf(rootfs.getProperties().get(key)));
		if (rootfs.getName() != null) properties.setProperty(NAME, rootfs.getName());
		if (rootfs.getVersion() != null) properties.setProperty(VERSION, rootfs.getVersion());
		properties.setProperty(OUTPUT_FORMAT, rootfs.getOutputFormat());
		try (OutputStream out = new FileOutputStream(new File(rootfs.getProject().getLocation().toFile(), DEFINITION_FILE))) {
			properties.store(out, "Rootfs definition");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The skeleton lines of rootfs.list, without blank lines and comments. */
	public static List<String> getRootfsFileList(IProject project, IProgressMonitor monitor) throws CoreException {
		final File file = new File(project.getLocation().toFile(), FILE_LIST_FILE);
		try (Stream<String> lines = Files.lines(file.toPath())) {
			return lines.map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).collect(Collectors.toList());
		} catch (IOException e) {
			throw new CoreException(Status.error("Cannot read " + file, e));
		}
	}

	public List<IRootfsFormat> getOutputFormats() {
		return Stream.of("ext2", "ext3", "ext4", "tar", "cpio").map(Format::new).collect(Collectors.toList());
	}

	public static String[] getOutputFormats(RootfsProject rootfs) {
		return rootfs.getOutputFormat().split(";");
	}

	private record Format(String name) implements IRootfsFormat {
		public String getName() {
			return name;
		}

		public String getLabel() {
			return name.startsWith("ext") ? name + " image" : name + " archive";
		}

		public int compareTo(IRootfsFormat other) {
			return name.compareTo(other.getName());
		}
	}
}
