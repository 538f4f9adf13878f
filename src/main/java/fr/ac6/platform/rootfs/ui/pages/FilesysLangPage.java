/*
 * Setting page that edits one value, the compiler_prefix setting, through a labelled text field.
 * createSettingArea must run first because it builds the widgets. initialize then fills the field
 * from the page's setting map and attaches a listener that saves on each edit. performOk writes
 * the field text into the setting, and performReset removes the setting from the model.
 */
package fr.ac6.platform.rootfs.ui.pages;

import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.ui.pages.AbstractSettingPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FilesysLangPage extends AbstractSettingPage {

	// Compiler prefix
	// ===============
	public Label prefixLabel;
	public Label pathLabel;
	public Text prefixText;
	public Combo prefixSettypeCombo;
	public Text pathText;
	public Combo pathSettypeCombo;
	public Button browseBtn;
	
	private Composite pageComposite;
	
	/**
	 * Create the setting area
	 * 
	 * @param parent
	 */
	public void createSettingArea(Composite parent) {	
		pageComposite = new Composite(parent, SWT.NONE);
		pageComposite.setBackground(parent.getBackground());
		
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 3;
		// Package pages use four columns instead of three; the prefix row below fills three of
		// them, one for the label and two for the text.
		if (isPackagePage()) compositeLayout.numColumns = 4;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		pageComposite.setLayout(compositeLayout);
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	
		// Create Prefix area
		createPrefixArea(pageComposite);
	}
	
	/** Build the Prefix group under pageComposite
	 */
	private void createPrefixArea(Composite composite) {
		prefixLabel = createLabel(composite, SWT.NONE, "C Compiler prefix:", null, new GridData(SWT.FILL, SWT.TOP, false, false));
		// The text spans two columns so that, together with the label, it fills a three-column
		// row.
		prefixText  = createText(composite,  SWT.BORDER, null, "Cross-Compiler prefix", new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));		
	}
	
	public boolean isValid() {
		return true;
	}

	public boolean okToLeave() {
		return true;
	}

	public boolean performCancel() {
		return true;
	}

	@Override
	public boolean performOk() {
		// Set the value in the model
		getSetting("compiler_prefix").setValue(prefixText.getText());
		
		// The setting value is updated before the superclass finishes its own OK handling.
		return super.performOk();
	}

	public void performReset() {
		// Remove the setting in the model
		removeSetting("compiler_prefix");
	}

	public Control getControl() {
		// getControl and setVisible work on parentComposite from the superclass, not on the
		// pageComposite built in createSettingArea.
		return parentComposite;
	}

	public String getDescription() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	public void performHelp() {
	}

	public void setVisible(boolean visible) {
		parentComposite.setVisible(visible);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		// Each widget is null-checked because setEnabled can run before createSettingArea has
		// built anything.
		if (prefixLabel != null) prefixLabel.setEnabled(enabled);
		if (prefixText != null) prefixText.setEnabled(enabled);
		
		if (pathLabel != null) pathLabel.setEnabled(enabled);
		if (pathText != null) pathText.setEnabled(enabled);
		if (browseBtn != null) browseBtn.setEnabled(enabled);	
	}
	
	@Override
	public void initialize() {
		super.initialize();
		
		// Fills the values
		if (getMapSettings().get("compiler_prefix") != null) prefixText.setText(((ISetting) getMapSettings().get("compiler_prefix")).getValue());
		
		// The listener is added after the text is filled, so loading the stored value does not
		// itself trigger a save.
		prefixText.addModifyListener(new AbstractSettingPage.SavingModifyListener(this)); // Listen changed and save
	}

	public void dispose() {
	}
}
