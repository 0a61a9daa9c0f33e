/*
 * Base for toolbox buttons that show a non-modal dialog while latched. Latching on creates the
 * dialog through createDialog and fills it with updateDialogContents, and latching off disposes
 * it. dialogClosed clears both without disposing. Each latch change fires the subclass's action
 * name on the state repository.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog;

import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.allenium.client.gui.toolbox.Toolbox;
import ch.valsatra.allenium.client.gui.toolbox.handler.DialogHandlerInterface;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.HandlerAdapter;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;

public abstract class DialogHandlerAdapter extends HandlerAdapter implements DialogHandlerInterface {

    /**
     * Null whenever the handler is not latched or the dialog has been closed, so subclasses check
     * it before use.
     */
    protected transient DialogPanel dialog;

    private transient boolean deallocated;
    private transient boolean latched;

    public void _deallocate() {
        if (!deallocated) {
            deallocated = true;
            if (dialog != null) {
                dialog._deallocate();
            }
            dialog = null;
        }
    }

    protected void finalize() {
        _deallocate();
        try {
            super.finalize();
        } catch (Throwable e) {
        }
    }

    /**
     * Passing the current value returns at once and fires no event. If createDialog or
     * updateDialogContents throws, the warning is logged and the latch drops back to false. In
     * that case the action event fires twice, once in the catch and once at the end.
     */
    public void setLatched(boolean aFlag) {
        if (latched == aFlag) {
            return;
        }
        latched = aFlag;

        if (latched == true) {
            if (dialog == null) {
                try {
                    dialog = createDialog();
                    updateDialogContents();
                } catch (Throwable ex) {
                    Logging.logWarning(ex);
                    latched = false;
                    AppEnv.getStateRepository().fireStateRepositoryEvent(getActionAsStr(), null);
                }
            }
        } else if (dialog != null) {
            dialog._deallocate();
            dialog = null;
        }
        AppEnv.getStateRepository().fireStateRepositoryEvent(getActionAsStr(), null);
    }

    public boolean isLatched() {
        return latched;
    }

    public void clearLatch() {
    }

    /**
     * Drops the dialog without calling _deallocate on it and without firing the action event; only
     * the toolbox, if present, is repainted.
     */
    public void dialogClosed() {
        dialog = null;
        latched = false;
        Toolbox toolbox = (Toolbox) AppEnv.getStateRepository().get("Toolbox");
        if (toolbox != null) {
            toolbox.repaint();
        }
    }

    protected abstract DialogPanel createDialog() throws InstantiationException, IllegalAccessException;
    protected abstract void updateDialogContents();
}
