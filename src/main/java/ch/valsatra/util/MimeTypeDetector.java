/*
 * Matches the start of a byte array against a table of signatures, each a byte pattern at a fixed
 * offset, and returns the extension string of the first entry whose bytes all match, so table
 * order decides which entry wins.
 */
package ch.valsatra.util;

public class MimeTypeDetector {

	public static String getFileExtension(byte[] aData) {
		for (int i=0; i<mimeTypeTable.length; i++) {
			MimeTypeIdentifier identifier = mimeTypeTable[i];
			// The length test is strict, so the data must extend past the end of the signature: a
			// 4-byte header at offset 0 needs at least 5 bytes.
			if (aData.length > identifier.offset + identifier.header.length) {
				int filePos = identifier.offset;
				int headerIndex = 0;
				while (headerIndex < identifier.header.length) {
					if (aData[filePos] != identifier.header[headerIndex]) {
						break;
					} 
					++filePos;
					++headerIndex;
				}
				// headerIndex reaches the header length only if the loop ran to the end without a
				// mismatch.
				if (headerIndex == identifier.header.length) {
					return identifier.mime;
				}
			}
		}
		// Null is returned when no entry matches, including for empty input.
		return null;
	}

	static class MimeTypeIdentifier {
		// Constructs a Mime type identifier
		MimeTypeIdentifier(String aMime, int aOffset, byte[] aHeader) {
			mime = aMime;
			offset = aOffset;
			header = aHeader;
		}
		String mime;				// File extension of the type
		int offset;					// Offset within file
		byte[] header;				// Header identifier bytes
	}
	
	//
	// Table of mime types
	//
    static final MimeTypeIdentifier[] mimeTypeTable = new MimeTypeIdentifier[] {
    	new MimeTypeIdentifier("png", 0, new byte[] {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A}),
    	new MimeTypeIdentifier("gif", 0, new byte[] {'G', 'I', 'F', '8', '7', 'a'}),
    	new MimeTypeIdentifier("gif", 0, new byte[] {'G', 'I', 'F', '8', '9', 'a'}),
    	new MimeTypeIdentifier("jpg", 0, new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0}),
    	new MimeTypeIdentifier("jpg", 0, new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1}),
    	new MimeTypeIdentifier("jpg", 0, new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xEE}),
    	new MimeTypeIdentifier("pdf", 0, new byte[] {'%', 'P', 'D', 'F'}),
    	new MimeTypeIdentifier("ppt", 512, new byte[] {0, (byte) 0x6E, (byte) 0x1E, (byte) 0xF0}),
    	new MimeTypeIdentifier("tif", 0, new byte[] {'I', 'I', '*', 0}),
    };
}
