/*
 * A scroll pane holding a Piccolo canvas whose layer carries one page container that it positions
 * and scales. A refit runs when the panel is resized, when a page is added or removed, when the
 * container is replaced, on the first validate, and when the fit-to-page state changes in the
 * application state repository. In fit mode the container is scaled so that one page fits the
 * viewport; otherwise it is centered at scale 1 unless the user is panning or zooming. The
 * repository listener stays registered until _deallocate runs.
 */
package ch.valsatra.allenium.client.gui.pane.page;

import ch.valsatra.allenium.client.gui.pane.page.handler.AlleniumPanEventHandler;
import ch.valsatra.allenium.client.gui.pane.page.handler.AlleniumZoomEventHandler;
import ch.valsatra.allenium.client.gui.pane.page.handler.ZoomAndPanCursorListener;
import ch.valsatra.allenium.client.gui.toolbox.handler.LatchHandlerInterface;
import ch.valsatra.allenium.media.pslide.swing.PSwingCanvas;
import ch.valsatra.piccolo.PNoTranslateScrollDirector;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.StateRepositoryListener;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolox.swing.PScrollPane;
import edu.umd.cs.piccolox.swing.PViewport;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.border.EmptyBorder;

public class PagePanel
	extends PScrollPane
	implements Deallocate
{
	private static final long serialVersionUID = -2212550806462229202L;
	/**
	 * Lets the first validate trigger exactly one refit; before layout, the viewport size is 0 and
	 * a refit returns early.
	 */
	private boolean validated;
	private transient boolean deallocated;
	private transient PageContainer container;
	private transient PSwingCanvas canvas;
	private transient ZoomAndPanCursorListener cursorListener;
	private transient StateRepositoryListener fitPageListener;
	private transient ComponentListener boundsListener;

	public PagePanel()
	{
		super();
		setBorder(new EmptyBorder(0,0,0,0));

		canvas = new PSwingCanvas();
		canvas.setBorder(new EmptyBorder(0,0,0,0));
		canvas.setOpaque(true);

		container = new PageContainer();
		((PViewport)getViewport()).setScrollDirector(new PNoTranslateScrollDirector());

		canvas.getLayer().addChild(container);
		getViewport().setView(canvas);

		boundsListener = new ComponentListener()
		{
			public void componentResized(ComponentEvent e)
			{
				updateFitToPageSize();
			}

			public void componentMoved(ComponentEvent e) {}
			public void componentShown(ComponentEvent e) {}
			public void componentHidden(ComponentEvent e) {}
		};
		addComponentListener(boundsListener);

		fitPageListener = new StateRepositoryListener()
		{
			public void repositoryChanged(String key)
			{
				 updateFitToPageSize();
			}
		};

		// _deallocate removes this same listener instance under the same key.
		AppEnv.getStateRepository().addRepositoryListener("ACTION_FIT_TO_PAGE", fitPageListener);

		canvas.setPanEventHandler(new AlleniumPanEventHandler());
		canvas.setZoomEventHandler(new AlleniumZoomEventHandler());
		// Its panning and zooming state decides whether a refit may move the container when fit
		// mode is off.
		cursorListener = new ZoomAndPanCursorListener(canvas);
	}
	
	/**
	 * The container is deallocated first, which also deallocates its pages; then the cursor
	 * listener, the repository registration and the canvas are released.
	 */
	public void _deallocate()
	{
		if (deallocated == false)
		{
			deallocated = true;
			
			if (container != null)
			{
				container._deallocate();
				container = null;
			}
			
			if (cursorListener != null)
				cursorListener._deallocate();

			if (fitPageListener != null)
				AppEnv.getStateRepository().removeRepositoryListener("ACTION_FIT_TO_PAGE", fitPageListener);

			if (canvas != null)
				canvas._deallocate();
		}
	}

	protected void finalize()
	throws Throwable
	{
		_deallocate();
		super.finalize();
	}

	public void addPage(PageInterface aPage)
	{
		container.addChild((PNode) aPage);
		updateFitToPageSize();
	}

	public void removePage(PageInterface aPage)
	{
		container.removeChild((PNode) aPage);
		updateFitToPageSize();
	}

	/**
	 * Unlike addPage and removePage, this triggers no refit.
	 */
	public void removeAllPages()
	{
		container.removeAllChildren();
	}

	/**
	 * Reports portrait when there is no container.
	 */
	public boolean isPortrait()
	{
		if (container != null && container.isPortrait() == false)
			return false;
		else
			return true;
	}

	public PageContainer getPageContainer()
	{
		return container;
	}

	/**
	 * The old container is detached from the layer (a failure there is only logged), deallocated
	 * along with its pages, and the cursor is reset. Passing null leaves the canvas with no
	 * container.
	 */
	public void setPageContainer(PageContainer aContainer)
	{
		if (container != null)
		{
			try
			{
				canvas.getLayer().removeChild(container);
			}
			catch (Throwable ex)
			{
				Logging.logWarning(ex);
			}
			
			container._deallocate();
			canvas.resetCursor();
		}

		container = aContainer;
		
		if (container != null)
		{
			canvas.getLayer().addChild(container);
			updateFitToPageSize();
		}
	}
	
	public void validate()
	{
		super.validate();

		if (!validated)
		{
			validated = true;
			updateFitToPageSize();
		}
	}

	/**
	 * The camera is reset to scale 1 and offset 0 first, so only the container's offset and scale
	 * decide placement. The method returns early if the viewport has no size yet or there is no
	 * page.
	 */
	public void updateFitToPageSize()
	{
		if (container == null)
			return;

		final LatchHandlerInterface state = (LatchHandlerInterface) AppEnv.getStateRepository().get("ACTION_FIT_TO_PAGE");
		final boolean fitPage = state != null && state.isLatched();
		final PCamera camera = canvas.getCamera();

		camera.setViewScale(1);
		camera.setViewOffset(0, 0);

		double width = getViewport().getWidth();
		double height = getViewport().getHeight();

		if (width == 0 || height == 0)
			return;

		double pageWidth = container.getPreferredPageWidth();
		double pageHeight = container.getPreferredPageHeight();

		if (pageWidth == 0 || pageHeight == 0)
		{
			return;
		}

		if (!fitPage)
		{
			// While the user pans or zooms, the container's offset and scale are left unchanged.
			if (!cursorListener.isPanningZooming())
			{
				double pageX = (width-pageWidth)/2;
				double pageY = (height-pageHeight)/2;
	
				container.setOffset(pageX, pageY);
				container.setScale(1);
			}
		}
		else
		{
			// The zoom is the smaller of the two viewport-to-page ratios; the preferred size
			// already includes the 5-point shadow, so the page grows by 25 more. Example: a
			// 800x600 viewport and a 601x847 preferred page give min(800/626, 600/872) ≈ 0.688, a
			// scaled page of about 413.5x582.8, and a centered offset of about (193.2, 8.6).
			double zoom = Math.min(width/(pageWidth+PageConstants.PAGE_GAP-PageConstants.PAGE_SHADOW_SIZE), height/(pageHeight+PageConstants.PAGE_GAP-PageConstants.PAGE_SHADOW_SIZE));
			pageWidth *= zoom;
			pageHeight *= zoom;

			// Centering uses the scaled page size; otherwise the container is pinned to the
			// top-left corner.
			if (container.isCentered())
			{
				double pageX = (width-pageWidth)/2;
				double pageY = (height-pageHeight)/2;
	
				container.setOffset(pageX, pageY);
			}
			else
				container.setOffset(0, 0);

			container.setScale(zoom);
		}
	}

	public PSwingCanvas getCanvas()
	{
		return canvas;
	}
}
