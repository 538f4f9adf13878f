/*
 * Covers the rootfs package type itself: splitting list_packages, the dynamic settings it offers,
 * creating its project from nothing, from another source or from a folder that already holds a
 * project, and the edges tying its tasks to other packages' tasks. Each test copies and loads the
 * sample in a new temporary folder; some then rewrite platform.properties or rootfs.properties and
 * reload or reread them. Dependency edges are pairs of "package/taskId" strings, the key being
 * this package's task and the value the task it waits for.
 */
package fr.ac6.platform.rootfs;

import static fr.ac6.platform.rootfs.SampleWorkspace.pkg;
import static fr.ac6.platform.rootfs.SampleWorkspace.project;
import static fr.ac6.platform.rootfs.SampleWorkspace.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.linux.rootfs.core.RootfsManager;
import fr.ac6.linux.rootfs.core.RootfsProject;
import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.core.packages.AbstractBasePlatformPackage;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.core.settings.SettingStore;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.example.PlatformExample;
import fr.ac6.platform.rootfs.core.RootfsPlatformPackage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Creating rootfs packages and projects, their settings and their dependency edges. */
class RootfsPackageTest {
	@TempDir
	Path workspace;

	@BeforeEach
	void loadSample() throws Exception {
		SampleWorkspace.load(workspace);
	}

	@Test
	void listPackagesSettingIsSplitOnColons() {
		// Splitting on ':' keeps an empty entry between two colons but drops the trailing one:
		// "a::b:" gives a, "", b.
		assertEquals(List.of("a", "", "b"), RootfsPlatformPackage.getListPackagesFromSetting(new Setting("l", "l", "a::b:")));
		assertEquals(List.of(), RootfsPlatformPackage.getListPackagesFromSetting(new Setting("l", "l", "")));
		// A missing setting gives an empty list rather than an exception.
		assertEquals(List.of(), RootfsPlatformPackage.getListPackagesFromSetting(null));
	}

	@Test
	void dynamicSettingsGiveRootfsLocationAndDefinitionValues() throws Exception {
		final IPlatformPackage rootfs = pkg("myrootfs");
		final String rootfsLoc = workspace.resolve("myrootfs/output/rootfs").toString();
		run("create", "myrootfs");
		// hostname is not one of the definition's own keys, yet it still shows up as a dynamic
		// setting below.
		Files.writeString(project("myrootfs").toPath().resolve("rootfs.properties"), "name=myrootfs\noutput_format=ext3;cpio\nhostname=board\n");
		SettingStore store = rootfs.getDynamicSettingStore();
		assertEquals(rootfsLoc, store.getSetting("ROOTFS_LOC").getValue());
		// The type setting of the sample wins over the definition's output_format.
		assertEquals("ext4 tar", store.getSetting("rootfs_image_type").getValue());
		assertEquals("board", store.getSetting("hostname").getValue());
		assertEquals(workspace.toString(), store.getSetting("WORKSPACE_LOC").getValue());

		// Once the setting is empty the definition's formats are used, with ';' turned into
		// spaces: "ext3;cpio" gives "ext3 cpio", even with the project closed.
		rootfs.getSettingStore().getSetting("rootfs_image_type").setValue("");
		rootfs.getIProject().close(new NullProgressMonitor());
		store = rootfs.getDynamicSettingStore();
		assertEquals(rootfsLoc, store.getSetting("ROOTFS_LOC").getValue());
		assertEquals("ext3 cpio", store.getSetting("rootfs_image_type").getValue());
	}

	@Test
	void createEmptyMakesRootfsProject() throws Exception {
		// A package without a source folder gets a new empty project, and the action prints
		// "Created project".
		assertTrue(run("create", "myrootfs").contains("Created project"));
		final IProject project = pkg("myrootfs").getIProject();
		assertTrue(project.isOpen());
		// The order of the natures is checked too: rootfs first for a new project, package first
		// in the test below.
		assertEquals(List.of("fr.ac6.linux.rootfs.rootfsNature", "fr.ac6.platform.packageNature"), List.of(project.getDescription().getNatureIds()));
		final RootfsProject definition = RootfsManager.getRootfsProject(project);
		assertEquals("myrootfs", definition.getName());
		assertEquals("1.0", definition.getVersion());
		final String script = Files.readString(project("myrootfs").toPath().resolve("internal/genrootfs.sh"));
		// The skeleton line "nod /dev/console 600 0 0 c 5 1" becomes a mknod call in the generated
		// script.
		assertTrue(script.contains("mknod './dev/console' c 5 1"), script);
		// The skeleton's "file /etc/fstab fstab 644" line becomes an install of the project's
		// fstab.
		assertTrue(script.contains("install -m 644 \"$project/fstab\" './etc/fstab'"), script);
	}

	@Test
	void otherSourceMakesClosedProjectOrNothing() throws Exception {
		// Declares two rootfs packages, both from git; only "other" is given a folder under
		// rootfs/ below.
		Files.writeString(workspace.resolve("platform.properties"), "\nother.type=fr.ac6.platform.rootfs\nother.source=git\nnone.type=fr.ac6.platform.rootfs\nnone.source=git\npackages=other none\n");
		// Reloads so that the two new packages can be looked up.
		PlatformManager.load(workspace.toFile());
		Files.createDirectories(workspace.resolve("rootfs/other"));
		run("create", "other");
		final IProject project = pkg("other").getIProject();
		assertTrue(project.exists());
		// A project made from another source exists but is left closed.
		assertFalse(project.isOpen());
		assertEquals(List.of("fr.ac6.platform.packageNature", "fr.ac6.linux.rootfs.rootfsNature"), List.of(project.getDescription().getNatureIds()));

		// With no source folder, create fails for "none" and leaves nothing in the workspace.
		assertFalse(PlatformExample.run("create", pkg("none")));
		assertFalse(new File(workspace.toFile(), "none").exists());
	}

	@Test
	void packageFolderWithProjectIsImported() throws Exception {
		final Path folder = workspace.resolve("rootfs/myrootfs");
		// A .project file in the package folder makes create import the folder instead of making a
		// new project.
		Files.writeString(folder.resolve(".project"), "fr.ac6.linux.rootfs.rootfsNature\n");
		Files.writeString(folder.resolve("rootfs.properties"), "name=old\nversion=0.1\noutput_format=tar\n");
		run("create", "myrootfs");
		final RootfsProject definition = RootfsManager.getRootfsProject(pkg("myrootfs").getIProject());
		// On import, name and version are rewritten to the package's own values ("old" and 0.1
		// become myrootfs and 1.0), while output_format is kept.
		assertEquals("myrootfs", definition.getName());
		assertEquals("1.0", definition.getVersion());
		assertEquals("tar", definition.getOutputFormat());
		assertTrue(new File(project("myrootfs"), "resources/motd").exists());
	}

	@Test
	void dependencyEdges() throws Exception {
		final IPlatformPackage rootfs = pkg("myrootfs"), hello = pkg("hello");
		// A runtime dependency makes Populate Rootfs wait for hello's build task.
		assertEquals(Set.of(Map.entry("myrootfs/fr.ac6.platform.rootfs.task.popRootfs", "hello/fr.ac6.platform.default.task.buildTask")),
				rootfs.getTaskDependencyEntries(hello, new PackageDependency("runtime", "hello")));
		// A buildtime dependency makes Create Image wait for hello's populate-sysroot task.
		assertEquals(Set.of(Map.entry("myrootfs/fr.ac6.platform.rootfs.task.createImage", "hello/fr.ac6.platform.default.task.populateSysrootTask")),
				rootfs.getTaskDependencyEntries(hello, new PackageDependency("buildtime", "hello")));
		// recommend and suggest give no edges, as null rather than an empty set.
		assertNull(rootfs.getTaskDependencyEntries(hello, new PackageDependency("recommend", "hello")));
		assertNull(rootfs.getTaskDependencyEntries(hello, new PackageDependency("suggest", "hello")));
		// A package with no tasks gives null as well; the empty anonymous subclass is only there
		// to make an instance of the abstract class.
		assertNull(rootfs.getTaskDependencyEntries(new AbstractBasePlatformPackage("bare") {
		}, new PackageDependency("runtime", "bare")));
		assertTrue(rootfs.getBuiltInDependencies().contains(new PackageDependency("buildtime", "filesystem-tools")));

		// The deps action prints each edge as "<type> <package>: <task> -> <task>", built-in
		// dependencies included.
		final String printed = run("deps", "myrootfs");
		assertTrue(printed.contains("runtime hello: myrootfs/fr.ac6.platform.rootfs.task.popRootfs -> hello/fr.ac6.platform.default.task.buildTask"), printed);
		assertTrue(printed.contains("buildtime filesystem-tools: myrootfs/fr.ac6.platform.rootfs.task.createImage -> filesystem-tools/fr.ac6.platform.default.task.populateSysrootTask"), printed);
	}
}
