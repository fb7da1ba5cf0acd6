// Stand-in for the app's servers: starts the REST stand-in (with the chat history) and the Socket.IO
// chat stand-in on free 127.0.0.1 ports and points the app at them through the system properties
// app.server.url, app.chat.url and app.chat.history.url.
package standin;

public class StandIns {

	private static Mailbox mailbox;
	private static Store store;
	private static RestServer rest;
	private static ChatServer chat;

	// once per class loader; later calls only set the properties again
	public static synchronized void startAll() {
		try {
			if (rest == null) {
				mailbox = new Mailbox();
				store = new Store(mailbox);
				rest = new RestServer(store);
				chat = new ChatServer(store);
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-ins did not start", e);
		}
		System.setProperty("app.server.url", rest.base);
		System.setProperty("app.chat.url", chat.url);
		System.setProperty("app.chat.history.url", rest.base + "chat");
	}

	// REST base URL, ends in "/"; also the app's APP_URL
	public static String baseUrl() {
		startAll();
		return rest.base;
	}

	public static String chatUrl() {
		startAll();
		return chat.url;
	}

	public static Store store() {
		startAll();
		return store;
	}

	public static Mailbox mailbox() {
		startAll();
		return mailbox;
	}

	public static void main(String[] args) {
		startAll();
		mailbox.print = true;
		System.out.println("app.server.url=" + System.getProperty("app.server.url"));
		System.out.println("app.chat.url=" + System.getProperty("app.chat.url"));
		System.out.println("app.chat.history.url=" + System.getProperty("app.chat.history.url"));
	}
}
