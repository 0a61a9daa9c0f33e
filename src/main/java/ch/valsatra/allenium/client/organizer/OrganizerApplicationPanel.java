/*
 * Builds a Swing panel with fixed top and bottom bars around a centre panel that can be swapped at
 * runtime. The centre starts as an empty placeholder from the inner class. Replacing it removes
 * the old one and deallocates it if it supports that. Navigator and logout calls are passed
 * straight to the top bar.
 */
package ch.valsatra.allenium.client.organizer;

import ch.valsatra.allenium.client.gui.brushed.panel.BrushedBlackMetalPanel;
import ch.valsatra.allenium.client.gui.pane.bottom.BrushedBottomPanel;
import ch.valsatra.allenium.client.gui.pane.top.BrushedTopPanel;
import ch.valsatra.allenium.client.organizer.panel.middle.BrushedMiddlePanelInterface;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Deallocate;

import java.awt.BorderLayout;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Root organizer panel. Fixed top and bottom bars surround a swappable middle panel in a
 * BorderLayout. Closing the frame, not deallocating this panel, ends the application.
 */
public class OrganizerApplicationPanel extends JPanel implements Deallocate {

	private static final long serialVersionUID = -2233729431819356325L;

	/**
	 * Set to true on the first _deallocate call and never reset; no other state is released here.
	 */
	private transient boolean deallocated;

	private transient BrushedTopPanel		top;
	private transient BrushedBottomPanel	bottom;

	private transient BrushedMiddlePanelInterface	middle;

	/**
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws SQLException
	 * @throws ClassNotFoundException
	 * @throws ValsaTraException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public OrganizerApplicationPanel() throws InstantiationException, IllegalAccessException, ParserConfigurationException, SAXException,
			IOException, ValsaTraException, ClassNotFoundException, SQLException {
		super();

		// Set before any child bar is constructed.
		AppEnv.setLocalizedMessageFile("resources/PaperLocalizedStrings");

		super.setSize(1024, 748);

		setLayout(new BorderLayout());

		top = new BrushedTopPanel();
		bottom = new BrushedBottomPanel();
		middle = new BrushedMiddlePanel();

		add(top, BorderLayout.NORTH);
		add(bottom, BorderLayout.SOUTH);
		// The interface is not a JComponent, so every middle panel must also be a JComponent or
		// this cast throws ClassCastException.
		add((JComponent) middle, BorderLayout.CENTER);

		validate();
	}

	@Override
	public void _deallocate() {
		if (!deallocated) {
			deallocated = true;
		}
	}

	@Override
	protected void finalize() {
		// Runs the same once-only deallocation as an explicit call; any Throwable from the
		// superclass finalizer is swallowed.
		_deallocate();
		try {
			super.finalize();
		} catch (Throwable t) {
			// ignore
		}
	}

	public void setMiddlePanel(BrushedMiddlePanelInterface aPanel) {
		if (middle != null) {
			remove((JComponent) middle);
			// The replaced panel is released only when it implements Deallocate; otherwise it is
			// just detached.
			if (middle instanceof Deallocate) {
				((Deallocate) middle)._deallocate();
			}
		}
		middle = aPanel;
		add((JComponent) middle, BorderLayout.CENTER);
		// Validate re-lays out the new centre, and repaint redraws it right away.
		validate();
		repaint();
	}

	public void resetMiddlePanel() {
		// Builds a new empty placeholder on each call rather than reusing an earlier one.
		setMiddlePanel(new BrushedMiddlePanel());
	}

	public BrushedMiddlePanelInterface getMiddlePanel() {
		return middle;
	}

	public void createLogoutDecorator() {
		top.createLogoutDecorator();
	}

	public void removeLogoutDecorator() {
		top.removeLogoutDecorator();
	}

	public void addNavigator(JComponent aNavigator) {
		top.addNavigator(aNavigator);
	}

	public void removeNavigator() {
		top.removeNavigator();
	}

	public JComponent getNavigator() {
		return top.getNavigator();
	}

	/**
	 * Non-static inner class, so each instance keeps a reference to its enclosing panel.
	 */
	private class BrushedMiddlePanel extends BrushedBlackMetalPanel implements BrushedMiddlePanelInterface {

		private static final long serialVersionUID = -4074065301926076665L;

	}

}
