/*
 * Generates an RSA key pair through RsaCoder.generateKey, shows the private key and public key in
 * two text boxes, and saves both through FileUtil.writeKeyFile. The returned location is kept in
 * privateKeyPath for the open-folder button. The open and copy buttons start disabled and are
 * enabled only after a successful generation and save. The composite uses FormLayout, and several
 * FormData attachments are completed only after the controls they reference have been created. The
 * format and length values are fixed label text, and nothing here passes them to generation.
 */
package com.briletro.sdk.tool.view;

import com.briletro.sdk.tool.util.FileUtil;
import com.briletro.sdk.tool.util.KeyListenerUtil;
import com.briletro.sdk.tool.util.SystemUtil;
import com.briletro.sdk.util.RsaCoder;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class RSAMakeKeyComposite extends Composite {


    private Text text_privatekey;
    private Text text_publickey;
    /**
     * Shows the saved key location after generation; it starts with just a line break.
     */
    private Label label_notice;
    private Label label_key_format;
    private Label label_key_length;

    public static void main(String[] args) {
    	MainRSAWindow.main(args);
    }

    public RSAMakeKeyComposite(Composite parent, int style) {
        super(parent, style);

		// FormLayout reads each FormData when it lays out, so fields assigned after setLayoutData,
		// such as the heights and the later attachments, still take effect.
		setLayout(new FormLayout());
		Display display = parent.getDisplay();
		
        Button button_mk_key = new Button(this, SWT.NONE);
        button_mk_key.setText("生成密钥");
         
		FormData fd_mk_key = new FormData();
		fd_mk_key.left = new FormAttachment(0, 70);
		button_mk_key.setLayoutData(fd_mk_key);
		fd_mk_key.height = 35;
		fd_mk_key.width = 80;
		
		final Button button_open_key = new Button(this, SWT.NONE);
		button_open_key.setToolTipText("需要生成公钥！");
		// Ties the generate button's right edge to 10 px left of the open button.
		fd_mk_key.right = new FormAttachment(button_open_key, -10);
		button_open_key.addSelectionListener(new  SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try { 
					// privateKeyPath stays null until a generation succeeds, and it could also be
					// blank if writeKeyFile returns a blank path.
					if(StringUtils.isBlank(privateKeyPath)){
						MessageDialog.openWarning(getShell(), "警告","打开文件夹失败，可能文件目录不存在，请重新生成密钥");
						return;
					}
					if (SystemUtil.isMac()) {
						// Passing the path as a separate array element means spaces in it need no
						// quoting.
						SystemUtil.runCMD(new String[]{ "open", privateKeyPath});
					} else {
						// The empty "" is needed because cmd's start takes the first quoted
						// argument as a window title; the quoted path after it is what gets
						// opened.
						SystemUtil.runCMD("cmd /c start \"\" " +" \""+ privateKeyPath + "\"");
					}
				} catch (Exception e1) {
					MessageDialog.openError(getShell(), "异常", "打开文件夹失败，可能文件目录不存在，请重新生成密钥");
					return;
				}  
			}
		});
		button_open_key.setText("打开密钥文件路径");
		button_open_key.setEnabled(false);
		FormData fd_open_key = new FormData();
		fd_open_key.left = new FormAttachment(0, 206);
		button_open_key.setLayoutData(fd_open_key);
		fd_open_key.height = 35;
		fd_open_key.width = 160 ;
  
		
		final Button clip_button = new Button(this, SWT.PUSH);
		clip_button.setToolTipText("点击复制文本框中信息至剪切板");
		clip_button.setText("复制私钥");
		clip_button.setEnabled(false);
		FormData fd_clip_button = new FormData();
		clip_button.setLayoutData(fd_clip_button);
		clip_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String output = text_privatekey.getText().trim();
				if(output != null && !"".equals(output)){
					Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
					Transferable tText = new StringSelection(output);
					clip.setContents(tText, null);
					MessageDialog.openInformation(getShell(), "提示", "已复制商户私钥至剪切板。");
				}else{
					MessageDialog.openWarning(getShell(), "警告", "文本框中无文本信息。");
				}
			}
		});      
		
		text_privatekey = new Text(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		FormData fd_text_privatekey = new FormData();
		// The private key box runs from 10 px below the generate button down to 70 percent of the
		// composite's height.
		fd_text_privatekey.bottom = new FormAttachment(70);
		fd_text_privatekey.top = new FormAttachment(button_mk_key, 10);
		fd_text_privatekey.right = new FormAttachment(100, -10);
		text_privatekey.setLayoutData(fd_text_privatekey);
		text_privatekey.addKeyListener(KeyListenerUtil.mkCtrlAKeyListener(text_privatekey));
		
		// A bottom attachment to a control uses that control's top edge, and a left attachment
		// uses its right edge. The button therefore ends 250 px below the box's top and starts 100
		// px left of its right edge, so with width 80 it sits inside the box, ending 20 px short
		// of its right edge.
		fd_clip_button.bottom = new FormAttachment(text_privatekey, 250);
		fd_clip_button.left = new FormAttachment(text_privatekey, -100);
		fd_clip_button.height = 35;
		fd_clip_button.width = 80;
		
		final Button clip_public_button = new Button(this, SWT.PUSH);
		clip_public_button.setToolTipText("点击复制公钥文本框中信息至剪切板");
		clip_public_button.setText("复制公钥");
		clip_public_button.setEnabled(false);
		FormData fd_clip_public_button = new FormData();
		clip_public_button.setLayoutData(fd_clip_public_button);
		clip_public_button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String output = text_publickey.getText().trim();
				if(output != null && !"".equals(output)){
					Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
					Transferable tText = new StringSelection(output);
					clip.setContents(tText, null);
					MessageDialog.openInformation(getShell(), "提示", "已复制商户公钥至剪切板。");
				}else{
					MessageDialog.openWarning(getShell(), "警告", "文本框中无文本信息。");
				}
			}
		});      

		Link link_upload = new Link(this, SWT.NONE);
		link_upload.setText("请登录商户后台<A>上传公钥</A>");
		link_upload.setToolTipText("点击上传公钥到商户后台");
		// An SWT Font is an operating system resource that is not freed automatically, so it is
		// disposed together with the link.
		final Font link_font = new Font(display, "宋体", 10, SWT.NORMAL);
		link_upload.setFont(link_font);
		link_upload.addDisposeListener(event -> link_font.dispose());

		FormData fd_link_upload = new FormData();
		link_upload.setLayoutData(fd_link_upload);

		link_upload.addSelectionListener(new SelectionAdapter() {  
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Opens the merchant back-office page in the system browser so the public key can
				// be uploaded.
				SystemUtil.openBrowserForUrl("https://merchant.example");
			}
		});
		
		Label label = new Label(this, SWT.NONE);
		// Set here because the private key box's left edge depends on this label, which is created
		// after the box.
		fd_text_privatekey.left = new FormAttachment(label, 5);
		FormData fd_label = new FormData();
		// A numerator of 1 places the label at 1 percent of the composite's width.
		fd_label.left = new FormAttachment(1, 0);
		label.setLayoutData(fd_label); 
		label.setText("商户私钥：");
		
		Label label_1 = new Label(this, SWT.NONE);
		label_1.setText("商户公钥：");
		FormData fd_label_1 = new FormData();
				// The public key caption sits 130 px below the private key caption's bottom edge,
				// and its bottom is 10 px past the composite's bottom edge.
				fd_label_1.top = new FormAttachment(label, 130);
		fd_label_1.left = new FormAttachment(1, 0);
		fd_label_1.bottom = new FormAttachment(100, 10);
		label_1.setLayoutData(fd_label_1);
		
		text_publickey = new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		FormData fd_text_publickey = new FormData();
		// The box ends 60 px above the bottom of the composite, which leaves room for the 60 px
		// notice label attached 2 px below it.
		fd_text_publickey.top = new FormAttachment(text_privatekey, 15);
		fd_text_publickey.left = new FormAttachment(label_1, 5);
		fd_text_publickey.right = new FormAttachment(100, -10);
		fd_text_publickey.bottom = new FormAttachment(100, -60);
		text_publickey.setLayoutData(fd_text_publickey);
		text_publickey.addKeyListener(KeyListenerUtil.mkCtrlAKeyListener(text_publickey));
		
		fd_link_upload.top = new FormAttachment(text_publickey, 15);
		// The link is 150 px wide and starts 150 px left of the public key box's right edge, so
		// its right edge lines up with the box's right edge.
		fd_link_upload.left = new FormAttachment(text_publickey, -150);
		fd_link_upload.height = 35;
		fd_link_upload.width = 150;
		
		// The button's bottom is 107 px below the public key box's top, and it starts 100 px left
		// of the box's right edge, so it overlaps the box like the private key copy button does.
		fd_clip_public_button.bottom = new FormAttachment(text_publickey, 107);
		fd_clip_public_button.left = new FormAttachment(text_publickey, -100);
		fd_clip_public_button.height = 35;
		fd_clip_public_button.width = 80;
		
		Group group_key_format = new Group(this, SWT.SHADOW_NONE);
		FormData fd_group_key_format = new FormData();
		fd_group_key_format.top = new FormAttachment(0, 25);
		fd_group_key_format.left = new FormAttachment(label, 5);
		fd_group_key_format.right = new FormAttachment(100, -10);
		fd_group_key_format.height = 25;
		group_key_format.setLayoutData(fd_group_key_format);
		
		Group group_key_length = new Group(this, SWT.SHADOW_NONE);

		// These attachments are assigned only now because they reference group_key_length. The
		// generate and open buttons sit 5 px below the group, and the private key caption sits 169
		// px below it.
		fd_mk_key.top = new FormAttachment(group_key_length, 5);
		fd_open_key.top = new FormAttachment(group_key_length, 5);
		fd_label.top = new FormAttachment(group_key_length, 169);

		
		FormData fd_group_key_length = new FormData();
		fd_group_key_length.top = new FormAttachment(group_key_format, 5);
		fd_group_key_length.left = new FormAttachment(label, 5);
		fd_group_key_length.right = new FormAttachment(100, -10);
		fd_group_key_length.height = 25;
		group_key_length.setLayoutData(fd_group_key_length);
		
		// These fields hold the value labels. The title labels below hold the captions.
		label_key_format = new Label(group_key_format, SWT.RADIO);
		// A Group here has no layout, so its labels need explicit bounds.
		label_key_format.setBounds(100, 18, 84, 17);
		label_key_format.setText("PKCS8");	
		
		label_key_length = new Label(group_key_length, SWT.RADIO);
		label_key_length.setBounds(100, 18, 84, 17);
		label_key_length.setText("2048");
		
		Label label_key_format_title = new Label(group_key_format, SWT.NONE);
		label_key_format_title.setBounds(10, 18, 84, 17);
		label_key_format_title.setText("密钥格式：");
		
		Label label_key_length_title = new Label(group_key_length, SWT.NONE);
		label_key_length_title.setBounds(10, 18, 84, 17);
		label_key_length_title.setText("密钥长度："); 
		
		label_notice = new Label(this, SWT.WRAP);
		label_notice.setText("\r\n");
		FormData fd_label_notice = new FormData();
		fd_label_notice.left = new FormAttachment(0, 100);
		fd_label_notice.top = new FormAttachment(text_publickey, 2);
		// The fixed 520 by 60 size, together with SWT.WRAP, lets a long saved path wrap onto
		// several lines.
		fd_label_notice.height = 60;
		fd_label_notice.width = 520;
		label_notice.setLayoutData(fd_label_notice);  
		
		button_mk_key.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					String[] result = RsaCoder.generateKey();
					// Only a two-element result is accepted, with the private key at index 0 and
					// the public key at index 1; any other result leaves every control unchanged.
					if (result == null || result.length != 2) {
						MessageDialog.openWarning(getShell(), "警告", "生成密钥失败"); 
						return;
					}
					text_privatekey.setText(result[0]);
					text_publickey.setText(result[1]);   
					// The names array runs parallel to result. The text boxes are filled before
					// this call, so if the save throws, the boxes show the new keys while the
					// buttons keep their previous state and an error dialog appears.
					privateKeyPath = FileUtil.writeKeyFile(new String[]{"商户私钥", "商户公钥"}, result);
					label_notice.setText("密钥文件成功保存至【"+privateKeyPath+"】,点击“打开密钥文件路径”按钮查看");
					button_open_key.setEnabled(true);
					clip_button.setEnabled(true);
					clip_public_button.setEnabled(true);
				} catch (Exception e1) {
					MessageDialog.openError(getShell(), "异常", "生成密钥异常。");
					return;
				}
			}
		});
    }

    @Override
    protected void checkSubclass() {
        
    }

    /**
     * Returns the current time formatted in the default locale.
     */
    public String getDateString() {
        return new Date().toLocaleString();
    } 
    
    
    /**
     * Replaced on every successful generation; the open-folder button reads it.
     */
    private String privateKeyPath;
}
