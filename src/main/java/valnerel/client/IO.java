package valnerel.client;

import java.io.IOException;

/** 
 * The input/output used to communicate with a game server. 
 */
public interface IO {
	/**
	 * Read a line from the server.
	 * @return a line from the server
	 * @throws IOException if reading fails
	 */
	public String readln () throws IOException;
	
	/**
	 * Send a line to the server.
	 * @param s the line
	 */
	public void println (String s);		
}
