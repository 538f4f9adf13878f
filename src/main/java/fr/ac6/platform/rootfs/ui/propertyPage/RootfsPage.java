/*
 * Shows the platform's packages that may go into the root filesystem as a check tree, and saves
 * the choice in two places. initializeContents fills the tree from the platform's package list,
 * with one top-level item per package and one child per sub-package, and checks the children named
 * in the list_packages setting. The tree's listener keeps parent and child checks in step, and the
 * two buttons set every item at once. performOk turns checked top-level items into exact-version
 * runtime dependencies and merges the checked children into list_packages. currentSelectionList
 * links load and save, so stored entries the page did not load survive a save.
 */
package fr.ac6.platform.rootfs.ui.propertyPage;

import fr.ac6.platform.core.PlatformManager;
import fr.ac6.platform.core.dependencies.IPackageDependency;
import fr.ac6.platform.core.dependencies.PackageDependency;
import fr.ac6.platform.core.settings.ISetting;
import fr.ac6.platform.core.settings.Setting;
import fr.ac6.platform.definitions.IPlatformPackage;
import fr.ac6.platform.rootfs.core.RootfsPlatformPackage;
import fr.ac6.platform.ui.dialogs.packageproperty.PackagePropertyPage;
import fr.ac6.platform.utils.SplitUtils;
import fr.ac6.utils.swt.SortTreeItemListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class RootfsPage extends PackagePropertyPage {

	public final static String PAGE_ID          = "fr.ac6.platform.rootfs.ui.propertyPage.RootfsPage";
	public final static String PAGE_TITLE       = "Rootfs";
	public final static String PAGE_DESCRIPTION = "Compose your rootfs by selecting the packages to install";
	
	public final static String LABEL_SELECTION       = "Select the packages to add to the filesystem:";
	public final static String TABLE_NAME_COLUMN     = "Name";
	public final static String TABLE_VERSION_COLUMN  = "Version";
	public final static String TABLE_REV_COLUMN      = "Rev";
	
	
	private Button selectAllButton, deselectAllButton;
	private Tree pkgTree;
	
	/**
	 * Fetched again in initializeContents and performOk; null when the store has no list_packages
	 * entry, in which case performOk makes one.
	 */
	private ISetting listPkgsSetting;
	
	private Set<IPlatformPackage> packageSet; 
	/**
	 * Names of the packages shown as top-level items; performOk replaces only the runtime
	 * dependencies on these names and leaves the others untouched.
	 */
	private Set<String> pkgNameList; 
	
	/**
	 * Holds the sub-package full names that were checked at load time or at the last save. performOk
	 * takes them out of the stored list before adding the current checks.
	 */
	ArrayList < String > currentSelectionList;
	
	@Override
	public Control createContents(Composite parent) {		
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		
		GridLayout compositeLayout = new GridLayout();
		compositeLayout.numColumns = 2;
		compositeLayout.makeColumnsEqualWidth = true;
		compositeLayout.marginHeight = 0;
		compositeLayout.marginWidth = 0;
		
		compositeLayout.marginRight= 5;
		
		composite.setLayout(compositeLayout);	
		composite.layout(true,true);
	
		// The label spans both equal columns, as does the tree below it; the two buttons then take
		// one column each.
		Label label = createLabel( composite, SWT.LEFT, LABEL_SELECTION, null, new GridData(GridData.FILL, SWT.TOP, true, false, 2, 1));
		label.setFont( composite.getFont() );
		
		
		// SWT.CHECK gives every item a check box; top-level items carry an IPlatformPackage as
		// data and children carry a sub-package full-name string.
		pkgTree = new Tree(composite,  SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CHECK );
		pkgTree.setHeaderVisible(true);
		pkgTree.setLinesVisible(true);
		
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
		gd.widthHint = 200;
		gd.heightHint = 200;
		pkgTree.setLayoutData(gd);
		
		pkgTree.addSelectionListener( new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
		
				TreeItem item = (TreeItem) e.item;
				
				if( item != null ) {
					
					if( isRoot( item ) ) {
						IPlatformPackage pkg = (IPlatformPackage) item.getData();
						
						if( PlatformManager.isKernelPackage( pkg ) ) {
							for ( TreeItem childItem : item.getItems() ) {
								childItem.setChecked(item.getChecked());
								
							}
						} else {
							
							// Outside the kernel case, checking a top-level item checks only the
							// child whose text matches its own, ignoring case, such as the single
							// child made for a package with an empty sub-package list; unchecking
							// clears every child.
							if( item.getChecked() ) {
								for ( TreeItem childItem : item.getItems() ) {
									if( childItem.getText().equalsIgnoreCase(item.getText() ) ) {
										childItem.setChecked(item.getChecked());
									}
								}
							} else {
								for ( TreeItem childItem : item.getItems() ) {
									childItem.setChecked(item.getChecked());
								} 
							}
						}
						
					} else {
						// A child change leaves the parent checked exactly when at least one of
						// its children is checked, keeping it in step for getSelectedSplitted,
						// which only looks under checked parents.
						TreeItem parentItem = item.getParentItem();
						boolean isChecked = false;
						for ( TreeItem childItem : parentItem.getItems() ) {
							isChecked = isChecked || childItem.getChecked();
						} 
						parentItem.setChecked(isChecked);
					}
				} 
			}	
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			public boolean isRoot( TreeItem item ) {
				if( item.getParentItem() == null ) {
					return true;
				}
				return false;
			}
			
		});
		
		TreeColumn name = new TreeColumn(pkgTree, SWT.LEFT, 0);
		name.setText(TABLE_NAME_COLUMN);
		name.setWidth(420);
		name.addSelectionListener(new SortTreeItemListener());

		TreeColumn version = new TreeColumn(pkgTree, SWT.RIGHT, 1);
		version.setText(TABLE_VERSION_COLUMN);
		version.setWidth(100);
		version.addSelectionListener(new SortTreeItemListener());
		
		TreeColumn revision = new TreeColumn(pkgTree, SWT.RIGHT, 2);
		revision.setText(TABLE_REV_COLUMN);
		revision.setWidth(40);
		revision.setResizable(false);
		revision.addSelectionListener(new SortTreeItemListener());
		
		selectAllButton = createButton(composite, "Select all", null, new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		selectAllButton.addSelectionListener(new TableCheckButtonSelectionListener(TableCheckButtonSelectionListener.CHECK_ALL));
		
		deselectAllButton = createButton(composite, "Deselect all", null, new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		deselectAllButton.addSelectionListener(new TableCheckButtonSelectionListener(TableCheckButtonSelectionListener.UNCHECK_ALL));
		
		
		return composite;
	}
	
	@Override
	public String getTitle() {
		return PAGE_TITLE;
	}
	
	@Override
	public String getDescription() {
		return PAGE_DESCRIPTION;
	}
	
	@Override
	public boolean performOk() {
		// Collected before the dependency rewrite: the checked children under checked parents, in
		// tree order.
		Set<TreeItem> selectedItems = getSelectedSplitted();
		
		if (pkgTree != null) {
			Set<IPackageDependency> depList = getPackage().getDependencies();
			//clear previous selected packages
			final Iterator<IPackageDependency> depIt = depList.iterator();
			while (depIt.hasNext()) {
				final IPackageDependency dep = depIt.next();
				// Only runtime dependencies with the "equals" comparator on a listed package are
				// dropped; they have the same shape as the ones added below, so saving again
				// replaces them rather than piling them up.
				if (dep.isRuntime() && (dep.getVersionComparator().equals("equals") && pkgNameList.contains(dep.getName() )  ) ) {
					depIt.remove();
				}
			}
			
			for (final TreeItem item : pkgTree.getItems()) {
				// A checked top-level item adds a runtime dependency pinned to exactly the shown
				// version.
				if(item.getChecked()) {
					final IPlatformPackage pkg = (IPlatformPackage) item.getData();
					final IPackageDependency dependency = new PackageDependency("runtime", pkg.getName());
					dependency.setVersionComparator("equals");
					dependency.setVersion(pkg.getVersion());
					depList.add(dependency);
				}
			}
			
			// Every non-runtime dependency of the package is added to depList as well, before
			// setDependencies below.
			final Iterator<IPackageDependency> otherDepIt = getPackage().getDependencies().iterator();
			while (otherDepIt.hasNext()) {
				final IPackageDependency dep = otherDepIt.next();
				if (!dep.isRuntime()) {
					depList.add(dep);
				}
			}
			
			//update setting
			listPkgsSetting = getPackage().getSettingStore().getSetting("list_packages");
			// The full stored list, including entries for packages this page does not show.
			final ArrayList<String> newSelectionList = RootfsPlatformPackage.getListPackagesFromSetting(listPkgsSetting);
			
			//subtract initial or last saved selection from stored selection
			newSelectionList.removeAll(currentSelectionList);
			// Reset to what is being saved now, so a second OK in the same dialog removes exactly
			// these before adding its own.
			currentSelectionList = new ArrayList<>();
			
			// now add state of selectedItems
			for (final TreeItem item : selectedItems) {
				newSelectionList.add((String) item.getData());
				currentSelectionList.add((String) item.getData());
			}
			
			// sort the selection list
			Collections.sort(newSelectionList);
			
			final StringBuilder builder = new StringBuilder();
			
			// Names are joined by ':' with no leading or trailing separator; an empty list gives
			// an empty value.
			for (final String selectedSubPkgId: newSelectionList) {
				if (builder.length() > 0) {
					builder.append(":");
				}
				builder.append(selectedSubPkgId);
			}
			
			// A list_packages setting missing from the store is made here, so that the choice is saved.
			if (listPkgsSetting == null) listPkgsSetting = new Setting("list_packages", "list_packages", "");
			listPkgsSetting.setValue(builder.toString());
			getPackage().getSettingStore().getMapInternalSettings().put("list_packages", listPkgsSetting);
			//save deps
			getPackage().setDependencies( depList );
			return true;
		}
	
		return true;
	}
	
	@Override
	protected void performDefaults() {
		// initializeContents only appends items, so the old ones are removed first; without this
		// the tree would list every package twice.
		pkgTree.removeAll();
		initializeContents();
	}
	
	/**
	 * Returns the checked children whose parent is also checked; a checked child under an
	 * unchecked parent is left out. The LinkedHashSet keeps tree order.
	 */
	private Set<TreeItem> getSelectedSplitted() {
		final Set<TreeItem> selection = new LinkedHashSet<>();

		for (final TreeItem parentItem : pkgTree.getItems()) {
			if (parentItem.getChecked()) {
				for (final TreeItem item : parentItem.getItems()) {
					if (item.getChecked()) {
						selection.add(item);
					}
				}
			}
		}
		return selection;
	}
	
	@Override
	public void initializeContents() {
		// create list of auxiliary packages present in platform 
		pkgNameList = new HashSet<String>();
		packageSet = new HashSet<IPlatformPackage>(); 
		// feed selection list
		listPkgsSetting = getPackage().getSettingStore().getSetting("list_packages");
		// The sub-package full names stored so far; each one that matches a child below checks
		// that child and its parent.
		final ArrayList<String> pkgIdList = RootfsPlatformPackage.getListPackagesFromSetting(listPkgsSetting);
		
		// keep a copy of selection for comparision 
		currentSelectionList = new ArrayList <String > ();
		
		//feed the package list
		
		Set<String> setPackagesId = this.getPlatform().getListPackages();
		for( String pkgId : setPackagesId ) {
			final IPlatformPackage pkg = PlatformManager.getDefault().getPackageFromId( pkgId );
			
			// Packages the manager cannot find, native packages, and rootfs, kernel and module
			// packages are not listed.
			if ((pkg != null) && !pkg.isNative() && !PlatformManager.isRootfsPackage(pkg) && !PlatformManager.isKernelPackage(pkg) && !PlatformManager.isModulePackage(pkg)) {
				TreeItem item = new TreeItem( this.pkgTree, SWT.NONE );
				item.setText(0, pkg.getName()); // name
				item.setText(1, pkg.getVersion()); // version
				item.setText(2, pkg.getRevision()); // rev
				item.setData( pkg );
				
				final ISetting splittedSetting = pkg.getSettingStore().getSetting("splitted_packages");
				// A package with no splitted_packages setting gets no children, so nothing for it
				// can enter list_packages.
				if (splittedSetting != null) {
					final String[] splittedArray = SplitUtils.getSubPackageArray(splittedSetting);
					if ((splittedArray != null)&&(splittedArray.length > 0)) {
						for (final String subpkg: splittedArray) {
							final TreeItem subItem = new TreeItem(item, SWT.NONE);
							
							final String subPackageFullName = pkg.getSubPackageFullName(subpkg);
							subItem.setText(0, subpkg);
							subItem.setData(subPackageFullName);
							
							if (pkgIdList.contains(subPackageFullName)) {
								subItem.setChecked(true);
								item.setChecked(true);
								// save the state of current selection
								currentSelectionList.add(subPackageFullName);
							}
						}
					} else {
						// A null or empty sub-package array gives one child named after the
						// package itself.
						final TreeItem subItem = new TreeItem(item, SWT.NONE);
						
						final String subPackageFullName = pkg.getSubPackageFullName(pkg.getName());
						subItem.setText(0, pkg.getName());
						subItem.setData(subPackageFullName);
						
						if (pkgIdList.contains(subPackageFullName)) {
							subItem.setChecked(true);
							item.setChecked(true);
							// save the state of current selection
							currentSelectionList.add(subPackageFullName);
						}
					}
					
				}
				
				packageSet.add( pkg );
				// Each listed package is recorded here even when it has no children, so performOk
				// still manages its runtime dependency.
				pkgNameList.add( pkg.getName() );				
			}
		}
	}
	
	/**
	 * 
	 * Listener on check buttons
	 *
	 */
	private class TableCheckButtonSelectionListener implements SelectionListener {

		public final static boolean CHECK_ALL = true;
		public final static boolean UNCHECK_ALL = false;
		/**
		 * State that widgetSelected writes to every item: CHECK_ALL or UNCHECK_ALL.
		 */
		private boolean checked;
		
		/**
		 * Constructor
		 * @param checked state applied to every item of the tree
		 */
		public TableCheckButtonSelectionListener(boolean checked) {
			this.checked = checked;
		}
		
		@Override public void widgetSelected(SelectionEvent e) {
			
			// Parents and children are set directly. A programmatic setChecked sends no selection
			// event, so the tree listener does not run, but parents and children still end up in
			// step.
			for( TreeItem item: pkgTree.getItems() ) {
				item.setChecked(this.checked);
				for( TreeItem sitem: item.getItems() ) {
					sitem.setChecked(this.checked);
				}
				
			}
			
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
		
	}

}
