/*
 * Wraps an SWT TabFolder created inside a given parent composite. Callers add one tab per control
 * through addControl and reach the folder itself through getTabFolder.
 */
package com.briletro.sdk.tool.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class CustomTabFolder{

	private Composite composite;
	
	private TabFolder tabFolder ;

	public CustomTabFolder( Composite parent) {
		composite=parent;
		tabFolder = new TabFolder( composite ,  SWT.NULL );
		tabFolder.setSelection( 1 );
	}
	
	public TabFolder getTabFolder(){
		return tabFolder;
	}
	
	
	/**
	 * 增加TabItem 
	 * @param Title
	 * @param comp
	 */
	public void addControl(String Title , Control comp){
		TabItem ti1 = new TabItem( tabFolder , 784 );
		ti1.setText( Title );
		ti1.setControl( comp );					
	}
	
}
