// Stand-in for the rootfs-project library of another plug-in (fr.ac6.linux.rootfs): a working replacement.
// A rootfs project keeps its definition in rootfs.properties, its skeleton in rootfs.list and its fstab.
package fr.ac6.linux.rootfs.engine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Turns rootfs.list lines (dir, nod, slink, file, as gen_init_cpio reads them) into a sh script that
 * makes each entry under the working directory. A file's source is relative to the project.
 */
public final class RootfsScriptGenerator {
	private RootfsScriptGenerator() {
	}

	public static void generate(IFile script, List<String> lines) throws FileNotFoundException {
		final File file = script.getLocation().toFile();
		file.getParentFile().mkdirs();
		final File project = script.getProject().getLocation().toFile();
		try (PrintWriter out = new PrintWriter(file)) {
			out.println("#!/bin/sh");
			out.println("# Generated from rootfs.list: makes the rootfs skeleton in the working directory.");
			out.println("set -e");
			out.println("project=\"$(dirname \"$0\")/" + file.getParentFile().toPath().relativize(project.toPath()) + "\"");
			for (String line : lines) {
				final String[] f = line.trim().split("\\s+");
				final String path = "'." + f[1] + "'";
				switch (f[0]) {
				case "dir" -> out.printf("mkdir -p %s%nchmod %s %s%nchown %s:%s %s%n", path, f[2], path, f[3], f[4], path);
				case "nod" -> out.printf("rm -f %s%nmknod %s %s %s %s%nchmod %s %s%nchown %s:%s %s%n", path, path, f[5], f[6], f[7], f[2], path, f[3], f[4], path);
				case "slink" -> out.printf("ln -sfn '%s' %s%nchown -h %s:%s %s%n", f[2], path, f[4], f[5], path);
				case "file" -> out.printf("install -m %s \"$project/%s\" %s%nchown %s:%s %s%n", f[3], f[2], path, f[4], f[5], path);
				default -> throw new IllegalArgumentException("Unknown rootfs.list entry: " + line);
				}
			}
		}
	}
}
