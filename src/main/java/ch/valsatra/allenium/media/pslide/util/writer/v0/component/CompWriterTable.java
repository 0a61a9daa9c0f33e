/*
 * Adds table attributes after the common ones: variableid only when non-zero, the
 * visible-on-demand and document-size settings always, and the hidden-on-document pair only when
 * that flag is set.
 */
package ch.valsatra.allenium.media.pslide.util.writer.v0.component;

import ch.valsatra.allenium.media.pslide.component.PSlideComponent;
import ch.valsatra.allenium.media.pslide.component.PSlideTable;
import ch.valsatra.allenium.media.pslide.layout.TableLayoutManager;

import java.io.IOException;

public class CompWriterTable
    extends CompWriterAdapter
{
    protected void writeAttribute(PSlideComponent aComp)
        throws IOException
    {
    	super.writeAttribute(aComp);

        PSlideTable s = (PSlideTable)aComp;
        if (s.getVariableId() != 0)
        {
            writeTag("variableid", s.getVariableId());
        }
        writeTag("checkvisibleondemand", s.getCheckVisibleOnDemand());
        writeTag("visibleondocumentsize", s.getVisibleOnDocumentSize());
        // hiddenonempty is only ever written as true, since it is skipped when false, and the rule
        // is written only together with it.
        if (s.getHiddenOnDocument()) {
            writeTag("hiddenonempty", s.getHiddenOnDocument());
            writeTag("hiddenondocumentrule", s.getHiddenOnDocumentRule());
        }
        // rowalignment requires the layout to be a TableLayoutManager; with any other layout, or
        // none, it is left out.
        if (s.getLayout() instanceof TableLayoutManager) {
        	writeTag("rowalignment", ((TableLayoutManager)s.getLayout()).getRowAlignment());
        }
    }
}
