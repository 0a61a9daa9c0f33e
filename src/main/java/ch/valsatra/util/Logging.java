package ch.valsatra.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers around a java.util.logging logger.
 */
public class Logging {

	/**
	 * Case and surrounding blanks are ignored. Null means WARNING, and an unknown name leaves the
	 * level unchanged.
	 */
	public static void setLogLevel(String aLevel) {
		if (aLevel == null) {
			logger.setLevel(Level.WARNING);
		} else {
			aLevel = aLevel.toUpperCase().trim();
			if (aLevel.equals("OFF")) {
				logger.setLevel(Level.OFF);
			} else if (aLevel.equals("SEVERE")) {
				logger.setLevel(Level.SEVERE);
			} else if (aLevel.equals("WARNING")) {
				logger.setLevel(Level.WARNING);
			} else if (aLevel.equals("INFO")) {
				logger.setLevel(Level.INFO);
			} else if (aLevel.equals("CONFIG")) {
				logger.setLevel(Level.CONFIG);
			} else if (aLevel.equals("FINE")) {
				logger.setLevel(Level.FINE);
			} else if (aLevel.equals("FINER")) {
				logger.setLevel(Level.FINER);
			} else if (aLevel.equals("FINEST")) {
				logger.setLevel(Level.FINEST);
			} else if (aLevel.equals("ALL")) {
				logger.setLevel(Level.ALL);
			}
		}
	}
	
	/**
	 * The first line is the message, or the class name when there is none, followed by the stack
	 * trace. Autoflush on println pushes the text into the buffer before it is read.
	 */
	public static String exceptionMessage(Throwable ex) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream(2048);
		PrintWriter out = new PrintWriter(bout, true);
		String text = ex.getMessage();
		if (text == null) {
			text = ex.getMessage();
		}
		if (text == null) {
			text = ex.getClass().getName();
		}
		out.write(text);
		out.println();
		ex.printStackTrace(out);
		return(bout.toString());
	}

	/**
	 * Always logged at SEVERE, whatever level check the caller made.
	 */
	public static void logException(Throwable aException) {
		logException(exceptionMessage(aException));
	}

	public static void logException(String aMessage) {
		logger.severe(aMessage);
	}
	
	public static boolean isLogLevelWarning() {
		return logger.isLoggable(Level.WARNING);
	}
	
	/**
	 * Checks whether the level is sufficient to show fine messages.
	 */
	public static boolean isLogLevelFine() {
		return logger.isLoggable(Level.FINE);
	}
	
	/**
	 * Log a fine message.
	 * Check first isLogLevelFine for enabled logging
	 * @param aMessage
	 */
	public static void logFine(String aMessage) {
		logger.fine(aMessage);
	}
	
	/**
	 * Logs a warning exception.
	 * Check first isLogLevelWarning for enabled logging
	 * @param aException
	 */
	public static void logWarning(Throwable aException) {
		// The level is checked here so the stack trace is built only when it will be logged;
		// logInfo(Throwable) builds it every time.
		if(logger.isLoggable(Level.WARNING)) {
			logWarning(exceptionMessage(aException));
		}
	}

	/**
	 * Logs a warning message.
	 * Check first isLogLevelWarning for enabled logging
	 * @param aMessage
	 */
	public static void logWarning(String aMessage) {
		logger.warning(aMessage);
	}

	/**
	 * Checks whether the level is sufficient to show info messages
	 */
	public static boolean isLogLevelInfo() {
		return logger.isLoggable(Level.INFO);
	}

	/**
	 * Logs an info exception.
	 * Check first isLogLevelInfo for enabled logging
	 * @param aException
	 */
	public static void logInfo(Throwable aException) {
		logInfo(exceptionMessage(aException));
	}

	/**
	 * Logs an info message.
	 * Check first isLogLevelInfo for enabled logging
	 * @param aMessage
	 */
	public static void logInfo(String aMessage) {
		logger.info(aMessage);
	}

	/**
	 * All helpers share this one named logger, so any code asking for the same name sees the same
	 * level.
	 */
	private static Logger logger = Logger.getLogger("ch.valsatra.allenium");

}
