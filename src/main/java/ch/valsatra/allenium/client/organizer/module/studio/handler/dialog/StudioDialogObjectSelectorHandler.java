/*
 * Inserts an archive object chosen in an object insert dialog into the slide being edited in the
 * studio, or swaps the picture of a selected picture component. The dialog offers only record
 * types 6 and 7. On acceptance, dialogAccepted passes the chosen record to processObjectInsert.
 * That method takes the StudioSlideHandler from the shared state repository, checks rights, places
 * or updates the picture, fires a ModelUserActionEvent with action 54 and makes the slide handler
 * reload. The button is enabled according to the ModuleRights entry of the same repository.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.dialog;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.allenium.client.organizer.module.ModelUserActionEvent;
import ch.valsatra.allenium.client.organizer.module.ModuleRightsInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog.DialogHandlerAdapter;
import ch.valsatra.allenium.client.organizer.module.archive.dialog.nonmodal.objectinsert.ObjectInsertDialog;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.SlideLinked;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.allenium.media.pslide.component.PSlidePicture;
import ch.valsatra.allenium.media.pslide.model.ModelPicture;
import ch.valsatra.allenium.media.pslide.model.SlideModelInterface;
import ch.valsatra.runtime.AppEnv;

import edu.umd.cs.piccolo.PNode;

import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

public class StudioDialogObjectSelectorHandler extends DialogHandlerAdapter {
	
	/** Transient data object deallocation handling */
	private transient boolean deallocated = false;

	/**
	 * The superclass release runs only once; the flag turns repeated calls, such as the one from
	 * finalize after an explicit call, into no-ops.
	 */
	public void _deallocate() {
		if (!this.deallocated) {	
			this.deallocated = true;
			super._deallocate();
		}
	}

	protected void finalize()
	{
		this._deallocate();
		super.finalize();
	}
	
	protected int getActionId() {
		return 52;
	}

	protected String getActionAsStr() {
		return "ACTION_INSERT_OBJECT";
	}

	/**
	 * Enabled only when a ModuleRights object is registered and allows this handler's action id
	 * under argument 3; a missing rights object leaves it disabled.
	 */
	public boolean isDisabled() {
		ModuleRightsInterface mr = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");
		if (mr != null) { if (mr.isActionAllowed(null, 3, this.getActionId())) { return false; } }
		return true;
	}
	
	public void dialogAccepted() {
		this.processObjectInsert(((ObjectInsertDialog)this.dialog).getSelectedRecord());
	}
	
	public void processObjectInsert(AcpNodeRecord record) {
		
		StudioSlideHandler studioObject;
		studioObject = (StudioSlideHandler) AppEnv.getStateRepository().get("StudioSlideHandler");
		// Without a slide handler there is no slide to work on, so the record is ignored.
		if (studioObject == null) { return; }

		// check insert rights
		ModuleRightsInterface rights = (ModuleRightsInterface) AppEnv.getStateRepository().get("ModuleRights");
		// Creating a new component needs action 52 allowed under argument 0, and a missing rights
		// object forbids it; replacing an already selected picture never consults this flag.
		boolean insertAllowed = (rights != null && rights.isActionAllowed(null, 0, 52));
		if (studioObject != null) {
			// On a linked slide with children, insertion also requires the first child's variable
			// category to be 5; the &= can only clear the flag.
			if (studioObject.getSlide() instanceof SlideLinked) {
				if (studioObject.getSlide().getChildrenCount() > 0) {
					insertAllowed &= ((SlideInterface) studioObject.getSlide().getChild(0)).getVariableCategory() == 5;
				}
			}
		}
		boolean insertInCellAllowed = true;

		// detect objectInsert compatibility

		SlideInterface comp = null;
		SlideInterface rcomp = null;
		// Only types 6 and 7 are handled, matching objectTypeInsertList; any other type leaves
		// comp and rcomp null and nothing changes.
		switch (record.getType()) {
			case 6:
			case 7:
				// A selected picture is updated in place, through its model when it has one, and
				// kept in rcomp for the reload branch below.
				if (studioObject.getSelected() instanceof PSlidePicture) {
					PSlidePicture c = (PSlidePicture) studioObject.getSelected();
					SlideModelInterface sm = c.getModel();
					if (sm!=null) {
						((ModelPicture)sm).replacePictureId(record.getId(), record.getType());
					} else {
						c.replacePictureId(record.getId(), record.getType());
					}
					rcomp = c;
				} else {
					if (insertAllowed) {
						PSlidePicture c = new PSlidePicture();
						c.setPictureId(record.getId(), record.getType());
						int width  = record.getAttributes().getInt("width");
						int height = record.getAttributes().getInt("height");
						PNode parent = studioObject.getSlide();
						double parentwidth = 0;
						double parentheight = 0;
						double parentx = 0;
						double parenty = 0;
						if (studioObject.getSelected() instanceof PSlideCell) {
							PNode cell = (PNode) studioObject.getSelected();
							parentx = cell.getX()-parent.getX();
							parenty = cell.getY()-parent.getY();
							parentwidth = cell.getWidth();
							parentheight = cell.getHeight();
						} else {
							parentx = parent.getX();
							parenty = parent.getY();
							parentwidth = parent.getWidth();
							parentheight = parent.getHeight();
						}
						// Scales the picture so that its larger ratio to the target area becomes a
						// quarter: for an 800x600 slide and a 400x300 picture, max(2, 2)/4 = 0.5
						// gives 200x150. A zero width or height attribute makes that ratio
						// infinite.
						double zoom = Math.max(parentwidth / width, parentheight / height) / 4;
						double scwidth = width * zoom;
						double scheight = height * zoom;

						// The origin is offset by half the scaled size, giving (parentx+100,
						// parenty+75) in the example above; setX and setY below set the position
						// again.
						c.setBounds(new Rectangle2D.Double(parentx + scwidth / 2, parenty + scheight / 2, scwidth, scheight));
						comp = c;
					}
				}
				break;
			default : break;
		}

		if (comp!=null) {
		
			// find parent
			PNode parent = studioObject.getSlide();
			int parentIndex = -1;
			// insertInCellAllowed is never changed from true, so a selected cell becomes the
			// parent, and parentIndex 0 marks that case.
			if ((insertInCellAllowed) && (studioObject.getSelected() instanceof PSlideCell)) {
				parent = (PNode) studioObject.getSelected();
				parentIndex = 0;
			}

			// add graphical shape
			double scwidth  = parent.getWidth() / 4;
			double scheight = parent.getHeight() / 4;
			PNode psc = (PNode) comp;
			// At slide level only x and y move, to a quarter of the slide size (200, 150 for
			// 800x600), and the scaled size is kept. Inside a cell the component is moved a
			// quarter of the way into the cell and resized to a quarter of the cell's size.
			if (parentIndex < 0) {
				psc.setX(scwidth);
				psc.setY(scheight);
			} else {
				psc.setX(parent.getX() + scwidth);
				psc.setY(parent.getY() + scheight);
				psc.setWidth(scwidth);
				psc.setHeight(scheight);
			}	
			parent.addChild(psc);
			
			// StudioDialogPropertyHandler rebuilds its panes on action 54; reloadSlide then runs
			// before handleSlideDataChanged.
			AppEnv.infoBus.fireInfoBusEvent(new ModelUserActionEvent(54, comp), null);
			
			studioObject.reloadSlide();
			studioObject.handleSlideDataChanged();
		} else
		if (rcomp!=null) {
			rcomp.loadModels(studioObject.getSlide().getManager());
			AppEnv.infoBus.fireInfoBusEvent(new ModelUserActionEvent(54, rcomp), null);
			studioObject.reloadSlide();
			studioObject.handleSlideDataChanged();
		}
	}

	protected void updateDialogContents() { }

	/**
	 * Record types offered by the insert dialog; they must match the cases handled in
	 * processObjectInsert.
	 */
	private final static int [] objectTypeInsertList = {
		6,
		7
		};
	
	protected DialogPanel createDialog() throws InstantiationException, IllegalAccessException {
		return new ObjectInsertDialog(objectTypeInsertList);
	}

	public ImageIcon getDisabledIcon() { return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_object_disabled_21.gif"); }

	public ImageIcon getIdleIcon() { return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_object_21.gif"); }

	public ImageIcon getPressedIcon() { return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_object_21.gif"); }

}
