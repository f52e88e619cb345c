/*
 * Starts the SWT desktop tool: it builds a close-only shell, sets its icon, and on Windows stops
 * before building any UI if the key save path contains two consecutive spaces. Otherwise
 * createComposite fills the shell with a tab folder of four composites (key generation, encrypt
 * and sign, verify and decrypt, certificate parsing), and main opens the shell and runs the event
 * loop until the shell is disposed, then ends the JVM. Every member is static, so main must assign
 * shell before showLogo or createComposite run. raiseButtons runs after the first layout for tab 0
 * and again on each tab selection.
 */
package com.briletro.sdk.tool.view;

import com.briletro.sdk.tool.util.CustomTabFolder;
import com.briletro.sdk.tool.util.SystemUtil;

import java.io.InputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class MainRSAWindow { 
	
	/**
	 * Computed once at class load from the JVM working directory and the platform separator; the
	 * trailing forward slash is appended whatever the separator is.
	 */
	public static final String KEY_SAVE_PATH = System.getProperty("user.dir")+System.getProperty("file.separator")+"RSA密钥/";

    /**
     * These static fields are null until main and createComposite assign them.
     */
    public static Shell shell;
    public static RSAEncryptAndSignComposite rsaSignComposite;
    public static RSAVerifyAndDecryptComposite rsaCheckSignComposite;
    public static CustomTabFolder mTabFolder;
    public static TabFolder tabFolder; 
    
    public static void main(String[] args) {
        final Display display = Display.getDefault();
        // SWT.CLOSE without SWT.RESIZE gives a fixed-size window; its size is set explicitly after
        // the tabs are built.
        shell = new Shell(display, SWT.CLOSE);
        shell.setText("  蓝桥支付RSA签名验签工具(V1.0)  ");
        showLogo(); 
		// refuse to start when the key save path contains consecutive spaces
		if(SystemUtil.isWindow()){
			String fileName = KEY_SAVE_PATH + "应用私钥_tmp.txt";
			if(fileName != null && fileName.contains("  ")){
				MessageDialog.openWarning(shell, "警告", "文件路径不能有连续两个以上空格！\r\n"+fileName);
				// Returning here leaves main before the shell is opened or the event loop starts.
				return ;
			}
		}
        createComposite();
        shell.setSize(800, 680);
        shell.setLocation(300, 50);
        shell.open();
        shell.layout();
        // Tab 0 is already showing and no selection event fires for it, so its buttons are raised
        // by hand; the listener handles every later tab switch.
        raiseButtons(tabFolder.getItem(0));
        tabFolder.addListener(SWT.Selection, e -> raiseButtons((TabItem) e.item));
        
        shell.addShellListener(new ShellAdapter() {

            @Override
            public void shellClosed(ShellEvent e) {
                super.shellClosed(e);
            }
            
        });

        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        // Ends the JVM even if other non-daemon threads are still alive once the window is gone.
        System.exit(0);
    }
    
    public static void showLogo(){
		InputStream inputStream = MainRSAWindow.class.getResourceAsStream("/META-INF/logo.png"); 
        Image image = new Image(Display.getCurrent(), inputStream); 
        shell.setImage(image);		
    }

    /**
     * GTK stacks each control over those created before it once its tab is shown, which hides the
     * copy buttons under their text boxes. Raises the tab's buttons, keeping their order.
     */
    private static void raiseButtons(TabItem item){
        // The cast holds because every tab control added in createComposite is a Composite
        // subclass.
        Control[] children = ((Composite) item.getControl()).getChildren();
        // getChildren lists the topmost control first, so walking from the end and moving each
        // Button to the top keeps their relative order. For example, [A(Button), T, B(Button)]
        // becomes [B, A, T] and then [A, B, T].
        for (int i = children.length - 1; i >= 0; i--) {
            if (children[i] instanceof Button) {
                children[i].moveAbove(null);
            }
        }
    }

    /**
     * Tab order follows the order of the addControl calls; main relies on index 0 being the key
     * generation tab. In SWT item text "&&" shows a literal ampersand, because a single "&" marks
     * a mnemonic.
     */
    public static void createComposite() {
        shell.setLayout(new FillLayout());
        mTabFolder = new CustomTabFolder(shell);
        tabFolder = mTabFolder.getTabFolder();
        
        RSAMakeKeyComposite rsaMakeKeyComposite = new RSAMakeKeyComposite(tabFolder, SWT.NONE);
        mTabFolder.addControl("生成密钥", rsaMakeKeyComposite);
        
        rsaSignComposite = new RSAEncryptAndSignComposite(tabFolder, SWT.NONE);
        mTabFolder.addControl("加密&&签名", rsaSignComposite);
        
        rsaCheckSignComposite = new RSAVerifyAndDecryptComposite(tabFolder, SWT.NONE);
        mTabFolder.addControl("验签&&解密", rsaCheckSignComposite);
        
        RSAAnalyzeCertComposite rsaAnalyzeCertComposite = new RSAAnalyzeCertComposite(tabFolder, SWT.NONE);
        mTabFolder.addControl("解析证书", rsaAnalyzeCertComposite);
 
    }
       
}
