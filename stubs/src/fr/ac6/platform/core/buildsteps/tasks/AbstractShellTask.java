// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.core.buildsteps.tasks;

import fr.ac6.platform.definitions.IPlatformPackage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/** A task that runs a script of its plug-in in the project folder, under fakeroot when asked. */
public abstract class AbstractShellTask extends AbstractTask {
	private String scriptName;
	private boolean fakeroot;
	private String fakerootMode;

	public AbstractShellTask() {
	}

	public AbstractShellTask(String name, IPlatformPackage pkg) {
		super(name, pkg);
	}

	public AbstractShellTask(String id, String name) {
		super(id, name);
	}

	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}

	public void setFakeroot(boolean fakeroot) {
		this.fakeroot = fakeroot;
	}

	/** "r" loads the fakeroot state without saving it. */
	public void setFakerootMode(String fakerootMode) {
		this.fakerootMode = fakerootMode;
	}

	/** The script file shipped with the task's plug-in, or null. */
	public abstract File getInternalScriptFile(String scriptName);

	public File getFakerootFile(String key) {
		return new File(new File(getPackage().getIProject().getLocation().toFile(), key), ".fakeroot");
	}

	protected File getDefaultFakerootFile() {
		return getFakerootFile("_install");
	}

	/** Runs sh <script> in the project folder with envp ("key=value"); returns its exit code. */
	public int execute(String[] envp, IProgressMonitor monitor) {
		final File script = getInternalScriptFile(scriptName);
		if (script == null) {
			System.err.println("No script " + scriptName);
			return 1;
		}
		final List<String> command = new ArrayList<>();
		if (fakeroot) {
			final String state = getDefaultFakerootFile().getPath();
			command.add("fakeroot");
			if (new File(state).exists()) command.addAll(List.of("-i", state));
			if (!"r".equals(fakerootMode)) command.addAll(List.of("-s", state));
			command.add("--");
		}
		command.addAll(List.of("sh", script.getPath()));
		final ProcessBuilder builder = new ProcessBuilder(command).directory(getPackage().getIProject().getLocation().toFile()).inheritIO();
		final Map<String, String> environment = builder.environment();
		environment.clear();
		for (String entry : envp) {
			final int equals = entry.indexOf('=');
			environment.put(entry.substring(0, equals), entry.substring(equals + 1));
		}
		try {
			return builder.start().waitFor();
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return 1;
		}
	}
}
