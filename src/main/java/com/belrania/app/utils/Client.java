/*
 * The one connection to the gateway, a TCP socket to the server address saved at login. Each
 * request is one JSON line, written as given by a single writer thread so the order holds. Each
 * reply line is parsed and merged by ParseUtil on the main thread and handed at once to the
 * handler of the latest sendMessage, with what set to the Constant.MethodInt code of its action.
 * Connection outcomes reach the handler as Constant.NetState codes, each with a Result whose status
 * is "Success" or "Failed", since the screens read a status from every message.
 */
package com.belrania.app.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrania.app.Constant.MethodInt;
import com.belrania.app.Constant.NetState;
import com.belrania.app.domain.Result;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Client {

	/** Stays under the 10 second wait that LoginActivity shows. */
	private static final int CONNECT_TIMEOUT = 5000;

	public static volatile boolean isChannelOpened = false;

	private static Client client;
	private static volatile Handler handler;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private volatile Socket socket;

	public static Client getClient(Handler h) {
		if (client == null) {
			client = new Client();
		}
		handler = h;
		return client;
	}

	/**
	 * Closes the earlier connection, without reporting it lost, and connects on a new thread.
	 */
	public Client init(final String ip, final int port) {
		Socket old = socket;
		final Socket s = new Socket();
		socket = s;
		isChannelOpened = false;
		close(old);
		new Thread(new Runnable() {
			public void run() {
				try {
					s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
				} catch (SocketTimeoutException e) {
					report(s, NetState.connectTimeout);
					return;
				} catch (IOException | IllegalArgumentException e) {
					report(s, NetState.connectFailed);
					return;
				}
				isChannelOpened = true;
				report(s, NetState.connectSuccess);
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(
							s.getInputStream(), StandardCharsets.UTF_8));
					String line;
					while ((line = in.readLine()) != null) {
						deliver(line);
					}
				} catch (IOException e) {
					// the connection ended
				}
				if (socket == s) {
					isChannelOpened = false;
					report(s, NetState.connectOff);
				}
			}
		}).start();
		return this;
	}

	/**
	 * Makes h the handler of the replies that follow and writes the request line.
	 */
	public void sendMessage(Handler h, final String request) {
		handler = h;
		final Socket s = socket;
		writer.execute(new Runnable() {
			public void run() {
				try {
					OutputStream out = s.getOutputStream();
					out.write(request.getBytes(StandardCharsets.UTF_8));
					out.flush();
				} catch (IOException e) {
					// a lost connection is reported by the reading thread
				}
			}
		});
	}

	private void deliver(final String line) {
		mainHandler.post(new Runnable() {
			public void run() {
				Result reply = ParseUtil.parse(line);
				int what;
				try {
					what = MethodInt.class.getField(reply.getMessage().getAction()).getInt(null);
				} catch (Exception e) {
					return; // an action this app does not know
				}
				handler.dispatchMessage(Message.obtain(handler, what, reply));
			}
		});
	}

	private void report(final Socket s, final int what) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (socket != s) {
					return;
				}
				Result result = new Result();
				result.setMessage(new com.belrania.app.domain.Message(null, null, null, null,
						null, null, null, what == NetState.connectSuccess ? "Success" : "Failed"));
				handler.dispatchMessage(Message.obtain(handler, what, result));
			}
		});
	}

	private static void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
