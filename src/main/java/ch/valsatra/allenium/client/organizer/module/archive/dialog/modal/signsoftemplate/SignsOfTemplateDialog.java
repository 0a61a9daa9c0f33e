/*
 * Shows a dialog that lets the user edit a set of template columns as a table and returns whether
 * the edits were accepted. The constructor builds the table and attaches a
 * SignsOfTemplateTableModel to it. It then wires one mouse listener to both the scroll pane and
 * the row header, and adds Accept, Cancel and Import buttons. It finishes by showing the dialog.
 * Every menu action and the CSV import go through the model fetched with table.getModel(). The
 * caller reads the outcome afterwards through isAccepted() and getTemplateSheetColumn().
 */
package ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.signsoftemplate;

import ch.valsatra.allenium.client.gui.brushed.button.BrushedMetalPushButton;
import ch.valsatra.allenium.client.gui.brushed.filedialog.FileDialog;
import ch.valsatra.allenium.client.gui.brushed.table.BrushedMetalTable;
import ch.valsatra.allenium.client.gui.brushed.table.BrushedMetalTableRowHeader;
import ch.valsatra.allenium.client.gui.dialog.modal.MessageDialog;
import ch.valsatra.allenium.client.gui.dialog.modal.core.BottomPanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.MiddlePanel;
import ch.valsatra.allenium.client.gui.dialog.modal.core.ModalDialog;
import ch.valsatra.allenium.client.organizer.module.archive.dialog.modal.csvimport.CsvImportDialog;
import ch.valsatra.allenium.client.util.slide.TemplateSheetColumn;
import ch.valsatra.allenium.gui.GuiConstants;
import ch.valsatra.gui.layout.RiverLayout;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.CellEditor;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.SoftBevelBorder;

public class SignsOfTemplateDialog extends ModalDialog {
	
	private static final long serialVersionUID = 7948202010954690851L;

	/**
	 * The only handle to the model; the model is never stored separately and is always recovered
	 * by casting table.getModel().
	 */
	protected BrushedMetalTable table;
	
	/**
	 * Set to true only by Accept and to false by Cancel; closing the window leaves it at its
	 * previous value, which is false unless Accept ran.
	 */
	private boolean accepted;

	/**
	 * titleid both localizes the title and selects the menu wording: exactly "TITLE_TABLE_CONTENT"
	 * gives the row labels, and any other id gives the sign labels.
	 */
	public SignsOfTemplateDialog(TemplateSheetColumn[] aSheet, final String titleid) {
		
		super(0);
		
		setAlwaysOnTop(false);
		
		setTitle(AppEnv.getLocalizedString(titleid));

		MiddlePanel pane = getContentPanel();
		
		pane.setLayout(new BorderLayout());
		
		table = new BrushedMetalTable();
		table.setOpaque(false);
		table.setFont(GuiConstants.PLAIN_FONT);
		// With row and column selection off and cell selection on, a click selects a single cell.
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);
		table.setCellSelectionEnabled(true);
		// Auto-resize is off so columns keep the widths set by the model's
		// setColumnPreferredWidth(), and the horizontal scroll bar appears when they overflow.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		table.enableAddNewRow();
		
		// The model's constructor installs itself with setModel() and assigns renderers and
		// editors, so the instance need not be kept here.
		new SignsOfTemplateTableModel(table, aSheet);
		
		JScrollPane scrollPaneTable = new JScrollPane(table);
		scrollPaneTable.getViewport().setOpaque(false);
		scrollPaneTable.setOpaque(false);
		scrollPaneTable.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		scrollPaneTable.setVerticalScrollBar(new JScrollBar());
		scrollPaneTable.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));
		scrollPaneTable.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPaneTable.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		pane.add(scrollPaneTable, BorderLayout.CENTER);
		
		// One listener is shared by the scroll pane and the row header; only mousePressed does
		// anything.
		MouseListener mouseListener = new MouseListener() {
			
			public void mouseClicked(MouseEvent e) {
			}
			
			public void mouseEntered(MouseEvent e) {
			}
			
			public void mouseExited(MouseEvent e) {
			}
			
			public void mousePressed(MouseEvent e) {
				
				final Point pos = e.getPoint();
				
				final int row = table.rowAtPoint(pos);
				
				// True only for a press on the row header over an existing row; that case offers
				// insert and remove, while everywhere else offers append.
				boolean headermenu = ((row >= 0) && (e.getSource() instanceof BrushedMetalTableRowHeader));
				
				if (SwingUtilities.isRightMouseButton(e)) {
					
					JPopupMenu menu = new JPopupMenu();
					
					JMenuItem item;
							
					item = new JMenuItem();
					if (!headermenu) {
						if (titleid.equals("TITLE_TABLE_CONTENT")) {
							item.setText(AppEnv.getLocalizedString("ITEM_ADD_ROW"));
						}
						else {
							item.setText(AppEnv.getLocalizedString("ITEM_ADD_SIGN"));
						}
						item.setEnabled(true);
						item.addActionListener(new ActionListener() {

							public void actionPerformed(ActionEvent e) {
								SignsOfTemplateTableModel model = (SignsOfTemplateTableModel) table.getModel();
								// Appends an empty row after the last one.
								model.addRow();
							}
						});
					}
					else {
						if (titleid.equals("TITLE_TABLE_CONTENT")) {
							item.setText(AppEnv.getLocalizedString("ITEM_INSERT_ROW"));
						}
						else {
							item.setText(AppEnv.getLocalizedString("ITEM_INSERT_SIGN"));
						}
						item.setEnabled(true);
						item.addActionListener(new ActionListener() {
							
							public void actionPerformed(ActionEvent e) {
								SignsOfTemplateTableModel model = (SignsOfTemplateTableModel) table.getModel();
								// Inserts before the clicked row: for a click on row 2, the new
								// empty row takes index 2 and the old row 2 moves to index 3.
								model.insertRow(row);
							}
						});
					}
					
					menu.add(item);
					
					menu.addSeparator();

					if (headermenu) {
						
						item = new JMenuItem();
					
						if (titleid.equals("TITLE_TABLE_CONTENT")) {
							item.setText(AppEnv.getLocalizedString("ITEM_REMOVE_ROW"));
						}
						else {
							item.setText(AppEnv.getLocalizedString("ITEM_REMOVE_SIGN"));
						}
						
						// Disabled when only one row is left, matching deleteRow(), which leaves
						// single-value columns untouched.
						item.setEnabled(table.getRowCount() > 1);
						
						item.addActionListener(new ActionListener() {
							
							public void actionPerformed(ActionEvent e) {
								
								// When the row being removed is the selected one, selection is
								// cleared and the editor is committed, or cancelled if its value
								// is null, before the rows shift.
								if (table.getSelectedRow() == row) {
									table.getSelectionModel().clearSelection();
									CellEditor cellEditor = table.getCellEditor();
									if (cellEditor != null) {
										if (cellEditor.getCellEditorValue() != null) {
											cellEditor.stopCellEditing();
										}
										else {
											cellEditor.cancelCellEditing();
										}
									}
								}
								
								SignsOfTemplateTableModel model = (SignsOfTemplateTableModel) table.getModel();
								model.deleteRow(row);
							}
						});
						
						menu.add(item);
						
						menu.addSeparator();
					}

					item = new JMenuItem();
					if (titleid.equals("TITLE_TABLE_CONTENT")) {
						item.setText(AppEnv.getLocalizedString("ITEM_REMOVE_ALL_ROWS"));
					}
					else {
						item.setText(AppEnv.getLocalizedString("ITEM_REMOVE_ALL_SIGNS"));
					}
					
					// Enabled whenever a row exists; deleteContent() leaves one empty row rather
					// than none.
					item.setEnabled(table.getRowCount() > 0);
					
					item.addActionListener(new ActionListener() {
						
						public void actionPerformed(ActionEvent e) {
							if (table.getSelectedRow() == row) {
								table.getSelectionModel().clearSelection();
								CellEditor cellEditor = table.getCellEditor();
								if (cellEditor != null) {
									if (cellEditor.getCellEditorValue() != null) {
										cellEditor.stopCellEditing();
									}
									else {
										cellEditor.cancelCellEditing();
									}
								}
							}
							SignsOfTemplateTableModel model = (SignsOfTemplateTableModel) table.getModel();
							model.deleteContent();
						}
					});
					
					menu.add(item);
									
					// The menu opens at the press point on whichever component received the event.
					menu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
			
			public void mouseReleased(MouseEvent e) {
			}
		};				
		
		scrollPaneTable.addMouseListener(mouseListener);
		
		// The row header receives the same listener, which is what makes the insert and remove
		// entries reachable.
		BrushedMetalTableRowHeader rowHeader = new BrushedMetalTableRowHeader(scrollPaneTable, table);
		rowHeader.addMouseListener(mouseListener);
		
		scrollPaneTable.setRowHeaderView(rowHeader);
		scrollPaneTable.getRowHeader().setOpaque(false);
		
		BottomPanel bottomPanel = getButtonPanel();
	
		bottomPanel.setLayout(new RiverLayout());
		
		BrushedMetalPushButton button = new BrushedMetalPushButton(AppEnv.getLocalizedString("BUTTON_ACCEPT"));
		button.setPreferredSize(new Dimension(100, 26));
		button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				
				//Halt the cell editor
				CellEditor cellEditor = table.getCellEditor();
				if (cellEditor != null) {
					if (cellEditor.getCellEditorValue() != null) {
						cellEditor.stopCellEditing();
					}
					else {
						cellEditor.cancelCellEditing();
					}
				}
				
				accepted = true;
				
				dispose();
			}
		});
		
		bottomPanel.add("center", button);
		
		button = new BrushedMetalPushButton(AppEnv.getLocalizedString("BUTTON_CANCEL"));
		button.setPreferredSize(new Dimension(100, 26));
		button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				
				// Edits already made stay in the model's array, so callers must check isAccepted()
				// before using getTemplateSheetColumn().
				accepted = false;
				
				dispose();
			}
		});
		
		bottomPanel.add("center", button);
		
		
		button = new BrushedMetalPushButton(AppEnv.getLocalizedString("BUTTON_IMPORT"));
		button.setPreferredSize(new Dimension(100, 26));
		button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ev) {
				
				try {
					// Import flow: pick a CSV file, let CsvImportDialog match its data to the
					// current columns, then ask whether to replace or append.
					FileDialog fileDialog = new FileDialog();
					fileDialog.setFilters(new String[] { "CSV" }, new String[] { ".csv" });
					File f = fileDialog.openFileDialog();
					// A null file means the chooser was dismissed, and the table is left as it is.
					if (f == null) {
						return;
					}
					CsvImportDialog dlg = new CsvImportDialog(fileDialog.getFileData(), getTemplateSheetColumn());
					try {
					dlg.doDialog();
					if (dlg.isAccepted()) {
						HashMap<String, String[]> values = dlg.getValues(100);
						// Values are keyed by column header; an empty map skips the question and
						// changes nothing.
						if (values.size() > 0) {
							MessageDialog md = new MessageDialog(
												AppEnv.getLocalizedString("TITLE_IMPORT_APPEND_OR_REPLACE"),
												AppEnv.getLocalizedString("LABEL_IMPORT_APPEND_OR_REPLACE"),
												new String[] { AppEnv.getLocalizedString("BUTTON_REPLACE"),
																AppEnv.getLocalizedString("BUTTON_APPEND"),
																		AppEnv.getLocalizedString("BUTTON_CANCEL") });
							md.doDialog();
							int op = md.getSelectedButton();
							// Button index 0 replaces, 2 cancels, and any other index appends.
							if (op == 2) {
								return;
							}
							else if (op == 0) {
								SignsOfTemplateTableModel model = (SignsOfTemplateTableModel) table.getModel();
								model.replaceContent(values);
							}
							else {
								SignsOfTemplateTableModel model = (SignsOfTemplateTableModel) table.getModel();
								model.appendContent(values);
							}
						}
					}
					}
					finally {
						// Runs in finally so the import dialog is released on the early return at
						// cancel and on any exception.
						dlg._deallocate();
					}
				}
				catch (Throwable ex) {
					AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
				}
			}
		});
		
		bottomPanel.add("center", button);
		
		
		// Closing through the window frame disposes the dialog without touching accepted.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
		
		centerDialog();
		
		// Shown only after packing and centering, as the last step of construction.
		setVisible(true);
	}
	
	public boolean isAccepted() {
		return this.accepted;
	}
	
	/**
	 * Returns the model's live array, the same one edited in the table; the import dialog also
	 * uses it to learn the current columns.
	 */
	public TemplateSheetColumn[] getTemplateSheetColumn() {
		SignsOfTemplateTableModel model = (SignsOfTemplateTableModel) this.table.getModel();
		return model.getTemplateSheetColumn();
	}
}
