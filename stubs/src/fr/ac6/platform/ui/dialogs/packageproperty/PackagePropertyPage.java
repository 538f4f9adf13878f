// Stand-in for the host plug-in fr.ac6.platform (the embedded Linux platform builder), not rebuilt: the plain
// part of it that lets the rootfs plug-in run.
package fr.ac6.platform.ui.dialogs.packageproperty;

import fr.ac6.platform.core.PlatformProject;
import fr.ac6.platform.definitions.IPlatformPackage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/** A page of a package's property dialog, bound to the package and its platform. */
public abstract class PackagePropertyPage {
	private IPlatformPackage pkg;
	private PlatformProject platform;

	public void setElement(IPlatformPackage pkg, PlatformProject platform) {
		this.pkg = pkg;
		this.platform = platform;
	}

	public IPlatformPackage getPackage() {
		return pkg;
	}

	public PlatformProject getPlatform() {
		return platform;
	}

	public abstract Control createContents(Composite parent);

	/** Fills the page from the package. */
	public abstract void initializeContents();

	public abstract boolean performOk();

	/** Restore Defaults: reloads what is saved. */
	protected abstract void performDefaults();

	public abstract String getTitle();

	public abstract String getDescription();

	public static Label createLabel(Composite parent, int style, String text, String toolTip, Object layoutData) {
		final Label label = new Label(parent, style);
		label.setText(text);
		label.setToolTipText(toolTip);
		label.setLayoutData(layoutData);
		return label;
	}

	public Button createButton(Composite parent, String text, String toolTip, Object layoutData) {
		final Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setToolTipText(toolTip);
		button.setLayoutData(layoutData);
		return button;
	}
}
