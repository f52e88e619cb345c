/*
 * Drives the key tool window through its four tabs by firing SWT events and checks the texts,
 * files, clipboard, command log and dialog messages each action produces. openWindow starts the
 * real main once for the class and leaves its event loop through an exception, so every test then
 * runs on that display's thread with the window still open. click and chooseFile set timers that
 * record and close any dialog a button opens. Widgets are found by type and position among a tab's
 * direct children, so the indexes follow the order in which the tab creates its controls.
 */
package com.briletro.sdk.tool.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briletro.sdk.UcfForOnline;
import com.briletro.sdk.UcfForOnlineTest;
import com.briletro.sdk.util.AESCoder;
import com.briletro.sdk.util.RsaCoder;
import com.briletro.sdk.util.json.JSONValidatingWriter;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the window that MainRSAWindow.main opens, under an X display.
 */
public class MainRSAWindowTest {

	/**
	 * The default display shared with the window; the helpers here run on its thread, as SWT
	 * requires.
	 */
	private static Display display;

	/**
	 * Text of the last dialog closed by CLOSE_DIALOG, cleared by click; null means no dialog was
	 * seen.
	 */
	private static String dialog;

	/**
	 * Records the message of the open dialog and closes it.
	 */
	private static final Runnable CLOSE_DIALOG = () -> {
		// Every shell other than the main window counts as a dialog, so all of them are closed and
		// the text of the last one is kept.
		for (Shell shell : display.getShells()) {
			if (shell != MainRSAWindow.shell) {
				dialog = texts(shell);
				shell.close();
			}
		}
	};

	@BeforeClass
	public static void openWindow() {
		display = Display.getDefault();
		// leaves main's event loop, and so its System.exit, once the window is open
		display.asyncExec(() -> {
			throw new IllegalStateException("opened");
		});
		// asyncExec runs the throwing runnable inside main's event loop, and SWT rethrows its
		// failure as SWTException, which lands here with the window left open.
		try {
			MainRSAWindow.main(new String[0]);
			fail("the window closed");
		} catch (SWTException expected) {
		}
	}

	private static Composite tab(int index) {
		// Each tab item's control is a Composite whose children are that tab's widgets.
		return (Composite) MainRSAWindow.tabFolder.getItem(index).getControl();
	}

	/**
	 * Looks only at direct children, in creation order; nested composites are not searched.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
		}
		return found;
	}

	/**
	 * Joins label texts depth-first through nested composites, with no separators; this is how a
	 * dialog's message is read.
	 */
	private static String texts(Composite parent) {
		String texts = "";
		for (Control child : parent.getChildren()) {
			texts += child instanceof Label ? ((Label) child).getText()
					: child instanceof Composite ? texts((Composite) child) : "";
		}
		return texts;
	}

	/**
	 * Selects the widget, runs inDialog once a dialog it opens is up, and returns the message of
	 * the dialog that was closed, or null.
	 */
	private static String click(Widget widget, Runnable inDialog) {
		// The timer is set before the selection so that it fires inside the event loop of any
		// modal dialog the listener opens. If no dialog opens, the listener returns first and
		// dialog stays null.
		dialog = null;
		display.timerExec(1000, inDialog);
		// notifyListeners runs the selection listener synchronously, so a dialog's whole life
		// passes within this call.
		widget.notifyListeners(SWT.Selection, new Event());
		// A negative delay cancels the timer, so neither runnable leaks into the next test.
		display.timerExec(-1, inDialog);
		display.timerExec(-1, CLOSE_DIALOG);
		return dialog;
	}

	private static String click(Widget widget) {
		return click(widget, CLOSE_DIALOG);
	}

	/**
	 * Types into the file dialog: Ctrl+L opens its location entry, then the path and Enter; then
	 * closes the dialog that follows, if any.
	 */
	private static void chooseFile(String path) {
		post(SWT.KeyDown, SWT.CTRL, '\0');
		post(SWT.KeyDown, 0, 'l');
		post(SWT.KeyUp, 0, 'l');
		post(SWT.KeyUp, SWT.CTRL, '\0');
		// Nested one-second timers pace the steps: the location entry must be open before the path
		// is typed, and the path must be typed before Enter.
		display.timerExec(1000, () -> {
			for (char c : path.toCharArray()) {
				post(SWT.KeyDown, 0, c);
				post(SWT.KeyUp, 0, c);
			}
			display.timerExec(1000, () -> {
				// Enter is posted as key code SWT.CR with no character.
				post(SWT.KeyDown, SWT.CR, '\0');
				post(SWT.KeyUp, SWT.CR, '\0');
				display.timerExec(1000, CLOSE_DIALOG);
			});
		});
	}

	private static void post(int type, int keyCode, char character) {
		Event event = new Event();
		event.type = type;
		event.keyCode = keyCode;
		event.character = character;
		// display.post injects an OS-level event, unlike notifyListeners, so it reaches whichever
		// native dialog has focus.
		display.post(event);
	}

	/**
	 * Polls up to 100 times at 100 ms, about ten seconds, then returns the log whatever it holds;
	 * if the file never appears, readString throws.
	 */
	private static String waitForLog(String line) throws Exception {
		Path log = Paths.get("cmd.log");
		for (int i = 0; i < 100 && !(Files.exists(log) && Files.readString(log).contains(line)); i++) {
			Thread.sleep(100);
		}
		return Files.readString(log);
	}

	/**
	 * Each title gets a trailing '|', so both the order and the number of tabs are checked.
	 */
	@Test
	public void windowOpensWithLogoTitleAndTabs() {
		assertEquals("  蓝桥支付RSA签名验签工具(V1.0)  ", MainRSAWindow.shell.getText());
		assertNotNull(MainRSAWindow.shell.getImage());
		String tabs = "";
		for (TabItem item : MainRSAWindow.tabFolder.getItems()) {
			tabs += item.getText() + "|";
		}
		assertEquals("生成密钥|加密&&签名|验签&&解密|解析证书|", tabs);
	}

	/**
	 * Generating keys must open no dialog, show a pair that signs and verifies, write both keys
	 * into the RSA密钥 folder, name that folder in the last label and enable every button.
	 */
	@Test
	public void makeKeyWritesThePairAndOpensItsFolder() throws Exception {
		Composite tab = tab(0);
		List<Button> buttons = find(tab, Button.class);
		assertNull(click(buttons.get(0)));
		String privateKey = find(tab, Text.class).get(0).getText();
		String publicKey = find(tab, Text.class).get(1).getText();
		assertTrue(RsaCoder.verify("data", publicKey, RsaCoder.sign("data", privateKey)));
		File folder = new File("RSA密钥").getAbsoluteFile();
		assertEquals(privateKey, Files.readString(new File(folder, "商户私钥.txt").toPath()));
		assertEquals(publicKey, Files.readString(new File(folder, "商户公钥.txt").toPath()));
		List<Label> labels = find(tab, Label.class);
		assertTrue(labels.get(labels.size() - 1).getText().contains("【" + folder + "】"));
		for (Button button : buttons) {
			assertTrue(button.getEnabled());
		}

		// The log is deleted first so that waitForLog sees only lines written after this click.
		Files.deleteIfExists(Paths.get("cmd.log"));
		assertNull(click(buttons.get(1)));
		// The open-folder button must log a start command for the absolute key folder.
		assertTrue(waitForLog("商户公钥.txt").contains("start " + folder + "\n"));
		click(find(tab, Link.class).get(0));
		// The link must log its start command, and the same log must also mention the private key
		// file.
		assertTrue(waitForLog("start https://merchant.example\n").contains("商户私钥.txt"));
	}

	@Test
	public void copyButtonPutsTheKeyOnTheClipboard() throws Exception {
		Composite tab = tab(0);
		click(find(tab, Button.class).get(0));
		// clicks the button where it is drawn, as a user does
		Button copy = find(tab, Button.class).get(3);
		// The button's centre in display coordinates, where the posted mouse events land.
		Point centre = copy.toDisplay(copy.getSize().x / 2, copy.getSize().y / 2);
		dialog = null;
		// Move, press and release with button 1 make one left click through the OS, so this works
		// only while the button is visible on screen.
		for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
			Event event = new Event();
			event.type = type;
			event.x = centre.x;
			event.y = centre.y;
			event.button = 1;
			display.post(event);
		}
		// No click call runs here, so the closing timer is set directly, and the loop pumps events
		// until a message is recorded or 500 rounds pass.
		display.timerExec(1000, CLOSE_DIALOG);
		for (int i = 0; i < 500 && dialog == null; i++) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		// Cancels the timer in case no dialog opened.
		display.timerExec(-1, CLOSE_DIALOG);
		assertEquals("已复制商户公钥至剪切板。", dialog);
		// The clipboard must hold exactly the public key text, the second Text of the tab.
		assertEquals(find(tab, Text.class).get(1).getText(),
				Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	/**
	 * Checks the validation order: an empty name first, then a line break in the private key, then
	 * a private key field that does not parse because it holds a public key.
	 */
	@Test
	public void encryptAndSignGivesTmDataAndSign() throws Exception {
		Composite tab = tab(1);
		List<Text> texts = find(tab, Text.class);
		Button start = find(tab, Button.class).get(0);
		assertEquals("接口名称不能为空！", click(start));
		String[] merchant = RsaCoder.generateKey();
		String[] platform = RsaCoder.generateKey();
		// The private key is split with a newline after 64 characters to trigger the line-break
		// check.
		String[] inputs = { "REQ_WITHOIDING", "5.0.0", "M00001", "{\"accountNo\":\"6222\"}",
				merchant[0].substring(0, 64) + "\n" + merchant[0].substring(64), platform[1] };
		for (int i = 0; i < inputs.length; i++) {
			texts.get(i).setText(inputs[i]);
		}
		assertEquals("商户私钥不能存在换行，请删除换行后再试！", click(start));
		texts.get(4).setText(platform[1]);
		assertEquals("输入的商户私钥格式非法！", click(start));
		texts.get(4).setText(merchant[0]);
		assertNull(click(start));

		// tm decrypts with the platform private key to the AES key that opens data, and the sign
		// verifies with the merchant public key.
		String tm = texts.get(6).getText();
		String data = texts.get(7).getText();
		assertEquals(inputs[3], AESCoder.decrypt(data, RsaCoder.decryptByPrivateKey(tm, platform[0])));
		// The sign string lists data, merchantId, service, tm and version in key order, with sign
		// left out.
		assertTrue(RsaCoder.verify("data=" + data + "&merchantId=M00001&service=REQ_WITHOIDING&tm=" + tm
				+ "&version=5.0.0", merchant[1], texts.get(8).getText()));
	}

	/**
	 * The SDK builds the response with the roles swapped, signing with the platform private key
	 * and encrypting for the merchant public key, so the tab reads it with the platform public key
	 * and the merchant private key.
	 */
	@Test
	public void verifyAndDecryptReadsAnSdkResponse() throws Exception {
		Composite tab = tab(2);
		List<Text> texts = find(tab, Text.class);
		Button start = find(tab, Button.class).get(0);
		String[] merchant = RsaCoder.generateKey();
		String[] platform = RsaCoder.generateKey();
		// Copied into a new LinkedHashMap so that the test can change a field later.
		Map<String, String> response = new LinkedHashMap<String, String>(UcfForOnline.generateRequestMap("REQ",
				"5.0.0", "M00001", Collections.singletonMap("orderId", "20261217"), merchant[1], platform[0]));
		texts.get(1).setText(platform[1]);
		texts.get(2).setText(merchant[0]);
		// A JSON object without sign and text that is not valid JSON each give their own message.
		texts.get(0).setText("{\"tm\":\"x\"}");
		assertEquals("缺少签名参数sign！", click(start));
		texts.get(0).setText("{\"sign\":");
		assertEquals("响应报文格式错误！", click(start));
		texts.get(0).setText(new JSONValidatingWriter().write(response));
		assertNull(click(start));
		assertEquals("验签成功", texts.get(3).getText());
		assertEquals("{\"orderId\":\"20261217\"}", texts.get(4).getText());

		// After a signed field changes, the result field must show the failure text without any
		// dialog.
		response.put("merchantId", "M00002");
		texts.get(0).setText(new JSONValidatingWriter().write(response));
		assertNull(click(start));
		assertEquals("验签失败", texts.get(3).getText());
		texts.get(2).setText(merchant[1]);
		assertEquals("输入的商户私钥格式非法！", click(start));
		// The private key field is still wrong here, so this message shows that the public key is
		// checked first.
		texts.get(1).setText("MIIB");
		assertEquals("输入的先锋公钥格式非法！", click(start));
	}

	/**
	 * Reading the .p12 store must give an error message, while the .cer must fill the first Text
	 * with the key UcfForOnline reads and enable the first button.
	 */
	@Test
	public void analyzeCertShowsTheChosenCertificatesKey() throws Exception {
		File[] files = UcfForOnlineTest.makeCertificate();
		Composite tab = tab(3);
		Button read = find(tab, Button.class).get(1);
		// chooseFile runs as click's inDialog timer, once the file dialog is up.
		assertEquals("从证书获取公钥异常！", click(read, () -> chooseFile(files[0].getAbsolutePath())));
		assertNull(click(read, () -> chooseFile(files[1].getAbsolutePath())));
		assertEquals(UcfForOnline.getX509Key(files[1].getPath()), find(tab, Text.class).get(0).getText());
		assertTrue(find(tab, Button.class).get(0).getEnabled());
	}
}
