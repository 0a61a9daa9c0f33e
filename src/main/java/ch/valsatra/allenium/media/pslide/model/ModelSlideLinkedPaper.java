/*
 * Renders a linked paper slide from a template slide, then fills the template's elements with the
 * values of one row of the template's sheet. On loadResources the template is taken from the
 * slide's children, or fetched by id through the manager, built from XML and inserted as child 0.
 * After the default loading, the sheet in the template record's "signs_of_template" attribute is
 * parsed. The values at the slide's row id go into matching elements as text, or as row lists into
 * nested table templates. Failures are reported on the info bus instead of being thrown.
 */
package ch.valsatra.allenium.media.pslide.model;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.variable.VariableValue;

import ch.valsatra.allenium.client.util.slide.TemplateSheetColumn;
import ch.valsatra.allenium.client.util.slide.XMLTemplateSheetParser;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.SlideLinked;
import ch.valsatra.allenium.media.pslide.SlideLinkedPaper;
import ch.valsatra.allenium.media.pslide.SlideReviseValueInterface;
import ch.valsatra.allenium.media.pslide.SlideTemplate;
import ch.valsatra.allenium.media.pslide.model.table.ModelTable;
import ch.valsatra.allenium.media.pslide.model.table.ModelTableContentInterface;
import ch.valsatra.allenium.media.pslide.model.table.ModelTableContentTemplate;
import ch.valsatra.allenium.media.pslide.swing.PSwingCanvas;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;

import edu.umd.cs.piccolo.PNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * LinkedPaper rendering and action processing model. Support for revision parameters to be applied from a template.
 *
 */
public class ModelSlideLinkedPaper extends ModelDefaultSlide {
	private static final long serialVersionUID = -7222944295898047377L;
	/**
	 * When true, loadResources and loadTemplate return at once; being transient, it reads back as
	 * false after deserialization.
	 */
	private transient boolean finalized;
    /**
     * Stays null until the first addReviseParameter call creates it.
     */
    private ArrayList<VariableValue> list;
    
    @Override
	public String getModelName() {
    	return "MODEL_SLIDE_LINKED_PAPER";
    }
    
    /**
     * Appends the parameter as given, creating the list on first use; duplicates and null entries
     * are kept.
     */
    public void addReviseParameter(VariableValue param) {
    	if(list==null)list = new ArrayList<VariableValue>();
    	list.add(param);
    }
    
	@Override
	public void loadResources() {
        // Without a manager and a component there is nothing to load, so the call does nothing.
        if(finalized || manager==null || component==null) return;
        PSwingCanvas canvas = manager.getSwingCanvas();
        if(canvas!=null) {
        	// Swing event handling on the canvas is switched on only in player mode and switched
        	// off otherwise.
        	canvas.getSwingEventHandler().setActive(manager.isPlayerMode());
        }
        // The template is inserted as child 0 before the base loading runs; if that fails, the
        // error is reported and loading goes on without revise values.
        Slide template = null;
        try {
        	template = loadTemplate();
        }
        catch(Throwable ex) {
        	AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
        }
        super.loadResources();
        // Revise values are applied only after the base loading, and only when a template was
        // obtained.
        if(template!=null) {
        	try {
        		updateReviseValues(template);
        	}
        	catch(Throwable ex) {
        		AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
        	}
        }
    }

	@Override
	public void enableEvents() {
		// Events are enabled only in player mode; in any other mode the call does nothing.
		if(manager.isPlayerMode())super.enableEvents();
	}

    /**
     * Returns the slide's template, reusing an existing SlideTemplate child or building one from
     * the node record for the template id. It returns null when the component is not a
     * SlideLinked, the template id is 0, or the record is absent or fails to load.
     */
    public Slide loadTemplate() {
        if(finalized || manager==null ||
        		component==null || (!(component instanceof SlideLinked))) return null;
        Slide template = null;
        try {
            SlideLinked sl = (SlideLinked)component;
            if(sl.getTemplateId()==0)return null;
        	int n = sl.getChildrenCount();
        	for(int i=0; i<n; i++) {
        		// The first SlideTemplate child found is used; any later ones are ignored.
        		if(sl.getChild(i) instanceof SlideTemplate) {
        			template = (SlideTemplate)sl.getChild(i);
        			break;
        		}
        	}
        	if(template==null) {
        		AcpNodeRecord templateRecord = manager.queryNodeRecord(sl.getTemplateId());
        		if(templateRecord!=null) {
                    // The record data is XML turned into a slide whose models are loaded, then
                    // inserted at index 0 so it comes before every other child in Piccolo's paint
                    // order.
                    template = SlideUtility.xmlToSlide(templateRecord.getData());
                    template.loadModels(manager);
                    sl.addChild(0,template);
                    // The template node itself stops taking pointer picks, and its descendants are
                    // then handled one by one.
                    template.setPickable(false);
                    setTemplatePickable(template);
                }
        	}
        }
        catch(Throwable ex) {
        	AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
        }
        return template;
    }
    
    /**
     * Recursively visits every descendant. Nodes implementing SlideReviseValueInterface with a
     * variable category other than 5 become non-pickable; all other nodes keep their current
     * pickable flag.
     */
    private void setTemplatePickable(PNode aNode) {
    	Object o;
        for (Iterator iter = aNode.getChildrenIterator(); iter.hasNext();) {
            o = iter.next();
            if((o instanceof SlideReviseValueInterface) && ((SlideReviseValueInterface)o).getVariableCategory()!=5) ((PNode)o).setPickable(false);
            if(o instanceof PNode) {
            	setTemplatePickable((PNode)o);
            }
        }
    }
    
    /**
     * Queries the template record again, parses its "signs_of_template" XML into columns, and
     * writes the slide's row into each direct child of the template whose object id matches a
     * column id. Query and parse errors are thrown to the caller, which reports them.
     */
    private void updateReviseValues(Slide aTemplate) throws ValsaTraException, InterruptedException,
    	ParserConfigurationException,SAXException, IOException {
        // The cast requires the component to be a SlideLinkedPaper.
        SlideLinkedPaper sl = (SlideLinkedPaper)component;
        AcpNodeRecord record = manager.queryNodeRecord(sl.getTemplateId());
        AcpDataInterfaceMap attr = record.getAttributes();
        String signsoftemplate = attr.getString("signs_of_template");
        XMLTemplateSheetParser parser = new XMLTemplateSheetParser();
        parser.parse(signsoftemplate);
        TemplateSheetColumn[] sheet = parser.getTempateSheetList();
        int ir = sl.getRowId();
    	for(int ic=0; ic<sheet.length; ic++) {
    		List list = aTemplate.getChildrenReference();
    		for(Object s:list) {
    			if(!(s instanceof SlideInterface))continue;
    			SlideInterface sc = (SlideInterface)s;
    			String id = sc.getObjectId();
    			TemplateSheetColumn tsc = getSheetColumn(id,sheet);
    			if(tsc!=null) {
    				// Columns of type 0 or 4 hold one string per row. For example, row id 3
    				// against a column holding 2 values is out of range, so the element gets an
    				// empty string.
    				if(tsc.type==0||tsc.type==4) {
    					if(ir<tsc.value.length) {
    						sc.setVariableValue((String)tsc.value[ir]);
    					}
    					else {
    						sc.setVariableValue("");
    					}
    				}
    				else {
     					// Any other type is handled as a table column: the element's model must be
     					// a ModelTable, and only content of type ModelTableContentTemplate takes
     					// the nested sheet stored at this row.
     					ModelTableContentInterface mtc = ((ModelTable)sc.getModel()).getTableContent();
     					if(mtc instanceof ModelTableContentTemplate) {
    						TemplateSheetColumn[] nestedSheet = ir<tsc.value.length ? (TemplateSheetColumn[])tsc.value[ir] : null;
    						// A missing or empty nested sheet leaves the table's earlier variable
    						// list in place.
    						if(nestedSheet!=null && nestedSheet.length>0) {
    							ArrayList<HashMap<String,VariableValue>> vlist = createVariableList(nestedSheet);
    							((ModelTableContentTemplate)mtc).setVariableList(vlist);
    						}
     					}
     				}
    				// Each matched element's model is reloaded so the newly set value takes
    				// effect.
    				sc.getModel().loadResources();
    			}
    		}
    	}
    }
    
    /**
     * Builds one map per row, keyed by column header. The row count is the length of the first
     * column, so the caller must pass at least one column. Columns shorter than a row are left out
     * of that row's map. For example, with 3 values in the first column and 2 in the second, the
     * map for row 2 holds only the first header.
     */
    private ArrayList<HashMap<String,VariableValue>> createVariableList(TemplateSheetColumn[] aSheet) {
    	ArrayList<HashMap<String,VariableValue>> list = new ArrayList<HashMap<String,VariableValue>>();
    	for(int ir=0; ir<aSheet[0].value.length; ir++) {
    		HashMap<String,VariableValue> map = new HashMap<String,VariableValue>();
    		for(int ic=0; ic<aSheet.length; ic++) {
    			TemplateSheetColumn tsc = aSheet[ic];
    			if(ir<tsc.value.length) {
    				VariableValue vv = new VariableValue(tsc.header,tsc.header,(String)tsc.value[ir],tsc.type,0);
    				map.put(tsc.header,vv);
				}
			}
    		list.add(map);
    	}
    	return list;
    }
    
    /**
     * Linear search comparing ids exactly; the first matching column is returned, or null when
     * none matches.
     */
    private TemplateSheetColumn getSheetColumn(String aId, TemplateSheetColumn[] aSheet) {
    	for(TemplateSheetColumn tsc:aSheet) {
    		if(tsc.id.equals(aId)) {
    			return tsc;
    		}
    	}    	
    	return null;
    }
}
