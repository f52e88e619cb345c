/*
 * Builds an SWT form that takes an interface name, version, merchant number, request parameters, a
 * merchant private key and a counterpart public key, and produces three values: an encrypted AES
 * key (tm), the encrypted request data, and a signature. Each input field shows a gray hint
 * string; focus-in clears it and focus-out puts it back when the field is left empty. Clicking the
 * action button validates the inputs in order, derives a fresh AES key and calls UcfForOnline to
 * encrypt and sign. It writes the results into three read-only fields, whose copy buttons it
 * enables or disables.
 */
package com.briletro.sdk.tool.view;

import com.briletro.sdk.UcfForOnline;
import com.briletro.sdk.tool.util.KeyListenerUtil;
import com.briletro.sdk.tool.util.RSAkeyChecker;
import com.briletro.sdk.util.UcfDigestUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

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
 * RSA加密签名计算组件
 *
 */
public class RSAEncryptAndSignComposite extends Composite {

    /**
     * Input fields read by the action handler. Each starts out holding its matching hint text in
     * gray.
     */
    private Text text_service;
    private Text text_version;
    private Text text_merchantId;
    private Text text_requestData;//请求参数
    private Text text_privatekey;
    private Text text_publickey;

    /**
     * Read-only output fields, written only by the action handler and cleared by it when a step
     * throws.
     */
    private Text text_tmData;
    private Text text_signData;
    private Text text_encryptData;

    /**
     * Copy buttons, one per output field. They are created disabled and are toggled only by the
     * action handler.
     */
    private Button clip_tm_button;
    private Button clip_encrypt_button;
    private Button clip_sign_button;

    /**
     * Hint strings shown in the input fields. They also act as sentinels: the focus listeners and
     * the validation compare field text to them with equals, so changing one changes both what is
     * shown and what counts as not filled in.
     */
    private String inputServiceDemo = "接口名称样例：REQ_WITHOIDING";
    private String inputVersionDemo = "接口版本样例：5.0.0";
    private String inputMerchantIdDemo = "唯一确定的一个商户号，商户在先锋开户时，由先锋告知商户。";
    private String inputParamDemo = "请求参数样例：{\"accountNo\":\"银行卡号\",\"accountName\":\"户名\",\"mobileNo\":\"手机号\"}";
    private String inputPrivateKeyDemo = "请输入商户私钥，此私钥是商户调用支付接口进行交易的凭证，请谨慎保管！";
    private String inputPublicKeyDemo = "请输入先锋公钥，此公钥是商户调用支付接口后进行数据验签的凭证！";

    /**
     * Launch the application
     */
    public static void main(String args[]) {
        // Delegates startup to MainRSAWindow, so running this class behaves the same as running
        // that one.
        MainRSAWindow.main(args);
    }

    /**
     * Create the composite
     */
    public RSAEncryptAndSignComposite(Composite parent, int style) {
        super(parent, style);
        final Label labelService = new Label(this, SWT.NONE);
        // Layout uses absolute pixel bounds, with labels at x=5 and fields at x=100. Each row has
        // its own fixed y, so inserting a row means shifting every later y by hand.
        labelService.setBounds(5, 20, 70, 20);
        labelService.setText("接口名称：");

        text_service = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        text_service.setBounds(100, 20, 670, 25);
        // Gray text plus the hint marks the untouched state. The focus listeners switch to black
        // once the user starts editing.
        text_service.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_GRAY));
        text_service.setText(inputServiceDemo);

        text_service.addListener(SWT.FocusIn, new Listener() {
            public void handleEvent(Event e) {
                // Clears only when the text is exactly the hint, so real input is never wiped when
                // the field regains focus.
                if (inputServiceDemo.equals(text_service.getText())) {
                    text_service.setText("");
                    text_service.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
                }
            }
        });
        text_service.addListener(SWT.FocusOut, new Listener() {
            public void handleEvent(Event e) {
                // An emptied field gets the hint and gray color back, so the handler will reject
                // it as missing. Whitespace-only text is not empty for isEmpty and stays as typed.
                if (StringUtils.isEmpty(text_service.getText())) {
                    text_service.setText(inputServiceDemo);
                    text_service.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
                }
            }
        });

        final Label labelVersion = new Label(this, SWT.NONE);
        labelVersion.setBounds(5, 50, 70, 20);
        labelVersion.setText("接口版本：");

        text_version = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        text_version.setBounds(100, 50, 670, 25);
        text_version.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_GRAY));
        text_version.setText(inputVersionDemo);
        // Same hint swap as the interface name field, keyed on the version hint.
        text_version.addListener(SWT.FocusIn, new Listener() {
            public void handleEvent(Event e) {
                if (inputVersionDemo.equals(text_version.getText())) {
                    text_version.setText("");
                    text_version.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
                }
            }
        });
        text_version.addListener(SWT.FocusOut, new Listener() {
            public void handleEvent(Event e) {
                if (StringUtils.isEmpty(text_version.getText())) {
                    text_version.setText(inputVersionDemo);
                    text_version.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
                }
            }
        });

        final Label labelMerchantId = new Label(this, SWT.NONE);
        labelMerchantId.setBounds(5, 80, 70, 20);
        labelMerchantId.setText("商户号：");

        text_merchantId = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        text_merchantId.setBounds(100, 80, 670, 25);
        // The merchant hint is a full sentence rather than a sample value, but it serves as a
        // sentinel in the same way.
        text_merchantId.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_GRAY));
        text_merchantId.setText(inputMerchantIdDemo);
        text_merchantId.addListener(SWT.FocusIn, new Listener() {
            public void handleEvent(Event e) {
                if (inputMerchantIdDemo.equals(text_merchantId.getText())) {
                    text_merchantId.setText("");
                    text_merchantId.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
                }
            }
        });
        text_merchantId.addListener(SWT.FocusOut, new Listener() {
            public void handleEvent(Event e) {
                if (StringUtils.isEmpty(text_merchantId.getText())) {
                    text_merchantId.setText(inputMerchantIdDemo);
                    text_merchantId.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
                }
            }
        });

        final Label labelRequestData = new Label(this, SWT.NONE);
        labelRequestData.setBounds(5, 120, 70, 20);
        labelRequestData.setText("请求参数：");
        text_requestData = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        text_requestData.setBounds(100, 110, 670, 60);
        //对text控件ctrl+A的响应
        text_requestData.addKeyListener(KeyListenerUtil.mkCtrlAKeyListener(text_requestData));

        text_requestData.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_GRAY));
        text_requestData.setText(inputParamDemo);
        text_requestData.addListener(SWT.FocusIn, new Listener() {
            public void handleEvent(Event e) {
                // This text is compared untrimmed here and in the handler, so only an exact match
                // with the hint counts as untouched.
                if (inputParamDemo.equals(text_requestData.getText())) {
                    text_requestData.setText("");
                    text_requestData.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
                }
            }
        });
        text_requestData.addListener(SWT.FocusOut, new Listener() {
            public void handleEvent(Event e) {
                if (StringUtils.isEmpty(text_requestData.getText())) {
                    text_requestData.setText(inputParamDemo);
                    text_requestData.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
                }
            }
        });

        final Label labelPrivateKey = new Label(this, SWT.NONE);
        labelPrivateKey.setBounds(5, 175, 90, 45);
        labelPrivateKey.setText("商户私钥：");
        // The field wraps visually, but the handler rejects any line break inside the key, so the
        // key must be entered as one continuous string.
        text_privatekey = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        text_privatekey.setBounds(100, 175, 670, 60);
        //对text控件ctrl+A的响应
        text_privatekey.addKeyListener(KeyListenerUtil.mkCtrlAKeyListener(text_privatekey));

        text_privatekey.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_GRAY));
        text_privatekey.setText(inputPrivateKeyDemo);
        text_privatekey.addListener(SWT.FocusIn, new Listener() {
            public void handleEvent(Event e) {
                if (inputPrivateKeyDemo.equals(text_privatekey.getText())) {
                    text_privatekey.setText("");
                    text_privatekey.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
                }
            }
        });
        text_privatekey.addListener(SWT.FocusOut, new Listener() {
            public void handleEvent(Event e) {
                if (StringUtils.isEmpty(text_privatekey.getText())) {
                    text_privatekey.setText(inputPrivateKeyDemo);
                    text_privatekey.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
                }
            }
        });

        final Label labelPublicKey = new Label(this, SWT.NONE);
        labelPublicKey.setBounds(5, 240, 90, 45);
        labelPublicKey.setText("先锋公钥：");
        // Same layout and hint handling as the private key field. The handler applies the same
        // line-break and format checks to this value using checkPublicKey.
        text_publickey = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        text_publickey.setBounds(100, 240, 670, 60);
        //对text控件ctrl+A的响应
        text_publickey.addKeyListener(KeyListenerUtil.mkCtrlAKeyListener(text_publickey));

        text_publickey.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_GRAY));
        text_publickey.setText(inputPublicKeyDemo);
        text_publickey.addListener(SWT.FocusIn, new Listener() {
            public void handleEvent(Event e) {
                if (inputPublicKeyDemo.equals(text_publickey.getText())) {
                    text_publickey.setText("");
                    text_publickey.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
                }
            }
        });
        text_publickey.addListener(SWT.FocusOut, new Listener() {
            public void handleEvent(Event e) {
                if (StringUtils.isEmpty(text_publickey.getText())) {
                    text_publickey.setText(inputPublicKeyDemo);
                    text_publickey.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
                }
            }
        });

        final Label lblcharset = new Label(this, SWT.NONE);
        lblcharset.setBounds(5, 310, 80, 20);
        lblcharset.setText("字符集：");
        // The charset and signing-method groups hold only static labels with no controls, and
        // nothing in the action handler reads them.
        Group charsetGroup = new Group(this, SWT.SHADOW_NONE);
        charsetGroup.setBounds(100, 300, 670, 40);
        final Label label_utf8 = new Label(charsetGroup, SWT.NONE);
        label_utf8.setText("UTF-8");
        label_utf8.setBounds(5, 15, 84, 20);

        final Label lblalgorithm = new Label(this, SWT.NONE);
        lblalgorithm.setBounds(5, 350, 80, 20);
        lblalgorithm.setText("签名方式：");
        final Group algorithmGroup = new Group(this, SWT.SHADOW_NONE);
        algorithmGroup.setBounds(100, 335, 670, 40);
        final Label label_rsa2 = new Label(algorithmGroup, SWT.NONE);
        label_rsa2.setText("RSA2");
        label_rsa2.setBounds(5, 15, 84, 20);

        final Button button_encrypt_sign = new Button(this, SWT.NONE);
        button_encrypt_sign.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Validation stops at the first failing field and shows a single warning. The
                // first three values are trimmed before the hint comparison and are placed trimmed
                // into the signed map.
                String service = text_service.getText().trim();
                if (inputServiceDemo.equals(service)) {
                    MessageDialog.openWarning(getShell(), "警告", "接口名称不能为空！");
                    return;
                }
                String version = text_version.getText().trim();
                if (inputVersionDemo.equals(version)) {
                    MessageDialog.openWarning(getShell(), "警告", "接口版本不能为空！");
                    return;
                }
                String merchantId = text_merchantId.getText().trim();
                if (inputMerchantIdDemo.equals(merchantId)) {
                    MessageDialog.openWarning(getShell(), "警告", "商户号不能为空！");
                    return;
                }
                // Request parameters are not trimmed, so the exact text, including any leading or
                // trailing whitespace, is what gets encrypted.
                String inputParam = text_requestData.getText();
                if (inputParamDemo.equals(inputParam)) {
                    MessageDialog.openWarning(getShell(), "错误", "请输入请求参数！");
                    return;
                }
                String privatekey = text_privatekey.getText().trim();
                // Checks run in this order: blank, line breaks, still the hint, then format via
                // RSAkeyChecker. The blank branch is reached when the field holds only whitespace,
                // because focus-out restores the hint only for a truly empty field.
                if (StringUtils.isNotBlank(privatekey)) {
                    // trim has already removed line breaks at the ends, so this catches only
                    // breaks inside the key, such as a key pasted as several lines.
                    if (privatekey.contains("\r\n") || privatekey.contains("\n")) {
                        MessageDialog.openWarning(getShell(), "警告", "商户私钥不能存在换行，请删除换行后再试！");
                        return;
                    }
                    if (inputPrivateKeyDemo.equals(privatekey)) {
                        MessageDialog.openWarning(getShell(), "警告", "请输入商户私钥！");
                        return;
                    }
                    if (!RSAkeyChecker.checkPrivateKey(privatekey)) {
                        MessageDialog.openWarning(getShell(), "警告", "输入的商户私钥格式非法！");
                        return;
                    }
                } else {
                    MessageDialog.openWarning(getShell(), "警告", "请输入商户私钥！");
                    return;
                }
                // Same four-step check as the private key, using the public-key hint and
                // checkPublicKey.
                String publickey = text_publickey.getText().trim();
                if (StringUtils.isNotBlank(publickey)) {
                    if (publickey.contains("\r\n") || publickey.contains("\n")) {
                        MessageDialog.openWarning(getShell(), "警告", "先锋公钥不能存在换行，请删除换行后再试！");
                        return;
                    }
                    if (inputPublicKeyDemo.equals(publickey)) {
                        MessageDialog.openWarning(getShell(), "警告", "请输入先锋公钥！");
                        return;
                    }
                    if (!RSAkeyChecker.checkPublicKey(publickey)) {
                        MessageDialog.openWarning(getShell(), "警告", "输入的先锋公钥格式非法！");
                        return;
                    }
                } else {
                    MessageDialog.openWarning(getShell(), "警告", "请输入先锋公钥！");
                    return;
                }
                try {
                    // A new AES key is made on each click from the MD5 digest of a random UUID
                    // string. Two runs with identical inputs therefore give different tm and data
                    // values.
                    String aesKey = UcfDigestUtils.digestMD5(UUID.randomUUID().toString());
                    // tm is the AES key encrypted with the public key. The same aesKey is then
                    // passed to encryptData, which ties tm to this run's ciphertext.
                    String tm = UcfForOnline.encryptKey(aesKey, publickey);
                    // Outputs are written as soon as each value is ready. If a later step throws,
                    // the catch below clears all three and disables their copy buttons.
                    text_tmData.setText(tm);
                    String encryptData = UcfForOnline.encryptData(inputParam, aesKey);
                    text_encryptData.setText(encryptData);

                    // LinkedHashMap keeps insertion order: service, version, merchantId, data, tm.
                    // The signed values are the trimmed inputs plus the two outputs just computed,
                    // so the signature covers the ciphertext and encrypted key, not the plain
                    // request parameters.
                    Map<String, String> requestParam = new LinkedHashMap<String, String>();
                    requestParam.put("service", service);
                    requestParam.put("version", version);
                    requestParam.put("merchantId", merchantId);
                    requestParam.put("data", encryptData);
                    requestParam.put("tm", tm);
                    // Signed with the private key that passed the format check above.
                    String signData = UcfForOnline.sign(requestParam, privatekey);
                    text_signData.setText(signData);

                    // The copy buttons start disabled and are enabled only after a run in which
                    // sign succeeded. A failed run disables them again.
                    clip_tm_button.setEnabled(true);
                    clip_encrypt_button.setEnabled(true);
                    clip_sign_button.setEnabled(true);
                } catch (Exception ex) {
                    // Any exception from the digest, encryption or signing lands here. The warning
                    // does not include the exception's detail.
                    text_tmData.setText("");
                    text_encryptData.setText("");
                    text_signData.setText("");
                    clip_tm_button.setEnabled(false);
                    clip_encrypt_button.setEnabled(false);
                    clip_sign_button.setEnabled(false);
                    MessageDialog.openWarning(getShell(), "警告", "加密并验签异常！");
                    return;
                }
            }
        });
        button_encrypt_sign.setToolTipText("加密并签名");
        // SWT treats a single & in button text as a mnemonic marker. The doubled form displays one
        // literal ampersand.
        button_encrypt_sign.setText("开始加密&&签名");
        button_encrypt_sign.setBounds(100, 380, 100, 35);

        // Horizontal separator between the input area and the output area.
        final Label label_line = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
        label_line.setBounds(10, 420, 770, 5);

        clip_tm_button = new Button(this, SWT.PUSH);
        clip_tm_button.setBounds(690, 435, 60, 30);
        clip_tm_button.setToolTipText("点击复制文本框中信息至剪切板");
        clip_tm_button.setText("复制密钥");
        clip_tm_button.setEnabled(false);
        FormData fd_clip_tm_button = new FormData();
        clip_tm_button.setLayoutData(fd_clip_tm_button);
        // Fields used here and in the action handler, such as text_tmData, are assigned further
        // down the constructor. This works because listeners run only on user events, after
        // construction has finished.
        clip_tm_button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String output = text_tmData.getText().trim();
                // With nothing to copy, a notice is written into the field instead of touching the
                // clipboard.
                if (output == null || "".equals(output)) {
                    text_tmData.setText("文本框中无文本信息。\n");
                    return;
                }
                // Uses the AWT system clipboard rather than an SWT clipboard. Passing null as the
                // owner means no callback is made when another program replaces the contents.
                Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable tText = new StringSelection(output);
                clip.setContents(tText, null);
                MessageDialog.openInformation(getShell(), "提醒", "复制AES加密密钥成功！");
            }
        });

        final Label labelTmData = new Label(this, SWT.NONE);
        labelTmData.setBounds(5, 430, 90, 40);
        labelTmData.setText("AES密钥(tm)：");
        text_tmData = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        text_tmData.setBounds(100, 430, 670, 40);
        // Read-only, so the field shows only what the last run produced. The Ctrl+A listener is
        // still attached so the user can select the whole value.
        text_tmData.setEditable(false);
        text_tmData.addKeyListener(KeyListenerUtil.mkCtrlAKeyListener(text_tmData));

        clip_encrypt_button = new Button(this, SWT.PUSH);
        clip_encrypt_button.setBounds(690, 500, 60, 30);
        clip_encrypt_button.setToolTipText("点击复制文本框中信息至剪切板");
        clip_encrypt_button.setText("复制密文");
        clip_encrypt_button.setEnabled(false);
        FormData fd_clip_encrypt_button = new FormData();
        clip_encrypt_button.setLayoutData(fd_clip_encrypt_button);
        clip_encrypt_button.addSelectionListener(new SelectionAdapter() {
            // Same copy flow as the tm button, reading the ciphertext field instead.
            public void widgetSelected(SelectionEvent e) {
                String output = text_encryptData.getText().trim();
                if (output == null || "".equals(output)) {
                    text_encryptData.setText("文本框中无文本信息。\n");
                    return;
                }
                Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable tText = new StringSelection(output);
                clip.setContents(tText, null);
                MessageDialog.openInformation(getShell(), "提醒", "复制密文成功！");
            }
        });

        final Label labelEncryptData = new Label(this, SWT.NONE);
        labelEncryptData.setBounds(5, 475, 90, 60);
        labelEncryptData.setText("密文(data)：");
        text_encryptData = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        text_encryptData.setBounds(100, 475, 670, 60);
        // Read-only for the same reason as the tm field. Its content is the data value that was
        // also placed in the signed map.
        text_encryptData.setEditable(false);
        text_encryptData.addKeyListener(KeyListenerUtil.mkCtrlAKeyListener(text_encryptData));

        clip_sign_button = new Button(this, SWT.PUSH);
        clip_sign_button.setBounds(690, 565, 60, 30);
        clip_sign_button.setToolTipText("点击复制文本框中信息至剪切板");
        clip_sign_button.setText("复制签名");
        clip_sign_button.setEnabled(false);
        FormData fd_clip_sign_button = new FormData();
        clip_sign_button.setLayoutData(fd_clip_sign_button);
        clip_sign_button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Same copy flow again, reading the signature field. The three copy handlers
                // differ only in the field they read and the confirmation text.
                String output = text_signData.getText().trim();
                if (output == null || "".equals(output)) {
                    text_signData.setText("文本框中无文本信息。\n");
                    return;
                }

                Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable tText = new StringSelection(output);
                clip.setContents(tText, null);
                MessageDialog.openInformation(getShell(), "提醒", "复制签名成功！");
            }
        });

        final Label labelSignData = new Label(this, SWT.NONE);
        labelSignData.setBounds(5, 540, 90, 60);
        labelSignData.setText("签名(sign)：");
        text_signData = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
        text_signData.setBounds(100, 540, 670, 60);
        // Read-only. It holds the sign result for the five map entries built in the action
        // handler.
        text_signData.setEditable(false);
        text_signData.addKeyListener(KeyListenerUtil.mkCtrlAKeyListener(text_signData));
    }
}
