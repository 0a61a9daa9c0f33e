/*
 * Chooses the page layouts offered for the selected archive node. It fills the inherited names
 * array from the record's type, and for types 3, 4 and 5 also from its "target" attribute, then
 * fires "ACTION_LAYOUT" so listeners refresh and hands on to the superclass. The inherited type
 * field caches the last record type seen.
 */
package ch.valsatra.allenium.client.organizer.module.archive.handler.combobox;

import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.combobox.DefaultComboboxLayoutHandler;
import ch.valsatra.runtime.AppEnv;

public class ArchiveComboboxLayoutHandler extends DefaultComboboxLayoutHandler {

	@Override
	protected void processSelectedNodeChanged() {
		SelectedNodeHandlerInterface selectedhandler = (SelectedNodeHandlerInterface) AppEnv.getStateRepository()
				.get("NodeHandler");
		// With no node selected it returns before firing the event or calling the superclass.
		if (selectedhandler.getNode() == null)
			return;
		int nodetype = selectedhandler.getRecord().getType();
		if (type != nodetype) {
			type = nodetype;
			switch (type) {
				case 2: {
					names = new String[] { "PAGE_ALBUM", "PAGE_ETIQUETTE" };
					break;
				}
				case 3:
				case 5: {
					if (selectedhandler.getRecord().getAttributes().getInt("target") == 1)
						names = new String[] { "PAGE_OBJECT", "PAGE_ETIQUETTE" };
					else
						names = new String[] { "PAGE_OBJECT" };
					break;
				}
				case 4: {
					// For example, a type 4 record with target 1 offers object, album and
					// etiquette pages; any other target offers only PAGE_OBJECT.
					if (selectedhandler.getRecord().getAttributes().getInt("target") == 1)
						names = new String[] { "PAGE_OBJECT", "PAGE_ALBUM", "PAGE_ETIQUETTE" };
					else
						names = new String[] { "PAGE_OBJECT" };
					break;
				}
				case 6:
				case 7: {
					names = new String[] { "PAGE_OBJECT" };
					break;
				}
				default: {
					names = new String[] {};
					break;
				}
			}
			AppEnv.getStateRepository().fireStateRepositoryEvent("ACTION_LAYOUT", null);
		}
		else {
			// The type is unchanged, so only types 3, 4 and 5 are recomputed, because their list
			// depends on target, which can differ between records of one type; other types keep
			// the previous names.
			switch (type) {
				case 3:
				case 5: {
					if (selectedhandler.getRecord().getAttributes().getInt("target") == 1)
						names = new String[] { "PAGE_OBJECT", "PAGE_ETIQUETTE" };
					else
						names = new String[] { "PAGE_OBJECT" };
					break;
				}
				case 4: {
					if (selectedhandler.getRecord().getAttributes().getInt("target") == 1)
						names = new String[] { "PAGE_OBJECT", "PAGE_ALBUM", "PAGE_ETIQUETTE" };
					else
						names = new String[] { "PAGE_OBJECT" };
					break;
				}
				default:
					break;
			}
			AppEnv.getStateRepository().fireStateRepositoryEvent("ACTION_LAYOUT", null);
		}
		super.processSelectedNodeChanged();
	}

}
