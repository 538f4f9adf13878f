/*
 * Drives the Rootfs, BSP, Output and Compiler tabs (indexes 0 to 3) of the property dialog of
 * myrootfs through SWT widgets and events. widgets opens the dialog on first use and collects a
 * tab's controls of one class depth-first, so tests pick controls by index. click and check set
 * the widget state and then send the Selection event the listeners expect. ok stores the choices
 * in settings, and restoreDefaults goes back to stored or definition values. One Display serves
 * the whole class, and each test's dialog is disposed afterwards.
 */
package fr.ac6.platform.rootfs;

import static fr.ac6.platform.rootfs.SampleWorkspace.pkg;
import static fr.ac6.platform.rootfs.SampleWorkspace.project;
import static fr.ac6.platform.rootfs.SampleWorkspace.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Rootfs, BSP, Output and Compiler pages, driven through the example's property dialog. */
class RootfsPagesTest {
	/**
	 * Created once for the class and disposed after the last test.
	 */
	static Display display;
	@TempDir
	Path workspace;
	/**
	 * Created by widgets on first use and reused until its shell is disposed.
	 */
	PackagePropertyDialog dialog;

	@BeforeAll
	static void openDisplay() {
		display = new Display();
	}

	@AfterAll
	static void closeDisplay() {
		display.dispose();
	}

	@BeforeEach
	void loadSample() throws Exception {
		SampleWorkspace.load(workspace);
	}

	@AfterEach
	void closeDialog() {
		// Disposing the shell makes the next test's widgets call build a new dialog on its own
		// freshly loaded sample.
		if (dialog != null && !dialog.getShell().isDisposed()) dialog.getShell().dispose();
	}

	/** Opens the dialog of myrootfs on a tab and returns that tab's widgets of a class. */
	<T extends Control> List<T> widgets(int tab, Class<T> type) {
		// Also opens a new dialog when a test has disposed the old one, so the new dialog reads
		// the definition as changed since.
		if (dialog == null || dialog.getShell().isDisposed()) dialog = new PackagePropertyDialog(display, pkg("myrootfs"));
		dialog.getTabFolder().setSelection(tab);
		final List<T> found = new ArrayList<>();
		// Depth-first, in child order, so an index such as get(0) picks the first matching control
		// in that order.
		collect(dialog.getTabFolder().getItem(tab).getControl(), type, found);
		return found;
	}

	static <T extends Control> void collect(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control)) found.add(type.cast(control));
		// The control itself is tested before its children.
		if (control instanceof Composite composite) for (Control child : composite.getChildren()) collect(child, type, found);
	}

	Button button(int tab, String text) {
		// Throws NoSuchElementException when no button on the tab has exactly this label.
		return widgets(tab, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().orElseThrow();
	}

	static void click(Button button) {
		// setSelection fires no event, so a check box or radio button is toggled first; for a
		// radio button this leaves the other buttons of the group selected, which is why tests
		// deselect "One image" by hand.
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) button.setSelection(!button.getSelection());
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Checks or unchecks a row as a click on its check box does, where the click selects no row. */
	static void check(TreeItem item, boolean checked) {
		item.setChecked(checked);
		// With no row selected and detail set to SWT.CHECK, listeners treat the event as a click
		// on the box of event.item.
		item.getParent().deselectAll();
		final Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		item.getParent().notifyListeners(SWT.Selection, event);
	}

	static List<String> texts(TreeItem[] items, boolean checkedOnly) {
		// With checkedOnly false, every row's label is returned.
		return Arrays.stream(items).filter(i -> !checkedOnly || i.getChecked()).map(TreeItem::getText).toList();
	}

	String setting(String key) {
		// Throws NullPointerException when the setting is absent.
		return pkg("myrootfs").getSettingStore().getSetting(key).getValue();
	}

	@Test
	void rootfsPageChoosesPackagesAndOkIsUsedByNextBuild() throws Exception {
		final Tree tree = widgets(0, Tree.class).get(0);
		assertEquals(List.of("hello"), texts(tree.getItems(), false));
		final TreeItem hello = tree.getItem(0);
		// Only hello/hello is checked at first, as in the sample's list_packages.
		assertEquals(List.of("hello"), texts(hello.getItems(), true));

		check(hello, false);
		assertEquals(List.of(), texts(hello.getItems(), true));
		// Checking the parent again brings back only hello, not hello-doc.
		check(hello, true);
		assertEquals(List.of("hello"), texts(hello.getItems(), true));
		check(hello.getItem(0), false);
		// Unchecking the only checked child also unchecks the parent.
		assertFalse(hello.getChecked());
		click(button(0, "Select all"));
		assertEquals(List.of("hello", "hello-doc"), texts(hello.getItems(), true));
		// restoreDefaults brings back the starting choice; the row is fetched again from the tree.
		dialog.restoreDefaults();
		assertEquals(List.of("hello"), texts(tree.getItem(0).getItems(), true));

		check(tree.getItem(0).getItem(1), true);
		dialog.ok();
		PlatformManager.load(workspace.toFile());
		// ok saves the choices joined with ':', the kernel chosen on the BSP page included;
		// reloading reads them back from disk.
		assertEquals("hello/hello:hello/hello-doc:linux/linux-image", setting("list_packages"));
		assertEquals(Set.of(new PackageDependency("runtime", "hello"), new PackageDependency("runtime", "hello", "equals", "1.0"),
				new PackageDependency("runtime", "linux", "equals", "6.1")), pkg("myrootfs").getDependencies());
		// The next build picks up the saved choice and installs hello-doc's README.
		run("build", "myrootfs");
		assertTrue(new File(project("myrootfs"), "output/rootfs/usr/share/doc/hello/README").exists());
	}

	@Test
	void bspPageShowsKernelsAndModulesAndSelectAllReachesModules() {
		final List<Tree> trees = widgets(1, Tree.class);
		// The BSP tab holds two trees: kernels, with linux checked, and modules, with wifi
		// unchecked.
		final Tree kernels = trees.get(0), modules = trees.get(1);
		assertEquals(List.of("linux"), texts(kernels.getItems(), true));
		assertEquals(List.of("wifi"), texts(modules.getItems(), false));
		click(button(1, "Select all"));
		// Select all checks the modules' own rows as well.
		assertEquals(List.of("wifi"), texts(modules.getItem(0).getItems(), true));
		check(kernels.getItem(0), false);
		click(button(1, "Deselect all"));
		// With the kernel unchecked, Deselect all leaves no module checked.
		assertEquals(List.of(), texts(modules.getItems(), true));
		check(kernels.getItem(0), true);
		// Checking the kernel again checks its linux-image row.
		assertEquals(List.of("linux-image"), texts(kernels.getItem(0).getItems(), true));
		check(modules.getItem(0), true);
		dialog.ok();
		// Packages, kernel and module are saved in that order.
		assertEquals("hello/hello:linux/linux-image:wifi/wifi", setting("list_packages"));
	}

	@Test
	void outputPageReadsSettingsOrDefinitionAndSavesChoices() throws Exception {
		// Format check boxes carry their format name as data; the other check boxes have none.
		List<Button> formats = widgets(2, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0 && b.getData() != null).toList();
		// The fstab link is hidden while one image is chosen.
		assertFalse(widgets(2, Link.class).get(0).getVisible());
		click(formats.get(0));
		dialog.restoreDefaults();
		// restoreDefaults undoes the toggle and gives back ext4 and tar.
		assertEquals(List.of("ext4", "tar"), formats.stream().filter(Button::getSelection).map(b -> (String) b.getData()).toList());
		// Disposed so that the next widgets call opens a dialog reading the definition written
		// below.
		dialog.getShell().dispose();

		run("create", "myrootfs");
		Files.writeString(project("myrootfs").toPath().resolve("rootfs.properties"), "name=myrootfs\noutput_format=cpio;ext2\noutput_size=3000\n");
		pkg("myrootfs").getSettingStore().getSetting("rootfs_image_type").setValue("");
		pkg("myrootfs").getSettingStore().getMapInternalSettings().remove("include_boot");
		formats = widgets(2, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0 && b.getData() != null).toList();
		// With the type setting empty and include_boot removed, the formats and the size come from
		// the definition.
		assertEquals(List.of("cpio", "ext2"), formats.stream().filter(Button::getSelection).map(b -> (String) b.getData()).toList());
		final Spinner size = widgets(2, Spinner.class).get(0);
		assertEquals(3000, size.getSelection());

		// click does not clear the other radio button, so it is deselected here by hand.
		button(2, "One image").setSelection(false);
		click(button(2, "Splitted images"));
		// With split images chosen, size and formats are disabled.
		assertFalse(size.getEnabled() || formats.get(0).getEnabled());
		click(button(2, "Include /boot directory into image"));

		final PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The link's listener prints the file and the editor it opens, so its output is captured
		// and System.out is put back in finally.
		System.setOut(new PrintStream(printed, true));
		try {
			widgets(2, Link.class).get(0).notifyListeners(SWT.Selection, new Event());
		} finally {
			System.setOut(out);
		}
		assertEquals("Opened " + project("myrootfs") + "/fstab in fr.ac6.linux.rootfs.ui.editors.rootfsManifestEditor\n", printed.toString());

		dialog.ok();
		assertEquals("splitted", setting("rootfs_image_type"));
		assertEquals("true", setting("include_boot"));
		// The size is still saved while its spinner is disabled.
		assertEquals("3000", setting("output_size"));

		button(2, "Splitted images").setSelection(false);
		click(button(2, "One image"));
		dialog.restoreDefaults();
		// restoreDefaults returns to the saved split choice, not to the sample's first one, so the
		// next ok keeps it.
		assertFalse(button(2, "One image").getSelection());
		dialog.ok();
		assertEquals("splitted", setting("rootfs_image_type"));
		assertEquals("3000", setting("output_size"));

		Files.writeString(project("myrootfs").toPath().resolve("rootfs.properties"), "name=myrootfs\noutput_format=splitted\n");
		pkg("myrootfs").getSettingStore().getSetting("rootfs_image_type").setValue("");
		// A definition whose output_format is "splitted", with the setting empty, disables the
		// size as well.
		assertFalse(widgets(2, Spinner.class).get(0).getEnabled());
	}

	@Test
	void compilerPageSavesPrefixAsTypedAndResetRemovesIt() {
		widgets(3, Text.class).get(0).setText("arm-linux-gnueabi-");
		// The prefix is stored as soon as it is typed, without ok.
		assertEquals("arm-linux-gnueabi-", setting("compiler_prefix"));
		dialog.restoreDefaults();
		// restoreDefaults removes the setting altogether instead of leaving an empty value.
		assertNull(pkg("myrootfs").getSettingStore().getSetting("compiler_prefix"));
	}
}
