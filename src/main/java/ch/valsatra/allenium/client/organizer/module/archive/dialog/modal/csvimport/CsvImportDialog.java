/*
 * Shows a modal dialog that previews a CSV byte buffer and lets the user map its columns onto the
 * string-typed template columns. The constructor keeps only columns of type 0 and decodes the
 * bytes with a charset, starting with ISO-8859-1. It parses the text with a limit of 3 and adds
 * controls for charset, first row, column delimiter and quote delimiter. Each control writes the
 * shared DataImportConfig, reparses the whole buffer, replaces csvHeader and csvRows, and fires a
 * structure change on the table model. That change later rebuilds one mapping combo box per CSV
 * column, which a custom layout lines up above the table columns. After the dialog closes, callers
 * use isAccepted and getValues, which reparses with their own limit and collects values per chosen
 * target header.
 */
package ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.csvimport;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.gui.brushed.combobox.BrushedComboBox;
import ch.valsatra.allenium.client.gui.brushed.label.BrushedMetalLabel;
import ch.valsatra.allenium.client.gui.brushed.table.BrushedMetalTableModelAdapater;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextField;
import ch.valsatra.allenium.client.gui.brushed.textfield.BrushedMetalTextListener;
import ch.valsatra.allenium.client.gui.dialog.modal.core.MiddlePanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;
import ch.valsatra.allenium.client.util.slide.TemplateSheetColumn;
import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.allenium.protocol.parser.DataImportConfig;
import ch.valsatra.allenium.protocol.parser.DataImportCsvFileParser;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.SystemUtility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.SortedMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class CsvImportDialog extends ModalDialog implements Deallocate {

    private static final long serialVersionUID = -3330211704615414853L;
    
    /**
     * Set once by _deallocate and never cleared, so repeated cleanup calls do nothing more.
     */
    private transient boolean deallocated;
    
    private transient BrushedComboBox charset;
    
    private transient BrushedMetalTextField fromRow;
    
    private transient BrushedComboBox textDelimiter;
    
    private transient BrushedComboBox columnDelimiter;
    
    /**
     * Holds only the template columns whose type is 0, in their original order; the other columns
     * are not offered as mapping targets.
     */
    private TemplateSheetColumn[] columns;
    
    /**
     * Choices for every mapping combo box: entry 0 is the empty string, meaning the CSV column is
     * not imported, and entries 1 to n are the headers of the columns array.
     */
    private String[] columnRefName;
    
    /**
     * The raw import bytes are kept so that every reparse can decode them again with the currently
     * chosen charset.
     */
    private byte[] csvImport;
    
    /**
     * Shared by all controls and the parser; its csv map holds the keys skiplines, columndelimiter
     * and quotedelimiter as strings, and it also stores the charset name.
     */
    private DataImportConfig csvConfig;

    private DataImportCsvFileParser csvParser;
    
    /**
     * Replaced after every parse and read directly by the table model, so the preview always shows
     * the result of the most recent parse.
     */
    private ArrayList<String[]> csvRows;
    
    private String[] csvHeader;
    
    private CsvImportTableModel tableModel;
    
    private JTable table;
    
    private JPanel refMapping;
    
    /**
     * Element i maps CSV column i to a target header; the array is rebuilt whenever the parsed
     * header changes.
     */
    private BrushedComboBox[] columnReference;
    
    public CsvImportDialog(byte[] aCsvImport, TemplateSheetColumn[] aColumns) throws ValsaTraException, UnsupportedEncodingException {
        super(2);
        
        setTitle(AppEnv.getLocalizedString("TITLE_CSV_IMPORT"));
        
        // Counting first and filling in a second pass sizes the array exactly; for column types
        // [0, 1, 0] the array gets 2 entries, the first and third column.
        int stringColumnCount = 0;
        for (TemplateSheetColumn tsc : aColumns) {
            if (tsc.type == 0) {
                stringColumnCount++;
            }
        }
        columns = new TemplateSheetColumn[stringColumnCount];
        int index = 0;
        for (TemplateSheetColumn tsc : aColumns) {
            if (tsc.type == 0) {
                columns[index++] = tsc;
            }
        }
        // With two string columns headed A and B this yields ["", "A", "B"], so selection index k
        // greater than 0 names columns[k - 1].
        columnRefName = new String[columns.length + 1];
        columnRefName[0] = "";
        for (int i = 1; i < columnRefName.length; i++) {
            columnRefName[i] = columns[i - 1].header;
        }

        csvImport = aCsvImport;
        csvConfig = new DataImportConfig();
        csvConfig.setCsv();
        
        csvConfig.setCharset("ISO-8859-1");
        
        csvParser = new DataImportCsvFileParser(csvConfig);
        // This parse must run before createResultPanel, because the table model and
        // updateReferenceMapping read csvHeader and csvRows at once; the limit of 3 keeps the
        // preview short.
        csvParser.parse(new String(csvImport, csvConfig.getCharset()), 3);
        
        csvHeader = csvParser.getHeader();
        csvRows = csvParser.getRows();
        
        MiddlePanel panel = getContentPanel();
        
        BrushedMetalLabel label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_CHARSET"));
        panel.add("p left hfill", label);
        // The combo box lists the canonical names of every charset the running JVM supports, in
        // the sorted order of the map.
        SortedMap<String, Charset> available = Charset.availableCharsets();
        Set<String> names = available.keySet();
        String[] charsetCanonicalName = new String[names.size()];
        charsetCanonicalName = names.toArray(charsetCanonicalName);
        charset = new BrushedComboBox(charsetCanonicalName);
        charset.setSelectedItem(csvConfig.getCharset());
        charset.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent event) {
                try {
                    String name = (String) charset.getSelectedItem();
                    // The bytes are decoded with the new name before the config is changed, so an
                    // unsupported name throws first, leaves the config on the old charset, and the
                    // catch puts the old name back into the combo box.
                    csvParser.parse(new String(csvImport, name), 3);
                    csvConfig.setCharset(name);
                    csvHeader = csvParser.getHeader();
                    csvRows = csvParser.getRows();
                    tableModel.fireTableStructureChanged();
                }
                catch (Throwable ex) {
                    AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
                    charset.setSelectedItem(csvConfig.getCharset());
                }
            }
        });
        panel.add("br left hfill", charset);

        label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_FROM_ROW"));
        panel.add("p left hfill", label);
        fromRow = new BrushedMetalTextField();
        // skiplines counts the lines to skip from zero, while the field shows a one-based row
        // number: a stored "0" is displayed as "1".
        fromRow.setText(Integer.toString(Integer.parseInt((String) csvConfig.getCsv().get("skiplines")) + 1));
        panel.add("br left hfill", fromRow);
        fromRow.addBrushedMetallTextListener(new BrushedMetalTextListener() {
            
            public void accepted(Object aSource) {
                updateCsv();
            }

            public void focusLost(Object aSource) {
                updateCsv();
            }

            public void contentChanged(Object aSource) {}

            public void focusGained(Object aSource) {}
            
            // Both pressing accept and leaving the field run this, while plain typing does
            // nothing, so a half-typed number is not parsed.
            private void updateCsv() {
                try {
                    // Entering 3 stores skiplines "2"; zero or a negative number is stored
                    // unchanged, and text that is not a number throws, after which the catch shows
                    // the stored value plus one again.
                    int startrow = Integer.parseInt(fromRow.getText());
                    if (startrow > 0) {
                        startrow--;
                    }
                    csvConfig.getCsv().put("skiplines", Integer.toString(startrow));
                    csvParser.parse(new String(csvImport, csvConfig.getCharset()), 3);
                    csvHeader = csvParser.getHeader();
                    csvRows = csvParser.getRows();
                    tableModel.fireTableStructureChanged();
                }
                catch (Throwable ex) {
                    AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
                    fromRow.setText(Integer.toString(Integer.parseInt((String) csvConfig.getCsv().get("skiplines")) + 1));
                }
            }
        });
        
        label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_COLUMN_SEPARATOR"));
        panel.add("br left hfill", label);
        columnDelimiter = new BrushedComboBox(new String[]{"Tab", ";", ","});
        columnDelimiter.setEditable(true);
        columnDelimiter.setSelectedItem(csvConfig.getCsv().get("columndelimiter"));
        columnDelimiter.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent event) {
                // The previous value is read before the try so that a failed parse can put the old
                // delimiter back into the config and the combo box.
                String previous = csvConfig.getCsv().get("columndelimiter");
                try {
                    // The "Tab" entry stands for the tab character.
                    String delimiter = (String) columnDelimiter.getSelectedItem();
                    csvConfig.getCsv().put("columndelimiter", "Tab".equals(delimiter) ? "\t" : delimiter);
                    csvParser.parse(new String(csvImport, csvConfig.getCharset()), 3);
                    csvHeader = csvParser.getHeader();
                    csvRows = csvParser.getRows();
                    tableModel.fireTableStructureChanged();
                }
                catch (Throwable ex) {
                    AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
                    csvConfig.getCsv().put("columndelimiter", previous);
                    columnDelimiter.setSelectedItem(csvConfig.getCsv().get("columndelimiter"));
                }
            }
        });
        ((JTextComponent) columnDelimiter.getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent event) {
                setColumnDelimiter(event);
            }

            public void insertUpdate(DocumentEvent event) {
                setColumnDelimiter(event);
            }

            public void removeUpdate(DocumentEvent event) {
                setColumnDelimiter(event);
            }
            
            private void setColumnDelimiter(DocumentEvent docEv) {
                String previous = csvConfig.getCsv().get("columndelimiter");
                try {
                    // An empty field is ignored, so clearing the text to type a new delimiter
                    // never stores an empty delimiter or triggers a parse.
                    int length = docEv.getDocument().getLength();
                    if (length <= 0) {
                        return;
                    }
                    String delimiter = docEv.getDocument().getText(0, length);
                    if ("Tab".equals(delimiter)) {
                        delimiter = "\t";
                    }
                    String current = (String) csvConfig.getCsv().get("columndelimiter");
                    // Skipping a value that equals the stored one avoids a second parse when the
                    // editor text changes without a new value, as when a listener writes the
                    // current selection back into the box.
                    if (SystemUtility.equalObject(delimiter, current)) {
                        return;
                    }
                    csvConfig.getCsv().put("columndelimiter", delimiter);
                    csvParser.parse(new String(csvImport, csvConfig.getCharset()), 3);
                    csvHeader = csvParser.getHeader();
                    csvRows = csvParser.getRows();
                    tableModel.fireTableStructureChanged();
                }
                catch (Throwable ex) {
                    AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
                    csvConfig.getCsv().put("columndelimiter", previous);
                    columnDelimiter.setSelectedItem(csvConfig.getCsv().get("columndelimiter"));
                }
            }
        });

        panel.add("br left hfill", columnDelimiter);
        
        label = new BrushedMetalLabel(AppEnv.getLocalizedString("LABEL_TEXT_DELIMITER"));
        panel.add("br left hfill", label);
        // Unlike the column delimiter, the quote delimiter has no alias: whatever text is selected
        // or typed is stored as it is.
        textDelimiter = new BrushedComboBox(new String[]{"\"", "'"});
        textDelimiter.setEditable(true);
        textDelimiter.setSelectedItem(csvConfig.getCsv().get("quotedelimiter"));
        textDelimiter.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent event) {
                String previous = csvConfig.getCsv().get("quotedelimiter");
                try {
                    csvConfig.getCsv().put("quotedelimiter", (String) textDelimiter.getSelectedItem());
                    csvParser.parse(new String(csvImport, csvConfig.getCharset()), 3);
                    csvHeader = csvParser.getHeader();
                    csvRows = csvParser.getRows();
                    tableModel.fireTableStructureChanged();        
                }
                catch (Throwable ex) {
                    AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
                    csvConfig.getCsv().put("quotedelimiter", previous);
                    textDelimiter.setSelectedItem(csvConfig.getCsv().get("quotedelimiter"));
                }
            }
        });
        ((JTextComponent) textDelimiter.getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent event) {
                setQuoteDelimiter(event);
            }

            public void insertUpdate(DocumentEvent event) {
                setQuoteDelimiter(event);
            }

            public void removeUpdate(DocumentEvent event) {
                setQuoteDelimiter(event);
            }
            
            private void setQuoteDelimiter(DocumentEvent docEv) {
                String previous = csvConfig.getCsv().get("quotedelimiter");
                try {
                    // Same rules as for the column delimiter: empty text is ignored, an unchanged
                    // value does not reparse, and a failed parse restores the previous quote
                    // delimiter.
                    int length = docEv.getDocument().getLength();
                    if (length <= 0) {
                        return;
                    }
                    String delimiter = docEv.getDocument().getText(0, length);
                    String current = (String) csvConfig.getCsv().get("quotedelimiter");
                    if (SystemUtility.equalObject(delimiter, current)) {
                        return;
                    }
                    csvConfig.getCsv().put("quotedelimiter", delimiter);
                    csvParser.parse(new String(csvImport, csvConfig.getCharset()), 3);
                    csvHeader = csvParser.getHeader();
                    csvRows = csvParser.getRows();
                    tableModel.fireTableStructureChanged();        
                }
                catch (Throwable ex) {
                    AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
                    csvConfig.getCsv().put("quotedelimiter", previous);
                    textDelimiter.setSelectedItem(csvConfig.getCsv().get("quotedelimiter"));
                }
            }
        });
        panel.add("br left hfill", textDelimiter);

        // The result panel creates the table model and the first mapping boxes, so it needs the
        // header and rows from the parse above.
        panel.add("br left hfill", createResultPanel());
        
        panel.add("p", new JLabel());

        // Button 0 is labelled as accept, which is the index isAccepted tests.
        setButtonText(0, AppEnv.getLocalizedString("BUTTON_ACCEPT"));
        setButtonText(1, AppEnv.getLocalizedString("BUTTON_CANCEL"));
    }

    public void doDialog() {
        pack();
        centerDialog();
        setVisible(true);
    }
    
    /**
     * Only the button at index 0 counts as acceptance; any other index, including cancel, gives
     * false.
     */
    public boolean isAccepted() {
        if (getSelectedButton() == 0) {
            return true;
        }
        return false;
    }
    
    /**
     * The buffer is parsed again with the caller's limit instead of the preview limit of 3, and
     * csvHeader and csvRows are replaced, but no structure change is fired, so the mapping boxes
     * stay as the preview built them. Mapping box i always picks column i of each row; a row that
     * is missing or too short gives "". For selections ["Name", "", "City"] the map gets keys Name
     * from column 0 and City from column 2, each with one value per parsed row. If two boxes pick
     * the same name, the later column replaces the earlier one in the map.
     */
    public HashMap<String, String[]> getValues(int aMaxCount) throws UnsupportedEncodingException, ValsaTraException {
        HashMap<String, String[]> values = new HashMap<String, String[]>();
        csvParser.parse(new String(csvImport, csvConfig.getCharset()), aMaxCount);
        csvHeader = csvParser.getHeader();
        csvRows = csvParser.getRows();
        for (int i = 0; i < columnReference.length; i++) {
            String name = (String) columnReference[i].getSelectedItem();
            if (name != null && name.length() > 0) {
                String[] columnValues = new String[csvRows.size()];
                for (int rowIndex = 0; rowIndex < columnValues.length; rowIndex++) {
                    String[] rows = csvRows.get(rowIndex);
                    columnValues[rowIndex] = (rows != null && i < rows.length) ? rows[i] : "";
                }
                values.put(name, columnValues);
            }
        }
        return values;
    }

    /**
     * Do the cleanup. The component is no longer usable.
     */
    public void _deallocate() {
        // Cleanup only sets the flag; the call can be repeated without effect.
        if (!deallocated) {
            deallocated = true;
        }
    }

    /**
     * Do the cleanup. The component is no longer usable.
     */
    protected void finalize() {
        // Any error from the superclass finalize is caught below, so finalization never throws.
        _deallocate();
        try {
            super.finalize();
        }
        catch (Throwable e) {
            // we suppress all errors in finalize
        }
    }

    /**
     * The table sits in the centre and the mapping strip above it; both are driven by the same
     * csvHeader, so they show the same number of columns.
     */
    private JPanel createResultPanel() {
        JPanel resultPane = new JPanel();
        resultPane.setLayout(new BorderLayout());
        tableModel = new CsvImportTableModel();
        table = new JTable(tableModel);
        table.setOpaque(false);
        table.setFont(GuiConstants.PLAIN_FONT);
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        table.setCellSelectionEnabled(true);
        table.getTableHeader().setReorderingAllowed(false);
        table.setPreferredScrollableViewportSize(new Dimension(500, 70));
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        resultPane.add(scrollPane, BorderLayout.CENTER);
        refMapping = new JPanel();
        refMapping.setPreferredSize(new Dimension(500, 30));
        resultPane.add(refMapping, BorderLayout.NORTH);
        // The boxes are added before the layout manager is set; they are positioned only when the
        // container is validated.
        updateReferenceMapping();
        refMapping.setLayout(new LayoutManager() {

            public void addLayoutComponent(String name, Component comp) {}

            // Walks the table columns in view order and places box n over column n. Column widths
            // 100 and 80 with an intercell spacing of 1 put the boxes at x 0 and 101 with widths
            // 100 and 80, while the preferred widths include the spacing. The y position of each
            // box is kept as it is.
            public void layoutContainer(Container parent) {
                int index = 0;
                int x = 0;
                Enumeration<TableColumn> iter = table.getColumnModel().getColumns();
                // The loop stops at the shorter of the two sequences, as the table and the array
                // can differ in length after a structure change until the boxes are rebuilt.
                while (iter.hasMoreElements() && index < columnReference.length) {
                    TableColumn tc = iter.nextElement();
                    int width = tc.getWidth() + table.getIntercellSpacing().width;
                    BrushedComboBox box = columnReference[index++];
                    box.setPreferredSize(new Dimension(width, 25));
                    box.setLocation(x, box.getY());
                    box.setSize(tc.getWidth(), 25);
                    x += width;
                }
            }

            public Dimension minimumLayoutSize(Container parent) {
                return new Dimension(50, 30);
            }

            // The strip is as wide as the table wants to be and has a fixed height of 30, matching
            // the preferred size set on the panel.
            public Dimension preferredLayoutSize(Container parent) {
                Dimension s = table.getPreferredSize();
                return new Dimension((int) s.getWidth(), 30);
            }

            public void removeLayoutComponent(Component comp) {}
            
        });
        return resultPane;
    }

    /**
     * The inner class reads csvHeader and csvRows straight from the dialog, so no copy needs to be
     * refreshed after a parse.
     */
    class CsvImportTableModel extends BrushedMetalTableModelAdapater {
        
        private static final long serialVersionUID = 3630737237689880766L;
        
        public CsvImportTableModel() {
        }

        public int getColumnCount() {
            return csvHeader.length;
        }

        public int getRowCount() {
            return csvRows.size();
        }

        public String getColumnName(int col) {
            return csvHeader[col];
        }

        /**
         * Rows with fewer values than the header show empty cells instead of failing on the index.
         */
        public Object getValueAt(int row, int col) {
            String[] rowvals = csvRows.get(row);
            if (rowvals != null && col < rowvals.length) {
                return rowvals[col];
            }
            return "";
        }

        public Class<?> getColumnClass(int c) {
            return String.class;
        }

        /**
         * No cell is editable and setValueAt ignores its input, so the preview is read-only.
         */
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public boolean isCellDisabled(int row, int col) {
            return false;
        }

        public void setValueAt(Object value, int row, int col) {
        }

        @Override
        public byte[] convertShape(AcpNodeRecord aRecord) throws IOException, ParserConfigurationException, SAXException {
            return null;
        }

        @Override
        public void addRow() {}

        @Override
        public void insertRow(int aRow) {}

        @Override
        public void deleteRow(int aRow) {}

        /**
         * The superclass notification comes first so the table rebuilds its columns from the new
         * header; the boxes are rebuilt afterwards on the event queue, when csvHeader already
         * holds the new column count.
         */
        @Override
        public void fireTableStructureChanged() {
            super.fireTableStructureChanged();
            SwingUtilities.invokeLater(new Runnable() {
                
                public void run() {
                    updateReferenceMapping();
                }
            });
        }
    }
    
    /**
     * Creates a fresh box for each CSV column and preselects the targets in order: CSV column i
     * gets choice i + 1 while targets remain. With two targets and three CSV columns the boxes
     * show A, B and then their initial choice, so extra columns are not mapped by this step.
     */
    private void updateReferenceMapping() {
        refMapping.removeAll();
        int index = 1;
        columnReference = new BrushedComboBox[csvHeader.length];
        for (int i = 0; i < csvHeader.length; i++) {
            columnReference[i] = new BrushedComboBox(columnRefName);
            columnReference[i].setHorizontalAlignment(0);
            refMapping.add(columnReference[i]);
            if (index < columnRefName.length) {
                columnReference[i].setSelectedIndex(index);
                index++;
            }
        }
        // Invalidating and validating runs the custom layout for the new boxes, and repaint
        // removes the boxes that were taken out.
        refMapping.invalidate();
        refMapping.validate();
        refMapping.repaint();
    }
}
