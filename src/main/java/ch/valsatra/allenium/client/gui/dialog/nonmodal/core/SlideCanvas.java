/*
 * Displays one slide on a Piccolo canvas, inside a SlideNode held on the canvas layer. setSlide
 * queues a SlideBackgroundLoader on the AppEnv batch queue. The loader fetches the node record
 * from NodeCache, builds the slide with createSlide, and loads its models and resources off the
 * event thread. Back on the event thread, it hands the result to processSlideBackgroundLoaded,
 * which installs the slide scaled to the last requested size. slideWidth and slideHeight are
 * shared by setSlide, rescaleSlide and that completion step. A slide that arrives after
 * cancellation or deallocation is released instead of shown.
 */
package ch.valsatra.allenium.client.gui.dialog.nonmodal.core;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.runtime.SettingsManager;
import ch.valsatra.allenium.client.runtime.cache.NodeCache;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.model.SlideManagerInterface;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.allenium.protocol.AcpRecordConstants;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;

import java.awt.Dimension;

/**
 * Canvas showing a single slide, loaded in the background.
 */
public class	SlideCanvas extends PCanvas implements Deallocate {
	private static final long serialVersionUID = -4855397079165245450L;

	/**
	 * Checked when a load completes, so a slide finishing after release is freed rather than
	 * displayed.
	 */
	private	transient boolean				deallocated;
	/**
	 * The pending load job; its id is used to take it off the batch queue, and it is cleared when
	 * the load completes.
	 */
	private	transient SlideBackgroundLoader	loader;
	private	SlideNode						slideNode;
	/**
	 * Last requested size, used to scale a slide that finishes loading after the request.
	 */
	private	double							slideWidth;
	private	double							slideHeight;
	private String							moduleType;

	public SlideCanvas(String aModuleType) {
		super();
		setOpaque(false);

		moduleType = aModuleType;
		slideNode = new SlideNode();
		// The node stays on the layer for the canvas's lifetime; later calls only swap the slide
		// beneath it.
		getLayer().addChild(slideNode);
	}

	public void _deallocate() {
		if (!deallocated) {
			deallocated = true;

			if (loader != null) {
				// Takes the pending job off the batch queue by id before the current slide is
				// released.
				AppEnv.removeBatchJob(loader.getId());
				loader = null;
			}

			slideNode._deallocate();
		}
	}

	public void setSlide(
		long						aSlideId,
		SlideManagerInterface		aSlideManager,
		double						aWidth,
		double						aHeight
	) {
		// update the preffered size
		setPreferredSize(new Dimension((int)aWidth, (int)aHeight));

		// remove any outstanding loads
		if (loader != null) {
			// Removes the earlier request's job from the batch queue by id before a new job is
			// queued.
			AppEnv.removeBatchJob(loader.getId());
		}

		slideWidth = aWidth;
		slideHeight = aHeight;

		// launch the load
		if (aSlideId == 0) {
			// Slide id 0 starts no load: setSlide(null, ...) removes the current slide and adds
			// nothing.
			slideNode.setSlide(null, aWidth, aHeight);
		}
		else {
			loader = new SlideBackgroundLoader(aSlideId, aSlideManager);
			AppEnv.addBatchJob(loader);
		}
	}

	public void rescaleSlide(double aWidth, double aHeight) {
		slideWidth = aWidth;
		slideHeight = aHeight;
		slideNode.rescaleSlide(aWidth, aHeight);
	}

	/**
	 * Shows the loaded slide, reporting any load exception.
	 */
	protected void processSlideBackgroundLoaded(
		Throwable		exception,
		Slide			aSlide
	) {
		// done with the loader
		loader = null;

		// After deallocation, the loaded slide belongs to no one, so it is freed here.
		if (deallocated) {
			if (aSlide != null) {
				aSlide._deallocate();
			}

			return;
		}

		if (exception != null) {
			// The exception is reported through the info bus, but the slide is still installed; if
			// loading failed before a slide was built, it is null and the node is just cleared.
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(exception));
		}

		slideNode.setSlide(aSlide, slideWidth, slideHeight);
		slideNode.repaint();
	}

	/**
	 * Background job loading a slide and its resources.
	 */
	protected class	SlideBackgroundLoader extends ThreadPoolJobAdapter {
		private String					id;
		private long					nodeId;
		private AcpNodeRecord			record;
		private Slide					slide;
		private Throwable				exception;
		private SlideManagerInterface	manager;

		public SlideBackgroundLoader(
			long						aNodeId,
			SlideManagerInterface		aManager
		) {
			super();

			nodeId = aNodeId;
			manager = aManager;

			// initialize the id
			getId();
		}

		/**
		 * @see ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter#executeInBackground()
		 */
		public void executeInBackground() {
			// Runs on a pool thread; executeInEventThread later delivers the fields set here.
			try {
				// retrieve from the node cache
				record = NodeCache.queryNodeRecord(nodeId);

				// create the slide
				if (record != null) {
					slide = createSlide(record, moduleType);
				}

				// Cancellation is checked between the loading steps to stop early; a slide already
				// built is freed in executeInEventThread.
				if (isCancelled() || slide == null) {
					return;
				}

				// now load the slide contents
				slide.loadModels(manager);
				if (isCancelled()) {
					return;
				}

				// load the slide's resources
				slide.getModel().loadResources();
			}
			catch (Throwable ex) {
				// Any Throwable is kept and reported from the event thread instead of escaping the
				// pool thread.
				exception = ex;
			}
		}

		/**
		 * @see ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter#executeInEventThread()
		 */
		public void executeInEventThread() {
			// A cancelled job frees its slide rather than showing it.
			if (isCancelled()) {
				if (slide != null) {
					slide._deallocate();
				}
			}
			else {
				processSlideBackgroundLoaded(exception, slide);
			}
		}

		public String getId() {
			if (id == null) {
				StringBuffer sb = new StringBuffer();
				sb.append("PeviewDialogSlideLodaer");
				// The id is built once and cached, so removeBatchJob receives the same string the
				// job carried when it was added.
				sb.append(hashCode());

				id = sb.toString();
			}

			return id;
		}
	}

	/**
	 * Node holding the current slide, scaled to fit.
	 */
	private class	SlideNode extends PNode implements Deallocate {
		private static final long serialVersionUID = -6669220259253265881L;

		/**
		 * Owned by the node: it is freed when replaced by setSlide or when the node is
		 * deallocated.
		 */
		private	Slide	currentSlide;

		public SlideNode() {
			super();
		}

		public void _deallocate() {
			// A failure while releasing is logged, not thrown, so canvas cleanup continues.
			if (currentSlide != null) {
				// just log the exception
				try {
					removeAllChildren();
					currentSlide._deallocate();
					currentSlide = null;
				}
				catch (Throwable ex) {
					Logging.logWarning(ex);
				}
			}
		}

		protected void finalize() throws Throwable {
			_deallocate();
			super.finalize();
		}

		public void setSlide(Slide aSlide, double aWidth, double aHeight) {
			// The old slide is removed and freed first; if that throws, the warning is logged and
			// the new slide is still added.
			if (currentSlide != null) {
				// just log the exception
				try {
					removeAllChildren();
					currentSlide._deallocate();
					currentSlide = null;
				}
				catch (Throwable ex) {
					Logging.logWarning(ex);
				}
			}

			if (aSlide != null) {
				currentSlide = aSlide;
				addChild(aSlide);
				rescaleSlide(aWidth, aHeight);
			}
		}

		public void rescaleSlide(double aWidth, double aHeight) {
			SlideCanvas.this.setPreferredSize(new Dimension((int)aWidth, (int)aHeight));

			if (currentSlide != null) {
				double width = currentSlide.getWidth();
				double height = currentSlide.getHeight();

				// The smaller ratio fits the whole slide: an 800x600 slide in 400x400 gives zoomx
				// 0.5 and zoomy about 0.67, so zoom is 0.5 and the slide shows at 400x300.
				double zoomx = aWidth / width;
				double zoomy = aHeight / height;
				double zoom = Math.min(zoomx, zoomy);

				currentSlide.setScale(zoom);
			}
		}
	}

	/**
	 * Creates a slide for the given node record; returns an empty slide on failure.
	 */
	public static Slide	createSlide(AcpNodeRecord aRecord, String aModuleType) {
		// based on node type
		switch (aRecord.getType()) {
		// Record types 3 to 5 carry slide XML in their data, which xmlToSlide parses.
		case 3:
		case 4:
		case 5:
			try {
				return SlideUtility.xmlToSlide(aRecord.getData());
			}
			catch (Throwable ex) {
				Logging.logWarning(ex);
			}

			break;
		// Types 6 and 7 become an image slide with the record's own id and type, sized from its
		// width and height attributes.
		case 6:
		case 7:
			try {
				AcpDataInterfaceMap	attrs = aRecord.getAttributes();
				int					width = attrs.getInt("width");
				int					height = attrs.getInt("height");

				return SlideUtility.createImageSlide(aRecord.getId(), aRecord.getType(),	width, height, null);
			}
			catch (Throwable ex) {
				Logging.logWarning(ex);
			}

			break;
		default:
			try {
				AcpDataInterfaceMap	attr = aRecord.getAttributes();
				// For other types the slide shows the record's image; an image id of 0 is replaced
				// by the SettingsManager default for the module type and the type's name in
				// nodeIdNameMap.
				long				imageid = aRecord.getImageId();

				// retrieve an appropriate image for the node
				if (imageid == 0) {
					// retrieve the default image from the settings manager
					SettingsManager sm = (SettingsManager)AppEnv.getStateRepository().get(
							"SettingsManager");

					// retrieve the image from the settings manager
					if (sm != null) {
						imageid = sm.getDefaultImage(
								aModuleType,
								AcpRecordConstants.nodeIdNameMap.get(aRecord.getType()));
					}
				}

				// retrieve the size of the image
				int	width = 200;
				int	height = 200;

				if (imageid != 0) {
					try {
						AcpNodeRecord	r = NodeCache.queryNodeRecord(imageid);
						attr = r.getAttributes();
						width = attr.getInt("width");
						height = attr.getInt("height");
					}
					catch (Throwable ex) {
						Logging.logWarning(ex);
					}
				}

				// create a slide for the image
				return SlideUtility.createImageSlide(imageid, 6,	width, height, null);
			}
			catch (Throwable ex) {
				Logging.logWarning(ex);
			}
			// Each branch logs its failure and breaks out, which makes the empty Slide below the
			// result.
			break;
		}

		// empty slide
		return new Slide();
	}
}
