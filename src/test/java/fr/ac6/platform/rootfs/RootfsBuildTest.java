/*
 * Builds, cleans and images the sample rootfs package through SampleWorkspace, then checks the
 * output folder and images with host tools (tar, debugfs, cpio, sfdisk, mdir, dd, gcc). Each test
 * starts from a fresh copy of the sample in its own JUnit temporary folder. Settings are changed
 * on the package's setting store before the action that reads them runs. sh returns a command's
 * text output and not its exit status, so every check is made on that text or on the files left
 * behind.
 */
package fr.ac6.platform.rootfs;

import static fr.ac6.platform.rootfs.SampleWorkspace.pkg;
import static fr.ac6.platform.rootfs.SampleWorkspace.project;
import static fr.ac6.platform.rootfs.SampleWorkspace.run;
import static fr.ac6.platform.rootfs.SampleWorkspace.sh;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.example.PlatformExample;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Building, cleaning and imaging the sample's rootfs through its task scripts. */
class RootfsBuildTest {
	/**
	 * JUnit gives each test a new empty folder, so no build state carries over from one test to
	 * the next.
	 */
	@TempDir
	Path workspace;
	File output;

	@BeforeEach
	void loadSample() throws Exception {
		// Copies the sample into the fresh folder and loads its platform before each test.
		SampleWorkspace.load(workspace);
		// This folder exists only once a build has run; the clean test checks that it disappears.
		output = workspace.resolve("myrootfs/output").toFile();
	}

	/**
	 * getSetting can return null (see the Compiler page test), so this works only for keys the
	 * store already holds; for any other key setValue throws NullPointerException.
	 */
	void set(String key, String value) {
		pkg("myrootfs").getSettingStore().getSetting(key).setValue(value);
	}

	@Test
	void buildMakesRootfsAndImagesThenSkipsFinishedTasks() throws Exception {
		// run throws an AssertionError carrying the printed log if the action fails, so a failed
		// build stops the test here.
		final String printed = run("build", "myrootfs");
		// The three tasks must print on consecutive lines in this order.
		assertTrue(printed.contains("Running: Generate Skeleton\nRunning: Populate Rootfs\nRunning: Create Image"), printed);
		assertTrue(new File(output, "rootfs/usr/bin/hello").exists());
		assertTrue(new File(output, "rootfs/boot/zImage").exists());
		// Only hello/hello and the kernel are selected in the sample, so neither hello-doc's
		// README nor the wifi module is installed.
		assertFalse(new File(output, "rootfs/usr/share/doc/hello/README").exists());
		assertFalse(new File(output, "rootfs/lib/modules/wifi.ko").exists());
		assertTrue(new File(project("myrootfs"), "motd").exists());

		// tar tvf lists each archive entry with its type, mode, owner and device numbers.
		final String tar = sh("tar", "tvf", new File(output, "rootfs.tar").getPath());
		// (?s) lets .* cross newlines; the pattern needs a character device owned by root/root
		// with numbers 5,1 at ./dev/console, as in the skeleton line "nod /dev/console ... c 5 1".
		assertTrue(tar.matches("(?s).*c[rw-]{9} root/root +5,1 .* \\./dev/console\n.*"), tar);
		assertTrue(tar.contains("./usr/bin/hello") && tar.contains("./boot/\n") && !tar.contains("zImage"), tar);
		// debugfs -R runs one command against the image file without mounting it.
		final String ext4 = sh("debugfs", "-R", "ls -l /usr/bin", new File(output, "rootfs.ext4").getPath());
		assertTrue(ext4.contains("hello"), ext4);

		// A second build with nothing changed must run no task, and the last task must report
		// itself as skipped.
		final String again = run("build", "myrootfs");
		assertFalse(again.contains("Running: "), again);
		assertTrue(again.contains("Skipped: Create Image"), again);
	}

	@Test
	void imagesFollowDefinitionWhenTypeIsEmptyWithBootAndSize() throws Exception {
		// create makes the project folder that the next line writes into.
		run("create", "myrootfs");
		// The formats in output_format are separated by ';', giving ext2 and cpio here.
		Files.writeString(project("myrootfs").toPath().resolve("rootfs.properties"), "name=myrootfs\noutput_format=ext2;cpio\n");
		set("rootfs_image_type", "");
		set("include_boot", "true");
		set("output_size", "20000");
		run("build", "myrootfs");
		// output_size counts units of 1024 bytes: 20000 gives an image of 20,480,000 bytes.
		assertEquals(20000 * 1024, new File(output, "rootfs.ext2").length());
		assertTrue(sh("debugfs", "-R", "ls /boot", new File(output, "rootfs.ext2").getPath()).contains("zImage"));
		// Run through sh -c because ProcessBuilder does not perform the input redirection itself.
		assertTrue(sh("sh", "-c", "cpio -it < " + new File(output, "rootfs.cpio")).contains("boot/zImage"));
		// With the type setting empty, only the definition's formats are made, so the usual tar is
		// absent.
		assertFalse(new File(output, "rootfs.tar").exists());
	}

	@Test
	void splittedMakesOneImagePerExtLineOfFstab() throws Exception {
		run("create", "myrootfs");
		// The proc line is not an ext file system, so it gives no image; the two ext lines give
		// rootfs.ext4 for / and usr.ext2 for /usr.
		Files.writeString(project("myrootfs").toPath().resolve("fstab"), "proc /proc proc defaults 0 0\n/dev/mmcblk0p2 / ext4 defaults 0 1\n/dev/mmcblk0p3 /usr ext2 defaults 0 2\n");
		set("rootfs_image_type", "splitted");
		run("build", "myrootfs");
		// The /usr image holds the contents of /usr at its own root, so hello sits in /bin.
		assertTrue(sh("debugfs", "-R", "ls /bin", new File(output, "usr.ext2").getPath()).contains("hello"));
		final File root = new File(output, "rootfs.ext4");
		assertTrue(sh("debugfs", "-R", "ls /", root.getPath()).contains("usr"));
		// The root image keeps /usr only as an empty mount point.
		assertFalse(sh("debugfs", "-R", "ls /usr", root.getPath()).contains("bin"));
		assertFalse(new File(output, "rootfs.ext2").exists());
	}

	@Test
	void compilerPrefixStripsElfFiles() throws Exception {
		// Files placed in hello's install tree reach rootfs/usr/bin on the next build.
		final Path bin = workspace.resolve("hello/_install/hello/usr/bin");
		Files.writeString(bin.resolve("prog.c"), "int main(void) { return 0; }\n");
		// -g adds debug sections, so stripping makes a size difference that can be measured.
		sh("gcc", "-g", "-o", bin.resolve("prog").toString(), bin.resolve("prog.c").toString());
		// Java reports amd64 where the GNU triplet says x86_64; other values pass unchanged, for
		// example aarch64 gives aarch64-linux-gnu-.
		final String arch = System.getProperty("os.arch").equals("amd64") ? "x86_64" : System.getProperty("os.arch");
		set("compiler_prefix", arch + "-linux-gnu-");
		run("build", "myrootfs");
		assertTrue(new File(output, "rootfs/usr/bin/prog").length() < bin.resolve("prog").toFile().length());
		// hello is compared as text and must come through unchanged.
		assertEquals(Files.readString(bin.resolve("hello")), Files.readString(output.toPath().resolve("rootfs/usr/bin/hello")));
	}

	@Test
	void missingSubPackageFolderFailsTheBuild() throws Exception {
		set("list_packages", "hello/hello:hello/nothing");
		// Called directly rather than through SampleWorkspace.run, which would throw on the
		// expected failure.
		assertFalse(PlatformExample.run("build", pkg("myrootfs")));
		// hello/hello, listed first, was copied before the failure.
		assertTrue(new File(output, "rootfs/usr/bin/hello").exists());
		// Without the tag of Populate Rootfs the next build runs that task again, and Create Image
		// never ran.
		assertFalse(new File(output, "fr.ac6.platform.rootfs.task.popRootfs.tag").exists());
		assertFalse(new File(output, "rootfs.tar").exists());
	}

	@Test
	void cleanRemovesOutputAndNextBuildGeneratesSkeletonAgain() throws Exception {
		run("build", "myrootfs");
		run("clean", "myrootfs");
		assertFalse(output.exists());
		final String printed = run("build", "myrootfs");
		// After clean, Patch is still skipped while the skeleton and every later task run again,
		// ending with Build.
		assertTrue(printed.contains("Skipped: Patch\nRunning: Generate Skeleton\nRunning: Populate Rootfs\nRunning: Create Image\nRunning: Build"), printed);
		assertTrue(new File(output, "rootfs.tar").exists());
	}

	@Test
	void sdCardImageHasFatBootAndExtRootPartitions() throws Exception {
		run("build", "myrootfs");
		run("sdimage", "myrootfs");
		final String image = new File(output, "sdcard.img").getPath();
		final String table = sh("sfdisk", "-d", image);
		// Partition 1 starts at sector 2048, which is 1 MiB with 512-byte sectors; types c and 83
		// are the MBR codes for FAT32 (LBA) and Linux.
		assertTrue(table.contains("img1 : start=        2048") && table.contains("type=c") && table.contains("type=83"), table);
		// The @@1M offset points mdir at the FAT partition inside the image; MTOOLS_SKIP_CHECK=1
		// turns off mtools' geometry checks.
		assertTrue(sh("env", "MTOOLS_SKIP_CHECK=1", "mdir", "-b", "-i", image + "@@1M", "::/").contains("zImage"));
		// Extracts the start sector of partition 2 from its "img2 : start= N," line.
		final long start = Long.parseLong(table.replaceAll("(?s).*img2 : start= *(\\d+),.*", "$1"));
		final File ext = new File(output, "part2.img");
		// Copies from that sector to the end of the image so debugfs can open the ext partition as
		// a file of its own.
		sh("dd", "if=" + image, "of=" + ext, "bs=512", "skip=" + start, "status=none");
		final String root = sh("debugfs", "-R", "ls -l /usr/bin", ext.getPath());
		assertTrue(root.contains("hello"), root);
		// The boot files are on the FAT partition only, not under /boot of the root partition.
		assertFalse(sh("debugfs", "-R", "ls /boot", ext.getPath()).contains("zImage"));
	}

	@Test
	void refreshLeavesClosedProjectClosed() throws Exception {
		run("build", "myrootfs");
		pkg("myrootfs").getIProject().close(new NullProgressMonitor());
		// Refreshing a closed project must not open it.
		pkg("myrootfs").refresh(new NullProgressMonitor());
		assertFalse(pkg("myrootfs").getIProject().isOpen());
		pkg("myrootfs").getIProject().open(new NullProgressMonitor());
		// After reopening, refresh must leave the project open.
		pkg("myrootfs").refresh(new NullProgressMonitor());
		assertTrue(pkg("myrootfs").getIProject().isOpen());
	}
}
