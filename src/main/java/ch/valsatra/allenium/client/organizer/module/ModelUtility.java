package ch.valsatra.allenium.client.organizer.module;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.organizer.manager.module.ModuleManager;
import ch.valsatra.allenium.client.organizer.module.archive.ModuleArchiveController;
import ch.valsatra.allenium.client.organizer.module.studio.StudioModelController;
import ch.valsatra.allenium.client.runtime.SettingsManager;
import ch.valsatra.allenium.client.runtime.cache.NodeCache;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.allenium.protocol.AcpRecordConstants;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/***************************************************************************
 * Collection of auxiliary methods for a model and content management.
 */
public class ModelUtility
{
	public static ModuleControllerInterface createModelController(String aModule) throws InstantiationException, IllegalAccessException
	{
		try
		{
			// An unknown module name gives null. Any reflection failure is logged and also gives
			// null, so the declared exceptions never leave this method.
			Class cls = moduleMap.get(aModule);
			if (cls == null)
				return null;
			return (ModuleControllerInterface)cls.newInstance();
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
			return null;
		}
	}

	/**
	 * Maps a module name to its controller class. Each class needs an accessible no-argument
	 * constructor for newInstance.
	 */
	static Map<String, Class> moduleMap = new HashMap<String, Class>();
	static
	{
		moduleMap.put("MODULE_ARCHIVE", ModuleArchiveController.class);
		moduleMap.put("MODULE_STUDIO", StudioModelController.class);
	}
	
	/***************************************************************************
	 * Get usergroup id of a node. The id of the default user group is
	 * always returned.
	 * @return The id of the user group.
	 */
	static public long getUsergroupIdOfNode(DefaultMutableTreeNode aNode)
	{
		// The default user id
		return 1;
	}
	
	/***************************************************************************
	 * Get name of moudle.
	 */
	static public String getModuleNameOfNode()
	{
		// Requires a "ModuleManager" entry in the state repository.
		ModuleManager mm = (ModuleManager)AppEnv.getStateRepository().get("ModuleManager"); 
		return mm.getModuleTreeType();
	}

	/***************************************************************************
	 * Get parent of record. If there is not parent for root node, an empty
	 * record is returned. The client can savely assume that the resulting
	 * object is never null.
	 * @param aNode The tree node for which the parent node shall be returned.
	 * @return AcpNodeRecord The parent record.
	 */
	static public AcpNodeRecord getParentRecordOfNode(DefaultMutableTreeNode aNode)
	{
		// A record with id -1 stands for a missing node, a node without a parent, or a parent of
		// type 0, so callers never receive null.
		if (aNode == null)
		{
			// fail
			return new AcpNodeRecord(-1);
		}
		
		TreeNode parent = aNode.getParent();
		if (parent == null)
		{
			// fail
			return new AcpNodeRecord(-1);	
		}
		
		// get record
		DefaultMutableTreeNode ptmp = (DefaultMutableTreeNode)parent;
		// Every tree node must hold an AcpNodeRecord as its user object, or the cast fails.
		AcpNodeRecord record = (AcpNodeRecord)ptmp.getUserObject();
		int type = record.getType();		
		if (type == 0)
		{
			// fail
			return new AcpNodeRecord(-1);
		}
		return record;
	}
	
	/***************************************************************************
	 * Get record of a node. If there is no node or the node is the root node,
	 * an empty record is returned. The client can savely assume that the
	 * resulting object is never null.
	 * @param aNode The tree node for which the record shall be returned.
	 * @return AcpNodeRecord The record.
	 */
	static public AcpNodeRecord getRecordOfNode(DefaultMutableTreeNode aNode)
	{
		if (aNode == null)
		{
			// fail
			return new AcpNodeRecord(-1);
		}
		
		// get record object
		AcpNodeRecord record = (AcpNodeRecord)aNode.getUserObject();
		// A type 0 record is replaced by a new record with id -1, just as a missing node is.
		int type = record.getType();		
		if (type == 0)
		{
			// fail
			return new AcpNodeRecord(-1);
		}
		return record;
	}	
	
	/***************************************************************************
	 * Create any slide from an record. Depending on the node type the slide is
	 * created from the data XML or received from the values of image properties.
	 * @param aRecord The record to convert.
	 * @return Slide A descendend of slide. The method always returns a valid
	 * object, even if this is in default state.
	 */
	public static Slide createSlide(AcpNodeRecord aRecord)
	{
		// A failing case breaks out of the switch rather than falling into the next one. Both
		// failures and unlisted types end with a default Slide.
		switch(aRecord.getType())
		{
		case 3:
		case 4:
		case 5:
			try
			{
				return SlideUtility.xmlToSlide(aRecord.getData());
			}
			catch (Throwable ex)
			{
				Logging.logWarning(ex);
				break;
			}
			
		case 6:
		case 7:
			try
			{
				AcpDataInterfaceMap attr = aRecord.getAttributes();
				// Image and shape slides use the record's own id, type and size attributes.
				return SlideUtility.createImageSlide(
						aRecord.getId(),
						aRecord.getType(),
						attr.getInt("width"),
						attr.getInt("height"),
						null);
			}
			catch (Throwable ex)
			{
				Logging.logWarning(ex);
				break;
			}

		case 411:
		case 2:
			try
			{
				AcpDataInterfaceMap attr = aRecord.getAttributes();
				long imageid = aRecord.getImageId();
				// Without its own image, a folder or type 411 record uses the module's default
				// image for its type name. If either manager is missing, imageid stays 0.
				if (imageid == 0)
				{
					// The preview of a folder is determined by the default setting
					SettingsManager sm = (SettingsManager)AppEnv.getStateRepository().get("SettingsManager");
					ModuleManager mm = (ModuleManager)AppEnv.getStateRepository().get("ModuleManager");
					if ((sm != null) && (mm != null))
					{
						imageid = sm.getDefaultImage(
								mm.getModuleType(),
								AcpRecordConstants.nodeIdNameMap.get(aRecord.getType()));
					}
				}
				AcpNodeRecord r;
				// A size of 200 by 200 is used when there is no image. If reading the image record
				// fails, the failure is only logged and whatever size was read so far is kept.
				int width = 200;
				int height = 200;
				if (imageid != 0)
				{
					try
					{
						r = NodeCache.queryNodeRecord(imageid);
						attr = r.getAttributes();
						width = attr.getInt("width");
						height = attr.getInt("height");
					}
					catch (Throwable ex)
					{
						Logging.logWarning(ex);
					}
				}
				// Always built as type 6, even for folders, because the preview shown is an image.
				return SlideUtility.createImageSlide(
						imageid,
						6,
						width,
						height,
						null);
			}
			catch (Throwable ex)
			{
				Logging.logWarning(ex);
				break;
			}
		}
		
		// return a default slide
		return new Slide();
	}
}
