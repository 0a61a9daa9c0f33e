/*
 * A fixed-size Piccolo page that shows a node's title, comment, data text and path, plus an
 * optional image slide, at positions taken from PageConstants. The text nodes are created in
 * setModel, so setModel must be called before setNodeInfo or setNodeData. When the user edits a
 * text node, a "text" property change goes to one shared listener, which passes the new text to
 * the matching model update. The selfEvent flag stops this when the page itself writes text. A
 * pickable slide reports a new image id to the model through "clientProperties" changes. A popup
 * edit handler is attached to the page, and each editable child is registered with it.
 */
package ch.valsatra.allenium.client.organizer.panel.middle.data.xmldata;

import ch.valsatra.allenium.client.gui.pane.page.PageConstants;
import ch.valsatra.allenium.client.gui.pane.page.PageInterface;
import ch.valsatra.allenium.client.gui.pane.page.PageModelInterface;
import ch.valsatra.allenium.client.organizer.panel.middle.data.handler.EditPopupMenuHandler;
import ch.valsatra.allenium.client.organizer.panel.middle.data.handler.PageObjectEditHandler;
import ch.valsatra.allenium.client.util.SizeDocumentFilter;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.piccolo.PTextEx;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.StringUtility;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.nodes.PText;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class XmlDataPage extends PNode implements PageInterface, Deallocate
{
    /////////////////////////////////////////////////////////////////////////////////////////
    // 
    // Serialisation 
    //
    /////////////////////////////////////////////////////////////////////////////////////////
    
    private static final long serialVersionUID=4985418935340851086L;

    /////////////////////////////////////////////////////////////////////////////////////////
    // 
    // instance variables
    //
    /////////////////////////////////////////////////////////////////////////////////////////

    transient private boolean deallocated;
	
    /**
     * Receives the edited values. It is null until setModel is called.
     */
    private PageModelInterface model;

	private PTextEx title;
	private PTextEx comment;
	private PTextEx data;
	
	/**
	 * True while the page writes text itself, so the listener ignores the property changes this
	 * causes.
	 */
	private boolean selfEvent;
	private PropertyChangeListener propertyListener;
	
	/**
	 * Added as an input listener on the page in the constructor. Child nodes are registered with
	 * it in setModel and setSlide.
	 */
	private EditPopupMenuHandler popupMenuHandler;	

	private Slide currentSlide;
	
    /////////////////////////////////////////////////////////////////////////////////////////
    // 
    // constructor
    //
    /////////////////////////////////////////////////////////////////////////////////////////
	
	public XmlDataPage()
	{
		// The page bounds are fixed at 596 by 842 whatever the content is.
		setBounds(0,0,596.0,842.0);
	    popupMenuHandler=new PageObjectEditHandler();
		this.addInputEventListener(popupMenuHandler);

	    propertyListener=new PropertyChangeListener()
	    {
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Programmatic updates are ignored. A null title means setModel has not been
				// called yet, so there is nothing to forward.
				if (selfEvent)
				{
					return;
				}
				if (title==null)
				{
					return;
				}
				final Object source=evt.getSource();
				if (evt.getPropertyName().equals("text"))
				{
					// The event source is compared by identity with the three text nodes to choose
					// between updateNodeTitle, updateNodeComment and updateNodeData.
					if (source==title)
					{
						if (model!=null)
						{
							String text=title.getText();
							model.updateNodeTitle(text);
						}
					}
					else if (source==comment)
					{
						if (model!=null)
						{
							String text=((PTextEx)evt.getSource()).getText();
							model.updateNodeComment(text);
						}
					}
					else if (source==data)
					{
						if (model!=null)
						{
							String text=((PTextEx)evt.getSource()).getText();
							model.updateNodeData(text);
						}
					}
				}
				else if (evt.getPropertyName().equals("clientProperties"))
				{
					// Only changes on the current slide are forwarded, and only when its "imageid"
					// attribute is a positive Long.
					if (source==currentSlide)
					{
						Long imageid=(Long)currentSlide.getAttribute("imageid");
						if (imageid!=null && imageid>0)
						{
							model.updateNodeImage(imageid);
						}
					}
				}
			}
	    };
	}
	
    /////////////////////////////////////////////////////////////////////////////////////////
    // 
    // page interface 
    //
    /////////////////////////////////////////////////////////////////////////////////////////

	public void _deallocate()
	{
		// Same run-once guard as in other pages. The model and the slide are released only on the
		// first call.
		if (!deallocated)
		{
			deallocated=true;

			if (model!=null)
			{
				if (model instanceof Deallocate)
				{
                    ((Deallocate)model)._deallocate();
                }
				model=null;
			}
			if (currentSlide!=null)
			{
				currentSlide._deallocate();
			}
			this.currentSlide=null;
		}
	}

	
	/**
	 * Runs deallocation when the node is garbage-collected, then the superclass finalize, whose
	 * exceptions are passed on.
	 */
	protected void finalize() throws Throwable
	{
		_deallocate();
		super.finalize();
	}
	
    public void setNodeInfo(String aTitle, String aComment)
	{
		try
		{
			// The flag is cleared in finally, so the listener starts working again even if setText
			// throws. title and comment are null until setModel has run.
			selfEvent=true;
			title.setText(aTitle);
			comment.setText(aComment);
		}
		finally
		{
			selfEvent=false;
		}
	}

	public void setPageNumber(int aNumber)
	{
	}
	
	public void setNodeData(String aData)
	{
		try
		{
			// The flag keeps this programmatic write from being sent back to the model as an edit.
			selfEvent=true;
			data.setText(aData);
		}
		finally
		{
			selfEvent=false;
		}
	}
	
	public void updateSlideDimension(Slide aSlide)
	{
	}
	
	public void setModel(PageModelInterface aModel)
	{
		// The model is assigned first because the create methods read their starting text and
		// editability from it.
		this.model=aModel;
		this.title=createTitle();
		// Listeners are added after each node has its starting text, so that text is not sent back
		// to the model.
		this.title.addPropertyChangeListener("text",propertyListener);
		this.comment=createComment();
		this.comment.addPropertyChangeListener("text",propertyListener);
		this.data=createData();
		this.data.addPropertyChangeListener("text",propertyListener);
		createPath();
		
		// Registering the editable text nodes lets the popup edit handler act on them. The path
		// node is not registered.
		this.popupMenuHandler.addNode(this.title);
		this.popupMenuHandler.addNode(this.comment);
		this.popupMenuHandler.addNode(this.data);
		
		invalidateFullBounds();
	}

	public void enforceClipBounds(boolean aValue)
	{
	}
	
	public void setSlide(Slide aSlide, int aType)
	{
		// The old slide is detached from the listener, the page and the popup handler, but it is
		// not deallocated.
		if (this.currentSlide!=null)
		{
			currentSlide.removePropertyChangeListener("clientProperties",propertyListener);
			this.removeChild(currentSlide);
			this.popupMenuHandler.removeNode(currentSlide);
			currentSlide=null;
		}
        this.currentSlide=aSlide;
		// The slide is moved to the image area's origin and scaled by the smaller of the two
		// factors, so it fits inside the area and keeps its aspect ratio. For example, an area of
		// 400x300 with a slide of 800x400 gives 0.5 and 0.75, so the scale is 0.5 and the result
		// is 400x200.
		aSlide.translate(PageConstants.XMLDATA_IAMGE_BOUNDS.getX(), PageConstants.XMLDATA_IAMGE_BOUNDS.getY());
        double width  = PageConstants.XMLDATA_IAMGE_BOUNDS.getWidth();
        double height = PageConstants.XMLDATA_IAMGE_BOUNDS.getHeight();
        double zoomX  = width/aSlide.getWidth();
        double zoomY  = height/aSlide.getHeight();
        aSlide.scale(Math.min(zoomX, zoomY));
		this.addChild(aSlide);
		// only slides of type 2 can be picked and edited
		boolean pickable=(aSlide!=null && aType==2);
		aSlide.setPickable(pickable);
		// Children are never pickable, so clicks land on the slide node as a whole.
		aSlide.setChildrenPickable(false);
		if (pickable)
		{
			// Only pickable slides report image changes and take part in the popup menu.
			aSlide.addPropertyChangeListener("clientProperties",propertyListener);
			popupMenuHandler.addNode(aSlide);
		}
	}

	public Slide getSlide()
	{
		return this.currentSlide;
	}
	
    /////////////////////////////////////////////////////////////////////////////////////////
    // 
    // instance methods
    //
    /////////////////////////////////////////////////////////////////////////////////////////

	public void paint(PPaintContext paintContext)
	{
		// The page bounds are filled with the paper colour on every paint, because no paint is set
		// on the node itself.
		Graphics2D g2d=paintContext.getGraphics();
		g2d.setColor(PageConstants.PAGE_PAPER_BACKGROUND);
		g2d.fill(getBoundsReference());
		super.paint(paintContext);
	}
	
    private PTextEx createTitle()
    {
    	PTextEx title = new PTextEx();
    	title.setConstrainWidthToTextWidth(false);
    	title.setConstrainHeightToTextHeight(false);
    	title.setFitToBounds(true);
    	title.setFont(PageConstants.XMLDATA_TITLE_FONT);
    	// Title and comment are each given a SizeDocumentFilter attribute, but the data node gets
    	// none.
    	title.addAttribute("DocumentFilter", new SizeDocumentFilter(1,40));
    	if (model!=null)
    	{
        	title.setText(model.getNodeTitle());
        	// The "PageEdit" attribute stores the model's editability as a string. It is "false"
        	// when there is no model.
        	title.addAttribute("PageEdit", StringUtility.booleanToString(model.isNodeEditable()));
    	}
    	else
    	{
        	title.addAttribute("PageEdit", "false");
    	}
		title.setBounds(PageConstants.XMLDATA_TITLE_BOUNDS);
		addChild(title);
        return title; 
    }

    private PTextEx createComment()
    {
    	PTextEx comment = new PTextEx();
    	comment.setConstrainWidthToTextWidth(false);
    	comment.setConstrainHeightToTextHeight(false);
    	comment.setFont(PageConstants.XMLDATA_COMMENT_FONT);
    	comment.addAttribute("DocumentFilter", new SizeDocumentFilter(4,1000));
    	if (model!=null)
    	{
        	comment.setText(model.getNodeComment());
        	comment.addAttribute("PageEdit", StringUtility.booleanToString(model.isNodeEditable()));
    	}
    	else
    	{
        	comment.addAttribute("PageEdit", "false");
    	}
		comment.setBounds(PageConstants.XMLDATA_COMMENT_BOUNDS);
		addChild(comment);
        return comment; 
    }

    private PTextEx createData()
    {
    	PTextEx data = new PTextEx();
    	data.setConstrainWidthToTextWidth(false);
    	data.setConstrainHeightToTextHeight(false);
    	data.setFont(PageConstants.XMLDATA_DATA_FONT);
    	// The data text wraps over several lines and fits its bounds. A greek threshold of 0 keeps
    	// it drawn as real text even at very small scales.
    	data.setMultiline(true);
    	data.setFitToBounds(true);
    	data.setGreekThreshold(0);
    	if (model!=null)
    	{
        	data.setText(model.getNodeData());
        	data.addAttribute("PageEdit", StringUtility.booleanToString(model.isNodeEditable()));
    	}
    	else
    	{
        	data.addAttribute("PageEdit", "false");
    	}
		data.setBounds(PageConstants.XMLDATA_DATA_BOUNDS);
		addChild(data);
        return data; 
    }

    private PNode createPath()
    {
    	// Plain PText with no listener and no popup registration, so the path is shown but never
    	// sent back to the model.
    	PText path = new PText();
    	path.setFont(PageConstants.XMLDATA_PATH_FONT);
    	if (model!=null)
    	{
        	path.setText(model.getNodePath());
    	}
		path.setBounds(PageConstants.XMLDATA_PATH_BOUNDS);
		addChild(path);
        return path; 
    }
}
