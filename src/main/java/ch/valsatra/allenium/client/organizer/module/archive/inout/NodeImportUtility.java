/*
 * Builds server requests that add or replace archive nodes from files, SVG shapes, images and
 * zipped slides, and sends them to the server. Single-item imports go through importSenderStart,
 * which queues an ImportSender batch job and then opens a button-less wait dialog held in the
 * shared static messagedialog. When the job finishes on the event thread, defaultImportListener
 * disposes that dialog and reports the error or a completion message, and then any caller listener
 * is told. Slide import first reads slide.xml from the zip and asks the user, for each image and
 * shape, whether to reuse a matching server record or where to place a new one. It then hands
 * everything to an ImportSlideSender batch job.
 */
package ch.valsatra.allenium.client.organizer.module.archive.inout;

import talnora.image.ImageFactory;
import talnora.protocol.node.AcpNodeDataExistQueryReq;
import talnora.protocol.node.AcpNodeInsertReq;
import talnora.protocol.node.AcpNodeLobExistQueryReq;
import talnora.protocol.node.AcpNodeLobInsertReq;
import talnora.protocol.node.AcpNodeLobUpdateReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeUpdateReq;
import talnora.protocol.system.AcpMessage;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.allenium.client.gui.dialog.modal.MessageDialog;
import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.allenium.client.organizer.module.ModelUtility;
import ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.imageplacement.LobImportAnywayQuestionDialog;
import ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.imageplacement.LobPlacementDialog;
import ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.imageplacement.ShapeImportAnywayQuestionDialog;
import ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.imageplacement.ShapePlacementDialog;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.allenium.client.runtime.UserManager;
import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.collection.TLongObjectHashMap;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;
import ch.valsatra.svg.SVGDiagram;
import ch.valsatra.svg.SVGRepository;
import ch.valsatra.util.Logging;
import ch.valsatra.util.file.FileUtility;
import ch.valsatra.util.file.ZipArchive;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class NodeImportUtility
{
	/**
	 * Holds the most recent wait dialog opened by importSenderStart or importSlide;
	 * defaultImportListener disposes whatever it references when a job completes, so only one
	 * reference is kept and each new import overwrites it.
	 */
	private static MessageDialog messagedialog;
	
	/**
	 * Builds an insert request for a new node of aType under aParent: the identifier is the file
	 * name, the comment is the path, protection is 0 and the owner is the current user. The
	 * extension and size attributes come from the file path and the byte count of aData. No
	 * listener is passed, so only the default completion reporting runs.
	 */
	public static void importLob(DefaultMutableTreeNode aParent, File aFile, int aType, byte[] aData)
	{
		AcpNodeRecord parentrecord = ModelUtility.getRecordOfNode(aParent);
		UserManager um = (UserManager)AppEnv.getStateRepository().get("UserManager");
		
		String extension = FileUtility.getExtensionWithoutPoint(aFile.getPath());

		AcpNodeLobInsertReq req = new AcpNodeLobInsertReq();
		AcpNodeRecord record = new AcpNodeRecord(aType);
		record.setIdentifier(FileUtility.getFilename(aFile));
		record.setComment(FileUtility.getPath(aFile));
		record.setProtection(0);
		record.setOwnerId(um.getUserId());
		record.getAttributes().set("extension", extension);
		record.getAttributes().set("size", aData.length);
		req.setNodeRecord(record);
		req.setLobData(aData);
		req.setParentRecord(parentrecord);
	
		importSenderStart(AppEnv.getLocalizedString("TITLE_IMPORT_FILE"), AppEnv.getLocalizedString("TEXT_IMPORT_MESSAGE_WAIT"), req, null);
	}
	
	public static void replaceLob(DefaultMutableTreeNode aNode, File aFile, byte[] aData)
	{
		String extension = FileUtility.getExtensionWithoutPoint(aFile.getPath());
		// Works on a new record built from the tree node's user object rather than on the user
		// object itself.
		AcpNodeRecord doc = new AcpNodeRecord((AcpNodeRecord)aNode.getUserObject());
		AcpNodeLobUpdateReq req = new AcpNodeLobUpdateReq(doc, aData);
		doc.getAttributes().set("extension", extension);
		doc.getAttributes().set("size", aData.length);
		importSenderStart(AppEnv.getLocalizedString("TITLE_IMPORT_FILE"), AppEnv.getLocalizedString("TEXT_IMPORT_MESSAGE_WAIT"), req, null);
	}
	
	/**
	 * Decodes aData as UTF-8, parses it as SVG to measure the diagram, and stores the text as the
	 * node data with rounded width and height attributes, for example 120.4 by 80.6 giving 120 and
	 * 81. Every failure, parse errors included, is caught below and posted as a status event, so
	 * nothing is queued in that case.
	 */
	public static void importShape(DefaultMutableTreeNode aParent, File aFile, int aType, byte[] aData, NodeImportListenerInterface aListener) throws ParserConfigurationException, SAXException, IOException
	{
		try
		{
			AcpNodeRecord parentrecord = ModelUtility.getRecordOfNode(aParent);
			UserManager um = (UserManager)AppEnv.getStateRepository().get("UserManager");
	
			AcpNodeInsertReq req = new AcpNodeInsertReq();
			float width, height;
			
			String data = new String(aData, "UTF-8");
			
			SVGRepository s = new SVGRepository();
			try
			{
				// This URI is only the key under which the text is loaded and the diagram is
				// looked up again in the same repository.
				URI xmlbase = new URI("file:SvgShape");
				s.loadSVG(xmlbase, data);

				SVGDiagram diag = s.getDiagram(xmlbase);
				width = diag.getWidth();
				height = diag.getHeight();
			}
			finally
			{
				// Releasing in finally frees the repository even when parsing throws; width and
				// height have already been read by then.
				s._deallocate();
			}

			AcpNodeRecord record = new AcpNodeRecord(aType);
			record.setIdentifier(FileUtility.getFilename(aFile));
			record.setComment(FileUtility.getPath(aFile));
			record.setProtection(0);
			record.setOwnerId(um.getUserId());
			record.setData(new String(aData));
			record.getAttributes().set("width", Math.round(width));
			record.getAttributes().set("height", Math.round(height));
			req.setNodeRecord(record);
			req.setParentRecord(parentrecord);
			
			importSenderStart(AppEnv.getLocalizedString("TITLE_IMPORT_FILE"), AppEnv.getLocalizedString("TEXT_IMPORT_MESSAGE_WAIT"), req, aListener);
		}
		catch (Throwable t)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(t));
		}
	}
	
	/**
	 * Measures the new SVG the same way as importShape, but puts the data and size into a record
	 * built from the existing node and sends an update instead of an insert.
	 */
	public static void replaceShape(DefaultMutableTreeNode aNode, File aFile, byte[] aData) throws ParserConfigurationException, SAXException, IOException
	{
		try
		{
			float width, height;
			
			String data = new String(aData, "UTF-8");
			
			SVGRepository s = new SVGRepository();
			try
			{
				URI xmlbase = new URI("file:SvgShape");
				s.loadSVG(xmlbase, data);

				SVGDiagram diag = s.getDiagram(xmlbase);
				width = diag.getWidth();
				height = diag.getHeight();
			}
			finally
			{
				s._deallocate();
			}

			AcpNodeRecord record = new AcpNodeRecord((AcpNodeRecord)aNode.getUserObject());
			record.setData(new String(aData));
			record.getAttributes().set("width", Math.round(width));
			record.getAttributes().set("height", Math.round(height));
			AcpNodeUpdateReq req = new AcpNodeUpdateReq(record);
			
			importSenderStart(AppEnv.getLocalizedString("TITLE_IMPORT_FILE"), AppEnv.getLocalizedString("TEXT_IMPORT_MESSAGE_WAIT"), req, null);
		}
		catch (Throwable t)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(t));
		}
	}
	
	/**
	 * Decodes the bytes into an icon using the file extension; if that yields null, error 1018 is
	 * posted and nothing is sent. The record type is always 6 here, whatever the caller imports.
	 */
	public static void importImage(DefaultMutableTreeNode aParent, File aFile, byte[] aData, NodeImportListenerInterface aListener)
	{
		try
		{
			AcpNodeRecord parentrecord = ModelUtility.getRecordOfNode(aParent);
			UserManager um = (UserManager)AppEnv.getStateRepository().get("UserManager");
	
			String extension = FileUtility.getExtensionWithoutPoint(aFile.getPath());
	
			ImageIcon icon = ImageFactory.createImageIcon(aData, extension);
			if (icon != null)
			{
				// A positive result means the user agreed to scaling, so the bytes are replaced by
				// scaled PNG data. The icon is rebuilt from those bytes so that width, height,
				// size and extension describe the data actually sent.
				int resizeimagesize = resizeImageSize(icon);
				if (resizeimagesize > 0)
				{
					aData = ImageFactory.scaleImage(icon, resizeimagesize);
					// Releases the original image's resources before the icon variable is pointed
					// at the scaled copy.
					icon.getImage().flush();
					icon = ImageFactory.createImageIcon(aData, "png");
					extension = "png";
				}
				
				AcpNodeLobInsertReq req = new AcpNodeLobInsertReq();
				AcpNodeRecord record = new AcpNodeRecord(6);
				record.setIdentifier(FileUtility.getFilename(aFile));
				record.setComment(FileUtility.getPath(aFile));
				record.setProtection(0);
				record.setOwnerId(um.getUserId());
				record.getAttributes().set("width", icon.getIconWidth());
				record.getAttributes().set("height", icon.getIconHeight());
				record.getAttributes().set("size", aData.length);
				record.getAttributes().set("extension", extension);
				req.setNodeRecord(record);
				req.setLobData(aData);
				req.setParentRecord(parentrecord);
	
				// The image is flushed only after its dimensions have been copied into the record
				// and before the job is queued.
				icon.getImage().flush();
				importSenderStart(AppEnv.getLocalizedString("TITLE_IMPORT_FILE"), AppEnv.getLocalizedString("TEXT_IMPORT_MESSAGE_WAIT"), req, aListener);
			}
			else
			{
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(new ValsaTraException(1018)));
			}
		}
		catch (Throwable t)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(t));
		}
	}
	
	/**
	 * Applies the same decoding and optional PNG rescaling as importImage, but sends a lob update
	 * on a record built from the node's current record; no caller listener is attached.
	 */
	public static void replaceImage(DefaultMutableTreeNode aNode, File aFile, byte[] aData)
	{
		try
		{
			String extension = FileUtility.getExtensionWithoutPoint(aFile.getPath());
			
			ImageIcon icon = ImageFactory.createImageIcon(aData, extension);
			if (icon != null)
			{
				int resizeimagesize = resizeImageSize(icon);
				if (resizeimagesize > 0)
				{
					aData = ImageFactory.scaleImage(icon, resizeimagesize);
					icon.getImage().flush();
					icon = ImageFactory.createImageIcon(aData, "png");
					extension = "png";
				}
				AcpNodeRecord record = new AcpNodeRecord((AcpNodeRecord)aNode.getUserObject());
				
				AcpNodeLobUpdateReq req = new AcpNodeLobUpdateReq(record, aData);
				
				record.getAttributes().set("width", icon.getIconWidth());
				record.getAttributes().set("height", icon.getIconHeight());
				record.getAttributes().set("size", aData.length);
				record.getAttributes().set("extension", extension);
				
				icon.getImage().flush();
				importSenderStart(AppEnv.getLocalizedString("TITLE_IMPORT_FILE"), AppEnv.getLocalizedString("TEXT_IMPORT_MESSAGE_WAIT"), req, null);
			}
			else
			{
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(new ValsaTraException(1018)));
			}
		}
		catch (Throwable t)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(t));
		}
	}
	
	/**
	 * Returns -1 when no resizing applies: no module manager, no options, a missing or non-numeric
	 * option, a limit of 0 or less, or both sides within the limit. Otherwise it asks the user and
	 * returns the limit for the first button (Yes) or 0 for any other choice. Callers scale only
	 * on a positive result. For example, with limit 1024 an image of 2000 by 800 exceeds it on
	 * width, and Yes returns 1024.
	 */
	private static int resizeImageSize(ImageIcon aIcon)
	{
		int limit = -1;
		
		ModuleManager mm = (ModuleManager)AppEnv.getStateRepository().get("ModuleManager");
		if (mm != null)
		{
			HashMap<String, String> options = mm.getModuleOptions();
			if (options != null)
			{
				try
				{
					String value = options.get("import_image_dimension_limit");
					if (value != null)
					{
						// A non-numeric value throws here and the exception is swallowed below,
						// leaving limit at -1 so that no resizing happens.
						limit = Integer.parseInt(value);
					}
				}
				catch (Throwable t) {}
			}
		}
		if (limit > 0 && (aIcon.getIconWidth() > limit || aIcon.getIconHeight() > limit))
		{
			MessageDialog dlg = new MessageDialog(
					AppEnv.getLocalizedString("TITLE_CONFIRM_RESIZE_IMAGE"),
					AppEnv.getLocalizedString("LABEL_IMAGE_SIZE_EXCEEDS_LIMIT", Integer.toString(limit)),
					new String[] {	
						AppEnv.getLocalizedString("BUTTON_YES"),
						AppEnv.getLocalizedString("BUTTON_NO") });
			dlg.doDialog();
			if (dlg.getSelectedButton() == 0)
			{
				return limit;
			}
			return 0;
		}
		return -1;
	}
	
	/**
	 * The zip must contain slide.xml, otherwise error 1002 is thrown, and the parsed slide record
	 * must have the target attribute 1, otherwise error 2000 is thrown. Two passes then prune the
	 * lob and shape lists in place, so that afterwards they hold only items to insert as new
	 * nodes. Cancelling any placement dialog returns before anything is queued or sent.
	 */
	public static void importSlide(DefaultMutableTreeNode aParent, String aFileName) throws IOException, ValsaTraException, ParserConfigurationException, SAXException
	{
		UserManager um = (UserManager)AppEnv.getStateRepository().get("UserManager");
		
		ZipArchive archive = new ZipArchive();
		archive.open(aFileName);
		byte[] slidedoc = archive.getResource("slide.xml");
		if (slidedoc == null)
		{
			throw new ValsaTraException(1002);
		}

		SlideImportParser reader = new SlideImportParser();
		reader.parse(new String(slidedoc, "UTF-8"));
		AcpNodeRecord slideRecord = reader.getSlideRecord();
		if (slideRecord.getAttributes().getInt("target") != 1)
		{
			throw new ValsaTraException(2000);
		}
		slideRecord.setProtection(0);
		slideRecord.setOwnerId(um.getUserId());
		ArrayList<SlideLobData> lobs = reader.getLobs();
		
		// All four maps are keyed by the node id found in the slide file. The folder maps give the
		// parent chosen for a new node, and the replace tables give the id of an existing server
		// node to use instead.
		TLongObjectHashMap<DefaultMutableTreeNode> lobfolders = new TLongObjectHashMap<DefaultMutableTreeNode>();
		TLongObjectHashMap<DefaultMutableTreeNode> shapefolders = new TLongObjectHashMap<DefaultMutableTreeNode>();
		TLongObjectHashMap<Long> imageReplaceTable = new TLongObjectHashMap<Long>();
		TLongObjectHashMap<Long> shapeReplaceTable = new TLongObjectHashMap<Long>();

		// ask for lobs
		Iterator<SlideLobData> iter = lobs.iterator();
		while (iter.hasNext())
		{
			SlideLobData ir = (SlideLobData)iter.next();
			long oldid = ir.getNodeRecord().getId();
			int type = ir.getNodeRecord().getType();
			// Only type 6 entries are handled, and an id already placed or mapped is skipped, so a
			// repeated id is asked about once and its later entries are dropped from lobs.
			if (!imageReplaceTable.contains(oldid) && !lobfolders.contains(oldid) && type == 6)
			{
				// The record's data holds the entry name inside the zip; the bytes it names become
				// the lob data, and the data field is cleared.
				ir.setLobData(archive.getResource(ir.getNodeRecord().getData()));
				ir.getNodeRecord().setData("");
				AcpNodeRecord dblob = null;
				try
				{
					// A failed lookup is only logged, and it is treated as no match, so the user
					// is asked for a placement instead.
					dblob = checkForExistingLob(ir.getLobData());
				}
				catch (Throwable t)
				{
					Logging.logWarning(t);
				}
				// When a matching server lob exists and the user declines to import anyway, that
				// record is reused. A mapping is recorded only if the ids differ, and the entry is
				// removed from lobs so it is not inserted.
				if (dblob != null && takeLobFromDatabase(ir, dblob))
				{
					long newid = dblob.getId();
					if (oldid != newid)
					{
						imageReplaceTable.put(oldid, newid);
					}
					iter.remove();
					continue;
				}
				LobPlacementDialog dialog = null;
				try
				{
					dialog = new LobPlacementDialog(ir);
					if (!dialog.isAccepted())
					{
						// Declining the placement abandons the whole slide import.
						return;
					}
					DefaultMutableTreeNode newParent = dialog.getSelectedNode();
					if (newParent == null)
					{
						// An accepted dialog with no selected folder ends the import with error
						// 1003 thrown to the caller.
						throw new ValsaTraException(1003);
					}
					lobfolders.put(oldid, newParent);
				}
				finally 
				{
					if (dialog != null)
					{
						dialog._deallocate();
					}
				}
			}
			else
			{
				iter.remove();
			}
		}

		// ask for shapes
		ArrayList<AcpNodeRecord> shapes = reader.getShapes();
		Iterator<AcpNodeRecord> shapeiter = shapes.iterator();
		while (shapeiter.hasNext())
		{
			AcpNodeRecord shape = (AcpNodeRecord)shapeiter.next();
			// Unlike the lob pass, shapes are not filtered by type; only ids already handled
			// earlier are dropped.
			if (!shapeReplaceTable.contains(shape.getId()) && !shapefolders.contains(shape.getId()))
			{
				// As with lobs, the data field names a zip entry and is replaced by that entry's
				// text, decoded with the platform default charset.
				shape.setData(new String(archive.getResource(shape.getData())));
				AcpNodeRecord dbshape = null;
				try
				{
					dbshape = checkForExistingShape(shape.getData());
				}
				catch (Throwable t)
				{
					Logging.logWarning(t);
				}
				if (dbshape != null && takeShapeFromDatabase(shape, dbshape))
				{
					if (shape.getId() != dbshape.getId())
					{
						shapeReplaceTable.put(shape.getId(), dbshape.getId());
					}
					shapeiter.remove();
					continue;
				}
				ShapePlacementDialog dialog = null;
				try
				{
					dialog = new ShapePlacementDialog(shape);
					if (!dialog.isAccepted())
					{
						return;
					}
					DefaultMutableTreeNode newParent = dialog.getSelectedNode();
					if (newParent == null)
					{
						throw new ValsaTraException(1003);
					}
					shapefolders.put(shape.getId(), newParent);
				}
				finally 
				{
					if (dialog != null)
					{
						dialog._deallocate();
					}
				}
			}
			else
			{
				shapeiter.remove();
			}
		}

		// After both passes the batch job receives the slide record, the remaining lobs and
		// shapes, their chosen folders and both replace tables.
		AppEnv.addBatchJob(new ImportSlideSender(slideRecord, aParent, lobs, lobfolders, shapes, shapefolders, imageReplaceTable, shapeReplaceTable));

		// Opens the same kind of button-less wait dialog as importSenderStart and stores it in
		// messagedialog.
		messagedialog = new MessageDialog(AppEnv.getLocalizedString("TITLE_IMPORT_FILE"), AppEnv.getLocalizedString("TEXT_IMPORT_MESSAGE_WAIT"), new String[] {});
		messagedialog.doDialog();
	}
	
	/**
	 * Sends synchronously on the calling thread. On failure it throws the server's cause; on
	 * success it writes the returned Long id into the lob's record and also returns it.
	 */
	static long insertLob(DefaultMutableTreeNode aParent, SlideLobData ir) throws ValsaTraException
	{
		AcpNodeLobInsertReq req = new AcpNodeLobInsertReq();
		req.setNodeRecord(ir.getNodeRecord());
		req.setLobData(ir.getLobData());
		req.setParentRecord(ModelUtility.getRecordOfNode(aParent));
		
		AcpResponseMessage response = ClientEnv.getClientConnection().send(req);
		if (!response.isSuccess()) throw response.getCause();
		long id = (Long)response.getObject();
		ir.getNodeRecord().setId(id);
		return id;
	}
	
	/**
	 * Works like insertLob for a node without lob data, and writes the new id into the given
	 * record.
	 */
	static long insertNode(DefaultMutableTreeNode aParent, AcpNodeRecord ir) throws ValsaTraException
	{
		AcpNodeInsertReq req = new AcpNodeInsertReq();
		req.setNodeRecord(ir);
		req.setParentRecord(ModelUtility.getRecordOfNode(aParent));
		
		AcpResponseMessage response = ClientEnv.getClientConnection().send(req);
		if (!response.isSuccess()) throw response.getCause();
		long id = (Long)response.getObject();
		ir.setId(id);
		return id;
	}

	/**
	 * Returns true when the user declines the import-anyway question, which means the existing
	 * server lob is reused.
	 */
	private static boolean takeLobFromDatabase(SlideLobData impImage, AcpNodeRecord dbImage)
	{
		LobImportAnywayQuestionDialog dlg = new LobImportAnywayQuestionDialog(impImage, dbImage);
		dlg.doDialog();
		return !dlg.isAccepted();
	}
	
	private static boolean takeShapeFromDatabase(AcpNodeRecord impShape, AcpNodeRecord dbShape)
	{
		ShapeImportAnywayQuestionDialog dlg = new ShapeImportAnywayQuestionDialog(impShape, dbShape);
		dlg.doDialog();
		return !dlg.isAccepted();
	}
	
	/**
	 * Asks the server for a lob with identical bytes; a null result is treated by importSlide as
	 * no match.
	 */
	private static AcpNodeRecord checkForExistingLob(byte[] aData) throws ValsaTraException
	{
		AcpResponseMessage response = ClientEnv.getClientConnection().send(new AcpNodeLobExistQueryReq(aData));
		if (!response.isSuccess()) throw response.getCause();
		return (AcpNodeRecord)response.getObject();
	}
	
	private static AcpNodeRecord checkForExistingShape(String aData) throws ValsaTraException
	{
		// Queries for a node of type 7 whose data equals the given SVG text.
		AcpResponseMessage response = ClientEnv.getClientConnection().send(new AcpNodeDataExistQueryReq(7, aData));
		if (!response.isSuccess()) throw response.getCause();
		return (AcpNodeRecord)response.getObject();
	}
	
	/**
	 * The job is queued before the dialog is shown. The dialog has no buttons and is closed
	 * through messagedialog by defaultImportListener.
	 */
	private static void importSenderStart(String aTitle, String aBody, AcpMessage aRequest, NodeImportListenerInterface aListener)
	{
	    AppEnv.addBatchJob(new ImportSender(aRequest, aListener));
	    
	    messagedialog = new MessageDialog(aTitle, aBody, new String[] {});
	    messagedialog.doDialog();
	}

	/**
	 * Runs for every ImportSender before the caller's listener. It disposes the wait dialog, then
	 * either posts the exception as a status event or shows a completion message with a Continue
	 * button.
	 */
	protected static NodeImportListenerInterface defaultImportListener = new NodeImportListenerInterface()
	{
		public void importSenderCompleted(long aInsertedid, Throwable aException)
		{
			if (messagedialog != null)
			{
				messagedialog.dispose();
			}
			
			if (aException != null)
			{
				AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(aException));
			}
			else
			{
				MessageDialog dlg = new MessageDialog(
						AppEnv.getLocalizedString("TITLE_IMPORT_COMPLETED"), 
						AppEnv.getLocalizedString("TEXT_IMPORT_COMPLETED"), 
						new String[] { AppEnv.getLocalizedString("BUTTON_CONTINUE") });
				dlg.doDialog();
			}
		}
	};
	
	/**
	 * executeInBackground sends the request on a pool thread and keeps the error and the inserted
	 * id. executeInEventThread then reports both to the default listener and to the optional
	 * caller listener.
	 */
	private static class ImportSender extends ThreadPoolJobAdapter
	{
		/**
		 * A counter shared by all jobs, so their ids run ImportSender0, ImportSender1 and so on.
		 */
		static int importsenderid = 0;
		private String id = "ImportSender"+(importsenderid++);
		private AcpMessage request;
		private Throwable exception;
		private NodeImportListenerInterface listener;
		private long insertedId;

		public ImportSender(AcpMessage aMessage, NodeImportListenerInterface aListener)
		{
			request = aMessage;
			listener = aListener;
		}
		
		public String getId()
		{
		    return id;
		}
		
		public void executeInBackground()
		{
		    AcpResponseMessage response = ClientEnv.getClientConnection().send(request);
		    // On failure the cause is kept, yet the response object is still read. insertedId is
		    // set only when that object is a Long, so for other responses it stays 0.
		    if (!response.isSuccess()) exception = response.getCause();
		    Object object = response.getObject();
		    if (object instanceof Long)
		    {
		        insertedId = (Long)object;
		    }
		}

		public void executeInEventThread()
		{
			// A cancelled job notifies neither listener.
			if (isCancelled()) return;
			
			defaultImportListener.importSenderCompleted(insertedId, exception);
			if (listener != null)
			{
				listener.importSenderCompleted(insertedId, exception);
			}
		}
	}
}
