/*
 * STAND-IN for the AV-over-IP gateway, which commands the TX/RX hardware and is not rebuilt here.
 * A TCP server on loopback: it reads one JSON line at a time in the app's {"message":{...}} shape
 * and answers each with one line, echoing the action with a status and what the screens read. It
 * keeps users, locations, devices (with their channels), media links and scenes in memory, starting
 * with the user admin (password admin, group admins) and the location 默认, and its own network
 * settings from gateway.properties. After a change that the app does not ask for again, it also
 * pushes the fresh list (locations, users, devices, scenes) on the same connection.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class Gateway implements Closeable {

	private final ServerSocket server;
	private final List<Socket> clients = new ArrayList<Socket>();

	private final JsonArray users = new JsonArray();
	private final JsonArray locations = new JsonArray();
	private final JsonArray devices = new JsonArray();
	private final JsonArray medialinks = new JsonArray();
	private final JsonArray scenes = new JsonArray();
	private final JsonObject system = new JsonObject();
	private final Map<String, JsonArray> stores = new HashMap<String, JsonArray>();

	/** Listens on the loopback address; port 0 takes a free one. */
	public Gateway(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		stores.put("users", users);
		stores.put("locations", locations);
		stores.put("devices", devices);
		stores.put("scenes", scenes);
		stores.put("medialinks", medialinks);
		Properties settings = new Properties();
		InputStream in = Gateway.class.getResourceAsStream("/gateway.properties");
		settings.load(in);
		in.close();
		for (String key : new String[] { "ip", "netmask", "gateway" }) {
			system.addProperty(key, settings.getProperty(key));
		}
		JsonObject home = new JsonObject();
		home.addProperty("id", UUID.randomUUID().toString());
		home.addProperty("name", "默认");
		locations.add(home);
		JsonObject admin = new JsonObject();
		admin.addProperty("id", UUID.randomUUID().toString());
		admin.addProperty("name", "admin");
		admin.addProperty("password", "admin");
		admin.addProperty("group", "admins");
		admin.add("locations", new JsonArray());
		users.add(admin);
		Thread accept = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						serve(server.accept());
					}
				} catch (IOException e) {
					// closed
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
		synchronized (clients) {
			for (Socket s : clients) {
				s.close();
			}
		}
	}

	private void serve(final Socket s) {
		synchronized (clients) {
			clients.add(s);
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(),
							StandardCharsets.UTF_8));
					OutputStream out = s.getOutputStream();
					String line;
					while ((line = in.readLine()) != null) {
						for (String reply : handle(line)) {
							out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
						}
						out.flush();
					}
				} catch (IOException e) {
					// the app went away
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** The reply to one request line, then any pushed lists. */
	public synchronized List<String> handle(String line) {
		JsonObject request = JsonParser.parseString(line).getAsJsonObject().getAsJsonObject("message");
		String action = request.get("action").getAsString();
		JsonObject reply = new JsonObject();
		reply.addProperty("action", action);
		List<String> lines = new ArrayList<String>();
		reply.addProperty("status", answer(action, request, reply, lines));
		lines.add(0, wrap(reply));
		return lines;
	}

	private String answer(String action, JsonObject request, JsonObject reply, List<String> pushes) {
		// the first item of the request's payload, and the stored one with its id
		String key = action.startsWith("user") ? "users"
				: action.startsWith("location") || action.equals("device_get_by_location") ? "locations"
				: action.startsWith("device") ? "devices" : action.startsWith("scene") ? "scenes" : "medialinks";
		JsonObject item = first(request, key);
		JsonObject known = item == null ? null : find(stores.get(key), "id", item.get("id"));
		if (action.equals("user_login")) {
			JsonObject user = find(users, "name", item.get("name"));
			if (user == null) {
				return "User does not exist";
			}
			if (!user.get("password").equals(item.get("password"))) {
				return "Password Error";
			}
			reply.add("user", user.deepCopy());
			reply.add("locations", locations.deepCopy());
			reply.add("devices", devicesWithStatus("on"));
			reply.add("scenes", sceneList());
		} else if (action.equals("user_get_all")) {
			reply.add("users", users.deepCopy());
			reply.add("locations", locations.deepCopy());
		} else if (action.equals("user_add") || action.equals("user_modify")) {
			JsonObject sameName = find(users, "name", item.get("name"));
			if (sameName != null && sameName != known) {
				return "User already exist";
			}
			if (known == null) {
				if (action.equals("user_modify")) {
					return "Failed";
				}
				users.add(item.deepCopy());
			} else {
				// a request without a password keeps the old one
				copy(item, known, item.has("password") ? new String[] { "name", "password", "group",
						"locations" } : new String[] { "name", "group", "locations" });
				reply.add("user", known.deepCopy());
			}
		} else if (action.equals("user_delete")) {
			if (known == null) {
				return "Failed";
			}
			if ("admin".equals(known.get("name").getAsString())) {
				return "No permission to operate";
			}
			users.remove(known);
			reply.add("user", known);
			pushes.add(push("user_get_all"));
		} else if (action.equals("location_get_all")) {
			reply.add("locations", locations.deepCopy());
		} else if (action.equals("location_add") || action.equals("location_modify")) {
			JsonObject sameName = find(locations, "name", item.get("name"));
			if (sameName != null && sameName != known) {
				return "Location already exist";
			}
			if (known == null) {
				locations.add(item.deepCopy());
			} else {
				known.add("name", item.get("name"));
			}
			pushes.add(push("location_get_all"));
		} else if (action.equals("location_delete")) {
			if (known == null) {
				return "Failed";
			}
			JsonObject home = locations.get(0).getAsJsonObject();
			if (known == home) {
				return "No permission to operate";
			}
			locations.remove(known);
			for (JsonElement d : devices) {
				if (known.get("id").equals(locationOf(d.getAsJsonObject()))) {
					d.getAsJsonObject().add("location", idOnly(home));
				}
			}
			pushes.add(push("location_get_all"));
		} else if (action.equals("device_get_all")) {
			reply.add("devices", devicesWithStatus("on"));
			reply.add("locations", locations.deepCopy());
		} else if (action.equals("device_offline_get_all")) {
			reply.add("offLineDevices", devicesWithStatus("off"));
		} else if (action.equals("device_get_by_location")) {
			JsonArray here = new JsonArray();
			for (JsonElement d : devices) {
				if (item.get("id").equals(locationOf(d.getAsJsonObject()))) {
					here.add(d.deepCopy());
				}
			}
			reply.add("devices", here);
		} else if (action.equals("device_add") || action.equals("device_modify")) {
			JsonObject sameName = find(devices, "name", item.get("name"));
			if (sameName != null && sameName != known) {
				return "Device already exist";
			}
			if (known == null) {
				JsonObject device = item.deepCopy();
				if (!device.has("status")) {
					device.addProperty("status", "on");
				}
				devices.add(device);
			} else {
				copy(item, known, new String[] { "name", "mac", "location", "net" });
			}
			pushes.add(push("device_get_all"));
		} else if (action.equals("device_delete")) {
			if (known == null) {
				return "Failed";
			}
			devices.remove(known);
			String id = known.get("id").getAsString();
			removeLinksOf(medialinks, id);
			for (Iterator<JsonElement> it = scenes.iterator(); it.hasNext();) {
				JsonArray links = it.next().getAsJsonObject().getAsJsonArray("medialinks");
				if (removeLinksOf(links, id) && "delete_with_scene".equals(string(item, "deleteMode"))) {
					it.remove();
				}
			}
			pushes.add(push("device_get_all"));
		} else if (action.equals("medialink_get_all")) {
			reply.add("medialinks", medialinks.deepCopy());
		} else if (action.equals("medialink_add")) {
			JsonArray added = request.getAsJsonArray("medialinks");
			for (JsonElement e : added) {
				JsonObject link = e.getAsJsonObject();
				if (!hasChannel(link.get("srcdevid"), "TX", link.get("srcchanid"))
						|| !hasChannel(link.get("destdevid"), "RX", link.get("destchanid"))) {
					return "Invalid medialink";
				}
				for (JsonElement held : medialinks) {
					if (held.getAsJsonObject().get("srcchanid").equals(link.get("srcchanid"))
							&& held.getAsJsonObject().get("destchanid").equals(link.get("destchanid"))) {
						return "Medialink already exist";
					}
				}
			}
			for (JsonElement e : added) {
				String dest = e.getAsJsonObject().get("destdevid").getAsString();
				for (Iterator<JsonElement> it = medialinks.iterator(); it.hasNext();) {
					if (dest.equals(it.next().getAsJsonObject().get("destdevid").getAsString())) {
						it.remove();
					}
				}
			}
			medialinks.addAll(added);
			reply.add("medialinks", added);
		} else if (action.equals("scene_get_all")) {
			reply.add("scenes", sceneList());
		} else if (action.equals("scene_get") || action.equals("scene_apply")) {
			if (known == null) {
				return "Failed";
			}
			if (action.equals("scene_get")) {
				JsonArray one = new JsonArray();
				one.add(idAndName(known));
				reply.add("scenes", one);
				reply.add("medialinks", known.getAsJsonArray("medialinks").deepCopy());
			} else {
				while (medialinks.size() > 0) {
					medialinks.remove(0);
				}
				medialinks.addAll(known.getAsJsonArray("medialinks").deepCopy());
			}
		} else if (action.equals("scene_add")) {
			if (find(scenes, "name", item.get("name")) != null) {
				return "Scene name has been exist";
			}
			JsonObject scene = idAndName(item);
			scene.add("medialinks", medialinks.deepCopy());
			scenes.add(scene);
			pushes.add(push("scene_get_all"));
		} else if (action.equals("scene_delete")) {
			for (JsonElement e : request.getAsJsonArray("scenes")) {
				scenes.remove(find(scenes, "id", e.getAsJsonObject().get("id")));
			}
			pushes.add(push("scene_get_all"));
		} else if (action.equals("system_get")) {
			reply.add("system", system.deepCopy());
		} else if (action.equals("system_modify")) {
			copy(request.getAsJsonObject("system"), system, new String[] { "ip", "netmask", "gateway" });
		} else {
			return "Failed";
		}
		return "Success";
	}

	private static JsonObject first(JsonObject request, String key) {
		JsonArray array = request.getAsJsonArray(key);
		return array == null || array.size() == 0 ? null : array.get(0).getAsJsonObject();
	}

	private static JsonObject find(JsonArray array, String key, JsonElement value) {
		for (JsonElement e : array) {
			if (value != null && value.equals(e.getAsJsonObject().get(key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String string(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : null;
	}

	/** Sets each key of to as in from, or removes it where from has none. */
	private static void copy(JsonObject from, JsonObject to, String[] keys) {
		for (String key : keys) {
			if (from.has(key)) {
				to.add(key, from.get(key));
			} else {
				to.remove(key);
			}
		}
	}

	private static JsonElement locationOf(JsonObject device) {
		return device.has("location") ? device.getAsJsonObject("location").get("id") : null;
	}

	private static JsonObject idOnly(JsonObject o) {
		JsonObject copy = new JsonObject();
		copy.add("id", o.get("id"));
		return copy;
	}

	private static JsonObject idAndName(JsonObject o) {
		JsonObject copy = idOnly(o);
		copy.add("name", o.get("name"));
		return copy;
	}

	private JsonArray devicesWithStatus(String status) {
		JsonArray list = new JsonArray();
		for (JsonElement d : devices) {
			if (status.equals(string(d.getAsJsonObject(), "status"))) {
				list.add(d.deepCopy());
			}
		}
		return list;
	}

	private JsonArray sceneList() {
		JsonArray list = new JsonArray();
		for (JsonElement s : scenes) {
			list.add(idAndName(s.getAsJsonObject()));
		}
		return list;
	}

	private boolean hasChannel(JsonElement deviceId, String type, JsonElement channelId) {
		JsonObject device = find(devices, "id", deviceId);
		return device != null && type.equals(string(device, "type"))
				&& find(device.getAsJsonArray("channels"), "id", channelId) != null;
	}

	/** Drops the links from or to a device; tells whether there were any. */
	private static boolean removeLinksOf(JsonArray links, String deviceId) {
		boolean removed = false;
		for (Iterator<JsonElement> it = links.iterator(); it.hasNext();) {
			JsonObject link = it.next().getAsJsonObject();
			if (deviceId.equals(string(link, "srcdevid")) || deviceId.equals(string(link, "destdevid"))) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	/** A list the app did not ask for, pushed after a change. */
	private String push(String action) {
		JsonObject message = new JsonObject();
		message.addProperty("action", action);
		message.addProperty("status", answer(action, new JsonObject(), message, null));
		return wrap(message);
	}

	private static String wrap(JsonObject message) {
		JsonObject result = new JsonObject();
		result.add("message", message);
		return result.toString();
	}
}
