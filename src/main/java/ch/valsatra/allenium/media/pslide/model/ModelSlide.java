package ch.valsatra.allenium.media.pslide.model;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.variable.VariableValue;

import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.SlideLinked;
import ch.valsatra.allenium.media.pslide.SlideReviseValueInterface;
import ch.valsatra.allenium.media.pslide.SlideTemplate;
import ch.valsatra.allenium.media.pslide.swing.PSwingCanvas;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import edu.umd.cs.piccolo.PNode;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Full slide model
 */
public class ModelSlide extends ModelDefaultSlide
{

	private static final long                 serialVersionUID = -3548258451469229324L;
	private transient boolean                  finalized;
	/**
	 * Serialized with the model, unlike the transient fields. Created on the first
	 * addReviseParameter.
	 */
	private         ArrayList<VariableValue> list; // revise parameters applied to the template


	@Override
	public String  getModelName()
	{
		return  "MODEL_SLIDE";
	}


	/**
	 * Add slide revise parameter
	 * @param param slide revise parameter to add to
	 */
	public void  addReviseParameter(VariableValue param)
	{
		if  (list == null)
		{
			list = new ArrayList<VariableValue>();
		}

		list.add(param);
	}


	@Override
	public void	 loadResources()
	{
		if  (finalized || (manager == null) || (component == null))
		{
			return;
		}

		//
		// swing event handling is only active in player mode
		//

		PSwingCanvas canvas = manager.getSwingCanvas();

		if  (canvas != null)
		{
			canvas.getSwingEventHandler().setActive(manager.isPlayerMode());
		}

		//
		// load the template
		//

		try
		{
			// A template failure is reported but does not stop the content resources from loading.
			loadTemplate();
		}
		catch (Throwable ex)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}

		//
		// load content resources
		//

		super.loadResources();
	}


	@Override
	public void  enableEvents()
	{
		// Requires a manager. Outside player mode, events stay off.
		if  (manager.isPlayerMode())
		{
			super.enableEvents();
		}
	}


	/**
	 * Load template slide model and set into the component
	 */
	public void    loadTemplate()
	{
		//
		// ensure that we have slide and view
		//

		if  (finalized || (manager == null) || (component == null) || !(component instanceof SlideLinked))
		{
			return;
		}

		//
		// check whether we have already a template in this slide
		//

		try
		{
			SlideLinked       sl = (SlideLinked) component;
			AcpNodeRecord templateRecord;

			if  (sl.getTemplateId() == 0)
			{
				//
				// no template specified
				//

				return;
			}

			Slide template = null;
			int	 n	  = sl.getChildrenCount();

			for  (int x0 = 0; x0 < n; x0++)
			{
				if  (sl.getChild(x0) instanceof SlideTemplate)
				{
					template = (SlideTemplate) sl.getChild(x0);

					break;
				}
			}

			// A SlideTemplate child means the template was loaded before, so repeated calls add no
			// second template.
			if  (template == null)
			{
				//
				// query the template and load it
				//

				templateRecord = manager.queryNodeRecord(sl.getTemplateId());

				if  (templateRecord != null)
				{
					template = SlideUtility.xmlToSlide(templateRecord.getData());
					// Models are loaded and revise values applied before the template joins the
					// component.
					template.loadModels(manager);

					//
					// update the revise values
					//

					updateReviseValues(template);

					//
					// add template to the component
					//

					sl.addChild(0, template);
					// Added as the first child, so Piccolo paints it beneath the slide's own
					// content. The template node itself is made non-pickable.
					template.setPickable(false);
					setTemplatePickable(template);
				}
			}
		}
		catch (Throwable ex)
		{
			AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
		}
	}


	/**
	 * Make template children non-pickable
	 * @param aNode template slide to set nonpickable children
	 */
	@SuppressWarnings("unchecked") // Slide children are of type PNode
	private void  setTemplatePickable(PNode aNode)
	{
		Iterator iter = aNode.getChildrenIterator();

		while  (iter.hasNext())
		{
			Object o = iter.next();

			// Revise components of category 5 stay pickable and all others become non-pickable.
			// The walk covers every descendant.
			if  ((o instanceof SlideReviseValueInterface) && (((SlideReviseValueInterface) o).getVariableCategory() != 5))
			{
				((PNode) o).setPickable(false);
			}

			if  (o instanceof PNode)
			{
				setTemplatePickable((PNode) o);
			}
		}
	}


	/**
	 * Update revise values of the templates
	 * @param aTemplate template slide to update revise values for
	 */
	private void updateReviseValues(Slide aTemplate)
	{
		// With no parameters or no matching components, the template is left unchanged.
		if  ((list == null) || (list.size() == 0))
		{
			return;
		}

		ArrayList<SlideReviseValueInterface> reviseComps = aTemplate.enumerateReviseComponent(5);

		if  ((reviseComps == null) || (reviseComps.size() == 0))
		{
			return;
		}

		// now cycle the call-parameters and set their values

		int nlist = list.size();

		// Each parameter sets the first category-5 component with the same name. Unmatched
		// parameters are ignored, and for repeated names the later one wins.
		for  (int il = 0; il < nlist; il++)
		{
			VariableValue param = (VariableValue) list.get(il);
			int		  ncomp = reviseComps.size();

			// compare the name

			for  (int in = 0; in < ncomp; in++)
			{
				SlideReviseValueInterface rcomp = reviseComps.get(in);

				if  (rcomp.getVariableName().equals(param.getVariableName()))
				{
					rcomp.setVariableValue(param.getVariableValue());

					break;
				}
			}
		}
	}


}
