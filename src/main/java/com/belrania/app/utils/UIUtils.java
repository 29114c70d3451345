/*
 * Small helpers the screens share: a short toast, a fresh id, and the checks of typed IP and MAC
 * addresses.
 */
package com.belrania.app.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.UUID;

public class UIUtils {

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A random UUID: safe in a file name, and never part of another id.
	 */
	public static String MakeUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Four dot-separated numbers from 0 to 255, such as 192.168.1.20 or 255.255.255.0.
	 */
	public static boolean checkIP(String ip) {
		return ip != null
				&& ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
	}

	/**
	 * Six two-digit hex octets joined by ':' or '-', such as 00:1A:2b:3C:4d:5E.
	 */
	public static boolean checkMAC(String mac) {
		return mac != null && mac.matches("[0-9A-Fa-f]{2}([:-][0-9A-Fa-f]{2}){5}");
	}
}
