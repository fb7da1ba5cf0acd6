// Stand-in for the app's server: the e-mails the real server would send, kept in a list.
package standin;

import java.util.ArrayList;
import java.util.List;

public class Mailbox {

	public static class Mail {
		public final String to, subject, body;

		Mail(String to, String subject, String body) {
			this.to = to;
			this.subject = subject;
			this.body = body;
		}

		@Override
		public String toString() {
			return "To: " + to + "\nSubject: " + subject + "\n\n" + body;
		}
	}

	private final List<Mail> mails = new ArrayList<Mail>();
	boolean print;

	synchronized void send(String to, String subject, String body) {
		Mail m = new Mail(to, subject, body);
		mails.add(m);
		if (print) {
			System.out.println("---- mail\n" + m + "\n----");
		}
	}

	public synchronized List<Mail> all() {
		return new ArrayList<Mail>(mails);
	}

	// Latest mail to that address, or null
	public synchronized Mail last(String to) {
		for (int i = mails.size() - 1; i >= 0; i--) {
			if (mails.get(i).to.equalsIgnoreCase(to)) {
				return mails.get(i);
			}
		}
		return null;
	}

	public synchronized void clear() {
		mails.clear();
	}
}
