package valnerel.client;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * I/O interface implementation for reading from a file.  Output is discarded.
 */
public class File implements IO {
	private static Logger log = Logger.getLogger(File.class);
	
	private BufferedReader in;
	
	/**
	 * Throws FileNotFoundException if the file cannot be opened; nothing logged before that is
	 * undone.
	 */
	public File (String file) throws FileNotFoundException {
		log.info ("Opening file: "+file);
		in = new BufferedReader 
				(new FileReader(file));
	}
	
	/**
	 * Returns null at end of file, which a reader loop can take as end of input, and on each
	 * read after it.
	 */
	public String readln () throws IOException {
		String s = in == null ? null : in.readLine();
		log.debug ("reading: "+s);
		// the file is closed at its end; a later read finds the end again
		if (s == null && in != null) {
			in.close();
			in = null;
		}
		return s;
	}
	
	/**
	 * Output is dropped on purpose, so replaying a file never sends anything.
	 */
	public void println (String s) { 		
	}
	
}
