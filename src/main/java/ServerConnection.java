import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

/**
 * Talks to the game's online server at the JAD's Server-URL. Each call posts the request and reads
 * an answer "code text": code 0 when done, else the server's refusal with its reason.
 */
class ServerConnection {
	private final String url;
	private String request = "";
	private String response = "";

	ServerConnection(MIDlet midlet) {
		url = midlet.getAppProperty("Server-URL");
	}

	void setRequest(String request) {
		this.request = request;
	}

	String getResponse() {
		return response;
	}

	/** Registers the request as a name: 0 when done, positive when refused, negative when not reached. */
	int query() {
		return post("name");
	}

	/** Stores the request as upload data: 0 when done, negative when refused or not reached. */
	int submit() {
		return post("score") == 0 ? 0 : -1;
	}

	private int post(String path) {
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(url + path);
			connection.setRequestMethod(HttpConnection.POST);
			OutputStream out = connection.openOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.close();
			String answer = new String(StackAttackIso.readAll(connection.openInputStream()), "UTF-8");
			int space = answer.indexOf(' ');
			response = answer.substring(space + 1);
			return Integer.parseInt(answer.substring(0, space));
		} catch (Exception e) {
			return -1;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
