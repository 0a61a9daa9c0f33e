package ch.valsatra.allenium.media.pslide.component;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.piccolo.PColor;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PBounds;
import edu.umd.cs.piccolo.util.PPaintContext;
import edu.umd.cs.piccolo.util.PPickPath;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Cell: a group painting a background which shifts or resizes its children when the bounds of a contained text
 * change.
 * 
 */
public class PSlideCell extends PSlideGroup
{
    private static final long serialVersionUID = -5828203338893851588L;

    private transient boolean deallocated;

    private transient boolean selected;

    private PColor background2;

    private PColor selectionColor;

    private int backgroundIndex;

    private int layoutManagerId;

    /**
     * Text bounds.
     * 
     */
    private transient TextBoundsPropertyChangeListener textboundslistener =
            new TextBoundsPropertyChangeListener();

    /**
     * Text add.
     * 
     */
    private transient TextAddPropertyChangeListener textaddlistener = new TextAddPropertyChangeListener();

    /**
     * Constructor.
     */
    public PSlideCell()
    {
        // Registers the children listener so that text added later gets the bounds listener.
        installTextBoundsListener();
    }

    /**
     * @see edu.umd.cs.piccolo.PNode#_deallocate()
     */
    public void _deallocate()
    {
        deallocated = true;
        super._deallocate();
    }

    /**
     * @see edu.umd.cs.piccolo.PNode#finalize()
     */
    public void finalize()
    {
        // Marks the cell deallocated so both listeners ignore later events; any failure of the
        // superclass finalizer is swallowed.
        _deallocate();
        try
        {
            super.finalize();
        }
        catch (Throwable e)
        {}
    }

    /**
     * Read object.
     * 
     * @param in stream
     * 
     * @throws IOException 
     * @throws ClassNotFoundException 
     */
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // the transient listeners are not deserialized, recreate them
        textboundslistener = new TextBoundsPropertyChangeListener();
        textaddlistener = new TextAddPropertyChangeListener();
        // Registers the fresh listeners on the deserialized children and on the children property.
        installTextBoundsListener();
    }
    
    /**
     * Paint the cell background, using the second background if a background index is set.
     * 
     * {@inheritDoc}
     * 
     * @see edu.umd.cs.piccolo.PLayer#paint(edu.umd.cs.piccolo.util.PPaintContext)
     */
    public void paint(final PPaintContext aPaintContext)
    {
        if (model != null)
        {
            if (!model.isPaintingEnabled())
            {
                return;
            }
        }

        // A nonzero background index selects the second background. If no second background is
        // set, the first one is used, but a second background of type 0 paints nothing.
        if (backgroundIndex != 0 && background2 != null)
        {
            if (background2.getType() != 0)
            {
                Graphics2D g = aPaintContext.getGraphics();
                g.setPaint(background2.getPaint(getBoundsReference()));
                g.fill(getBoundsReference());
            }
        }
        else
        {
            if (background != null && background.getType() != 0)
            {
                Graphics2D g = aPaintContext.getGraphics();
                g.setPaint(background.getPaint(getBoundsReference()));
                g.fill(getBoundsReference());
            }
        }
    }

    /**
     * Background color 2.
     * 
     * @param aColor
     */
    public void setBackground2(final PColor aColor)
    {
        background2 = aColor;
    }

    /**
     * Background color 2.
     * 
     * @return color
     */
    public PColor getBackground2()
    {
        // Falls back to the first background while no second one is set.
        if (background2 != null)
        {
            return background2;
        }
        else
        {
            return background;
        }
    }

    /**
     * Layout manager id.
     * 
     * @param aId
     */
    public void setLayoutManagerId(final int aId)
    {
        layoutManagerId = aId;
        // Removing before installing keeps the children listener registered at most once.
        removeTextBoundsListener();
        installTextBoundsListener();
    }

    /**
     * Layout manager id.
     * 
     * @return layout manager id
     */
    public int getLayoutManagerId()
    {
        return layoutManagerId;
    }
    
    /**
     * If there is no model then paint. Otherwise only paint if painting is enabled in the model. The painting is
     * clipped to the bounds of the cell.
     *
     * {@inheritDoc} 
     * 
     */
    public void fullPaint(final PPaintContext paintContext)
    {
        if (model != null)
        {
            if (!model.isPaintingEnabled())
            {
                return;
            }
        }

        Rectangle2D clip = getBounds();
        // Clips the children to the cell bounds; the clip pushed here must be popped after
        // painting.
        paintContext.pushClip(clip);
        super.fullPaint(paintContext);
        paintContext.popClip(clip);
    }    
    
    /**
     * In studio mode a cell is only pickable near its bottom edge.
     * 
     * 
     */
    protected boolean pick(final PPickPath pickPath)
    {
        if (manager != null && manager.isStudioMode())
        {
            // Studio mode hits only within 4 units of the bottom edge: a cell at y 100 with height
            // 50 picks for pick bounds y from 146 to 154.
            double delta = Math.abs(pickPath.getPickBounds().y - (getY() + getHeight()));
            if (delta <= 4)
            {
                return true;
            }
            return false;
        }
        else
        {
            return super.pick(pickPath);
        }
    }

    /**
     * The cell is a sticky component.
     * 
     * {@inheritDoc}
     * 
     * @return <code>true</code>
     */
    public boolean isStickyComponent()
    {
        return true;
    }

    /**
     * The cell is interactive.
     * 
     * {@inheritDoc}
     * 
     * @return <code>true</code>
     */
    public boolean isInteractive()
    {
        return true;
    }

    /**
     * @see ch.valsatra.allenium.media.pslide.component.PSlideComponent#getComponentName()
     */
    public String getComponentName()
    {
        return "COMP_CELL";
    }

    /**
     * Selected.
     * 
     * @param aFlag
     */
    public void setSelected(final boolean aFlag)
    {
        selected = aFlag;
        repaint();
    }

    /**
     * Background index.
     * 
     * @param aIndex
     */
    public void setBackgroundIndex(final int aIndex)
    {
        backgroundIndex = aIndex;
    }

    /**
     * Install text bounds listener.
     *
     */
    private void installTextBoundsListener()
    {
        // Children are copied to an array so the loop runs over a snapshot.
        List children = getChildrenReference();
        PNode[] nodes = new PNode[children.size()];
        nodes = (PNode[]) children.toArray(nodes);

        // walk through the children of the cell to install the listener
        for (PNode child : nodes)
        {
            if (child instanceof PSlideText)
            {
                // be sure to have the listener once at most
                child.removePropertyChangeListener("constrain bound to text size", textboundslistener);
                child.addPropertyChangeListener("constrain bound to text size", textboundslistener);
            }
        }
        addPropertyChangeListener("children", textaddlistener);
    }

    /**
     * Remove text bounds listener.
     *
     */
    private void removeTextBoundsListener()
    {
        removePropertyChangeListener("children", textaddlistener);

        List children = getChildrenReference();
        PNode[] nodes = new PNode[children.size()];
        nodes = (PNode[]) children.toArray(nodes);

        for (PNode child : nodes)
        {
            child.removePropertyChangeListener("constrain bound to text size", textboundslistener);
        }
    }

    /**
     * When the bounds of a text child change, shift or resize the children overlapping the changed region.
     * 
     * 
     */
    private class TextBoundsPropertyChangeListener implements Serializable, PropertyChangeListener
    {
        /** Serial version uid. */
        private static final long serialVersionUID = -3358075469970994777L;

        /**
         * Property changed of a child text component in a cell. Children below the text are moved by the change of
         * height, children overlapping it in y are moved or resized. The accumulated change of height is kept as an
         * attribute on the text component.
         * 
         * @param arg0 event
         */
        public void propertyChange(final PropertyChangeEvent arg0)
        {
            // ignore changes once deallocated
            if (deallocated)
            {
                return;
            }

            PNode source = (PNode) arg0.getSource();
            // a text no longer in this cell drops the listener and changes nothing
            if (source.getParent() != PSlideCell.this)
            {
                source.removePropertyChangeListener("constrain bound to text size", this);
                return;
            }
            PBounds oldbounds = (PBounds) arg0.getOldValue();
            PBounds newbounds = (PBounds) arg0.getNewValue();
            double y0 = oldbounds.getY();
            double y1 = oldbounds.getY() + oldbounds.getHeight();
            // The accumulated height change is stored on the text, keyed by this listener.
            Double vector = (Double) source.getAttribute(this);

            // be sure the vector is always valid
            if (y0 == y1)
            {
                // 1 is minimum
                y1++;
            }

            double dh = newbounds.getHeight() - oldbounds.getHeight();
            if (dh == 0)
            {
                // An unchanged height returns before the accumulated change is touched.
                return;
            }

            List children = getChildrenReference();
            PNode[] nodes = new PNode[children.size()];
            nodes = (PNode[]) children.toArray(nodes);

            // check area
            double delta = 0;

            // The changed region lies at the old bottom edge. Old y 10 and height 20 growing by 5
            // gives [30, 35]; shrinking by 5 gives [25, 30].
            if (dh > 0)
            {
                double s1 = y1;
                double e1 = s1 + dh;

                delta = computeOverlapingDelta(source, s1, e1, dh, nodes);
            }
            else
            {
                double s1 = y1 + dh;
                double e1 = y1;

                delta = computeOverlapingDelta(source, s1, e1, dh, nodes);
            }

            double newvector;
            // Growing by 5 and then shrinking by 5 brings the sum to 0, which removes the
            // attribute.
            if (vector == null)
            {
                newvector = dh;
            }
            else
            {
                newvector = vector.doubleValue() + dh;
            }
            // keep the accumulated change of height on the source, removed when it is zero
            source.addAttribute(this, newvector == 0 ? null : newvector);

            // if no delta then no need to shift components
            if (delta == 0)
            {
                // The accumulated change stays recorded even when nothing moves.
                return;
            }

            for (PNode child : nodes)
            {
                if (source == child)
                {
                    continue;
                }

                double x0 = child.getX();
                double width = child.getWidth();
                double y2 = child.getY();
                double height = child.getHeight();
                double y3 = y2 + child.getHeight();

                // Children starting at or below the old text bottom (y1, possibly raised by one)
                // are shifted. Those above it are handled only when they overlap the old text
                // span.
                if (y2 >= y1)
                {
                    // only movable components are shifted
                    if (child instanceof SlideInterface && ((SlideInterface) child).getMoveable())
                    {
                        // shift below, height unchanged
                        child.setBounds(x0, y2 + delta, width, height);
                    }
                }
                else
                    // overlapping in y with the old text bounds
                    if ((y2 >= y0 && y2 <= y1) || (y3 >= y0 && y3 <= y1) || (y2 <= y0 && y3 >= y1))
                    {
                        // texts constrained to their text height are not changed
                        if (!(child instanceof PSlideText) || !((PSlideText) child).isConstrainHeightToTextHeight())
                        {
                            if (child instanceof PSlideLine)
                            {
                                if (((SlideInterface) child).getMoveable())
                                {
                                    // shift overlapping line, height unchanged
                                    child.setBounds(x0, y2 + delta, width, height);
                                }
                            }
                            // other resizeable components grow with the text
                            else if (child instanceof SlideInterface && ((SlideInterface) child).getResizeable())
                            {
                                child.setBounds(x0, y2, width, height + delta);
                            }
                        }
                    }
            }

            // Only layout manager id 1 grows the cell; with any other id the children move but the
            // cell bounds stay.
            if (layoutManagerId == 1)
            {
                // grow the cell by the same delta
                PBounds cellbounds = getBoundsReference();
                setBounds(cellbounds.getX(), cellbounds.getY(), cellbounds.getWidth(), cellbounds.getHeight() + delta);
            }
        }

        /**
         * Computes the overlaping delta. The region is the union of the changed regions of the other children
         * overlapping [s1, e1]; if there is none, the delta is the change of height.
         * 
         * @param source source
         * @param s1 s1
         * @param e1 e1
         * @param dh delta height
         * @param nodes nodes
         * 
         * @return overlapping delta
         */
        private double computeOverlapingDelta(final PNode source, final double s1, final double e1,
                final double dh, final PNode[] nodes)
        {
            // area to test
            double su = 0;
            double eu = 0;

            for (PNode child : nodes)
            {
                if (source == child)
                {
                    continue;
                }

                // only component where this changing vector exist and is positive
                Double childvector = (Double) child.getAttribute(this);
                // Only children carrying a non-negative accumulated change count. The region of
                // such a child runs from its bottom minus that change up to its bottom.
                if (childvector == null || childvector <0)
                {
                    continue;
                }

                double e2 = child.getY() + child.getHeight();
                double s2 = e2 - childvector;

                // Regions that only touch at an edge do not overlap.
                if (e1 <= s2 || e2 <= s1)
                {
                    continue;
                }

                // in first step, just determine the area
                if (su == 0 && eu == 0)
                {
                    su = s2;
                    eu = e2;
                }
                else
                {
                    su = Math.min(su, s2);
                    eu = Math.max(eu, e2);
                }
            }

            double delta = 0;
            // su and eu both zero mean that no overlapping region was found.
            if (su != 0 || eu != 0)
            {
                // only the part beyond the overlapping region
                if (e1 > eu)
                {
                    // Text region [30, 35] against another child's grown region [25, 33] gives a
                    // delta of 2; if e1 does not pass eu the delta stays 0.
                    delta = dh > 0 ? e1 - eu : eu - e1;
                }
            }
            else
            {
                // no overlappping delta
                delta = dh;
            }

            return delta;
        }
    }

    /**
     * Text add.
     * 
     */
    private class TextAddPropertyChangeListener implements Serializable, PropertyChangeListener
    {
        /** Serial version uid. */
        private static final long serialVersionUID = -4989533112725428851L;

        /**
         * Children of the cell changed. Install the text bounds listener on the text children, except in studio mode.
         * 
         * @param arg0 event
         */
        public void propertyChange(final PropertyChangeEvent arg0)
        {
            // ignore changes once deallocated
            if (deallocated)
            {
                return;
            }

            // In studio mode, new children get no text bounds listener.
            if (model != null && model.getManager().isStudioMode())
            {
                return;
            }

            // The event's new value is the children list. Only text children get the listener, and
            // listeners on removed children are dropped at their next bounds change.
            List children = (List) arg0.getNewValue();
            PNode[] nodes = new PNode[children.size()];
            nodes = (PNode[]) children.toArray(nodes);

            for (PNode child : nodes)
            {
                if (child instanceof PSlideText)
                {
                    // be sure to have the listener once at most
                    child.removePropertyChangeListener("constrain bound to text size", textboundslistener);
                    child.addPropertyChangeListener("constrain bound to text size", textboundslistener);
                }
            }
        }
    }
}
