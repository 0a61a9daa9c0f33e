/*
 * Puts a Swing application frame or an applet behind one interface, so callers need not know which
 * one the client runs in. Each constructor sets one of the two references, and every method
 * branches on whichever is non-null. Window-only operations such as visibility, state and window
 * listeners do nothing for an applet. setContentPane swaps the one panel the adapter holds, and
 * disposeApplicationFrame tears the frame down and can end the process.
 */
package ch.valsatra.allenium.client.runtime;

import ch.valsatra.allenium.client.organizer.manager.ApplicationManager;
import ch.valsatra.browser.BrowserLauncherEx;
import ch.valsatra.browser.exception.BrowserLaunchingInitializingException;
import ch.valsatra.browser.exception.UnsupportedOperatingSystemException;
import ch.valsatra.util.Deallocate;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentListener;
import java.awt.event.WindowListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ClientFrameAdapter
{
	/**
	 * The panel installed through setContentPane; it is deallocated when replaced and when the
	 * frame is disposed.
	 */
	private Container contentPane;
	private JFrame applicationFrame;
	private JApplet appletFrame;
	
	public ClientFrameAdapter(JFrame aFrame)
	{
		applicationFrame = aFrame;
	}
	
	public ClientFrameAdapter(JApplet aApplet)
	{
		appletFrame = aApplet;
	}

	public void setFrameBounds(Rectangle aBounds)
	{
		if (applicationFrame != null)
		{
			applicationFrame.setBounds(aBounds);
		}
		else if (appletFrame != null)
		{
			appletFrame.setBounds(aBounds);
		}
	}
	
	public Rectangle getFrameBounds()
	{
		if (applicationFrame != null)
		{
			return applicationFrame.getBounds();
		}
		else if (appletFrame != null)
		{
			return appletFrame.getBounds();
		}
		// Null only when the adapter was built from a null frame or applet.
		return null;		
	}
	
	public Insets getFrameInsets()
	{
		if (applicationFrame != null)
		{
			return applicationFrame.getInsets();
		}
		else if (appletFrame != null)
		{
			return appletFrame.getInsets();
		}
		return null;
	}

	public Container getFrameContainer()
	{
		if (applicationFrame != null)
		{
			return applicationFrame.getContentPane();
		}
		else if (appletFrame != null)
		{
			return appletFrame.getContentPane();
		}
		return null;
	}

	public boolean isApplication()
	{
		if (applicationFrame != null) return true;
		return false;
	}
	
	public void setContentPane(Container panel)
	{
		// The old panel is first removed from the frame and only then deallocated, so the frame no
		// longer holds a released component.
		if (contentPane != null)
		{
			if (applicationFrame != null)
			{
				applicationFrame.getContentPane().remove(contentPane);
			}
			else if (appletFrame != null)
			{
				appletFrame.getContentPane().remove(contentPane);
			}
			
			if (contentPane instanceof Deallocate)
			{
				((Deallocate) contentPane)._deallocate();
			}
		}
		
		contentPane = panel;
	
		if (contentPane != null)
		{
			if (applicationFrame != null)
			{
				applicationFrame.getContentPane().add(contentPane);
				Dimension pref = contentPane.getPreferredSize();
				// A preferred width or height of 1 or less counts as unset and leaves the window
				// size alone; e.g. 800x600 resizes the window, 1x600 does not.
				if (pref.width > 1 && pref.height > 1)
				{
					applicationFrame.setSize(contentPane.getPreferredSize());
				}
				
				// An already visible frame is left as is; a hidden one is made visible through a
				// task on the event queue rather than inline.
				if (applicationFrame.isVisible() == false)
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// The field is read when the queued task runs, not when it was queued.
							if (applicationFrame != null)
							{
								applicationFrame.setVisible(true);
							}
						}
					});
				}
			}
			else if (appletFrame != null)
			{

				appletFrame.getContentPane().add(contentPane);
				Dimension pref = contentPane.getPreferredSize();
				if (pref.width > 1 && pref.height > 1)
				{
					appletFrame.setSize(contentPane.getPreferredSize());
				}

				// Validating the applet lays out the newly added panel.
				appletFrame.validate();
			}
			
			contentPane.repaint();
		}
		else
		{
			// Passing null hides an application frame, while an applet keeps showing its emptied
			// content pane.
			if (applicationFrame != null)
			{
				applicationFrame.setVisible(false);
			}
		}
	}
	
	public void disposeApplicationFrame(boolean aExit)
	{
		if (applicationFrame != null)
		{
			// The frame is hidden only while still displayable, then disposed; an applet is
			// destroyed instead.
			if (applicationFrame.isDisplayable())
			{
				applicationFrame.setVisible(false);
			}
			applicationFrame.dispose();
		}
		else if (appletFrame != null)
		{
			appletFrame.destroy();
		}
		
		// The current panel is deallocated but remains referenced by contentPane.
		if (contentPane instanceof Deallocate)
		{
			((Deallocate) contentPane)._deallocate();
		}
		
		// With true, the current application manager, if any, is stopped before System.exit(0)
		// ends the JVM.
		if (aExit)
		{
			ApplicationManager appl = ApplicationManager.getCurrent();
			if (appl != null) appl.stop();
			System.exit(0);
		}
	}
	
	public Container getContentPane()
	{
		return contentPane;
	}
	
	public Window getMainFrame()
	{
		if (applicationFrame != null)
		{
			return applicationFrame;
		}
		return null;
	}
	
	public void showDocument(String document) throws BrowserLaunchingInitializingException, UnsupportedOperatingSystemException, MalformedURLException
	{
		// Applications open the URL through a new external browser launcher.
		if (appletFrame == null)
		{
			BrowserLauncherEx launcher = new BrowserLauncherEx(null);
			launcher.openURL(document);
		}
		else
		{
			// Applets keep only the text after the last '/' and resolve it against the applet's
			// document base; e.g. "docs/help.html" becomes "help.html" relative to the applet
			// page.
			int index = document.lastIndexOf('/');
			if (index >= 0) document = document.substring(index + 1);
			
			URL url = new URL(appletFrame.getDocumentBase(), document);
			appletFrame.getAppletContext().showDocument(url);
		}
	}
	
	public Window getTopLevelFrame(JComponent aClient)
	{
		if (aClient != null)
		{
			// The component's own window is used only while visible; otherwise the application
			// frame is returned, which is null for an applet.
			Object o = aClient.getTopLevelAncestor();
			if (o instanceof Window)
			{
				Window w = (Window) o;
				if (w.isVisible()) return w;
			}
		}
		return applicationFrame;
	}
	
	public void show()
	{
		if (applicationFrame != null)
		{
			applicationFrame.setVisible(true);
			applicationFrame.validate();
			applicationFrame.repaint();
		}
	}
	
	public void setVisible(boolean aFlag)
	{
		if (applicationFrame != null)
		{
			applicationFrame.setVisible(aFlag);
		}
	}
	
	public void addComponentListener(ComponentListener aListener)
	{
		if (applicationFrame != null)
		{
			applicationFrame.addComponentListener(aListener);
		}
		else if (appletFrame != null)
		{
			appletFrame.addComponentListener(aListener);
		}
	}

	public void removeComponentListener(ComponentListener aListener)
	{
		if (applicationFrame != null)
		{
			applicationFrame.removeComponentListener(aListener);
		}
		else if (appletFrame != null)
		{
			appletFrame.removeComponentListener(aListener);
		}
	}

	public void setFullScreenMode(boolean aFlag)
	{
	}
	
	public void setFrameStateNormal()
	{
		if (applicationFrame != null)
		{
			// setExtendedState(NORMAL) clears maximised as well as iconified state, whereas
			// iconifying below uses setState.
			applicationFrame.setExtendedState(Frame.NORMAL);
		}
	}
	
	public void setFrameStateIconified()
	{
		if (applicationFrame != null)
		{
			applicationFrame.setState(Frame.ICONIFIED);
		}
	}
	
	public void requestFocus()
	{
		if (applicationFrame != null)
		{
			applicationFrame.requestFocus();
		}
	}
	
	public void addWindowListener(WindowListener aListener)
	{
		if (applicationFrame != null)
		{
			applicationFrame.addWindowListener(aListener);
		}
	}
	
	public void removeWindowListener(WindowListener aListener)
	{
		if (applicationFrame != null)
		{
			applicationFrame.removeWindowListener(aListener);
		}
	}
}
