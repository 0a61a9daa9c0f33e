package ch.valsatra.util;

import ch.valsatra.util.file.FileUtility;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Class contains useful system operations
 */
public class SystemUtility {

	
	// operating system constants
	public static final int OS_UNKNOWN = 0;
	public static final int OS_UNIX = 1;
	public static final int OS_WINDOWS = 2;
	public static final int OS_MAC = 3;
	
	
	// run methods
	public static void runOnEventThreadAndWait(Runnable runner) {
		// Runs inline on the event thread because SwingUtilities.invokeAndWait throws an Error
		// when called from that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			runner.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(runner);
			} catch (Exception ex) {
				// A failure or interruption of the runner is only logged, so the caller cannot
				// tell whether it completed.
				Logging.logWarning(ex);
			}
		}
	}

	public static void runOnEventThreadLater(Runnable runner) {
		// On the event thread the runner executes synchronously, before this method returns,
		// instead of being queued behind pending events.
		if (SwingUtilities.isEventDispatchThread()) {
			runner.run();
		} else {
			SwingUtilities.invokeLater(runner);
		}
	}

	/**
	 * Center window on screen.
	 * 
	 * @param windowToCenter Window to center on screen.
	 */
	public static void centerOnScreen(Window windowToCenter) {
		Dimension size = windowToCenter.getSize();
		int width = size.width;
		int height = size.height;

		int x = 0;
		int y = 0;
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		x = (screen.width - width) / 2;
		y = (screen.height - height) / 2;
		// Clamping keeps the top left corner visible when the window is larger than the screen.
		// Example: screen width 1920 and window width 1000 give x = 460.
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		windowToCenter.setLocation(x, y);
	}

	/**
	 * Check screen bounds.
	 * @param aBounds Bounds to adjust so that they fit on the screen.
	 */
	public static void validateScreenBounds(Rectangle aBounds) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Bounds narrower or lower than 200 pixels on either side are replaced by a fixed 1024 x
		// 748 size before the position checks.
		if (aBounds.width < 200 || aBounds.height < 200) {
			aBounds.width = 1024;
			aBounds.height = 748;
		}
		if (aBounds.x < 0) {
			aBounds.x = 0;
		}
		if (aBounds.y < 0) {
			aBounds.y = 0;
		}
		// An origin past the right edge is moved so the right edge touches the screen edge.
		// Example: screen width 1920, x 2000 and width 1024 give x = 896.
		if (aBounds.x >= screen.width) {
			aBounds.x = screen.width - aBounds.width;
		}
		if (aBounds.y >= screen.height) {
			aBounds.y = screen.height - aBounds.height;
		}
	}

	/**
	 * Creates the digest of data.
	 * 
	 * @param aData Data.
	 * @return String with digest.
	 * 
	 * @exception Throws NoSuchAlgorithmException.
	 */
	public static String createDigest(byte[] aData) throws NoSuchAlgorithmException {
		byte[] hash = createMD5(aData);
		return StringUtility.binaryToHex(hash);
	}

	/**
	 * Create MD5 hash.
	 * 
	 * @param aData Data for binary hash.
	 * @return Array with hash.
	 * 
	 * @exception NoSuchAlgorithmException.
	 */
	public static byte[] createMD5(byte[] aData) throws NoSuchAlgorithmException {
		MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
		digest.update(aData);
		return digest.digest();
	}

	/*
	 * Create digest from file using a stream. This method is better for a big file where the file cannot be completely loaded into memory.
	 */
	public static String createDigest(File aFile) throws NoSuchAlgorithmException, IOException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		BufferedInputStream binaryStream = new BufferedInputStream(new FileInputStream(aFile));
		try {
			byte[] buffer = new byte[50 * 1024];
			int len = 0;
			// The file is hashed in 50 KB chunks, so memory use does not grow with file size. It
			// yields the same MD5 as createDigest(byte[]) for the same content.
			while ((len = binaryStream.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
		} finally {
			try {
				binaryStream.close();
			} catch (Throwable ex) {
				Logging.logWarning(ex);
			}
		}
		return StringUtility.binaryToHex(digest.digest());
	}

	/**
	 * Sets the location of a component relative to its parent component.
	 * 
	 * @param parent Parent component.
	 * @param child Child component.
	 */
	public static void centerOnComponent(Component parent, Component child) {
		int x = 0;
		int y = 0;
		int width = 0;
		int height = 0;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// getLocationOnScreen needs a showing parent, so a hidden or zero sized parent falls back
		// to centering on the whole screen.
		if (parent.isShowing()
				&& parent.getSize().width != 0 && parent.getSize().height != 0) {
			x = parent.getLocationOnScreen().x;
			y = parent.getLocationOnScreen().y;
			width = parent.getSize().width;
			height = parent.getSize().height;
		} else {
			x = 0;
			y = 0;
			width = screenSize.width;
			height = screenSize.height;
		}
		x = Math.max(0, x + (width - child.getSize().width) / 2);
		y = Math.max(0, y + (height - child.getSize().height) / 2);
		// The upper clamp is applied last, so a child larger than the screen ends up with a
		// negative coordinate.
		x = Math.min(x, screenSize.width - child.getSize().width);
		y = Math.min(y, screenSize.height - child.getSize().height);
		child.setLocation(x, y);
	}
	
	/**
	 * Calls the _deallocate method on all components. This method place the 
	 * call to the deallocate method from the Deallocate class on all inner components
	 * of a container.
	 * 
	 * @param obj Object to deallocate.
	 */
	public static void deallocator(Object obj) {
		if (obj instanceof Container) {
			Container cobj = (Container) obj;
			// Only direct children are visited. A failing _deallocate is logged and the remaining
			// children are still processed. An empty container is left untouched.
			if (cobj.getComponentCount() > 0) {
				Component[] comps = cobj.getComponents();
				for (int i = 0; i < comps.length; ++i) {
					if (comps[i] instanceof Deallocate) {
						// Catch all exceptions during deallocate operation
						try {
						((Deallocate) comps[i])._deallocate();
						} catch (Throwable ex) {Logging.logWarning(ex);}
					}
				}
				cobj.removeAll();
			}
		}
	}
	
	/**
	 * Load image from resource file.
	 * 
	 * @param name Resource name.
	 * @return ImageIcon from resource or null if failed.
	 */
	public static ImageIcon loadImageFromResource(String name) {
		// A null or empty name returns null without a lookup. Any load error is logged and also
		// returns null.
		if (name != null && name.length() > 0) {
			try {
				byte[] data = getResourceAsByteArray(name);
				if (data == null) {
					return null;
				}
				
				return new ImageIcon(data);
			} catch (Throwable ex) {Logging.logWarning(ex); return null;}			
		}
		
		return null;
	}
	
	/**
	 * Return resource file as byte array.
	 * @param name Resource name.
	 * @return Resource as byte array or null if the resource does not exist.
	 * @throws IOException if failed.
	 */
	public static byte[] getResourceAsByteArray(String name) throws IOException {
		// The name is resolved relative to this class's package unless it starts with a slash.
		InputStream is = SystemUtility.class.getResourceAsStream(name);
		if (is == null) {
			return null;
		}
		BufferedInputStream fis = new BufferedInputStream(is);
		// Declare temp array:
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// Loop over whole file
		for (int length = fis.read(buffer); length != -1; length = fis.read(buffer)) {
			data.write(buffer, 0, length);
		}
		fis.close();
		return data.toByteArray();
	}
	
	/**
	 * Create a custom cursor from an image resource. The hot spot is the top left corner.
	 * 
	 * @param aImageName Resource name of the cursor image.
	 * @param aCursorName Name of the cursor.
	 * @return Return a new cursor.
	 */
	public static Cursor createCustomCursor(String aImageName, String aCursorName) {
		Cursor c;
		Toolkit tk = Toolkit.getDefaultToolkit();
		
		// Load cursor from image
		ImageIcon image = loadImageFromResource(aImageName);
		// aImageName must name a loadable image, because the icon returned above is dereferenced
		// without a null check.
		c = tk.createCustomCursor(image.getImage(), new Point(0, 0),
				aCursorName);

		return c;
	}	

	/**
	 * Compares the object and takes care of possible null values.
	 * 
	 * @param aM1 First object to compare.
	 * @param aM2 Second object to compare.
	 * @return boolean True if both objects are equal otherwise false.
	 */
	public static boolean equalObject(Object aM1, Object aM2) {
		// Two nulls count as equal; exactly one null counts as unequal.
		if (aM1 != null && aM2 != null) {
			return aM1.equals(aM2);
		} else if (aM1 == aM2) {
			return true;
		}
		return false;
	}
	
	/**
	 * Compares the object array and takes care of possible null values.
	 * 
	 * @param aM1 First object to compare.
	 * @param aM2 Second object to compare.
	 * @return boolean True if both objects are equal otherwise false.
	 */
	public static boolean equalObject(Object[] aM1, Object[] aM2) {
		if (aM1 != null && aM2 != null) {
			if(aM1.length!=aM2.length) {
				return false;
			} else { // Loop over elements
				for (int i=0; i<aM1.length; i++) {
					// Elements are compared pairwise with the same null rules, so arrays of
					// different length are never equal.
					if(!equalObject(aM1[i],aM2[i])) {
						return false;
					}
				}
				return true;
			}			
		} else if (aM1 == aM2) {
			return true;
		}
		return false;
	}	
	
	/**
	 * Compares two float values with different epsilons.
	 * 
	 * @param v1 First value.
	 * @param v2 Second value.
	 * @return boolean True if equal otherwise false.
	 */
	public static boolean equalFloat(float v1, float v2) {
		// The tolerance is absolute, not relative. For large magnitudes, where adjacent floats
		// differ by more than 1e-7, only identical values match.
		if (Math.abs(v1 - v2) < 0.0000001f) {
			return true;
		}
		return false;
	}

	/**
	 * Compares two double values with different epsilons.
	 * 
	 * @param v1 First value.
	 * @param v2 Second value.
	 * @return boolean True if equal otherwise false.
	 */
	public static boolean equalFloat(double v1, double v2) {
		// This is about 1e-7, the same bound as the float overload.
		if (Math.abs(v1 - v2) < 0.00000010000000116860974) {
			return true;
		}
		return false;
	}	
	
	/**
	 * Check is two long intervalls overlap.
	 * 
	 * @param s1 Lower value (start of first interval).
	 * @param e1 Higher value (end of first interval).
	 * @param s2 Lower value (start of intercepting  interval).
	 * @param e2 Higher value (end of intercepting  interval).
	 * @return True if the intervals overlap otherweise false.
	 */	
	public static boolean longIntercept(long s1, long e1, long s2, long e2) {
		// Intervals are half open, start included and end excluded. Example: 0 to 10 and 10 to 20
		// only touch, so the result is false, while 0 to 10 and 5 to 15 give true.
		if ((s2 >= s1 && s2 < e1) || (e2 > s1 && e2 <= e1) || (s2 < s1 && e2 > e1)) {
			return true;
		}
		return false;
	}	
	

	/**
	 * Check number against simple expressions.
	 * 
	 * @param aNumber Number to check.
	 * @param aRule >=, <=, >, <, between [0,5]
	 * @return True if the number matches the rule otherwise false.
	 */
	public static boolean numberMatches(int aNumber, String aRule) {
		aRule = aRule.trim();
		try {
			// Two character operators are tested first because ">=" and "<=" also start with ">"
			// and "<".
			if(aRule.startsWith(">=")) {
				if(aNumber>=Integer.parseInt(aRule.substring(2))) {
					return true;
				} else {
					return false;
				}
			} else if(aRule.startsWith("<=")) {
				if (aNumber <= Integer.parseInt(aRule.substring(2))) {
					return true;
				} else {
					return false;
				}
			}
			if (aRule.startsWith(">")) {
				if (aNumber > Integer.parseInt(aRule.substring(1))) {
					return true;
				} else {
					return false;
				}
			} else if (aRule.startsWith("<")) {
				if (aNumber < Integer.parseInt(aRule.substring(1))) {
					return true;
				} else {
					return false;
				}
			} else if (aRule.startsWith("[")) { // between
				int indexX2 = aRule.indexOf(",");
				int x1 = Integer.parseInt(aRule.substring(1, indexX2));
				int indexEnd = aRule.endsWith("]") ? aRule.length() - 1 : aRule.length();
				int x2 = Integer.parseInt(aRule.substring(indexX2 + 1, indexEnd));
				if (x1 <= aNumber && x2 > aNumber) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Throwable e) {
			return false;
		}	
		return false; 
	}	
	
	/**
	 * Comares two ArrayLists and takes care of possible null values. This method
	 * do on compare the number of items but also the object itself. 
	 * 
	 * @param list1 First array list to compare.
	 * @param list2 Second array list to compare.
	 * @return boolean True if both objects are equal otherwise false.
	 */
	public static boolean equalArray(ArrayList<?> list1, ArrayList<?> list2) {
		if (list1 == null && list2 == null) {
			return true;
		} else if (list1 == null || list2 == null) {
			return false;
		}
		
		// Check if number of objects are the same
		if (list1.size() != list2.size()) {
			return false;
		}
		
		// compare objects
		Iterator<?> i1 = list1.iterator();
		Iterator<?> i2 = list2.iterator();
		while (i1.hasNext()) {
			Object o1 = i1.next();
			Object o2 = i2.next();
			if(!equalObject(o1, o2)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Look for the inet address of the first network interface. This method
	 * will return go through all interfaces until it finds an address. The loop back address
	 * will be skipped;
	 * 
	 * @return InetAddress of the first network interface or null if not found.
	 */
	public static InetAddress getLocalHostInetAddress() throws SocketException {
		InetAddress firstAddress = null;
		Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
		while (e.hasMoreElements()) {
			NetworkInterface netface = e.nextElement();

			if(netface.isUp()) {
			    Enumeration<InetAddress> e2 = netface.getInetAddresses();
			    while (e2.hasMoreElements()){
			        InetAddress ip = e2.nextElement();
			        if(firstAddress==null) {
			        	firstAddress = ip;
			        }
			        if(!ip.isLoopbackAddress()) {
			        	return ip;
			        }
			    }
			  
			}
		}
		return firstAddress;
	}

	/**
	 * Looks for all interfaces and return a string representing all interfaces. Only 
	 * local host addresses (loopback addresses are ignored!)
	 * 
	 * @return String describing all interfaces.
	 */
	public static String getLocalHostInetString() throws SocketException {
		Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
		StringBuffer sb = new StringBuffer();
		while (e.hasMoreElements()) {
			NetworkInterface netface = e.nextElement();
			
			if(netface.isUp()) {
			    String name = netface.getName();
			    // Ignore loop back address
			    if(!netface.isLoopback() && !name.equalsIgnoreCase("lo") && !name.equalsIgnoreCase("localhost")) {
				    if(sb.length()>0) { sb.append("\n");}
				    sb.append(name);
					Enumeration<InetAddress> e2 = netface.getInetAddresses();
					while (e2.hasMoreElements()){
						InetAddress ip = e2.nextElement();
						sb.append(" | ");
						sb.append(ip.getHostAddress());
					}
			    }
			  
			}
		}

		return sb.toString();
	}	
	
	/**
	 * Translates a point in pixels (this is the default unit in PDF) into 
	 * millimeters for display or estimation.
	 *
	 * @param aValue Point value in pixels.
	 * @return Double with converted value to millimeters.
	 */	
	public static double pixelToMM(double aValue) {
		// 72 points per inch and 25.4 mm per inch, rounded to one decimal. Example: 100 gives
		// 35.3.
		return Math.round((aValue / 72)  * 25.4d * 10) / 10.0;
	}

	/**
	 * Translates a point in millimeters into pixels (this is the default unit in PDF).
	 *
	 * @param aValue Point value in millimeters.
	 * @return Double with converted value to pixels.
	 */	
	public static double mmToPixel(double aValue) {
		// The result is rounded to a whole point. Example: 10 mm gives 28.0.
		return Math.round((aValue / 25.4d) * 72);
	}	

	/**
	 * Create a copy of a file.
	 * @param aSourceFile Source.
	 * @param aDestFile Destination.
	 * @throws IOException If the copy fails.
	 */
	public static void copyFile (File aSourceFile, File aDestFile) throws IOException {
	    FileInputStream fileInputStream = new FileInputStream(aSourceFile);
	    FileChannel inChannel = fileInputStream.getChannel();
	    // The destination is created or truncated before any data is copied.
	    FileOutputStream fileOutputStream;
	    try {
	        fileOutputStream = new FileOutputStream(aDestFile);
	    } catch (IOException ex) {
	        try { fileInputStream.close(); } catch (IOException closeEx) { Logging.logWarning(closeEx); }
	        throw ex;
	    }
	    FileChannel outChannel = fileOutputStream.getChannel();
	    try {
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    } 
	    finally {
	        if (fileInputStream != null) {
	        	fileInputStream.close();
	        }
	        if (fileOutputStream != null) {
		        fileOutputStream.close();
	        }	      
	        if (inChannel != null) {
		        inChannel.close(); 
	        }
	        if (outChannel != null) {
		        outChannel.close();
	        }
	    }
	}	
	
	public static String readFile(String filename, String charset) throws IOException {
		byte[] data = readBinaryFile(filename);
		FileUtility.BomResult bomresult = FileUtility.extractBOM(data);
		String txt = null;
		// A detected BOM overrides the charset argument. Without a BOM, a null charset means the
		// platform default.
		if(bomresult!=null) {
			txt = new String(bomresult.data, bomresult.charset);
		} else {
			if(charset!=null) {
				txt = new String(data, charset);
			} else {
				txt = new String(data);
			}
		}
		return txt;
	}

	/**
	 * Read a file, mapping each byte to one character.
	 * @param filename Name of the file to read.
	 * @return File content.
	 * @throws IOException
	 */
	public static String readFile(String filename) throws IOException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filename); 
			StringBuffer b = new StringBuffer();
			// Each byte becomes one char from 0 to 255, so multi byte encodings are not decoded.
			// Bytes are read one at a time from an unbuffered stream.
			for(int i = fis.read();i!=-1;i = fis.read()) {
			    b.append((char) i);
			}
			return b.toString();
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}
	
	/**
	 * Write a file.
	 * @param fileName
	 * @param content
	 * @throws IOException
	 */
	public static void writeFile(String fileName, String content, String aCharset) throws IOException {
		
		BufferedWriter out = null;
		OutputStreamWriter osw = null;

		try {
			// A null charset means the platform default encoding. An existing file is overwritten.
			if(aCharset!=null) {
				osw = new OutputStreamWriter(new FileOutputStream(fileName), aCharset); 
			} else {
				osw = new OutputStreamWriter(new FileOutputStream(fileName));
			}
			
			out = new BufferedWriter(osw);
			out.write(content);
			out.flush();
		} finally {
			if(out!=null) {
				try { out.close(); } catch (Throwable e) {}
			}
			if(osw!=null) {
				try { osw.close(); } catch (Throwable e) {}
			}
		}
	}
	
	/**
	 * Write binary data to a file.
	 * @param aInput Byte array to write.
	 * @param aOutputFileName Name of the output file.
	 * @throws IOException.
	 */
	public static void writeBinaryFile(byte[] aInput, String aOutputFileName) throws IOException {
		
    	OutputStream output = null;
    	
    	try {
    		output = new BufferedOutputStream(new FileOutputStream(aOutputFileName));
    		output.write(aInput);
    		output.flush();
    	} finally {
    		if (output != null) {
    			output.close();
    		}
    	}
	}
	
	/**
	 * Read binary File.
	 * @param aFilename Filename to read.
	 * @return Byte array with binary file.
	 * @throws IOException
	 */
	public static byte[] readBinaryFile(String aFilename) throws IOException {
			
		ByteArrayOutputStream out = null;
		FileInputStream in = null;
		try {
			out = new ByteArrayOutputStream();
			in = new FileInputStream(aFilename);
			byte [] data = new byte[1024];
			// The whole file is collected in memory in 1 KB chunks until end of stream.
			for(int length = 0; (length = in.read(data, 0, 1024)) != -1;) {
				out.write(data, 0, length);
			}    		
			return out.toByteArray();
	
		} finally {
			// Catch all exceptions
			try { if(out!=null) { out.close(); } } catch (Throwable e) {}
			try { if(in!=null) { in.close(); } } catch (Throwable e) {}
		}		
	}
	
	/**
	 * Downloads a file from a server.
	 * @param url URL to download.
	 * @return Byte array with content.
	 * @throws IOException
	 */
	public static byte[] readDocumentFromUrl(URL url) throws IOException {

		URLConnection connection = url.openConnection();
		ByteArrayOutputStream tmpOut = null;
		InputStream in = connection.getInputStream();
		try {
			int contentLength = connection.getContentLength();
			// The content length only presizes the buffer and does not limit the read. -1 means
			// the server did not send a length.
			if (contentLength != -1) {
				tmpOut = new ByteArrayOutputStream(contentLength);
			} else {
				tmpOut = new ByteArrayOutputStream(16384); // Pick some appropriate size
			}

			byte[] buf = new byte[512];
			while (true) {
				int len = in.read(buf);
				if (len == -1) {
					break;
				}
				tmpOut.write(buf, 0, len);
			}
		} finally {
			if(in!=null) {
				in.close();
			}
			if(tmpOut!=null) {
				tmpOut.close();
			}
		}
		return tmpOut.toByteArray();
	}	
	
	/**
	 * Identify the operating system.
	 * 
	 * @return One of the OS_ constants.
	 */
	public static int getOs() {
		try {
			// A missing os.name property fails in toLowerCase and is reported as OS_UNKNOWN.
			String osname = (String) System.getProperties().get("os.name");
			osname = osname.toLowerCase();
			// Names are matched as lowercase substrings. Mac is tested before Windows and the Unix
			// variants.
			if (osname.contains("mac os")) {
				return OS_MAC;
			} else if (osname.contains("windows")) {
				return OS_WINDOWS;
			} else if(osname.contains("aix") ||
					osname.contains("digital unix") ||
					osname.contains("freebsd") ||
					osname.contains("hp ux") ||
					osname.contains("irix") ||
					osname.contains("linux") ||
					osname.contains("solaris")) {
				return OS_UNIX;
			}
		} catch (Throwable e) { return OS_UNKNOWN;}
		
		return OS_UNKNOWN;
	}
}
