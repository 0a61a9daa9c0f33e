/*
 * Background job that imports one slide. It inserts the slide's LOB nodes and shape nodes under
 * their mapped parent folders, records old-to-new id pairs in the two replace tables, rewrites
 * those ids inside the slide's XML data, then sends the slide itself as an insert request under
 * parent. Results are kept in insertedId and exception, and executeInEventThread passes them to
 * NodeImportUtility.defaultImportListener. The first failed LOB or shape insert ends the job
 * before the slide is sent.
 */
package ch.valsatra.allenium.client.organizer.module.archive.inout;

import talnora.protocol.node.AcpNodeInsertReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.client.organizer.module.ModelUtility;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.allenium.client.runtime.UserManager;
import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.collection.TLongObjectHashMap;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

class ImportSlideSender extends ThreadPoolJobAdapter {

	/**
	 * Shared counter that gives each job its own id, producing "ImportSlideSender0",
	 * "ImportSlideSender1" and so on.
	 */
	static int importsenderid = 0;
	private String id;
	private AcpNodeRecord slide;
	private DefaultMutableTreeNode parent;
	/**
	 * Stays 0 unless the server response carries a Long, and this is the value the listener
	 * receives.
	 */
	private long insertedId;
	private ArrayList<SlideLobData> lobs;
	private TLongObjectHashMap<DefaultMutableTreeNode> lobFolders;
	private ArrayList<AcpNodeRecord> shapes;
	private TLongObjectHashMap<DefaultMutableTreeNode> shapeFolders;
	/**
	 * Both tables map an id from the imported data to the id the server assigned; they are filled
	 * here and read when the slide XML is rewritten.
	 */
	private TLongObjectHashMap<Long> imageReplaceTable;
	private TLongObjectHashMap<Long> shapeReplaceTable;
	private Throwable exception;

	public ImportSlideSender(AcpNodeRecord aSlide, DefaultMutableTreeNode aParent, ArrayList<SlideLobData> aLobs,
			TLongObjectHashMap<DefaultMutableTreeNode> aLobFolders, ArrayList<AcpNodeRecord> aShapes,
			TLongObjectHashMap<DefaultMutableTreeNode> aShapeFolders, TLongObjectHashMap<Long> aImageReplaceTable,
			TLongObjectHashMap<Long> aShapeReplaceTable) {
		id = "ImportSlideSender" + (importsenderid++);
		slide = aSlide;
		lobs = aLobs;
		shapes = aShapes;
		parent = aParent;
		lobFolders = aLobFolders;
		shapeFolders = aShapeFolders;
		imageReplaceTable = aImageReplaceTable;
		shapeReplaceTable = aShapeReplaceTable;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void executeInBackground() {

		UserManager um = (UserManager) AppEnv.getStateRepository().get("UserManager");

		for (int i = 0; i < lobs.size(); ++i) {
			SlideLobData ir = lobs.get(i);
			ir.getNodeRecord().setOwnerId(um.getUserId());
			ir.getNodeRecord().setProtection(0);
			long oldid = ir.getNodeRecord().getId();

			// Parent folders are looked up by the id the record carried in the imported data.
			DefaultMutableTreeNode irparent = lobFolders.get(oldid);
			try {
				long id = NodeImportUtility.insertLob(irparent, ir);
				// An id of 0 or an unchanged id leaves no table entry, so references to it stay as
				// they are.
				if (id != 0) {
					if (oldid != id) {
						// only images (type 6) are referenced by id in the slide document
						if (ir.getNodeRecord().getType() == 6) {
							imageReplaceTable.put(oldid, id);
						}
					}
				}
			}
			catch (Throwable ex) {
				// The first failure is kept and the job ends, so later nodes and the slide are not
				// sent; the listener then gets insertedId 0 with this exception.
				exception = ex;
				return;
			}
		}
		for (int i = 0; i < shapes.size(); ++i) {
			AcpNodeRecord ir = shapes.get(i);
			ir.setOwnerId(um.getUserId());
			ir.setProtection(0);
			long oldid = ir.getId();

			DefaultMutableTreeNode irparent = shapeFolders.get(oldid);
			try {
				long id = NodeImportUtility.insertNode(irparent, ir);
				if (id != 0) {
					if (oldid != id) {
						shapeReplaceTable.put(oldid, id);
					}
				}
			}
			catch (Throwable ex) {
				exception = ex;
				return;
			}
		}

		slide.setOwnerId(um.getUserId());
		String data = slide.getData();
		long[] oldids = imageReplaceTable.keys();

		// Ids are rewritten in two passes: first every old id gets an "i" prefix, then each
		// prefixed id gets its new value. This keeps chains apart: with 5→7 and 7→9, a single
		// direct pass could turn the original 5 into 7 and then into 9.
		for (int i = 0; i < oldids.length; ++i)
			data = unifyImageReference(data, oldids[i]);
		for (int i = 0; i < oldids.length; ++i)
			data = replaceImageReference(data, oldids[i], imageReplaceTable.get(oldids[i]));

		oldids = shapeReplaceTable.keys();
		for (int i = 0; i < oldids.length; ++i)
			data = unifyShapeReference(data, oldids[i]);
		for (int i = 0; i < oldids.length; ++i)
			data = replaceShapeReference(data, oldids[i], shapeReplaceTable.get(oldids[i]));

		slide.setData(data);
		AcpNodeInsertReq req = new AcpNodeInsertReq();
		req.setNodeRecord(slide);
		req.setParentRecord(ModelUtility.getRecordOfNode(parent));
		AcpResponseMessage response = ClientEnv.getClientConnection().send(req);
		// On failure the cause is recorded, but the response object is still checked for an
		// inserted id.
		if (!response.isSuccess()) {
			exception = response.getCause();
		}
		Object object = response.getObject();
		if (object instanceof Long)
			insertedId = ((Long) object).longValue();
	}

	@Override
	public void executeInEventThread() {
		// A cancelled job does not notify the listener.
		if (isCancelled())
			return;
		NodeImportUtility.defaultImportListener.importSenderCompleted(insertedId, exception);
	}

	/**
	 * Prefixes the old id in the four image attributes, so imageid="12" becomes imageid="i12";
	 * each newstr starts with a space because replaceSringId drops the character before the match.
	 */
	private String unifyImageReference(String aXmlData, long oldid) {
		String oldstr = "imageid=\"" + oldid + "\"";
		String newstr = " imageid=\"i" + oldid + "\"";
		aXmlData = replaceSringId(aXmlData, oldstr, newstr);

		oldstr = "normalimage=\"" + oldid + "\"";
		newstr = " normalimage=\"i" + oldid + "\"";
		aXmlData = replaceSringId(aXmlData, oldstr, newstr);

		oldstr = "pressedimage=\"" + oldid + "\"";
		newstr = " pressedimage=\"i" + oldid + "\"";
		aXmlData = replaceSringId(aXmlData, oldstr, newstr);

		oldstr = "disabledimage=\"" + oldid + "\"";
		newstr = " disabledimage=\"i" + oldid + "\"";
		aXmlData = replaceSringId(aXmlData, oldstr, newstr);

		return aXmlData;
	}

	/**
	 * Turns prefixed ids into server ids, so imageid="i12" with new id 40 becomes imageid="40".
	 */
	private String replaceImageReference(String aXmlData, long oldid, long newid) {
		String oldstr = "imageid=\"i" + oldid + "\"";
		String newstr = " imageid=\"" + newid + "\"";
		aXmlData = replaceSringId(aXmlData, oldstr, newstr);

		oldstr = "normalimage=\"i" + oldid + "\"";
		newstr = " normalimage=\"" + newid + "\"";
		aXmlData = replaceSringId(aXmlData, oldstr, newstr);

		oldstr = "pressedimage=\"i" + oldid + "\"";
		newstr = " pressedimage=\"" + newid + "\"";
		aXmlData = replaceSringId(aXmlData, oldstr, newstr);

		oldstr = "disabledimage=\"i" + oldid + "\"";
		newstr = " disabledimage=\"" + newid + "\"";
		aXmlData = replaceSringId(aXmlData, oldstr, newstr);

		return aXmlData;
	}

	private String unifyShapeReference(String aXmlDoc, long oldid) {
		String oldstr = "shapeid=\"" + oldid + "\"";
		String newstr = " shapeid=\"i" + oldid + "\"";
		aXmlDoc = replaceSringId(aXmlDoc, oldstr, newstr);
		return aXmlDoc;
	}

	private String replaceShapeReference(String aXmlDoc, long oldid, long newid) {
		String oldstr = "shapeid=\"i" + oldid + "\"";
		String newstr = " shapeid=\"" + newid + "\"";
		aXmlDoc = replaceSringId(aXmlDoc, oldstr, newstr);
		return aXmlDoc;
	}

	// replaces every occurrence of oldstr together with the character before it by newstr
	private String replaceSringId(String xmldoc, String oldstr, String newstr) {
		int index = 0;
		int newindex = 0;
		StringBuffer buf = new StringBuffer();
		// The loop ends once indexOf finds no further match; the text after the last match is
		// appended below.
		while (index >= 0 && newindex >= 0) {
			newindex = xmldoc.indexOf(oldstr, index);
			if (newindex >= 0) {
				buf.append(xmldoc.substring(index, newindex - 1));
				buf.append(newstr);
				// Searching resumes after the match, so text inserted from newstr is never scanned
				// again.
				index = newindex + oldstr.length();
			}
		}
		buf.append(xmldoc.substring(index, xmldoc.length()));
		return buf.toString();
	}

}
