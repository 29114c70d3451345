/*
 * Exercises the socket client and the reply parser. Two tests open a real loopback server socket
 * and let Client connect to it. They exchange newline-separated JSON lines and read the codes the
 * client posts to a main-looper Handler, which appends them to a shared list that waitForMessages
 * checks. The third test feeds message envelopes straight to ParseUtil.parse. It checks how each
 * action merges into the single session Message in ParseUtil.result, while ParseUtil.tResult holds
 * only the latest reply.
 */
package com.belrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belrania.app.domain.Result;
import com.belrania.app.domain.User;
import com.belrania.app.utils.Client;
import com.belrania.app.utils.ParseUtil;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ClientTest extends AppTestBase {

	/** Records what each message says, and whether it carried the latest reply. */
	private final List<String> seen = new ArrayList<String>();
	/**
	 * Each dispatched message becomes a line such as "5 Password Error latest": the message code,
	 * the reply status, and the suffix only when msg.obj is the very instance held in
	 * ParseUtil.tResult.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			Result r = (Result) msg.obj;
			seen.add(msg.what + " " + r.getMessage().getStatus() + (r == ParseUtil.tResult ? " latest" : ""));
		}
	};

	/**
	 * Counts are cumulative over the test, so waitForMessages(3) after the connect message means
	 * two more have arrived.
	 */
	private void waitForMessages(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return seen.size() >= count;
			}
		});
	}

	@Test
	public void oneLineEachWayAndTheConnectionCodes() throws Exception {
		// Port 0 lets the system pick a free port, read back with getLocalPort.
		ServerSocket server = new ServerSocket(0);
		Client client = Client.getClient(handler).init(LOOPBACK, server.getLocalPort());
		Socket app = server.accept();
		// Code 0 with status Success is the first message once the connection is made.
		waitForMessages(1);
		assertEquals("0 Success", seen.get(0));
		assertTrue(Client.isChannelOpened);
		String login = new User("admin", "admin").getLogin();
		client.sendMessage(handler, login);
		client.sendMessage(handler, new User().getUserAll());
		BufferedReader in = new BufferedReader(new InputStreamReader(app.getInputStream(), StandardCharsets.UTF_8));
		// readLine drops the terminator, so adding it back checks that getLogin already ends with
		// a newline and is sent unchanged, ahead of the user_get_all line.
		assertEquals(login, in.readLine() + "\n");
		assertTrue(in.readLine().contains("\"action\":\"user_get_all\""));
		OutputStream out = app.getOutputStream();
		// Three replies arrive in one write. The unknown action posts no message, so seen.get(2)
		// is the device_get_by_location reply (code 102) rather than the second line.
		out.write(("{\"message\":{\"action\":\"user_login\",\"status\":\"Password Error\"}}\n"
				+ "{\"message\":{\"action\":\"no_such_action\",\"status\":\"Success\"}}\n"
				+ "{\"message\":{\"action\":\"device_get_by_location\",\"status\":\"Success\",\"devices\":[]}}\n")
				.getBytes(StandardCharsets.UTF_8));
		out.flush();
		waitForMessages(3);
		assertEquals("5 Password Error latest", seen.get(1));
		assertEquals("102 Success latest", seen.get(2));
		// Closing the peer after a working connection yields code 3, unlike code 1 for a refused
		// connect, and clears isChannelOpened.
		app.close();
		server.close();
		waitForMessages(4);
		assertEquals("3 Failed", seen.get(3));
		assertFalse(Client.isChannelOpened);
	}

	@Test
	public void nothingListeningIsAFailedConnection() throws Exception {
		// Binding and then closing frees a port nobody listens on, so the connect itself fails.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		Client.getClient(handler).init(LOOPBACK, port);
		waitForMessages(1);
		assertEquals("1 Failed", seen.get(0));
	}

	private static Result parse(String message) {
		// Wraps a bare message object in the envelope ParseUtil.parse reads.
		return ParseUtil.parse("{\"message\":" + message + "}");
	}

	@Test
	public void repliesMergeIntoTheSessionByAction() {
		parse("{\"action\":\"user_login\",\"status\":\"Success\",\"user\":{\"id\":\"1\",\"name\":\"admin\"},"
				+ "\"locations\":[{\"id\":\"a\",\"name\":\"默认\"}],\"devices\":[{\"id\":\"d1\"}],"
				+ "\"scenes\":[{\"id\":\"s1\"},{\"id\":\"s2\"}]}");
		// Captured once; the assertSame below shows later replies update this object in place
		// rather than replacing it.
		com.belrania.app.domain.Message session = ParseUtil.result.getMessage();
		assertEquals("admin", session.getUser().getName());
		// Neither a failed login nor a user_modify reply changes the stored user, which keeps id
		// 1.
		parse("{\"action\":\"user_login\",\"status\":\"Password Error\"}");
		parse("{\"action\":\"user_modify\",\"status\":\"Success\",\"user\":{\"id\":\"2\"}}");
		assertSame(session, ParseUtil.result.getMessage());
		assertEquals("1", session.getUser().getId());
		// Location device lists go to locationDevices and leave the devices from the login
		// untouched.
		parse("{\"action\":\"device_get_by_location\",\"status\":\"Success\",\"devices\":[{\"id\":\"d9\"}]}");
		assertEquals("d9", session.getLocationDevices().get(0).getId());
		assertEquals("d1", session.getDevices().get(0).getId());
		// scene_get with one scene does not replace the list, which still holds s1 and s2;
		// scene_get_all does replace it.
		parse("{\"action\":\"scene_get\",\"status\":\"Success\",\"scenes\":[{\"id\":\"s2\"}]}");
		assertEquals(2, session.getScenes().size());
		parse("{\"action\":\"scene_get_all\",\"status\":\"Success\",\"scenes\":[{\"id\":\"s3\"}]}");
		assertEquals("s3", session.getScenes().get(0).getId());
		parse("{\"action\":\"device_offline_get_all\",\"status\":\"Success\",\"offLineDevices\":[{\"id\":\"d2\"}]}");
		assertEquals("d2", session.getOffLineDevices().get(0).getId());
		// A Failed status leaves the device list alone, while a Success with an empty array clears
		// it.
		parse("{\"action\":\"device_get_all\",\"status\":\"Failed\"}");
		assertEquals("d1", session.getDevices().get(0).getId());
		parse("{\"action\":\"device_get_all\",\"status\":\"Success\",\"devices\":[]}");
		assertTrue(session.getDevices().isEmpty());
		assertEquals("a", session.getLocations().get(0).getId());
		parse("{\"action\":\"location_get_all\",\"status\":\"Success\",\"locations\":[{\"id\":\"b\"}]}");
		assertEquals("b", session.getLocations().get(0).getId());
		// tResult is the last reply alone, a location_get_all without a user, not the merged
		// session.
		assertNull(ParseUtil.tResult.getMessage().getUser());
	}
}
