/*
 * Builds an SWT panel that takes a JSON response message, a public key and a merchant private key,
 * then verifies the message signature and decrypts its data. Each of the three input fields shows
 * a gray sample string as a placeholder, handled by focus listeners. The verify button handler
 * compares each field against the same sample strings to tell an untouched field from real input.
 * Checks run in a fixed order, and each failure shows a warning dialog and returns. A successful
 * decrypt writes the plaintext and enables the copy button, which puts the text on the system
 * clipboard.
 */
package com.briletro.sdk.tool.view;

import com.briletro.sdk.UcfForOnline;
import com.briletro.sdk.tool.util.KeyListenerUtil;
import com.briletro.sdk.tool.util.RSAkeyChecker;
import com.briletro.sdk.util.json.JSONValidatingReader;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * The input Text fields are read only by the verify handler, while text_decrypt and
 * clip_decrypt_button are shared by the copy and verify handlers.
 */
public class RSAVerifyAndDecryptComposite extends Composite {
	private Text text_response;
	private Text text_public;
	private Text text_private;
	private Text text_decrypt;
	private Button clip_decrypt_button;
	/**
	 * This string is both the initial gray text of the response field and the sentinel compared in
	 * its focus-in listener and the verify handler, so editing it changes all three uses together.
	 */
	private String inputParamDemo = "响应报文样例：" +
			"{\"sign\":\"MaA\\/Gue20rBPdSBatwEf4avCk1BYv0OWQSNsf5yrEB3Ps8W3IsdximGuu2XjPFjQTqenxD4NgQVRlr7h0mXKloxUleh\\/6I6epVzdPRH\\/E6iKYJv5di9y4DqFLN4pIRMjfUC3jLauq4YhEhSasjEIYPZ1tW2Yeh\\/UhDoE3pGeLS8g6kIKz47VQuB\\/Blnf15jWBkR2IvD0te+6Hlz6rRateGHF8QzTuxQl\\/yYpiEjR1IMqRodCSh4oepS2jyL+LFoHw2sw4VVbpM8kimalnrjHfMlPGqfUCngQxx6tXFoyQ2J8cO7uD8mqTjH+BoF\\/b4SLNenDX1HIKUgG1AhYS0cg8w==\"," +
			"\"tm\":\"MkU1C\\/aitBfT+VKx0HH6b4PoycMqbwLpzSZV663CqwJCyhtR7FA030WIfG86p15PdWSbwvXwNQQeD+\\/kDSTxE4rA2VNMmFxZiA3Bz\\/RWFveUxpjo9vVfs1Ixi41vCaPSdLFjvTh4PyGZX\\/XTDGEwzkH320Ht0wCekpbWNRH8JYPbEDkfFyhaatFxPVmV1u2Ft1jLn2cgpycB73c2vlIVW34FvElyOYfhE5SYM1H\\/d66TpWw7vfEePgE7+CH1mYz1RiuBezQxM38P52i98QTFti3IhPmuY2j8y+1jmUYuw\\/PHTlYgridpjPUj1GzsgnSab+uCqmv7XoZ3fM1x5AOFFg==\"," +
			"\"data\":\"5YjF8R+05zNFbC7uF2KA0+RrQzgD7Q29UZW35n8Ssiu\\/XIYnvYJOj4C7m89BEP3Uw3s9OBG\\/47w6O599dEUycrqMZNsskz\\/Z+axaiOEU+bAcilAm19tCM5IBzSw1RJXvHoHMjno5IkXUn9gJLfsCozDaQpEkbPbWHwhHw83s+3yvanNDA8mduULY0ZPK29uqkLneO8Gdb+yKYUwsqkHJkrCSM3wkgIBIf0\\/Yqs3WeaVbNRbC6cnt5LIVdLsi0lZClzPvTuZ7HyNQWh6XgC7+KQ==\"," +
			"\"merchantId\":\"M00001\"}";
	/**
	 * Key placeholders work the same way, and only an exact match counts, so a user who types this
	 * exact text is treated as having entered nothing.
	 */
	private String inputPublicKeyDemo = "请输入先锋支付提供的公钥！";
	private String inputPrivateKeyDemo = "请输入商户私钥！";
	/**
	 * Delegates to MainRSAWindow.main, so running this class opens the same window as that entry
	 * point.
	 */
	public static void main(String[] args) {
		MainRSAWindow.main(args);
	}

	public RSAVerifyAndDecryptComposite(Composite parent, int style) {
		super(parent, style);
		
		Label label = new Label(this, SWT.NONE);
		label.setBounds(5, 60, 90, 20);
		label.setText("响应报文：");
		
		text_response = new Text(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		text_response.setBounds(100, 30, 670, 90);
		// KeyListenerUtil supplies a Ctrl+A select-all listener for each text field that gets one.
		text_response.addKeyListener(KeyListenerUtil.mkCtrlAKeyListener(text_response));
		
		// gray sample text acts as a placeholder: cleared on focus, restored when left empty
		text_response.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
		text_response.setText(inputParamDemo);
		
		// Clears the field only when it still holds the exact sample text, so text the user
		// entered survives refocusing.
		text_response.addListener(SWT.FocusIn, new Listener() {

			@Override
			public void handleEvent(Event e) {
				if (inputParamDemo.equals(text_response.getText())) {
					text_response.setText("");
					text_response.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
				}

			}
			
		});
		
		// Restores the sample only when the field is empty; whitespace-only content is not empty
		// to StringUtils.isEmpty and stays as typed.
		text_response.addListener(SWT.FocusOut, new Listener() {

			@Override
			public void handleEvent(Event e) {
				if (StringUtils.isEmpty(text_response.getText())) {
					text_response.setText(inputParamDemo);
					text_response.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
				}

			}
			
		});
		
		Label label_1 = new Label(this, SWT.NONE);
		label_1.setBounds(5, 160, 90, 20);
		label_1.setText("先锋公钥：");
		
		// The public key field repeats the same placeholder pattern with its own sample string.
		text_public = new Text(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		text_public.setBounds(100, 130, 670, 90);
		text_public.addKeyListener(KeyListenerUtil.mkCtrlAKeyListener(text_public));
		
		text_public.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
		text_public.setText(inputPublicKeyDemo);
		
		text_public.addListener(SWT.FocusIn, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				if (inputPublicKeyDemo.equals(text_public.getText())) {
					text_public.setText("");
					text_public.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
				}
				
			}
		});
		
		text_public.addListener(SWT.FocusOut, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				if (StringUtils.isEmpty(text_public.getText())) {
					text_public.setText(inputPublicKeyDemo);
					text_public.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
				}
				
			}
		});
		
		
		Label label_2 = new Label(this, SWT.NONE);
		label_2.setBounds(5, 265, 90, 20);
		label_2.setText("商户私钥：");
		
		// The private key field repeats the same placeholder pattern with its own sample string.
		text_private = new Text(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		text_private.setBounds(100, 230, 670, 90);
		text_private.addKeyListener(KeyListenerUtil.mkCtrlAKeyListener(text_private));
		
		text_private.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
		text_private.setText(inputPrivateKeyDemo);
		
		text_private.addListener(SWT.FocusIn, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				if (inputPrivateKeyDemo.equals(text_private.getText())) {
					text_private.setText("");
					text_private.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
				}
				
			}
		});
		
		text_private.addListener(SWT.FocusOut, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				if (StringUtils.isEmpty(text_private.getText())) {
					text_private.setText(inputPrivateKeyDemo);
					text_private.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
				}
				
			}
		});
		
		Label lblcharset = new Label(this, SWT.NONE);
		lblcharset.setBounds(5, 335, 90, 20);
		lblcharset.setText("字符集：");
		
		Group charsetGroup = new Group(this, SWT.SHADOW_NONE);
		charsetGroup.setBounds(100, 325, 670, 40);
		
		// Charset and signature method are shown as fixed labels, and the handlers below never
		// read either of them.
		Label label_UTF8 = new Label(charsetGroup, SWT.RADIO);
		label_UTF8.setBounds(5, 10, 84, 20);
		label_UTF8.setText("UTF-8");
		
		Label lblalgorithm = new Label(this, SWT.NONE);
		lblalgorithm.setBounds(5, 375, 90, 20);
		lblalgorithm.setText("签名方式：");
		
		Group algorithmGroup = new Group(this, SWT.SHADOW_NONE);
		algorithmGroup.setBounds(100, 365, 670, 40);
		
		Label rsa2 = new Label(algorithmGroup, SWT.RADIO);
		rsa2.setText("RSA2");
		rsa2.setBounds(5, 15, 84, 20);
		
		Button btn_verify_decrypt = new Button(this, SWT.NONE);
		btn_verify_decrypt.setText("开始验签&&解密");
		btn_verify_decrypt.setBounds(100, 410, 100, 35);
		
		Label label_line = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_line.setBounds(10, 450, 770, 5);
		
		Label label_sign = new Label(this, SWT.NONE);
		label_sign.setBounds(5, 460, 90, 20);
		label_sign.setText("验签结果：");
		
		// Created as a local variable rather than a field; the verify listener can still use it
		// because the anonymous class captures it.
		Text text_sign = new Text(this, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		text_sign.setEditable(false);
		text_sign.setBounds(100, 460, 670, 30);
		
		clip_decrypt_button = new Button(this, SWT.PUSH);
		clip_decrypt_button.setBounds(646, 570, 100, 35);
		clip_decrypt_button.setToolTipText("点击复制文本框中信息至剪切板");
		clip_decrypt_button.setText("复制明文");
		clip_decrypt_button.setEnabled(false);
		
		FormData fd_clip_decrypt_button = new FormData();
		clip_decrypt_button.setLayoutData(fd_clip_decrypt_button);
		
		clip_decrypt_button.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The plaintext is trimmed before copying, and an empty field gets a notice
				// written into the plaintext box itself rather than a dialog.
				String output = text_decrypt.getText().trim();
				if(output==null || "".equals(output)){
					text_decrypt.setText("文本框中无文本信息。\n");
					return;
				}
				// The AWT system clipboard is used instead of SWT's clipboard; passing null as
				// owner means nothing is notified when the contents are later replaced.
				Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
				Transferable tText = new StringSelection(output);
			    clip.setContents(tText, null);
			    MessageDialog.openInformation(getShell(), "提醒", "复制明文成功！");
			}
			
		});
		
		Label label_decrypt = new Label(this, SWT.NONE);
		label_decrypt.setBounds(5, 500, 90, 20);
		label_decrypt.setText("明文：");
		
		text_decrypt = new Text(this, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		text_decrypt.setBounds(100, 500, 670, 110);
		text_decrypt.setEditable(false);
		text_decrypt.addKeyListener(KeyListenerUtil.mkCtrlAKeyListener(text_decrypt));
		
		btn_verify_decrypt.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The trimmed text still matches the sample because the sample has no surrounding
				// whitespace.
				String responseData = text_response.getText().trim();
				if (inputParamDemo.equals(responseData)) {
					MessageDialog.openWarning(getShell(), "警告", "请输入响应报文内容");
					return;
				}
				
				// Public key checks run blank, then placeholder, then line breaks, then format, so
				// a key containing "\n" is rejected before RSAkeyChecker.checkPublicKey is ever
				// called.
				String publicKey = text_public.getText().trim();
				if (StringUtils.isNotBlank(publicKey)) {
					if (inputPublicKeyDemo.equals(publicKey)) {
						MessageDialog.openWarning(getShell(), "警告", "请输入先锋公钥！");
						return;
					} else if (publicKey.contains("\r\n") || publicKey.contains("\n")) {
						MessageDialog.openWarning(getShell(), "警告", "先锋公钥不能存在换行，请删除换行后再试！");
						return;
					} else if (!RSAkeyChecker.checkPublicKey(publicKey)) {
						MessageDialog.openWarning(getShell(), "警告", "输入的先锋公钥格式非法！");
						return;
					}
				} else {
					MessageDialog.openWarning(getShell(), "警告", "请输入先锋公钥！");
					return;
				}
				
				// The private key is read without trim, so a trailing newline reaches the
				// line-break check and is rejected there.
				String privateKey = text_private.getText();
				if (StringUtils.isNotBlank(privateKey)) {
					if (inputPrivateKeyDemo.equals(privateKey)) {
						MessageDialog.openWarning(getShell(), "警告", "请输入商户私钥！");
						return;
					} else if (privateKey.contains("\r\n") || privateKey.contains("\n")) {
						MessageDialog.openWarning(getShell(), "警告", "商户私钥不能存在换行，请删除换行后再试！");
						return;
					} else if (!RSAkeyChecker.checkPrivateKey(privateKey)) {
						MessageDialog.openWarning(getShell(), "警告", "输入的商户私钥格式非法！");
						return;
					}
				} else {
					MessageDialog.openWarning(getShell(), "警告", "请输入商户私钥！");
					return;
				}
				
				// This blank check runs after both key checks; a whitespace-only response trims to
				// "", passes the placeholder comparison, and is caught only here.
				if (StringUtils.isBlank(responseData)) {
					MessageDialog.openWarning(getShell(), "警告", "请输入完整报文！");
					return;
				}
				
				String responseSignData = "";
				try {
					// The parsed map serves only to confirm a non-blank "sign" entry, while verify
					// and decrypt receive the raw responseData string; a parse error or a non-map
					// result lands in the catch below.
					Map<String, String> requestParam = (Map<String, String>) new JSONValidatingReader().read(responseData);
					responseSignData = requestParam.get("sign");
					if (StringUtils.isBlank(responseSignData)) {
						MessageDialog.openWarning(getShell(), "警告", "缺少签名参数sign！");
						return;
					}
				} catch (Exception e1) {
					MessageDialog.openWarning(getShell(), "警告", "响应报文格式错误！");
					return;
				}
				
				try {
					// A false result and an exception are handled differently: false shows the
					// failure text and continues to decryption, while an exception shows a dialog
					// and skips decryption.
					boolean result = UcfForOnline.verify(responseData, publicKey);
					if (result) {
						text_sign.setText("验签成功");
					} else {
						text_sign.setText("验签失败");
					}
				} catch (Exception e1) {
					MessageDialog.openWarning(getShell(), "警告", "验签异常！");
					return;
				}
				
				try {
					// Decryption uses the untrimmed private key and runs even when verification
					// returned false.
					String result = UcfForOnline.decryptData(responseData, privateKey);
					text_decrypt.setText(result);
					// The copy button starts disabled and is enabled only after a successful
					// decrypt; a failed decrypt clears the plaintext and disables it again.
					clip_decrypt_button.setEnabled(true);
					return;
				} catch (Exception e1) {
					// A failed decrypt clears any earlier plaintext so the copy button never acts
					// on stale output.
					text_decrypt.setText("");
					clip_decrypt_button.setEnabled(false);
					MessageDialog.openWarning(getShell(), "警告", "解密异常！");
					return;
				}
				
			}
			
		});

	}

}
