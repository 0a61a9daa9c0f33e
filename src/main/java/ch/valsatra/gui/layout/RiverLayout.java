package ch.valsatra.gui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RiverLayout<br>
 * Lets components flow left to right like words in a text. Each component is added with a
 * constraint string through <code>add(String, Component)</code>; its tokens, separated by spaces
 * or commas, are:
 * <ul>
 * <li><code>br</code> starts a new line, <code>p</code> a new paragraph (a line with extra space
 * above)</li>
 * <li><code>tab</code> moves the component to the next tab stop; the n-th tab stop lies at the same
 * x in every line</li>
 * <li><code>hfill</code> stretches the component over the width left in its line,
 * <code>vfill</code> stretches its line over the height left in the container</li>
 * <li><code>left</code>, <code>center</code>, <code>right</code> align the component's line</li>
 * <li><code>vtop</code>, <code>vcenter</code> align the component in its line; it sits at the
 * bottom otherwise</li>
 * </ul>
 * The whole content keeps a margin of one gap to the container's insets.
 */
public class RiverLayout implements LayoutManager
{
	private static final int	ALIGN_LEFT			= 0;
	private static final int	ALIGN_CENTER		= 1;
	private static final int	ALIGN_RIGHT			= 2;
	private static final int	ALIGN_BOTTOM		= 0;
	private static final int	ALIGN_TOP			= 1;
	private static final int	ALIGN_VCENTER		= 2;

	/** Gap between components of a line, between lines and to the insets. */
	private static final int	GAP					= 5;
	/** Gap above a paragraph. */
	private static final int	PARAGRAPH_GAP		= 3 * GAP;

	private Map<Component, Constraint>	constraints	= new HashMap<Component, Constraint>();

	/** Constraint<br> the parsed tokens of one component */
	private static class Constraint
	{
		boolean	lineBreak;
		boolean	paragraph;
		boolean	tab;
		boolean	hfill;
		boolean	vfill;
		/** -1 when not given */
		int		align	= -1;
		int		valign	= ALIGN_BOTTOM;
	}

	/** Line<br> one line of components with the tab segment of each */
	private static class Line
	{
		boolean				paragraph;
		int					align	= ALIGN_LEFT;
		boolean				vfill;
		List<Component>		components	= new ArrayList<Component>();
		List<Integer>		segments	= new ArrayList<Integer>();
		/** natural width of each segment, -1 for a segment without visible components */
		List<Integer>		segmentWidth	= new ArrayList<Integer>();
		int					width;
		int					height;
		int					visibleCount;
	}

	/** addLayoutComponent<br> parses the constraint string of a component */
	public void addLayoutComponent(String aName, Component aComponent)
	{
		Constraint constraint = new Constraint();
		if (aName != null)
		{
			for (String token : aName.trim().split("[\\s,]+"))
			{
				if (token.equals("br"))
					constraint.lineBreak = true;
				else if (token.equals("p"))
					constraint.paragraph = true;
				else if (token.equals("tab"))
					constraint.tab = true;
				else if (token.equals("hfill"))
					constraint.hfill = true;
				else if (token.equals("vfill"))
					constraint.vfill = true;
				else if (token.equals("left"))
					constraint.align = ALIGN_LEFT;
				else if (token.equals("center"))
					constraint.align = ALIGN_CENTER;
				else if (token.equals("right"))
					constraint.align = ALIGN_RIGHT;
				else if (token.equals("vtop"))
					constraint.valign = ALIGN_TOP;
				else if (token.equals("vcenter"))
					constraint.valign = ALIGN_VCENTER;
			}
		}
		constraints.put(aComponent, constraint);
	}

	public void removeLayoutComponent(Component aComponent)
	{
		constraints.remove(aComponent);
	}

	public Dimension preferredLayoutSize(Container aParent)
	{
		synchronized (aParent.getTreeLock())
		{
			List<Line> lines = createLines(aParent);
			int[] stops = computeTabStops(lines);
			Insets insets = aParent.getInsets();
			int width = 0;
			int height = 0;
			for (int i = 0; i < lines.size(); i++)
			{
				Line line = lines.get(i);
				width = Math.max(width, naturalWidth(line, stops));
				height += line.height + gapAbove(line, i);
			}
			return new Dimension(width + insets.left + insets.right + 2 * GAP, height + insets.top + insets.bottom + 2 * GAP);
		}
	}

	public Dimension minimumLayoutSize(Container aParent)
	{
		return preferredLayoutSize(aParent);
	}

	public void layoutContainer(Container aParent)
	{
		synchronized (aParent.getTreeLock())
		{
			List<Line> lines = createLines(aParent);
			int[] stops = computeTabStops(lines);
			Insets insets = aParent.getInsets();
			int left = insets.left + GAP;
			int availableWidth = aParent.getWidth() - insets.left - insets.right - 2 * GAP;
			int availableHeight = aParent.getHeight() - insets.top - insets.bottom - 2 * GAP;

			// The height left over goes in equal parts to the lines holding a vfill component.
			int naturalHeight = 0;
			int vfillLines = 0;
			for (int i = 0; i < lines.size(); i++)
			{
				naturalHeight += lines.get(i).height + gapAbove(lines.get(i), i);
				if (lines.get(i).vfill)
					vfillLines++;
			}
			int extraHeight = availableHeight - naturalHeight;

			int y = insets.top + GAP;
			for (int i = 0; i < lines.size(); i++)
			{
				Line line = lines.get(i);
				y += gapAbove(line, i);
				int lineHeight = line.height;
				if (line.vfill && extraHeight > 0)
				{
					int share = extraHeight / vfillLines;
					lineHeight += share;
					extraHeight -= share;
					vfillLines--;
				}

				// The width left over in the line goes in equal parts to its hfill components;
				// without any, it shifts the line by its alignment.
				int hfillCount = 0;
				for (Component component : line.components)
				{
					if (component.isVisible() && constraints(component).hfill)
						hfillCount++;
				}
				int extraWidth = availableWidth - naturalWidth(line, stops);
				int x = left;
				if (hfillCount == 0 && extraWidth > 0)
				{
					if (line.align == ALIGN_CENTER)
						x += extraWidth / 2;
					else if (line.align == ALIGN_RIGHT)
						x += extraWidth;
				}
				int lineStart = x;

				int segment = 0;
				boolean first = true;
				for (int j = 0; j < line.components.size(); j++)
				{
					Component component = line.components.get(j);
					int componentSegment = line.segments.get(j).intValue();
					if (componentSegment != segment)
					{
						segment = componentSegment;
						// A grown hfill component before the tab stop pushes the segment right.
						x = Math.max(lineStart + stops[segment], first ? x : x + GAP);
						first = true;
					}
					if (!component.isVisible())
						continue;
					if (!first)
						x += GAP;
					first = false;
					Constraint constraint = constraints(component);
					Dimension size = component.getPreferredSize();
					int width = size.width;
					if (constraint.hfill)
					{
						int share = extraWidth / hfillCount;
						width = Math.max(0, width + share);
						extraWidth -= share;
						hfillCount--;
					}
					int height = constraint.vfill ? lineHeight : Math.min(size.height, lineHeight);
					int top = y + lineHeight - height;
					if (constraint.valign == ALIGN_TOP)
						top = y;
					else if (constraint.valign == ALIGN_VCENTER)
						top = y + (lineHeight - height) / 2;
					component.setBounds(x, top, width, height);
					x += width;
				}
				y += lineHeight;
			}
		}
	}

	/** constraints<br> the constraint of a component, an empty one for components added without */
	private Constraint constraints(Component aComponent)
	{
		Constraint constraint = constraints.get(aComponent);
		return constraint != null ? constraint : new Constraint();
	}

	/** createLines<br> splits the components at br and p into lines with their tab segments and sizes */
	private List<Line> createLines(Container aParent)
	{
		List<Line> lines = new ArrayList<Line>();
		Line line = new Line();
		int segmentWidth = -1;
		for (Component component : aParent.getComponents())
		{
			Constraint constraint = constraints(component);
			if ((constraint.lineBreak || constraint.paragraph) && !line.components.isEmpty())
			{
				line.segmentWidth.add(Integer.valueOf(segmentWidth));
				lines.add(line);
				line = new Line();
				segmentWidth = -1;
			}
			if (line.components.isEmpty())
				line.paragraph = constraint.paragraph;
			if (constraint.tab)
			{
				line.segmentWidth.add(Integer.valueOf(segmentWidth));
				segmentWidth = -1;
			}
			line.components.add(component);
			line.segments.add(Integer.valueOf(line.segmentWidth.size()));
			if (constraint.align >= 0)
				line.align = constraint.align;
			// Invisible components keep their breaks and tabs but take no room.
			if (component.isVisible())
			{
				Dimension size = component.getPreferredSize();
				segmentWidth = (segmentWidth < 0) ? size.width : segmentWidth + GAP + size.width;
				line.height = Math.max(line.height, size.height);
				line.vfill |= constraint.vfill;
				line.visibleCount++;
			}
		}
		if (!line.components.isEmpty())
		{
			line.segmentWidth.add(Integer.valueOf(segmentWidth));
			lines.add(line);
		}
		// Lines with nothing to show take no room, not even their gap.
		for (int i = lines.size() - 1; i >= 0; i--)
		{
			if (lines.get(i).visibleCount == 0)
				lines.remove(i);
		}
		return lines;
	}

	/** computeTabStops<br> the x of each tab stop, relative to the line start: the n-th stop lies right of segment n-1 of every line */
	private int[] computeTabStops(List<Line> aLines)
	{
		int count = 0;
		for (Line line : aLines)
			count = Math.max(count, line.segmentWidth.size());
		int[] stops = new int[count];
		for (int s = 1; s < count; s++)
		{
			stops[s] = stops[s - 1];
			for (Line line : aLines)
			{
				if (line.segmentWidth.size() > s)
				{
					int width = line.segmentWidth.get(s - 1).intValue();
					if (width >= 0)
						stops[s] = Math.max(stops[s], stops[s - 1] + width + GAP);
				}
			}
		}
		return stops;
	}

	/** naturalWidth<br> the width of a line with its segments at the tab stops */
	private int naturalWidth(Line aLine, int[] aStops)
	{
		int last = aLine.segmentWidth.size() - 1;
		return aStops[last] + Math.max(0, aLine.segmentWidth.get(last).intValue());
	}

	/** gapAbove<br> the space above a line: none for the first, more for a paragraph */
	private int gapAbove(Line aLine, int aIndex)
	{
		if (aIndex == 0)
			return 0;
		return aLine.paragraph ? PARAGRAPH_GAP : GAP;
	}
}
