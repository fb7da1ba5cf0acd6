// Stand-in for the app's chat server (Socket.IO): rooms by topic, join/message/leave to the room,
// messages kept in the store for the chat history (getRoomMessage).
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.net.ServerSocket;
import java.util.Map;

public class ChatServer {

	final Store store;
	final SocketIOServer io;
	final String url;

	ChatServer(Store store) throws Exception {
		this.store = store;
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Configuration c = new Configuration();
		c.setHostname("127.0.0.1");
		c.setPort(port);
		io = new SocketIOServer(c);
		url = "http://127.0.0.1:" + port;

		// joinRoom(roomName, {userName, userImg, userID}); a guest (userID "") gets an id of its own
		io.addMultiTypeEventListener("joinRoom", (client, args, ack) -> {
			String room = args.get(0);
			Map<?, ?> user = args.get(1);
			String name = str(user.get("userName")), img = str(user.get("userImg")), id = str(user.get("userID"));
			if (id.isEmpty()) {
				id = "guest-" + client.getSessionId().toString().substring(0, 8);
			}
			client.set("name", name);
			client.set("img", img);
			client.set("id", id);
			client.set("room", room);
			client.joinRoom(room);
			io.getRoomOperations(room).sendEvent("join", name, Store.m("message", name, "count", count(room, null), "userID", id, "img", img));
		}, String.class, Map.class);

		// send({message}, roomName): to the whole room, sender included, as the user that joined
		io.addMultiTypeEventListener("send", (client, args, ack) -> {
			Map<?, ?> msg = args.get(0);
			String room = args.get(1);
			if (!client.has("name")) {
				return;
			}
			String name = client.get("name"), id = client.get("id"), img = client.get("img"), text = str(msg.get("message"));
			store.addMessage(room, id, name, img, text);
			io.getRoomOperations(room).sendEvent("message", name, Store.m("message", text, "userID", id, "img", img));
		}, Map.class, String.class);

		// leaveRoom(roomName, userName)
		io.addMultiTypeEventListener("leaveRoom", (client, args, ack) -> {
			String room = args.get(0);
			client.leaveRoom(room);
			client.del("room");
			String name = client.has("name") ? client.get("name") : str(args.get(1)), img = client.has("img") ? client.get("img") : "";
			io.getRoomOperations(room).sendEvent("leave", name, Store.m("message", name, "count", count(room, null), "img", img));
		}, String.class, String.class);

		// a client gone without leaveRoom leaves its room too
		io.addDisconnectListener(client -> {
			if (client.has("room")) {
				String room = client.get("room"), name = client.get("name"), img = client.get("img");
				io.getRoomOperations(room).sendEvent("leave", client, name, Store.m("message", name, "count", count(room, client), "img", img));
			}
		});
		io.start();
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	// users in a room, but the one leaving
	int count(String room, SocketIOClient leaving) {
		int n = 0;
		for (SocketIOClient c : io.getRoomOperations(room).getClients()) {
			if (leaving == null || !c.getSessionId().equals(leaving.getSessionId())) {
				n++;
			}
		}
		return n;
	}
}
