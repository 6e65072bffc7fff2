import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * Submits the score we achieved in the main game to the score server
 * with an HTTP POST request.
 */

public final class ScoreSubmitter implements Runnable {

	private static int gameId = -99;
	private static int subGameId = -99;
	private static int clientId = -99;
	private static String password = "";
	private static String version = "11";
	private static String baseUrl = "http://www.playhub.example/";
	private static String response;
	private static Thread worker = null;
	private static String submitUrl;
	public static String requestBody;
	public boolean finished;
	private static boolean running;

	public ScoreSubmitter() {
		worker = null;
	}

	public final static void setGameId(int id) {
		gameId = id;
	}

	public final static void setSubGameId(int id) {
		subGameId = id;
	}

	public final static void setClientId(int id) {
		clientId = id;
	}

	public final static void setPassword(String pw) {
		password = pw;
	}

	public final void submit() {
		finished = false;
		worker = null;
		start();
	}

	private void start() {
		if (worker == null) {
			worker = new Thread(this);
			running = true;
			worker.start();
		}
	}

	//compose the score submission request
	public final static void prepareScore(String playerId, int score, String scoreText) {

		//no client data means no sending
		if (clientId == -99) {
			return;
		}
		if (password == "") {
			return;
		}
		if (gameId == -99) {
			return;
		}

		//compose the request body
		String parameters = "gid=" + gameId;
		parameters += "&cid=" + clientId;
		parameters += "&cpw=" + urlEncode(password);

		if (subGameId >= 0) {
			parameters += "&sgd=" + subGameId;
		}

		parameters += "&pid=" + urlEncode(playerId);
		parameters += "&score=" + Integer.toString(score);
		parameters += "&scp=" + urlEncode(scoreText);
		parameters += "&rxv=" + version;

		submitUrl = baseUrl + "rxscadd.php";
		requestBody = parameters;
	}

	//encode a value for an application/x-www-form-urlencoded body
	private static String urlEncode(String value) {
		String s = String.valueOf(value);
		byte[] b;
		try {
			b = s.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException ex) {
			b = s.getBytes();
		}
		String hex = "0123456789ABCDEF";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.' || c == '*') {
				sb.append((char) c);
			} else if (c == ' ') {
				sb.append('+');
			} else {
				sb.append('%');
				sb.append(hex.charAt(c >> 4));
				sb.append(hex.charAt(c & 0x0f));
			}
		}
		return sb.toString();
	}

	public final void run() {

		StringBuffer sbuf;
		DataInputStream is = null;
		char ch;
		HttpConnection hc = null;
		DataOutputStream dos = null;

		try {

			sbuf = new StringBuffer();
			response = "";
			Thread thisThread = Thread.currentThread();
			if (worker != thisThread || !running) {
				return;
			}

			//establish a new connection to URL.
			hc = (HttpConnection) Connector.open(submitUrl);
			hc.setRequestMethod("POST");
			hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			dos = hc.openDataOutputStream();
			dos.write(requestBody.getBytes());
			dos.close();

			//set-up input stream to read the server's response
			is = new DataInputStream(hc.openInputStream());

			//fill-up string-buffer with the HTTP response data obtained
			int value;
			while ((value = is.read()) != -1) {

				ch = (char) value;
				sbuf.append(ch);
			}

			//store obtained response data from server
			response = sbuf.toString();

			//parse the response to score submit request
			if (response != "") {

				int recordId = Integer.parseInt(response.substring(0, 3));
				String rerrorMsg = response.substring(4, response.length());

			}

		} catch (Exception ex) {
		}

		try {
			if (hc != null) {
				hc.close();
			}
			hc = null;
		} catch (IOException ex1) {
		}

		//close input stream if any
		try {
			if (is != null) {
				is.close();
			}
			is = null;
		} catch (IOException ex) {			
		}

		try {
			if (dos != null) {
				dos.close();
			}
			dos = null;

		} catch (IOException ex) {
		}

		finished = true;
		running = false;

		//close connection if any
		try {
			if (hc != null) {
				hc.close();
			}
			hc = null;
		} catch (IOException ex1) {
		}

		//close input stream if any
		try {
			if (is != null) {
				is.close();
			}
			is = null;
		} catch (IOException ex) {
		}

		try {
			if (dos != null) {
				dos.close();
			}
			dos = null;

		} catch (IOException ex) {
		}

		running = false;
		finished = true;

		//close connection if any
		try {
			if (hc != null) {
				hc.close();
			}
		} catch (IOException ex1) {
		}

		//close input stream if any
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException ex) {
		}

		try {
			if (dos != null) {
				dos.close();
			}
		} catch (IOException ex) {
		}

		running = false;
		finished = true;

	}
}
