/*
 * Shows a tab that reads a certificate file chosen by the user and displays the public key that
 * UcfForOnline.getX509Key extracts from it. The copy button stays disabled until the first
 * successful read, and it copies the text box's current trimmed contents to the system clipboard.
 * Controls are placed with absolute bounds, and main only delegates to MainRSAWindow.main.
 */
package com.briletro.sdk.tool.view;

import com.briletro.sdk.UcfForOnline;
import com.briletro.sdk.tool.util.FileDialogUtil;
import com.briletro.sdk.tool.util.KeyListenerUtil;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RSAAnalyzeCertComposite extends Composite {
    private Text text_output_rsa;
    public RSAAnalyzeCertComposite(Composite parent, int style) {
        super(parent, style);
        
		// The button is created before the text box and its bounds (x 646 to 746, y 370 to 405)
		// lie inside the box's area (x 100 to 770, y 60 to 410). MainRSAWindow.raiseButtons
		// therefore has to lift it above the box.
		final Button clip_public_button = new Button(this, SWT.PUSH);
		clip_public_button.setBounds(646, 370, 100, 35);
		clip_public_button.setToolTipText("点击复制文本框中信息至剪切板");
		clip_public_button.setText("复制蓝桥公钥");
		clip_public_button.setEnabled(false);
		FormData fd_clip_public_button = new FormData();
		clip_public_button.setLayoutData(fd_clip_public_button);
		clip_public_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The copy uses whatever is in the box now, including user edits. When the box is
				// empty, a notice is written into the box itself instead of a dialog being shown.
				String output = text_output_rsa.getText().trim();
				if(output != null && !"".equals(output)){
					Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
					Transferable tText = new StringSelection(output);
					// A null owner means no callback is made when another application later
					// replaces the clipboard contents.
					clip.setContents(tText, null);
					MessageDialog.openInformation(getShell(), "提醒", "复制蓝桥公钥成功！");
				}else{
					text_output_rsa.setText("文本框中无文本信息。" + "\n");
				}
			}
		});      
		
		Label label_1 = new Label(this, SWT.NONE);
		label_1.setText("蓝桥公钥：");
		label_1.setBounds(5, 100, 90, 17);
		
		text_output_rsa = new Text(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		text_output_rsa.setBounds(100, 60, 670, 350);
		text_output_rsa.addKeyListener(KeyListenerUtil.mkCtrlAKeyListener(text_output_rsa));
		
		Button button = new Button(this, SWT.NONE);
		button.setBounds(100, 15, 100, 35);
		button.setText("从文件读入证书");
		button.setToolTipText("读取证书文件并转换成公钥");
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String file = FileDialogUtil.openGetFileDialog(getShell());
				// A cancelled dialog, an empty path or a missing file does nothing at all.
				if (!StringUtils.isEmpty(file) && new File(file).exists()) {
					try {
						text_output_rsa.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
						text_output_rsa.setText(UcfForOnline.getX509Key(file));
						clip_public_button.setEnabled(true);
					} catch (Exception e1) {
						MessageDialog.openWarning(getShell(), "警告", "从证书获取公钥异常！");
						return;
					}
				}
			}
		});		

    }

    public static void main(String[] args) {
    	MainRSAWindow.main(args);
    }

}
