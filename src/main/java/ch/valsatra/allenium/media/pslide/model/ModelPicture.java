package ch.valsatra.allenium.media.pslide.model;

import talnora.protocol.node.AcpNodeLobUpdateReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeUpdateReq;

import ch.valsatra.allenium.media.pslide.SlidePictureInterface;
import ch.valsatra.allenium.media.pslide.util.SlideLobData;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.PNode;

/**
 * Standard picture, svg and raster images model.
 */
public class ModelPicture extends ModelDefaultSlide
{

	private static final long serialVersionUID = 271570375580411545L;

	//
	// picture model
	//

	private transient boolean               deallocated;
	private transient InfoBusListener       imageDataUpdateListener;
	private transient long                  originalPictureId;
	private transient int                   originalPictureNodeType;
	/**
	 * A nonzero temporary id overrides the original one, both for loading and for
	 * getCurrentPictureId.
	 */
	private transient long                  tempPictureId;
	private transient int                   tempPictureNodeType;
	private transient long                  savedTempPictureId;
	private transient int                   savedTempPictureNodeType;
	private transient ModelPictureTypeInterface pictureModel;
	private transient int                   pictureNodeType;
	private         int		            scrollMode;


	/*-----------------------------------------------------------------
	 *
	 *  public and protected methods
	 *
	 *----------------------------------------------------------------*/

	@Override
	public void  _deallocate()
	{
		// This class keeps its own deallocated flag, apart from the base class's, so each level
		// releases once.
		if  (!deallocated)
		{
			deallocated = true;

			// Events and resources are released before super._deallocate clears manager, which
			// unloadResources needs to remove listeners.
			disableEvents();
			unloadResources();
		}

		super._deallocate();
	}


	@Override
	protected void  finalize()
	{
		_deallocate();
		super.finalize();
	}


	/**
	 * Get picture scroll mode
	 * @return picture scroll mode
	 */
	public int	 getScrollMode()
	{
		return  scrollMode;
	}


	/**
	 * Set picture scroll mode
	 * @param aMode picture scroll mode
	 */
	public void  setScrollMode(int aMode)
	{
		scrollMode = aMode;
	}


	@Override
	public String  getModelName()
	{
		// Types 6 and 7 have their own names. Any other type, including the initial 0, gives
		// MODEL_PICTURE.
		switch  (pictureNodeType)
		{
		case  6:
		{
			return "MODEL_IMAGE";
		}

		case  7:
		{
			return  "MODEL_SHAPE";
		}
		}

		//
		// picture model for any other node type
		//

		return  "MODEL_PICTURE";
	}


	@Override
	public void	 loadResources()
	{
		try
		{
			// Without manager or component this returns before super.loadResources, so children
			// are not visited either.
			if  ((manager == null) || (component == null))
			{
				return;
			}

			synchronized  (this)
			{
				//
				//  we check whether a proper image is associated to the picture record or not
				//

				try
				{
					SlidePictureInterface si = (SlidePictureInterface) component;

					//
					//  deallocate the previous picture model
					//

					if  (pictureModel instanceof Deallocate)
					{
						((Deallocate) pictureModel)._deallocate();
					}

					// The previous picture model is released and cleared on every call, even when
					// nothing new is loaded below.
					pictureModel = null;

					//
					// check whether the original picture id is set into the picture component
					//

					if  (originalPictureId == 0)
					{
						// Read from the component only while unset. replacePictureId resets it to
						// 0 so it is read again.
						originalPictureId = si.getPictureId();
					}

					boolean setOriginalPictureType = (tempPictureId == 0);
					// Loading is skipped for id 0 or when the component already holds its picture.
					long    pictureIdToLoad        = ((!setOriginalPictureType) ? tempPictureId : originalPictureId);

					//
					//  only load the picture at loadResources if the picture has not already been loaded
					//

					if  ((pictureIdToLoad != 0) && (!si.isPictureLoaded()))
					{
						//
						// query the stored picture
						//

						Object record = null;

						if  (pictureIdToLoad != 0)
						{
							record = manager.queryPictureRecord(pictureIdToLoad, si.getPictureType());
						}

						//
						// handle returned record. In case of image return the stored image. If image is not null
						// then use it, otherwise associate with node.
						//

						if  (record instanceof SlideLobData)
						{
							SlideLobData lob = (SlideLobData) record;

							// Only LOB data yields an image model. Either way the node type comes
							// from the LOB's node record.
							if  (lob.getLobData() != null)
							{
								//
								// set image data into the picture component
								//

								pictureModel = new ModelPictureImage(this, lob);
								record       = null;
							}
							else
							{
								//
								// save node record for later LOB association
								//

								record = lob.getNodeRecord();
							}

							pictureNodeType = lob.getNodeRecord().getType();
						}
						else if  (record instanceof AcpNodeRecord)
						{
							//
							// update type based on the node
							//

							pictureNodeType = 6;

							AcpNodeRecord pict = (AcpNodeRecord) record;

							if  (pict != null)
							{
								pictureNodeType = pict.getType();
							}

							// Type 7 gets a shape model. Other record types leave pictureModel
							// null.
							if  (pictureNodeType == 7)
							{
								pictureModel = new ModelPictureShape(this, pict);
							}
						}

						// The resolved type is stored for whichever id was loaded, so switching
						// ids can restore it.
						if  (setOriginalPictureType)
						{
							originalPictureNodeType = pictureNodeType;
						}
						else
						{
							tempPictureNodeType = pictureNodeType;
						}

						if  (imageDataUpdateListener == null)
						{
							imageDataUpdateListener = new ImageUpdateListener();
							manager.getInfoBus().addInfoBusListener(AcpNodeLobUpdateReq.class, imageDataUpdateListener);
							manager.getInfoBus().addInfoBusListener(AcpNodeUpdateReq.class, imageDataUpdateListener);
						}
					}
				}

				catch (Throwable ex)
				{
					Logging.logWarning(ex);
				}
			}
		}
		catch (Throwable ex)
		{
			// Failures outside the inner handler go to the status display. Children are still
			// loaded afterwards.
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}

		super.loadResources();
	}


	@Override
	public void	 unloadResources()
	{
		try
		{
			if  ((manager != null) && (imageDataUpdateListener != null))
			{
				manager.getInfoBus().removeInfoBusListener(AcpNodeLobUpdateReq.class, imageDataUpdateListener);
				manager.getInfoBus().removeInfoBusListener(AcpNodeUpdateReq.class, imageDataUpdateListener);
				imageDataUpdateListener = null;
			}
		}
		catch (Throwable ex)
		{
			Logging.logWarning(ex);
		}

		// pictureModel is cleared only when it can be deallocated. Other models remain set.
		if  (pictureModel instanceof Deallocate)
		{
			((Deallocate) pictureModel)._deallocate();
			pictureModel = null;
		}

		super.unloadResources();
	}


	/**
	 * Replace picture record id.
	 * @param aId new picture record id
	 * @param aRecordType new picture record type
	 */
	public void  replacePictureId(long aId, int aRecordType)
	{
		// Clearing the original id makes the next loadResources read it again from the component.
		originalPictureId       = 0;
		originalPictureNodeType = 0;

		SlidePictureInterface si = (SlidePictureInterface) component;

		if  (si != null)
		{
			si.replacePictureId(aId, aRecordType);
		}
	}


	/**
	 * Check picture validity
	 */
	public boolean  isPictureValid()
	{
		SlidePictureInterface si = (SlidePictureInterface) component;

		// Nothing to check counts as valid. Otherwise a picture model is needed, and without one
		// the picture is invalid.
		if  (((si != null) && (si.getPictureId() == 0)) || ((originalPictureId == 0) && (tempPictureId == 0)))
		{
			//
			// no explicit picture loading
			//

			return  true;
		}

		return  ((pictureModel == null) ? false : pictureModel.isPictureValid());
	}


	/**
	 * Get current picture id
	 * @return current picture id
	 */
	public long  getCurrentPictureId()
	{
		return  ((tempPictureId != 0) ? tempPictureId : originalPictureId);
	}


	/**
	 * Get original picture id
	 * @return original picture id
	 */
	public long  getOriginalPictureId()
	{
		return   originalPictureId;
	}


	/**
	 * Get picture node type
	 * @return picture node type
	 */
	public int  getPictureNodeType()
	{
		return  pictureNodeType;
	}


	/**
	 * Set current picture id
	 * @param aImageId picture id to set
	 * @param aFallbackTimeout picture loading fallback timeout
	 */
	public void  setCurrentPictureId(long aImageId, int aFallbackTimeout)
	{
		tempPictureId = aImageId;

		SlidePictureInterface si = (SlidePictureInterface) component;

		// Id 0 restores the original picture. The component must be set, or this throws
		// NullPointerException.
		if  (tempPictureId == 0)
		{
			si.replacePictureId(originalPictureId, originalPictureNodeType);
		}
		else
		{
			si.replacePictureId(tempPictureId, tempPictureNodeType);
		}

		// Loads immediately. The saved values record the id in effect after that load.
		loadResources();
		savedTempPictureId       = tempPictureId;
		savedTempPictureNodeType = tempPictureNodeType;
	}


	/*-----------------------------------------------------------------
	 *
	 *  private methods
	 *
	 *----------------------------------------------------------------*/

	/**
	 * Link to image model
	 */
	private class  ImageUpdateListener implements InfoBusListener
	{

		@Override
		public void  processInfoBusEvent(InfoBusEvent evt)
		{
			if  (deallocated || (component == null))
			{
				return;
			}

			try
			{
				long                    id    = 0;
				int                     type  = 1;
				SlidePictureInterface image = (SlidePictureInterface) component;

				//
				//  reloading image and replacing it into the view or ensuring that
				// the image is consistent with the image that is stored into the component
				//

				if  (evt instanceof AcpNodeLobUpdateReq)
				{
					AcpNodeLobUpdateReq message = (AcpNodeLobUpdateReq) evt;

					id   = message.getNode().getId();
					type = message.getNode().getType();
				}
				else
				{
					// Any event other than a LOB update is cast to AcpNodeUpdateReq. Other types
					// fail the cast and are only logged.
					AcpNodeUpdateReq message = (AcpNodeUpdateReq) evt;

					id   = message.getRecord().getId();
					type = message.getRecord().getType();
				}

				// Only a positive id matching the component's current picture triggers a reload,
				// run as a batch job.
				if  ((id > 0) && (id == image.getPictureId()))
				{
					image.replacePictureId(id, type);
					manager.addBatchJob(new Reloader());
				}
			}
			catch (Throwable ex)
			{
				Logging.logWarning(ex);
			}
		}

	}


	/**
	 * Reload and replace an image into the slide
	 */
	private class  Reloader extends ThreadPoolJobAdapter
	{

		@Override
		public String  getId()
		{
			return  "ModelPictureReloader";
		}


		@Override
		public void  executeInBackground()
		{
			if  (deallocated || (component == null))
			{
				return;
			}

			loadResources();
		}


		@Override
		public void  executeInEventThread()
		{
			// Repaints only if the job was not cancelled and the model is still live after the
			// background load.
			if  (deallocated || isCancelled() || (component == null))
			{
				return;
			}

			((PNode) component).repaint();
		}

	}

}
