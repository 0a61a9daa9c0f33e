/*
 * Keeps the slide being edited in the studio, its undo history of node records and its save state.
 * loadSlide and updateSlide copy a record, push it on the undo stack and queue a
 * SlideBackgroundLoader batch job that builds the slide off the event thread;
 * processSlideBackgroundLoaded then swaps the slide in and announces StudioSlideLoaded. Edits go
 * through handleSlideDataChanged or handleSlideChanged, which write the slide's XML back into a
 * record and mark the state dirty. saveSlide sends the top record, and SlideSaveListener settles
 * the state; each change is announced by a "StudioSlideHandler" state repository event.
 */
package ch.valsatra.allenium.client.organizer.module.studio.handler.slide;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeUpdateReq;

import ch.valsatra.allenium.client.gui.dialog.modal.MessageDialog;
import ch.valsatra.allenium.client.organizer.module.ModelUserActionEvent;
import ch.valsatra.allenium.client.organizer.module.ModelUtility;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.SelectedNodeHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.studio.gui.StudioSlideManager;
import ch.valsatra.allenium.client.organizer.module.studio.gui.UndoStack;
import ch.valsatra.allenium.client.organizer.panel.middle.data.object.ObjectPage;
import ch.valsatra.allenium.client.util.SendJob;
import ch.valsatra.allenium.client.util.SendJobListener;
import ch.valsatra.allenium.client.util.slide.SignOfTemplateUtility;
import ch.valsatra.allenium.client.util.slide.TemplateComponent;
import ch.valsatra.allenium.client.util.slide.TemplateSheetColumn;
import ch.valsatra.allenium.client.util.slide.XMLTemplateSheetParser;
import ch.valsatra.allenium.client.util.slide.XmlTemplateDefinitionParser;
import ch.valsatra.allenium.media.pslide.Slide;
import ch.valsatra.allenium.media.pslide.SlideInterface;
import ch.valsatra.allenium.media.pslide.component.PSlideCell;
import ch.valsatra.allenium.media.pslide.model.SlideManagerInterface;
import ch.valsatra.allenium.media.pslide.util.SlideUtility;
import ch.valsatra.collection.TLongArrayList;
import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.status.StatusMessageExceptionEvent;
import ch.valsatra.runtime.threadpool.ThreadPoolJobAdapter;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.SystemUtility;

import edu.umd.cs.piccolo.PNode;

public class StudioSlideHandler implements Deallocate {
    private transient boolean deallocated;
    /**
     * The pending loader job, cleared when its result arrives; updateSlide and reloadSlide remove
     * the previous job from the batch queue before queuing a new one.
     */
    private transient SlideBackgroundLoader slideLoader;
    /**
     * DIRTY is set when the undo stack holds more than one record or its top is not the last saved
     * record, and isSlideSaved treats
     * PROGRESS as saved.
     */
    private static final int SLIDE_SAVE_DONE = 0;
    private static final int SLIDE_SAVE_DIRTY = 1;
    private static final int SLIDE_SAVE_PROGRESS = 2;
    /**
     * Starts at zero, which is SLIDE_SAVE_DONE.
     */
    private int slideSaveState;
    /**
     * The record passed to the last saveSlide call; handleSlideUndo compares the new top record
     * against it by reference.
     */
    private AcpNodeRecord savedRecord;
    private UndoStack undoStack = new UndoStack();
    private Slide slide;
    private SlideInterface selected;
    private SlideManagerInterface manager = new StudioSlideManager();

    /**
     * Cancels a pending load, offers to save dirty changes through checkSlideSaved, then frees the
     * slide; the flag turns later calls into no-ops.
     */
    public void _deallocate() {
        if (!deallocated) {
            deallocated = true;
            if (slideLoader != null) {
                AppEnv.removeBatchJob(slideLoader.getId());
                slideLoader = null;
            }
            checkSlideSaved();
            if (slide != null) {
                slide._deallocate();
                slide = null;
            }
        }
    }

    protected void finalize() {
        // no modal prompt or save from the finalizer thread
        slideSaveState = SLIDE_SAVE_DONE;
        _deallocate();
        try {
            super.finalize();
        } catch (Throwable ignore) {
        }
    }

    public StudioSlideHandler() {
    }

    /**
     * The top of the undo stack is the current record.
     */
    public AcpNodeRecord getRecord() {
        AcpNodeRecord record = undoStack.peek();
        return record;
    }

    /**
     * The copy keeps later edits to stacked records off the caller's object. Unlike updateSlide,
     * this neither compares data nor cancels an earlier loader.
     */
    public void loadSlide(AcpNodeRecord aRecord) {
        AcpNodeRecord record = new AcpNodeRecord(aRecord);
        undoStack.push(record);
        slideLoader = new SlideBackgroundLoader(record);
        AppEnv.addBatchJob(slideLoader);
    }

    /**
     * Rebuilds only when forced, when no slide exists yet, or when the new data differs from the
     * top record's data; with equal data, a loaded slide and aForced false, nothing happens. A
     * forced call loads the record without pushing it, which is how handleSlideUndo shows a record
     * already on the stack.
     */
    public void updateSlide(AcpNodeRecord aRecord, boolean aForced) {
        if (aForced || slide == null
                || !SystemUtility.equalObject(undoStack.peek().getData(), aRecord.getData())) {
            if (slideLoader != null) {
                AppEnv.removeBatchJob(slideLoader.getId());
            }

            AcpNodeRecord record = new AcpNodeRecord(aRecord);
            if (!aForced) {
                undoStack.push(record);
            }
            slideLoader = new SlideBackgroundLoader(record);
            AppEnv.addBatchJob(slideLoader);
        }
    }

    public void reloadSlide() {
        if (slide != null) {
            if (slideLoader != null) {
                AppEnv.removeBatchJob(slideLoader.getId());
            }
            // The two-argument constructor marks a reload, so the job skips creating a slide and
            // only reloads models and resources into the current one.
            slideLoader = new SlideBackgroundLoader(getUndoStack().peek(), slide);
            AppEnv.addBatchJob(slideLoader);
        }
    }

    public Slide getSlide() {
        return slide;
    }

    public SlideInterface getSelected() {
        return selected;
    }

    public void setSelected(SlideInterface aSelected) {
        selected = aSelected;
    }

    public UndoStack getUndoStack() {
        return undoStack;
    }

    /**
     * Returns -1 when nothing or the slide itself is selected. A component inside a PSlideCell is
     * indexed among the cell's children; otherwise the slide's getComponentIndex is used.
     */
    public int getSelectedIndex() {
        if (selected != null && selected != slide) {
            if (((PNode) selected).getParent() instanceof PSlideCell) {
                return ((PNode) selected).getParent().indexOfChild((PNode) selected);
            } else {
                return slide.getComponentIndex(selected);
            }
        }
        return -1;
    }

    /**
     * Walks up from the component's parent while each ancestor is a SlideInterface, recording the
     * child's index at every level, then reverses the list so the path runs from the outermost
     * level inward. For example, if the parent is child 2 of a SlideInterface node that is child 0
     * of another, and the next ancestor is not a SlideInterface, the result is {0, 2}. Returns
     * null for no selection or for the slide itself.
     */
    public long[] getParentIndex(SlideInterface aSelected) {
        if (aSelected != null && aSelected != slide) {
            TLongArrayList parentindex = new TLongArrayList();
            PNode parent;
            PNode child = ((PNode) aSelected).getParent();
            for (parent = child.getParent(); parent instanceof SlideInterface; parent = parent.getParent()) {
                parentindex.add(parent.indexOfChild(child));
                child = parent;
            }

            parentindex.reverse();
            return parentindex.toNativeArray();
        }
        return null;
    }


    /**
     * Does nothing when the stack is empty or no "NodeHandler" is registered.
     */
    public void processActionEdit() {
        if (undoStack.size() > 0) {
            SelectedNodeHandlerInterface selected
                    = (SelectedNodeHandlerInterface) AppEnv.getStateRepository().get("NodeHandler");
            if (selected == null) {
                return;
            }
            selected.updateRecord(undoStack.peek());
        }
    }

    /**
     * Removes the node from its parent at the index getSelectedIndex reports, then records the
     * change as a new undo step.
     */
    public void removeSelectedSlideComponent() {
        int componentIndex = getSelectedIndex();
        if (componentIndex >= 0) {
            PNode parent = ((PNode) selected).getParent();
            parent.removeChild(componentIndex);
            handleSlideDataChanged();
        }
    }

    /**
     * Writes the live slide's XML into a copy of the top record and pushes that copy, so each
     * structural change becomes its own undo step. The state stays DONE only if the push leaves a
     * single record; after loadSlide the stack holds one record, so the first change gives size 2
     * and DIRTY.
     */
    public void handleSlideDataChanged() {
        String data = SlideUtility.slideToXml(slide);
        AcpNodeRecord record = new AcpNodeRecord(undoStack.peek());
        record.setData(data);
        undoStack.push(record);
        slideSaveState = (undoStack.size() > 1) ? SLIDE_SAVE_DIRTY : SLIDE_SAVE_DONE;
        AppEnv.getStateRepository().fireStateRepositoryEvent("StudioSlideHandler", null);
    }

    /**
     * Drops the newest record and rebuilds the slide from the one below through a forced
     * updateSlide, so nothing is pushed. If the selected slide sits on an ObjectPage and the
     * attributes of the two records differ, the page updates the slide dimension first. The state
     * becomes DONE only when one record remains and either nothing was saved or that record is the
     * saved one.
     */
    public void handleSlideUndo() {
        AcpNodeRecord previousRecord = undoStack.pop();
        AcpNodeRecord record = undoStack.peek();
        PNode selected = (PNode) getSelected();
        if (selected instanceof Slide && selected.getParent() instanceof ObjectPage
                && !SystemUtility.equalObject(previousRecord.getAttributes(),
                record.getAttributes())) {
            ((ObjectPage) selected.getParent()).updateSlideDimension(slide);
        }
        updateSlide(record, true);
        slideSaveState = (undoStack.size() > 1 || (savedRecord != null && record != savedRecord))
                ? SLIDE_SAVE_DIRTY : SLIDE_SAVE_DONE;
        AppEnv.getStateRepository().fireStateRepositoryEvent("StudioSlideHandler", null);
    }

    /**
     * Unlike handleSlideDataChanged, this writes the XML into the top record in place, so the edit
     * merges into the current undo step. aPreviousRecord serves only to detect changed attributes
     * that need an ObjectPage dimension update; the selected node is then repainted with fresh
     * bounds.
     */
    public void handleSlideChanged(AcpNodeRecord aPreviousRecord) {
        String data = SlideUtility.slideToXml(slide);
        undoStack.peek().setData(data);
        PNode selected = (PNode) getSelected();
        if (selected instanceof Slide && selected.getParent() instanceof ObjectPage
                && !SystemUtility.equalObject(aPreviousRecord.getAttributes(),
                undoStack.peek().getAttributes())) {
            ((ObjectPage) selected.getParent()).updateSlideDimension(slide);
        }
        selected.invalidateFullBounds();
        selected.repaint();
        slideSaveState = (undoStack.size() > 1) ? SLIDE_SAVE_DIRTY : SLIDE_SAVE_DONE;
        AppEnv.getStateRepository().fireStateRepositoryEvent("StudioSlideHandler", null);
    }

    /**
     * PROGRESS lasts until SlideSaveListener reports success. A failed send sets DIRTY again, so
     * isSlideSaved returns false afterwards.
     */
    public void saveSlide() {
        // Setting PROGRESS first makes isSlideSaved report true while the request is in flight.
        slideSaveState = SLIDE_SAVE_PROGRESS;
        AcpNodeRecord record = undoStack.peek();
        savedRecord = record;

        // for records of type 4, bring "signs_of_template" in line with the slide's definition
        if (record.getType() == 4) {
            try {
                AcpDataInterfaceMap attr = record.getAttributes();
                String signsoftemplate = attr.getString("signs_of_template");

                //parse signsoftemplate
                XMLTemplateSheetParser parser = new XMLTemplateSheetParser();
                parser.parse(signsoftemplate);
                TemplateSheetColumn[] sheet = parser.getTempateSheetList();

                //parse the xml definition
                XmlTemplateDefinitionParser tparser = new XmlTemplateDefinitionParser();
                tparser.parse(record.getData());
                TemplateComponent[] comp = tparser.getTemplateComponent();

                // The sheet is rebuilt against the template components parsed from the slide data
                // and passed through ensureSameValueCount before it is written back into the
                // attribute.
                sheet = SignOfTemplateUtility.synchronizeTemplateSheet(sheet, comp);
                SignOfTemplateUtility.ensureSameValueCount(sheet);
                signsoftemplate = parser.writeTemplateSheet(sheet);
                attr.set("signs_of_template", signsoftemplate);
            } catch (Throwable ex) {
                AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(ex));
            }
        }

        // The send runs as a batch job, and SlideSaveListener sets the final state.
        AcpNodeUpdateReq req = new AcpNodeUpdateReq(record);
        AppEnv.addBatchJob(new SendJob(req, new SlideSaveListener()));
    }

    public boolean isSlideSaved() {
        if (slideSaveState != SLIDE_SAVE_DIRTY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Acts only when DIRTY. A modal yes/no dialog asks whether to save: button 0 starts saveSlide,
     * and any other choice marks the state DONE without touching the undo stack.
     */
    public synchronized void checkSlideSaved() {
        if (slideSaveState == SLIDE_SAVE_DIRTY) {
            MessageDialog dlg
                    = new MessageDialog(
                    AppEnv.getLocalizedString("TITLE_SAVE_SLIDE"),
                    AppEnv.getLocalizedString("TEXT_SAVE_SLIDE_NOW"),
                    new String[]{AppEnv.getLocalizedString("BUTTON_YES"),
                            AppEnv.getLocalizedString("BUTTON_NO")
                    });
            dlg.doDialog();
            if (dlg.getSelectedButton() == 0) {
                saveSlide();
            } else {
                slideSaveState = SLIDE_SAVE_DONE;
            }
        }
    }

    /**
     * Called from the loader's executeInEventThread. A failure is reported, and the rest still
     * runs. A reload only repaints the existing slide; a fresh load frees the old slide, installs
     * the new one, fires StudioSlideLoaded and, if something is selected, a ModelUserActionEvent.
     */
    public void processSlideBackgroundLoaded(Throwable aException,
                                             boolean aReloaded,
                                             AcpNodeRecord aRecord,
                                             Slide aSlide) {
        slideLoader = null;
        if (aException != null) {
            AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(aException));
        }
        if (aReloaded) {
            slide.repaint();
        } else {
            if (slide != null) {
                slide._deallocate();
            }
            slide = aSlide;
            AppEnv.infoBus.fireInfoBusEvent(new StudioSlideLoaded(), null);
            if (selected != null) {
                AppEnv.infoBus.fireInfoBusEvent(new ModelUserActionEvent(54,
                        null), null);
            }
        }
    }

    /**
     * Runs in two phases: executeInBackground builds or reuses the slide and loads its models and
     * resources, checking for cancellation between steps, then executeInEventThread hands the
     * result to the handler.
     */
    protected class SlideBackgroundLoader extends ThreadPoolJobAdapter {
        private String id;
        private AcpNodeRecord record;
        private Slide slide;
        private boolean reloaded;
        private Throwable exception;

        public SlideBackgroundLoader(AcpNodeRecord aRecord) {
            record = aRecord;
            // Fixes the id at construction, before the job is queued or removed by id.
            getId();
        }

        public SlideBackgroundLoader(AcpNodeRecord aRecord, Slide aSlide) {
            record = aRecord;
            slide = aSlide;
            reloaded = true;
            getId();
        }

        /**
         * Exceptions are stored rather than thrown, so the event-thread phase can pass them on.
         */
        public void executeInBackground() {
            try {
                if (!reloaded) {
                    slide = ModelUtility.createSlide(record);
                }
                if (isCancelled()) {
                    return;
                }
                if (slide == null) {
                    return;
                }
                slide.loadModels(manager);
                if (isCancelled()) {
                    return;
                }
                slide.getModel().loadResources();
            } catch (Throwable ex) {
                exception = ex;
            }
        }

        public void executeInEventThread() {
            // A cancelled job frees the slide it built instead of handing it over; a reload job
            // holds the handler's own slide, which stays.
            if (isCancelled()) {
                if (slide != null && !reloaded) {
                    slide._deallocate();
                }
                return;

            } else {
                processSlideBackgroundLoaded(exception, reloaded, record, slide);
            }
        }

        /**
         * Built lazily from a fixed prefix and the hash code, then cached, so every call returns
         * the same string.
         */
        public String getId() {
            if (id == null) {
                StringBuffer sb = new StringBuffer();
                sb.append("StudioSlideLodaer");
                sb.append(this.hashCode());
                id = sb.toString();
            }
            return id;
        }
    }

    /**
     * Both callbacks set the state and fire the "StudioSlideHandler" event so listeners see the
     * new save status.
     */
    private class SlideSaveListener implements SendJobListener {
        public SlideSaveListener() {
        }

        public void operationSendSuccess(Object data, byte[] aBinary) {
            slideSaveState = SLIDE_SAVE_DONE;
            AppEnv.getStateRepository().fireStateRepositoryEvent("StudioSlideHandler", null);
        }

        /**
         * Reports the failure and marks the state DIRTY again.
         */
        public void operationSendFailed(Object data, ValsaTraException cause) {
            slideSaveState = SLIDE_SAVE_DIRTY;
            AppEnv.infoBus.fireInvokeLaterInfoBusEvent(new StatusMessageExceptionEvent(cause));
            AppEnv.getStateRepository().fireStateRepositoryEvent("StudioSlideHandler", null);
        }
    }
}
