package ch.valsatra.util;

import ch.valsatra.util.file.FileUtility;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * Appends timestamped lines to one of a cycle of numbered files, or to stdout when no file name is
 * set. log is synchronized, so one instance can be shared by threads.
 */
public class LogFile {

	/**
	 * Current log file name without extension. The filename does not contain the path name.
	 */
	private String fileName = "logfile";
	private String pathName;
	private String fileExtension = "log";
	
	private String currentHeader;
	private boolean currentHeaderByWidth;
	private String currentDelimiter;
	private String currentFileName;
	private long currentFileSize;
	private int currentLogFileCount;
	private int maxLogFileCount = 1;
	private int maxLogFileSize = 100000000;
	private boolean logEnabled = true;
	private SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	private static String timeFolder;
	
	public LogFile(String aPath, String aName, int aCount) {
		setFileName(aPath, aName, aCount);
	}
	
	/**
	 * The stored header gets a leading "Timestamp" column built the same way as the timestamp in
	 * each log line: padded to 25 characters, or followed by the delimiter (" | " when null). A
	 * null header writes no header line. The delimiter and width mode also shape later log lines.
	 */
	public void setHeader(String aHeader, String aDelimiter, boolean aByWidth) {
		currentHeader = aHeader;
		currentHeaderByWidth = aByWidth;
		currentDelimiter = aDelimiter;
		if (aHeader != null) {
			StringBuffer sb = new StringBuffer();
			if (currentHeaderByWidth == true) {
				sb.append(StringUtility.fixedLengthString("Timestamp", 25, true));
			} else {
				sb.append("Timestamp");
				if (currentDelimiter != null) {
					sb.append(currentDelimiter);
				} else {
					sb.append(" | ");
				}
			}
			sb.append(currentHeader);
			currentHeader = sb.toString();
		}
	}
	
	/**
	 * Sets the filename (and path) used for logging.
	 */
	public void setFileName(String aPathName, String aFileName, int aCount) {
		currentFileName = null;
		currentFileSize = 0;
		// getCurrentFileName increments before use, so starting at aCount wraps straight to 0.
		// With aCount 3 the files are name_0 to name_3, four in all.
		currentLogFileCount = aCount;
		if (aFileName == null || aFileName.length() == 0) {
			// A null or empty name sends every log line to stdout.
			fileName = null;
		} else {
			fileName = aFileName;
			pathName = aPathName;
			maxLogFileCount = (aCount>1)?aCount:1;
			try {
				int extensionIndex = aFileName.lastIndexOf('.');
				// Index 0 is excluded so that a leading dot, as in ".log", stays part of the name.
				if (extensionIndex > 0) {
					// Here we make sure the fileExtension separator is not part of the path.
					int pathCharIndex = aFileName.lastIndexOf('/');
					if (pathCharIndex < 0) {
						pathCharIndex = aFileName.lastIndexOf('\\');
					}
					if (pathCharIndex < 0) {
						pathCharIndex = aFileName.lastIndexOf(':');
					}
					// A separator after the dot means the dot belongs to a folder, so "a.b/c" has
					// no extension.
					if (pathCharIndex > 0 && pathCharIndex < extensionIndex) {
						extensionIndex = -1;
					}
				}
				if (extensionIndex > 0) {
					fileName = aFileName.substring(0, extensionIndex); 
					fileExtension = aFileName.substring(extensionIndex+1, aFileName.length());
					// A trailing dot leaves the files without an extension.
					if (fileExtension.length() == 0) {
						fileExtension = null;
					}
				} else {
					fileName = aFileName;
				}
				/* Log files are placed in a folder named after the time
				 * the first log file was set up; all instances share it.
				 */
				synchronized (this) {
					// The folder name is fixed by the first call in the process, and later calls
					// on any instance reuse it.
					if (timeFolder == null) {
						SimpleDateFormat formatter = new SimpleDateFormat ("yyyy_MM_dd_HH_mm_ss");
						timeFolder = formatter.format(new GregorianCalendar().getTime());
					}
					pathName = FileUtility.concatPathFilename(pathName, timeFolder);
					File folder = new File(pathName);
					if (folder.exists() == false) {
						folder.mkdirs();
					}
				}
			} catch (Throwable ex) {
				// Something went wrong. 
				// Fall back to a default file name.
				fileName = "logfile.log";
			}
		}
	}
	
	public void setMaxLogFileSize(int aSize) {
		maxLogFileSize = aSize;
	}
	
	public String getFileName() {
		if (fileExtension != null) {
			return fileName + "." + fileExtension;
		}
		return fileName;
	}

	public int getMaxLogFileSize() {
		return maxLogFileSize;
	}

	public int getMaxLogFileCount() {
		return maxLogFileCount;
	}
	
	public void setLogEnabled(boolean aFlag) {
		logEnabled = aFlag;
	}
	
	public boolean isLogEnabled() {
		return logEnabled;
	}
	
	/**
	 * Log a message.
	 * The message will be stored in the log-file.
	 * If there is no file name specified, then the 
	 * log message will be written to the console (stdout).
	 * In any case the time (as format dd.MM.yyyy HH:mm:ss
	 * followed by the passed log message) is logged.
	 * @param message Message to display.
	 */
	public synchronized void log(String message) {
		GregorianCalendar calendar = new GregorianCalendar();
		String datetime = formatter.format(calendar.getTime());
		StringBuffer sb = new StringBuffer();
		if (currentHeaderByWidth == true) {
			sb.append(StringUtility.fixedLengthString(datetime, 25, true));
		} else {
			sb.append(datetime);
			if (currentDelimiter != null) {
				sb.append(currentDelimiter);
			} else {
				sb.append(" | ");
			}
		}
		sb.append(message);
		sb.append('\n');
		String name = getCurrentFileName();
		if (name != null) {
			RandomAccessFile rf = null;
			try {
				rf = new RandomAccessFile(name, "rw");
				long len = rf.length();
				// A new or emptied file starts with a creation line and then the header.
				if (len < 1) {
					rf.writeBytes("# Log file created on " + datetime + "\n");
					if (currentHeader != null) {
						rf.writeBytes(currentHeader);
						rf.writeBytes("\n");
					}
				} else if (len < maxLogFileSize) {
					rf.seek(len);
				} else {
					// File was too long, we have to start
					// with a new file.
					rf.setLength(0);
					rf.writeBytes("# Log file created on " + datetime + "\n");
					if (currentHeader != null) {
						rf.writeBytes(currentHeader);
						rf.writeBytes("\n");
					}
				} 
				rf.writeBytes(sb.toString());
				// The size after the write tells getCurrentFileName whether the next message moves
				// on to the next file.
				currentFileSize = rf.length();
				rf.close();
			} catch (Throwable e) {
				System.err.println(datetime + " | Error: unable to output to log file: " + name);
				if (rf != null) {
					try {
						rf.close();
					} catch (Throwable ex) {
						// Nothing more can be done here.
					}
				}
			}
		} else {
			System.out.println(sb.toString());
		}
	}

	
	/**
	 * Checks which one of the n log files should be used next.
	 */
	private String getCurrentFileName() {
		if (fileName == null || fileName.length() == 0)  {
			return null;
		}
		// The name is rebuilt only after setFileName (size 0) or once the file has passed the
		// limit. If the cycle reuses a file that is already at or over the limit, log truncates
		// it.
		if (currentFileSize == 0 || currentFileSize > this.maxLogFileSize) {
			StringBuffer sb = new StringBuffer();
			sb.append(FileUtility.concatPathFilename(pathName, fileName));
			if (maxLogFileCount > 1) {
				if (++currentLogFileCount>maxLogFileCount) {
					currentLogFileCount = 0;
				}
				sb.append('_');
				sb.append(currentLogFileCount);
			}
			if (fileExtension != null) {
				sb.append('.');
				sb.append(fileExtension);
			}
			currentFileName = sb.toString();
		}
		return currentFileName;
	}
	

}
