package fr.ac6.platform.rootfs;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.example.PlatformExample;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** Test helper: a copy of the example's sample workspace, and what runs on it. */
final class SampleWorkspace {
	private SampleWorkspace() {
	}

	/** Copies stubs/example into folder and loads its platform. */
	static PlatformManager load(Path folder) throws IOException {
		final Path sample = Path.of("stubs", "example");
		try (Stream<Path> walk = Files.walk(sample)) {
			for (Path source : (Iterable<Path>) walk::iterator) {
				final Path target = folder.resolve(sample.relativize(source).toString());
				if (Files.isDirectory(source)) Files.createDirectories(target);
				else Files.copy(source, target);
			}
		}
		return PlatformManager.load(folder.toFile());
	}

	static IPlatformPackage pkg(String id) {
		return PlatformManager.getDefault().getPackageFromId(id);
	}

	/** Runs an action of the example, which must succeed, and returns what it printed. */
	static String run(String action, String id) throws Exception {
		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			if (!PlatformExample.run(action, pkg(id))) throw new AssertionError(action + " " + id + " failed: " + printed);
		} finally {
			System.setOut(out);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	/** The output of a command (stdout and stderr). */
	static String sh(String... command) throws Exception {
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return output;
	}

	static File project(String id) {
		return pkg(id).getIProject().getLocation().toFile();
	}
}
