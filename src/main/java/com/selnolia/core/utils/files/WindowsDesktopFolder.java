/*
 * Finds the current user's desktop folder: on Windows it asks shell32 through JNA for the desktop
 * directory, and falls back to the user.home property on other systems or when that call returns
 * nonzero.
 */
package com.selnolia.core.utils.files;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

/**
 * The current user's desktop folder as Windows reports it; the home folder elsewhere.
 */
public class WindowsDesktopFolder {

	private static final int CSIDL_DESKTOPDIRECTORY = 0x0010;

	private interface Shell32 extends Library {
		int SHGetFolderPathW(Pointer owner, int folder, Pointer token, int flags, char[] path);
	}

	public static String getCurrentUserDesktopPath() {
		if (Platform.isWindows()) {
			char[] path = new char[260];
			Shell32 shell = Native.load("shell32", Shell32.class);
			if (shell.SHGetFolderPathW(null, CSIDL_DESKTOPDIRECTORY, null, 0, path) == 0) {
				// Native.toString stops at the first NUL char, dropping the unused tail of the
				// buffer.
				return Native.toString(path);
			}
		}
		return System.getProperty("user.home");
	}
}
