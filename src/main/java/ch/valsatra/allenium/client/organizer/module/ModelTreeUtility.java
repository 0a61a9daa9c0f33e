/*
 * Builds the icon and the HTML tooltip text shown for a node record in a tree, and decides whether
 * a record is protected. Each method is static and reads shared objects by name from the
 * application's state repository: personal settings and the settings manager for the tooltip, and
 * module rights for protection. The tooltip builder logs any failure and returns null, so callers
 * must treat null as no tooltip.
 */
package ch.valsatra.allenium.client.organizer.module;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.organizer.manager.user.PersonalSettings;
import ch.valsatra.allenium.client.organizer.resource.Icon14Resource;
import ch.valsatra.allenium.client.runtime.SettingsManager;
import ch.valsatra.allenium.client.runtime.cache.NodeCache;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.allenium.protocol.AcpRecordConstants;
import ch.valsatra.allenium.protocol.parser.SignProductFormatRecord;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;

import javax.swing.Icon;

public class ModelTreeUtility
{
	/***************************************************************************
	 * Creates an icon for the tree.
	 */
	public static Icon createTreeIcon(AcpNodeRecord aRecord, AcpNodeRecord aParentRecord)
	{
		// Type codes follow the case comments; any other type falls through and yields null, so
		// callers must handle a missing icon.
		switch(aRecord.getType())
		{
		case 1: // Component
			return Icon14Resource.getIcon("/resources/organizer/images/icon14/icon_component_14.gif");
		case 2: // Folder
			return Icon14Resource.getIcon("/resources/organizer/images/icon14/icon_folder_14.gif");
		case 3: // Slide
			return Icon14Resource.getIcon("/resources/organizer/images/icon14/icon_slidepaper_14.gif");
		case 4: // Template
			// Templates choose their icon variant from their own target attribute.
			if (aRecord.getAttributes().getInt("target") == 1)
				return Icon14Resource.getIcon("/resources/organizer/images/icon14/icon_templatepaper_14.gif");
			return Icon14Resource.getIcon("/resources/organizer/images/icon14/icon_template_14.gif");
		case 5: // Linked slide
			// Linked slides choose from the parent's target instead; with a null parent they get
			// the plain linked-slide icon.
			if ((aParentRecord != null) && (aParentRecord.getAttributes().getInt("target") == 1))
				return Icon14Resource.getIcon("/resources/organizer/images/icon14/icon_linkedpaper_14.gif");
			return Icon14Resource.getIcon("/resources/organizer/images/icon14/icon_linkedslide_14.gif");
		case 6: // Image
			return Icon14Resource.getIcon("/resources/organizer/images/icon14/icon_image_14.gif");
		case 7: // Shape
			return Icon14Resource.getIcon("/resources/organizer/images/icon14/icon_shape_14.gif");
		case 411: // Ettiquette
			return Icon14Resource.getIcon("/resources/organizer/images/icon14/icon_ettiquette_14.gif");
		}
		return null;
	}
	
	/***************************************************************************
	 * Create a status text information for the tree.
	 */
	public static String createTreeStatusText(AcpNodeRecord aRecord, AcpNodeRecord aParentRecord, boolean aWithName)
	{
		// Returns null for a null record, when personal settings exist with tooltips turned off,
		// or when any step throws.
		if (aRecord == null)
			return null;
		
		try
		{
			PersonalSettings ps = (PersonalSettings)AppEnv.getStateRepository().get("PersonalSettings");
			// Without registered personal settings, tooltips stay on.
			if ((ps != null) && (ps.isTooltips() == false))
				return null;
			
			SettingsManager settingsManager = (SettingsManager)AppEnv.getStateRepository().get("SettingsManager");
			SignProductFormatRecord product = null;
			SignProductFormatRecord.SignFormat format = null;		
			String value = aRecord.getAttributes().getString("product");
			// The format is looked up only when a non-empty product name finds a product record,
			// so a format attribute alone is ignored.
			if ((!(value == null)) && (value.length() > 0))
			{
				product = settingsManager.getPaperSignProductRecord(value);
				if (!(product == null))
				{
					value = aRecord.getAttributes().getString("format");
					if ((!(value == null)) && (value.length() > 0))
						format = settingsManager.getPaperSignFormatRecord(value, product);
				}
			}
	
			StringBuffer sb = new StringBuffer();
			sb.append("<html><b>");
			// The bold heading is the first case that applies: the product name, with the format
			// name below it; then a parent of type 4 (entry 22 of the name map); then a type-4
			// record with target 1 (entry 21); then any other record with target 1 (entry 22);
			// otherwise the entry for the record's own type.
			if ((!(product == null)) && (!(product.name == null)))
			{
				sb.append(product.name);
				if ((!(format == null)) && (!(format.getName() == null)))
				{
					sb.append("<br/>");
					sb.append(format.getName());
				}
			}
			else if ((aParentRecord != null) && (aParentRecord.getType() == 4))
			{
				sb.append(AppEnv.getLocalizedString(AcpRecordConstants.nodeIdNameMap.get(22L)));
			}
			else if ((aRecord.getType() == 4) && (aRecord.getAttributes().getInt("target") == 1))
			{
				sb.append(AppEnv.getLocalizedString(AcpRecordConstants.nodeIdNameMap.get(21L)));
			}			
			else if (aRecord.getAttributes().getInt("target") == 1)
			{
				sb.append(AppEnv.getLocalizedString(AcpRecordConstants.nodeIdNameMap.get(22L)));
			}
			else
			{
				sb.append(AppEnv.getLocalizedString(AcpRecordConstants.nodeIdNameMap.get(aRecord.getType())));
			}
			sb.append("</b>");
			
			{
				sb.append("<br/><br/>");
				sb.append(AppEnv.getLocalizedString("LABEL_ID"));
				sb.append(' ');
				sb.append(aRecord.getId());
				sb.append("<br/>");
				sb.append(aRecord.getIdentifier());
				sb.append("<br/>");
			}
	
			if (aRecord.getType() == 5)
			{
				long templateid = SlideUtility.getTemplateId(aRecord.getData());
				// A template id of 0 means no template is named, so no template block is added.
				if (templateid != 0)
				{
					AcpNodeRecord template = NodeCache.queryNodeRecord(templateid);
					sb.append(AppEnv.getLocalizedString("NODE_TEMPLATE") + "<br/>");
					sb.append(AppEnv.getLocalizedString("LABEL_ID"));
					sb.append(' ');
					sb.append(template.getId());
					sb.append("<br/>");
					sb.append(template.getIdentifier());
					sb.append("<br/>");
				}
			}
			
			// A modify time of 0 milliseconds counts as unset and leaves out the modified line.
			if (aRecord.getModifyTime().getTimeInMillis() != 0)
			{
				sb.append("<br/>");
				sb.append(AppEnv.getLocalizedString("LABEL_MODIFIED_ON"));
				sb.append(' ');
				sb.append(aRecord.getModifyTime().toString());
			}
			sb.append("</html>");
			return sb.toString();
		}
		catch (Throwable ex)
		{
			// Catching Throwable turns any failure in the lookups into a logged warning and a null
			// tooltip.
			Logging.logWarning(ex);
			return null;
		}
	}
	
	/***************************************************************************
	 * Whether the record is protected, i.e. the action 6 is not allowed on it.
	 */
	public static boolean isProtected(AcpNodeRecord aRecord)
	{
		ModuleRightsInterface ur = (ModuleRightsInterface)AppEnv.getStateRepository().get("ModuleRights");
		// The record is unprotected only when a rights object is registered and it allows action 6
		// for the record and its type.
		if ((ur != null) && (ur.isActionAllowed(aRecord, aRecord.getType(), 6)))
			return false;
		return true;
	}
}
