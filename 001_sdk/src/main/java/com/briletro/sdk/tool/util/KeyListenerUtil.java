/*
 * Provides SWT keyboard helpers: a listener that selects all of a Text's contents on Ctrl+A, and
 * checks that match an exact modifier state together with a letter in either case. It also adds or
 * removes a display-wide KeyDown filter, and removing only works when the same listener instance
 * is passed to both calls.
 */
package com.briletro.sdk.tool.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class KeyListenerUtil {

	/**
	 * ctrl+a绑定监听器。 为指定编辑框绑定ctrl+a监听器，当用户按下ctrl+a时，选中编辑框内
	 * 的所有文本。
	 * 
	 * @param text
	 *            指定的编辑框。
	 * @return 生成的监听器，以便在不同的键盘事件中注册这个监听器。
	 */

	public static KeyListener mkCtrlAKeyListener(final Text text) {
		KeyListener keyListener = new KeyListener() {

			public void keyPressed(KeyEvent e) {
				if (isCtrlAndKey(e, 'a'))
					text.selectAll();
			}

			public void keyReleased(KeyEvent e) {
			}
		};
		return keyListener;
	}

	/**
	 * 判断是否为ctrl+键
	 * 
	 * @param e键盘事件类
	 * @param c要比较的字符
	 * @return 是否按了指定键
	 */

	public static boolean isCtrlAndKey(KeyEvent e, char c) {
		// The stateMask must equal CONTROL exactly, so Ctrl+Shift+A does not match. The key code
		// is compared with both cases of c; for example, 'a' matches 'A' (65) or 'a' (97).
		return (e.stateMask == SWT.CONTROL)
				&& ((e.keyCode == toUpperCase(c)) || (e.keyCode == toLowerCase(c)));
	}

	/**
	 * 判断是否为alt+键
	 * 
	 * @param e
	 *            键盘事件类
	 * @param c
	 *            要比较的字符
	 * @return 是否按了指定键
	 */

	public static boolean isAltAndKey(KeyEvent e, char c) {
		return (e.stateMask == SWT.ALT)
				&& ((e.keyCode == toUpperCase(c)) || (e.keyCode == toLowerCase(c)));
	}

	/**
	 * 将指定字符转换为大写字符。
	 * 
	 * @param c
	 *            要转换的字母
	 * @return 转换结果
	 */

	public static char toUpperCase(char c) {
		// Only ASCII a to z are shifted. For example, 'q' (113) plus 'A' minus 'a' (-32) gives 'Q'
		// (81); every other char is returned unchanged.
		if ((c >= 'a') && (c <= 'z'))
			c = (char) (c + 'A' - 'a');
		return c;
	}

	/**
	 * 将指定字符转换为小写字符。
	 * 
	 * @param c
	 *            要转换的字母
	 * @return 转换结果
	 */

	public static char toLowerCase(char c) {
		if ((c >= 'A') && (c <= 'Z'))
			c = (char) (c + 'a' - 'A');
		return c;
	}

	/**
	 * @方法功能说明：是否未按任何修饰键且按下了指定键
	 */
	public static boolean isCtrlAltAndKey(KeyEvent e, char c) {
		// SWT.NULL is zero, so any held modifier makes this false.
		return (e.stateMask == SWT.NULL)
				&& ((e.keyCode == toUpperCase(c)) || (e.keyCode == toLowerCase(c)));
	}

	/**
	 * @方法功能说明：注册全局快捷键
	 * @参数的含义说明：Listener listener
	 */
	public static void mkGlobleKeyListener(Listener listener) {
		// Display.getCurrent returns null off the UI thread, so this must be called on the thread
		// that owns the display. The filter then sees KeyDown events for every widget before they
		// are delivered.
		Display.getCurrent().addFilter(SWT.KeyDown, listener);
	}

	/**
	 * @方法功能说明：取消全局快捷键
	 * @参数的含义说明：Listener listener
	 */
	public static void rmGlobleKeyListener(Listener listener) {
		Display.getCurrent().removeFilter(SWT.KeyDown, listener);
	}

	/**
	 * The conversion is a plain cast in both directions; for example, 'a' gives 97, and 97 gives
	 * 'a' back.
	 */
	public static int getKeyCode(char c) {
		return c;
	}

	public static char getKeyCodeChar(int code) {
		return (char) code;
	}
}
