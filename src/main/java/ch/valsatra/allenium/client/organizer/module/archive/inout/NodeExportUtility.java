/*
 * Writes archive nodes to files: a LOB's bytes fetched from the server, a shape's data text, or a
 * zip archive for slides and printf documents. For the zip, slideToXmlExport builds a manifest
 * holding the record's name, comment, attributes and XML document. It then scans that document for
 * LOB and shape references and lists each referenced image and shape, storing each payload as a
 * separate zip entry.
 */
package ch.valsatra.allenium.client.organizer.module.archive.inout;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeLobQueryReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.allenium.client.runtime.cache.NodeCache;
import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.Logging;
import ch.valsatra.util.file.ZipArchive;
import ch.valsatra.xml.XmlUtility;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class NodeExportUtility {

	/**
	 * The file is opened before the server is asked, so a failed query leaves an empty file; the
	 * streams are closed in the finally block either way.
	 */
	public static void exportLob(File aFile, AcpNodeRecord record) throws IOException, ValsaTraException {
		FileOutputStream file = new FileOutputStream(aFile);
		DataOutputStream stream = new DataOutputStream(file);
		try {
			AcpResponseMessage response = ClientEnv.getClientConnection()
					.send(new AcpNodeLobQueryReq(record.getId(), false));
			if (!response.isSuccess()) {
				throw response.getCause();
			}
			SlideLobData lob = (SlideLobData) response.getObject();
			stream.write(lob.getLobData());
		}
		finally {
			if (stream != null) {
				stream.flush();
				stream.close();
			}
			file.close();
		}
	}

	public static void exportShape(File aFile, AcpNodeRecord record) throws IOException, ValsaTraException {
		FileOutputStream file = new FileOutputStream(aFile);
		DataOutputStream stream = new DataOutputStream(file);
		// The shape's data text is written in the platform default charset.
		stream.write(record.getData().getBytes());
		stream.flush();
		stream.close();
		file.close();
	}

	public static void exportSlide(File aFile, AcpNodeRecord slide)
			throws ValsaTraException, IOException, ParserConfigurationException, SAXException {
		ZipArchive archive = new ZipArchive();
		// The root element "slide" also names the manifest entry slide.xml; exportPrintf differs
		// only in using "printf".
		HashMap<String, byte[]> contents = slideToXmlExport(slide, slide.getData(), "slide");
		archive.create(aFile.getPath(), contents);
	}

	public static void exportPrintf(String filename, AcpNodeRecord printf)
			throws ValsaTraException, IOException, ParserConfigurationException, SAXException {
		ZipArchive archive = new ZipArchive();
		HashMap<String, byte[]> contents = slideToXmlExport(printf, printf.getData(), "printf");
		archive.create(filename, contents);
	}

	/**
	 * Returns zip entry names mapped to bytes: one manifest entry named after name, plus one entry
	 * for each exported image or shape.
	 */
	private static HashMap<String, byte[]> slideToXmlExport(AcpNodeRecord info, String xmlDocument, String name)
			throws ValsaTraException, ParserConfigurationException, SAXException, IOException {
		HashMap<String, byte[]> contents = new HashMap<String, byte[]>();
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\" ?>\n");
		buf.append("<export>\n  <");
		buf.append(name);
		buf.append(">\n  <name value=\"");
		// Every free-text value is escaped before it goes into an attribute, including the whole
		// slide document.
		buf.append(XmlUtility.replaceXmlReservedChars(info.getIdentifier()));
		buf.append("\"/>\n  <comment value=\"");
		buf.append(XmlUtility.replaceXmlReservedChars(info.getComment()));
		buf.append("\"/>\n  <attributes value=\"");
		buf.append(XmlUtility.replaceXmlReservedChars(info.getAttributes().getAttributesAsXml()));
		buf.append("\"/>\n  <document value=\"");
		buf.append(XmlUtility.replaceXmlReservedChars(xmlDocument));
		buf.append("\"/>\n  </");
		buf.append(name);
		buf.append(">\n");

		// process image
		SlideReferenceParser reader = new SlideReferenceParser();
		// The parser yields referenced ids as strings; a non-numeric one makes Long.parseLong
		// throw out of this method.
		reader.parse(xmlDocument);
		ArrayList<String> references = reader.getLobReferences();
		buf.append("  <reference>\n");

		int n = references.size();
		if (n > 0) {
			// idrefs holds each distinct LOB already fetched; a repeated reference is found here
			// and produces no second entry.
			ArrayList<SlideLobData> idrefs = new ArrayList<SlideLobData>();
			for (int i = 0; i < n; ++i) {
				SlideLobData ir = null;
				// Example with two images: references 12, 40, 12 give id 12 index 0 and id 40
				// index 1, and the second 12 matches an existing entry, so nothing is written for
				// it.
				long id = Long.parseLong(references.get(i));
				int nindex = idrefs.size();
				int index;
				// when not found, index ends as the position of the new entry in idrefs
				for (index = 0; index < nindex; ++index) {
					SlideLobData tir = idrefs.get(index);
					if (tir.getNodeRecord().getId() == id) {
						ir = tir;
						break;
					}
				}
				if (ir == null) {
					AcpResponseMessage response = ClientEnv.getClientConnection()
							.send(new AcpNodeLobQueryReq(id, false));
					// A failed query is logged only when warning logging is enabled and is skipped
					// without taking an index.
					if (!response.isSuccess()) {
						if (Logging.isLogLevelWarning()) {
							Logging.logWarning(response.getCause());
						}
						continue;
					}
					ir = (SlideLobData) response.getObject();

					AcpDataInterfaceMap attrs = ir.getNodeRecord().getAttributes();
					// Added before the type check, so a LOB that is not an image still takes an
					// index even though only type 6 gets an image element; image indices can
					// therefore skip numbers.
					idrefs.add(ir);
					switch (ir.getNodeRecord().getType()) {
						case 6:
							buf.append("    <image index=\"");
							buf.append(index);
							buf.append("\" name=\"");
							buf.append(XmlUtility.replaceXmlReservedChars(ir.getNodeRecord().getIdentifier()));
							buf.append("\" type=\"");
							buf.append(XmlUtility.replaceXmlReservedChars(attrs.getString("extension")));
							buf.append("\" comment=\"");
							buf.append(XmlUtility.replaceXmlReservedChars(ir.getNodeRecord().getComment()));
							buf.append("\" size=\"");
							buf.append(attrs.getString("size"));
							buf.append("\" width=\"");
							buf.append(attrs.getString("width"));
							buf.append("\" height=\"");
							buf.append(attrs.getString("height"));
							buf.append("\" resourceId=\"");
							buf.append(Long.toString(ir.getNodeRecord().getId()));
							// The file name joins index and extension, for example image0.png for
							// index 0 and extension png.
							String imagename = "image" + index + "." + attrs.getString("extension");
							buf.append("\" file=\"");
							buf.append(imagename);
							buf.append("\"/>\n");
							contents.put(imagename, ir.getLobData());
							break;
					}
				}
			}
		}

		references = reader.getShapeReferences();
		n = references.size();
		if (n > 0) {
			ArrayList<AcpNodeRecord> idrefs = new ArrayList<AcpNodeRecord>();
			for (int i = 0; i < n; ++i) {
				AcpNodeRecord ir = null;
				long id = Long.parseLong(references.get(i));
				int nindex = idrefs.size();
				int index;
				for (index = 0; index < nindex; ++index) {
					AcpNodeRecord tir = idrefs.get(index);
					if (tir.getId() == id) {
						ir = tir;
						break;
					}
				}
				if (ir == null) {
					try {
						// Shapes come from the node cache; any failure while querying or writing
						// the entry is logged and that reference is skipped.
						ir = NodeCache.queryNodeRecord(id);
						AcpDataInterfaceMap attrs = ir.getAttributes();
						idrefs.add(ir);
						buf.append("    <shape index=\"");
						buf.append(index);
						buf.append("\" name=\"");
						buf.append(XmlUtility.replaceXmlReservedChars(ir.getIdentifier()));
						buf.append("\" comment=\"");
						buf.append(XmlUtility.replaceXmlReservedChars(ir.getComment()));
						buf.append("\" width=\"");
						buf.append(attrs.getString("width"));
						buf.append("\" height=\"");
						buf.append(attrs.getString("height"));
						buf.append("\" resourceId=\"");
						buf.append(Long.toString(ir.getId()));
						// Shape entries carry no extension, for example shape0.
						String imagename = "shape" + index;
						buf.append("\" file=\"");
						buf.append(imagename);
						buf.append("\"/>\n");
						contents.put(imagename, ir.getData().getBytes());
					}
					catch (Throwable ex) {
						Logging.logWarning(ex);
						continue;
					}
				}
			}
		}

		buf.append("  </reference>\n");
		buf.append("</export>");

		// The manifest is added last and encoded as UTF-8, which is the XML default since the
		// declaration names no encoding.
		contents.put(name + ".xml", buf.toString().getBytes("UTF-8"));
		return contents;
	}

}
