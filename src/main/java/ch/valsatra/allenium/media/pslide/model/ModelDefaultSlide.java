package ch.valsatra.allenium.media.pslide.model;

import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.util.Logging;

import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PObjectOutputStream;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Default slide model does nothing. This is base class for all other model classes
 */
public class ModelDefaultSlide implements SlideModelInterface
{

	private static final long serialVersionUID = 7064831160879319982L;

	//
	// default slide model
	//

	//
	// association
	//

	protected transient SlideInterface        component;
	protected transient SlideManagerInterface manager;


	//
	//  actions
	//

	protected ArrayList<SlideActionInterface>  actions = new ArrayList<SlideActionInterface>();

	//
	// internal
	//

	private transient boolean deallocated;


	/*-----------------------------------------------------------------
	 *
	 *  public and protected methods
	 *
	 *----------------------------------------------------------------*/

	@Override
	public Object  clone()
	{
		try
		{
			// Transient fields are not serialized, so the copy has no component or manager and is
			// not deallocated. Actions are deep-copied with it.
			byte[] ser = PObjectOutputStream.toByteArray(this);

			//
			// Make a deep clone through Piccolo serialization and plain deserialization
			//

			return  new ObjectInputStream(new ByteArrayInputStream(ser)).readObject();
		}
		catch (Throwable e)
		{
			Logging.logWarning(e);
		}

		// Reached only when serialization fails, after the cause has been logged.
		throw  new AssertionError();
	}


	@Override
	public void  _deallocate()
	{
		if  (!deallocated)
		{
			// Set before the work, so repeated calls, including the one from finalize, release
			// only once.
			deallocated = true;

			try
			{
				// An exception from one action skips the remaining actions and leaves manager and
				// component set.
				int size = actions.size();

				for (int x0 = 0; x0 < size; x0++)
				{
					actions.get(x0)._deallocate();
				}

				manager   = null;
				component = null;
			}
			catch (Throwable ex)
			{
				Logging.logWarning(ex);
			}
		}
	}


	@Override
	protected void  finalize()
	{
		_deallocate();

		try
		{
			super.finalize();
		}
		catch (Throwable e)
		{
			 // ignored
		}
	}


	/**
	 * Get all actions
	 * @return all actions
	 */
	public ArrayList<SlideActionInterface>  getActions()
	{
		// Returns the live list, so changes made by the caller affect this model.
		return  actions;
	}


	/**
	 * Add a single action
	 * @param aAction action to add
	 */
	public void  addAction(SlideActionInterface aAction)
	{
		actions.add(aAction);
	}


	/**
	 * Set all actions
	 * @param aList actions to associate
	 */
	public void  setActions(ArrayList<SlideActionInterface> aList)
	{
		// The old list is dropped before aList is read, so a null argument leaves this model with
		// no actions.
		actions = new ArrayList<SlideActionInterface>();

		Iterator<SlideActionInterface> iter = aList.iterator();

		while  (iter.hasNext())
		{
			//
			// Clone ensures that no previous actions are re-associated
			//

			actions.add((SlideActionInterface) iter.next().clone());
		}
	}


	@Override
	public String  getModelName()
	{
		return  "MODEL_DEFAULT";
	}


	@Override
	public void  setAssociations(SlideInterface comp, SlideManagerInterface manager)
	{
		this.component = comp;
		this.manager   = manager;
	}


	@Override
	public SlideInterface  getComponent()
	{
		return  component;
	}


	@Override
	public SlideManagerInterface  getManager()
	{
		return  manager;
	}


	@Override
	@SuppressWarnings("unchecked")
	public void	 loadResources()
	{
		// Once deallocated, loading is refused. Unloading has no such check and still runs.
		if  (deallocated)
		{
			return;
		}

		PNode[] node;
		int     i;

		//
		//  we must exit from the model lock zone prior doing manager operations like queryPicture() that
		// wait for DB connection.
		//

		synchronized (this)
		{
			if  ((manager == null) || (component == null))
			{
				return;
			}

			// In studio mode the component is always pickable. Otherwise it is pickable only when
			// interactive.
			PNode  cnode = (PNode) component;

			//
			//  set pickeable
			//

			cnode.setPickable((manager.isStudioMode() ? true : component.isInteractive()));

			//
			//  fetch all the children of this component, and then update them outside of the model lock zone.
			// This allows other threads to change this model child components.
			//

			Collection<PNode> col = cnode.getChildrenReference();

			node = new PNode[col.size()];
			node = col.toArray(node);
		}

		for  (i = 0; i < node.length; i++)
		{
			try
			{
				// Only children that are slides with a model are visited. Each failure is logged
				// and the loop continues.
				if  (node[i] instanceof SlideInterface)
				{
					SlideInterface comp = (SlideInterface) node[i];

					if  (comp.getModel() != null)
					{
						comp.getModel().loadResources();
					}
				}
			}
			catch (Throwable ex)
			{
				Logging.logWarning(ex);
			}
		}
	}


	@Override
	@SuppressWarnings("unchecked")
	public void  unloadResources()
	{
		PNode[] node;
		int     i;

		//
		//  see comments at loadResources()
		//

		synchronized  (this)
		{
			if  ((manager == null) || (component == null))
			{
				return;
			}

			PNode  cnode = (PNode) component;

			//
			//  set pickeable
			//

			cnode.setPickable(false);

			Collection<PNode> col = cnode.getChildrenReference();

			node = new PNode[col.size()];
			node = col.toArray(node);
		}

		for  (i = 0; i < node.length; i++)
		{
			try
			{
				if  (node[i] instanceof SlideInterface)
				{
					SlideInterface comp = (SlideInterface) node[i];

					if  (comp.getModel() != null)
					{
						comp.getModel().unloadResources();
					}
				}
			}
			catch (Throwable ex)
			{
				Logging.logWarning(ex);
			}
		}
	}


	/**
	 * Empty hooks for subclasses to override.
	 */
	@Override
	public void	 enableActions()
	{
	}


	@Override
	public void	 disableActions()
	{
	}


	@Override
	public void  enableEvents()
	{
	}


	@Override
	public void  disableEvents()
	{
	}


	public void  fireActionEvent(int aActionSource, int aActionid, Object aSource, Object aParameter)
	{
	}


	@Override
	public boolean  isPaintingEnabled()
	{
		// Paints when the component is visible, when there is no manager, or in studio mode. The
		// && binds tighter than the ||.
		if  ((component != null) && component.getCompVisible() || (manager == null) || manager.isStudioMode())
		{
			return  true;
		}

		return  false;
	}


	//
	// protected methods
	//

	/**
	 * Create and overwrite a temporary file
	 * @param aBaseName filename prefix
	 * @param aExtension filename extension
	 * @param aData data to write into file
	 * @return filename of temporary file
	 */
	protected String  createTemporaryFile(String aBaseName, String aExtension, byte[] aData) throws IOException
	{
		// The name is base + hashCode + extension: "img", 12345 and "png" give "img12345.png". A
		// dot is added only if the extension lacks one.
		StringBuffer sb = new StringBuffer();

		sb.append(aBaseName);
		sb.append(hashCode());

		if  (aExtension != null && aExtension.length() > 0)
		{
			if  (!aExtension.startsWith("."))
			{
				sb.append('.');
			}

			sb.append(aExtension);
		}

		String           filename = sb.toString();
		// A relative name resolves against the working directory, and an existing file is
		// overwritten. The same object and base always give the same name.
		FileOutputStream file     = new FileOutputStream(filename);
		DataOutputStream stream   = new DataOutputStream(file);

		try
		{
			stream.write(aData);
			stream.flush();
		}
		finally
		{
			stream.close();
			file.close();
		}

		return  filename;
	}

}
