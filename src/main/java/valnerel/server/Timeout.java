package valnerel.server;

import org.apache.log4j.Logger;

/**
 * This thread counts down until the timeout value is reached.
 *
 */
public class Timeout implements Runnable {

	private static Logger LOG = Logger.getLogger(Timeout.class);

	private volatile int milliseconds;
	private final int initMilliseconds;

	/**
	 * Creates a new Timeout with a duration of (at least) milliseconds.
	 *
	 * @param milliseconds
	 */
	public Timeout(int milliseconds) {
		// Durations below 100 ms are raised to 100, so a zero or negative value still waits 100
		// ms.
		if (milliseconds < 100) {
			milliseconds = 100;
		}
		this.milliseconds = milliseconds;
		initMilliseconds = milliseconds;
	}

	public void incMilliseconds(int incValue) {
		milliseconds += incValue;
	}

	public void setMilliseconds(int milliseconds) {
		this.milliseconds = milliseconds;
	}

	/**
	 * If a Thread called the function notify without an own synchronized
	 * environment the exception IllegalMonitorStateException will be thrown.
	 *
	 */
	public void run() {
		try {
			// Counts down in 10 ms steps; sleep granularity makes the real wait at least the
			// requested time, and changes through inc or set take effect on the next step. The
			// callers of inc and set hold this object's lock, so the step takes it too.
			while (milliseconds>0) {
				Thread.sleep(10);
				synchronized (this) {
					milliseconds -= 10;
				}
			}
			LOG.debug("Timeout von " + initMilliseconds + "ms abgelaufen.");
		} catch (InterruptedException e) {
			// Interrupted: wake up all waiting threads
			synchronized(this) {
				notifyAll();
			}
		}
	}
}
