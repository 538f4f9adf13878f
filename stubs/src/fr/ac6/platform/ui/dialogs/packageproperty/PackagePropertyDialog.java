// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.ui.dialogs.packageproperty;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.PlatformRegistry;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.ui.pages.AbstractSettingPage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * The property dialog of a package: a tab for each property page and setting page registered for its
 * type, and the buttons Restore Defaults (on the shown tab), OK (every page, then the platform is
 * saved) and Cancel.
 */
public class PackagePropertyDialog {
	private final Shell shell;
	private final TabFolder folder;
	private final List<Object> pages = new ArrayList<>();
	private final Button okButton;

	public PackagePropertyDialog(Display display, IPlatformPackage pkg) {
		shell = new Shell(display);
		shell.setText("Properties for " + pkg.getId());
		shell.setLayout(new GridLayout(3, false));
		folder = new TabFolder(shell, SWT.TOP);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		for (PlatformRegistry.Page entry : PlatformRegistry.getDefault().getPropertyPages(pkg.getTypeId())) {
			final PackagePropertyPage page = PlatformRegistry.newInstance(entry.className(), null, null);
			page.setElement(pkg, PlatformManager.getDefault().getPlatform());
			final TabItem tab = new TabItem(folder, SWT.NONE);
			final Composite area = new Composite(folder, SWT.NONE);
			area.setLayout(new FillLayout());
			page.createContents(area);
			tab.setText(page.getTitle());
			tab.setToolTipText(page.getDescription());
			tab.setControl(area);
			page.initializeContents();
			pages.add(page);
		}
		for (PlatformRegistry.Page entry : PlatformRegistry.getDefault().getSettingPages(pkg.getTypeId())) {
			final AbstractSettingPage page = PlatformRegistry.newInstance(entry.className(), null, null);
			page.setPackage(pkg);
			final TabItem tab = new TabItem(folder, SWT.NONE);
			final Composite area = new Composite(folder, SWT.NONE);
			area.setLayout(new GridLayout());
			page.createControl(area);
			tab.setText(entry.name());
			tab.setControl(area);
			page.initialize();
			pages.add(page);
		}
		button("Restore Defaults", this::restoreDefaults);
		okButton = button("OK", this::ok);
		button("Cancel", shell::close);
		shell.setSize(720, 640);
	}

	private Button button(String text, Runnable action) {
		final Button button = new Button(shell, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(SWT.END, SWT.CENTER, text.equals("Restore Defaults"), false));
		button.addListener(SWT.Selection, e -> action.run());
		return button;
	}

	/** Opens the dialog with the focus on OK, so that the pages see only what the user does. */
	public void open() {
		shell.open();
		okButton.setFocus();
	}

	public Shell getShell() {
		return shell;
	}

	public TabFolder getTabFolder() {
		return folder;
	}

	/** Restore Defaults on the page of the shown tab. */
	public void restoreDefaults() {
		final Object page = pages.get(folder.getSelectionIndex());
		if (page instanceof PackagePropertyPage propertyPage) propertyPage.performDefaults();
		else ((AbstractSettingPage) page).performReset();
	}

	/** OK: every page saves what was chosen, then the platform is saved and the dialog closed. */
	public void ok() {
		for (Object page : pages) {
			if (page instanceof PackagePropertyPage propertyPage) propertyPage.performOk();
			else ((AbstractSettingPage) page).performOk();
		}
		try {
			PlatformManager.getDefault().save();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		shell.close();
	}
}
