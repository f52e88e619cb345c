/*
 * Checked exception carrying the cause of a failed cipher step; its one constructor takes only
 * that cause.
 */
package com.briletro.sdk;

/**
 * 摘要加密、解密失败时抛出的异常
 */
public class CoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public CoderException(Throwable cause) {
		super(cause);
	}
}
