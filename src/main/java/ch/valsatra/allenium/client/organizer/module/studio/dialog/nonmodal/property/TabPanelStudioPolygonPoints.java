/*
 * Edits the vertices of the polygon selected in the studio slide handler, as one tab of a property
 * dialog. refreshContents copies the polygon's x and y coordinate arrays into working fields and
 * lists one row per vertex. Selecting a row fills the X and Y fields; edits in those fields, or
 * Insert and Delete from the row's popup menu, change the working arrays and mark the tab dirty.
 * retrieveContents writes the arrays back, with a recomputed bounding rectangle, only while the
 * tab is dirty. initialize must run before refreshContents, because it creates the list and fields
 * and reads the millimetre-or-pixel target that every display and parse step uses.
 */
package ch.valsatra.allenium.client.organizer.module.studio.dialog.nonmodal.property;

import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.list.BrushedMetalListCellRenderer;
import ch.valsatra.allenium.client.gui.brushed.panel.BrushedGrayMetalPanel;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogTabPaneAdapter;
import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogValueRepository;
import ch.valsatra.allenium.client.organizer.module.studio.handler.slide.StudioSlideHandler;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;
import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.allenium.media.pslide.component.PSlidePolygon;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Logging;
import ch.valsatra.util.StringUtility;
import ch.valsatra.util.SystemUtility;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This tab allows editing the points of a polygon.
 */
public class TabPanelStudioPolygonPoints extends DialogTabPaneAdapter {
    private static final long serialVersionUID = 2487254926580020971L;

    // Implementation.
    private transient boolean deallocated;
    private transient BrushedGrayMetalPanel panel;
    /**
     * True while this class writes into its own list or fields, so the text-listener callbacks and
     * handleContentChanged ignore those writes instead of treating them as user edits.
     */
    private transient boolean selfEvent;
    private JPopupMenu popupMenu;
    private JList points;
    private transient BrushedMetalTextField x;
    private transient BrushedMetalTextField y;

    /**
     * Working copies of the vertex coordinates in pixels, held as parallel arrays of equal length;
     * insert and delete replace both together, and the values reach the polygon only through
     * retrieveContents.
     */
    private int[] currentXPoints;
    private int[] currentYPoints;
    /**
     * Row whose point the X and Y fields show; -1 means no row, and handleContentChanged then
     * ignores field edits.
     */
    private int currentIndex = -1;
    // Target 1 shows the coordinates in millimetres, otherwise in pixels.
    private int target;

    /**
     * Creates a new instance of this class.
     */
    public TabPanelStudioPolygonPoints() {

        // Allocate the tab panel.
        panel = new BrushedGrayMetalPanel();
        panel.setBorder(new EmptyBorder(0, 0, 0, 0));
        this.setViewportView(panel);

        // Define the panel layout.
        panel.setLayout(new RiverLayout());
    }

    /**
     * DialogTabPaneAdapter implementation.
     */
    @Override
    public void _deallocate() {
        if (!deallocated) {
            deallocated = true;
        }
    }
    
    @Override
    protected void finalize() {
        // Runs the deallocation step if the tab is collected without an explicit _deallocate; any
        // failure from the superclass finalizer is swallowed.
        _deallocate();
        try {
            super.finalize();
        }
        catch (Throwable ex) { }
    }

    @Override
    public Icon getIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_bounds_21.gif");
    }

    @Override
    public String getToolTip() {
        return AppEnv.getLocalizedString("TOOLTIP_POLYGONPOINTS");
    }
    
    @Override
    public void initialize(DialogValueRepository aRepository) {
        super.initialize(aRepository);
        
        try {

            // Build the text listener.
            BrushedMetalTextListener textListener = new BrushedMetalTextListener() {
                public void accepted(Object aSource) {
                    // Accepting applies the typed value to the working arrays before setAccepted
                    // is signalled.
                    if (selfEvent) return;
                    handleContentChanged(aSource);
                    setAccepted();
                }
                
                public void contentChanged(Object aSource) {
                    if (selfEvent) return;
                    // Typing only flags the tab dirty; the text is parsed later, on accept or on
                    // focus loss.
                    setDirty(true);
                }
                
                public void focusGained(Object aSource) { }
                
                public void focusLost(Object aSource) {
                    if (selfEvent) return;
                    handleContentChanged(aSource);
                }
            };
            
            // Determine the target and its unit.
            String unitString = " ";
            // With no handler or no record, target stays 0 and the unit suffix is a bare space, so
            // coordinates show in pixels with no unit name.
            StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
            if (studioObject != null && studioObject.getRecord() != null) {
                target = studioObject.getRecord().getAttributes().getInt("target");
                if (target == 1) {
                    unitString += AppEnv.getLocalizedString("LABEL_UNIT_MM");
                } else {
                    unitString += AppEnv.getLocalizedString("LABEL_UNIT_PIXEL");
                }
            }
            
            // Create and add the label.
            BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_POINTS") + unitString);
            panel.add("br left hfill", label);
   
            // Create the list.
            points = new JList();
            points.setOpaque(false);
            points.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
            points.setFont(GuiConstants.PLAIN_FONT);
            points.setCellRenderer(new BrushedMetalListCellRenderer());
            points.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            points.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent evt) {
                    pointListValueChanged(evt);
                }
            });

            // Popup menu.
            popupMenu = new JPopupMenu();
            JMenuItem item = new JMenuItem(AppEnv.getLocalizedString("ITEM_INSERT"));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    insertPoint();
                }
            });
            popupMenu.add(item);
            popupMenu.addSeparator();
            item = new JMenuItem(AppEnv.getLocalizedString("ITEM_DELETE"));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    deletePoint();
                }
            });
            popupMenu.add(item);

            points.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent me) {
                    if (SwingUtilities.isRightMouseButton(me)) {
                        // The menu opens only when the right-click lands on the selected row, so
                        // insert and delete act on the row the user clicked.
                        if (!points.isSelectionEmpty() && points.locationToIndex(me.getPoint()) == points.getSelectedIndex()) {
                            popupMenu.show(points, me.getX(), me.getY());
                        }
                    }
                }
            });
   
            // Create and add the list.
            panel.add("br left hfill vfill", points);
   
            // Create x field.
            label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_X") + unitString);
            panel.add("br left hfill", label);
            x = new BrushedMetalTextField();
            panel.add("br left hfill", x);
            x.addBrushedMetallTextListener(textListener);
   
            // Create y field.
            label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_Y") + unitString);
            panel.add("br left hfill", label);
            y = new BrushedMetalTextField();
            panel.add("br left hfill", y);
            y.addBrushedMetallTextListener(textListener);
    
        }
        catch (Throwable ex) {
            // Construction failures are only logged, and the tab stays partly built.
            Logging.logWarning(ex);
        }
    }
    
    @Override
    public void refreshContents() {
        
        try {    
            // Set before the list and fields are written, so the selection and text callbacks
            // those writes trigger are ignored; the finally block clears it even if loading fails.
            selfEvent = true;

            // Retrieve the polygon points.
            StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
            // When nothing is selected, or the selection is not a polygon, the arrays and list
            // keep their contents and only the dirty flag is reset.
            if (studioObject != null && studioObject.getSelected() instanceof PSlidePolygon) {
                PSlidePolygon psp = (PSlidePolygon)studioObject.getSelected();

                currentXPoints = psp.getXPoints();
                currentYPoints = psp.getYPoints();
                
                updateListPoints();

                // The fields are emptied so they show no stale coordinates from the previous point
                // list.
                x.setText("");
                y.setText("");            
            }
    
            setDirty(false);
        }
        catch (Throwable ex) {
            Logging.logWarning(ex);
        }
        finally {
            selfEvent = false;
        }
    }

    @Override
    public void retrieveContents(Object aRecord) {
        
        // Nothing is written back unless an edit, an insert or a delete has set the dirty flag
        // since the last refresh or retrieve.
        if (!isDirty()) {
            return;
        }
        
        // Set the retrieved polygon points.
        StudioSlideHandler studioObject = (StudioSlideHandler)AppEnv.getStateRepository().get("StudioSlideHandler");
        if (studioObject != null && studioObject.getSelected() instanceof PSlidePolygon) {
            PSlidePolygon psp = (PSlidePolygon)studioObject.getSelected();
            // The setters receive each axis's origin and extent from the bounding box of the
            // edited vertices, and the polygon's bounds are then set to that same box.
            Rectangle bounds = psp.getBoundingRectangle(currentXPoints, currentYPoints);
            psp.setXPoints(currentXPoints, (int)bounds.getX(), bounds.getWidth());
            psp.setYPoints(currentYPoints, (int)bounds.getY(), bounds.getHeight());
            psp.setBounds(bounds);
        }
        
        setDirtySilent(false);
    }
    
    /**
     * Updates the list of points.
     */
    private void updateListPoints() {
        // Builds a fresh model with one "x, y" row per vertex. In millimetre mode each pixel value
        // is converted, rounded to a whole number and printed with one decimal, giving rows such
        // as "12.0, 34.0"; pixel mode prints rows such as "40, 60".
        DefaultListModel model = new DefaultListModel();
        model.ensureCapacity(currentXPoints.length);
        // Indexes the y array with the x array's length; both come from the same polygon and
        // insert and delete resize them together.
        for (int i=0; i < currentXPoints.length; i++) {
            double dx = currentXPoints[i];
            double dy = currentYPoints[i];
            
            String format = "%.0f";
            if (target == 1) {
                dx = (int)Math.round(SystemUtility.pixelToMM(dx));
                dy = (int)Math.round(SystemUtility.pixelToMM(dy));
                format = "%.1f";
            }
            String entry = String.format(format, dx) + ", " + String.format(format, dy);
            model.addElement(entry);
        }
        points.setModel(model);
        points.repaint();
    }
    
    /**
     * Deletes the selected point.
     */
    private void deletePoint() {
        int index = points.getSelectedIndex();
        // A point is removed only when a row is selected and more than three points remain, so
        // this menu never takes the polygon below three vertices.
        if (index >= 0 && currentXPoints.length > 3) {
            
            // Shrink the arrays.
            int[] xpoints = new int[currentXPoints.length - 1]; 
            int[] ypoints = new int[currentYPoints.length - 1];
            
            // Copy the stuff.
            System.arraycopy(currentXPoints, 0, xpoints, 0, index);
            System.arraycopy(currentYPoints, 0, ypoints, 0, index);

            // Copy the points after the removed one.
            if (index + 1 < currentXPoints.length) {
                System.arraycopy(currentXPoints, index + 1, xpoints, index, xpoints.length - index);
                System.arraycopy(currentYPoints, index + 1, ypoints, index, ypoints.length - index);
            }
            
            // Keep the stuff.
            currentXPoints = xpoints;
            currentYPoints = ypoints;
            updateListPoints();
            setDirty(true);
        }
    }
    
    /**
     * Add a new point.
     */
    private void insertPoint() {
        int index = points.getSelectedIndex();
        if (index >= 0) {
            
            // Grow the arrays.
            int[] xpoints = new int[currentXPoints.length + 1]; 
            int[] ypoints = new int[currentYPoints.length + 1];
            
            // Copy the stuff.
            System.arraycopy(currentXPoints, 0, xpoints, 0, index + 1);
            System.arraycopy(currentYPoints, 0, ypoints, 0, index + 1);

            // Copy the points after the inserted one.
            if (index + 1 < currentXPoints.length) {
                System.arraycopy(currentXPoints, index + 1, xpoints, index + 2, xpoints.length - index - 2);
                System.arraycopy(currentYPoints, index + 1, ypoints, index + 2, ypoints.length - index - 2);
            }
            
            // Add a new position.
            xpoints[index + 1] = xpoints[index] + 5;
            ypoints[index + 1] = ypoints[index] + 5;
            
            // Keep the stuff.
            currentXPoints = xpoints;
            currentYPoints = ypoints;
            updateListPoints();
            setDirty(true);
        }
    }
    
    /**
     * This method handles the point list value changed.
     */
    private void pointListValueChanged(ListSelectionEvent evt) {

        try {
            // Guards the field writes below so they are not read back as user edits.
            selfEvent = true;
            
            // Retrieve the selected index.
            int index = points.getSelectedIndex();
            // A selected row shows its point in the active unit, formatted the same way as the
            // list rows.
            if (index >= 0) {
                double dx = currentXPoints[index];
                double dy = currentYPoints[index];
                
                String format = "%.0f";
                if (target == 1) {
                    dx = (int)Math.round(SystemUtility.pixelToMM(dx));
                    dy = (int)Math.round(SystemUtility.pixelToMM(dy));
                    format = "%.1f";
                }
                x.setText(String.format(format, dx));
                y.setText(String.format(format, dy));
            } else if (index != currentIndex) {
                x.setText("");
                y.setText("");            
            }
            
            // Stored for handleContentChanged, which edits the point at this index.
            currentIndex = index;
        }
        finally {
            selfEvent = false;
        }
    }

    /**
     * Handles a content change.
     * 
     * @param aSource  the source of the content change.
     */
    private void  handleContentChanged(Object aSource) {
        if (selfEvent) return;
        boolean changed = false;

        // Edits are ignored until points are loaded and a row is selected.
        if (currentXPoints == null || currentYPoints == null || currentIndex < 0) {
            return;
        }
        
        // Only the field that raised the event is parsed, so only that coordinate of the selected
        // point can change.
        if (aSource == x) {
            try {
                double value = StringUtility.stringToDouble(x.getText());
                if (target == 1) {
                    // In millimetre mode, a typed value equal to the rounded millimetre display of
                    // the stored point keeps the exact pixel value, so accepting unchanged text
                    // does not move the point through the mm-to-pixel round trip. Any other value
                    // is converted and rounded to whole pixels.
                    value = value == Math.round(SystemUtility.pixelToMM(currentXPoints[currentIndex]))
                            ? currentXPoints[currentIndex] : (int)Math.round(SystemUtility.mmToPixel(value));
                }
                if (value != currentXPoints[currentIndex]) {
                    // The cast truncates, so typing 12.7 in pixel mode stores 12.
                    currentXPoints[currentIndex] = (int)value;
                    changed = true;
                }
            }
            catch (Throwable ex) {
                // On a parse or conversion failure, the error goes to the status bar and the tab
                // reloads from the polygon, which discards working edits not yet retrieved. Focus
                // then returns to the field that failed; the Y branch below handles its field the
                // same way.
                AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
                refreshContents();
                x.requestFocus();
            }
        } else if (aSource == y) {
            try {
                double value = StringUtility.stringToDouble(y.getText());
                if (target == 1) {
                    value = value == Math.round(SystemUtility.pixelToMM(currentYPoints[currentIndex]))
                            ? currentYPoints[currentIndex] : (int)Math.round(SystemUtility.mmToPixel(value));
                }
                if (value != currentYPoints[currentIndex]) {
                    currentYPoints[currentIndex] = (int)value;
                    changed = true;
                }
            }
            catch (Throwable ex) {
                AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
                refreshContents();
                y.requestFocus();
            }
        } 

        // Only the edited row is rewritten in the existing model rather than rebuilding it through
        // updateListPoints; for example, changing X of a row from 40 to 45 makes that row read
        // "45, 60".
        if (changed) {
            setDirty(true);
            double dx = currentXPoints[currentIndex];
            double dy = currentYPoints[currentIndex];
            String format = "%.0f";
            if (target == 1) {
                dx = (int)Math.round(SystemUtility.pixelToMM(dx));
                dy = (int)Math.round(SystemUtility.pixelToMM(dy));
                format = "%.1f";
            }
            String entry = String.format(format, dx) + ", " + String.format(format, dy);
            
            DefaultListModel model = (DefaultListModel)points.getModel();
            model.setElementAt(entry, currentIndex);
        }
    }

}
