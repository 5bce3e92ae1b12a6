package valnerel.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * I/O interface implementation for a TCP connection to a game server.
 */
public class Net implements IO {
	private static Logger log = Logger.getLogger(Net.class);

	private BufferedReader in;

	private PrintWriter out;

	/**
	 * Connects to the server on the given host and port.
	 */
	public Net (String host, int port) throws UnknownHostException, IOException {
		log.info ("Connecting to "+host+":"+port);
		Socket socket = new Socket(host, port);
		in = new BufferedReader
				(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		// Autoflush is on, so every println goes out at once. PrintWriter never throws from
		// println, so a dropped connection only shows up when reading.
		out = new PrintWriter
				(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
	}

	/**
	 * Returns null at the end of the stream.
	 */
	public String readln () throws IOException {
		String s = in.readLine();
		// At end of stream this logs "reading: null" before returning null.
		log.debug ("reading: "+s);
		return s;
	}

	public void println (String s) {
		log.debug ("sending: "+s);
		out.println(s);
	}
}
