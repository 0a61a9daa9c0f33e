/*
 * Supplies the preview variant of the dialog handler: action id 24, the name ACTION_PREVIEW, a new
 * PreviewDialog whenever the base class opens the dialog, and the preview toolbox icons.
 * updateDialogContents and dialogAccepted do nothing, so this handler pushes no content into the
 * dialog and changes no state when the dialog is accepted.
 */
package ch.valsatra.allenium.client.organizer.module.adapter.handler.dialog;

import ch.valsatra.allenium.client.gui.dialog.nonmodal.core.DialogPanel;
import ch.valsatra.allenium.client.organizer.dialog.nomodal.preview.PreviewDialog;
import ch.valsatra.allenium.client.organizer.resource.Icon21Resource;

import javax.swing.ImageIcon;

public class DefaultDialogPreviewHandler extends DialogHandlerAdapter {

    protected int getActionId() {
        return 24;
    }

    protected String getActionAsStr() {
        return "ACTION_PREVIEW";
    }

    protected void updateDialogContents() {
    }

    protected DialogPanel createDialog() throws InstantiationException, IllegalAccessException  {
        return new PreviewDialog();
    }

    public void dialogAccepted() {
    }

    public ImageIcon getDisabledIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_preview_disabled_21.gif");
    }

    public ImageIcon getIdleIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_preview_21.gif");
    }

    /**
     * The pressed state reuses the idle image.
     */
    public ImageIcon getPressedIcon() {
        return Icon21Resource.getIcon("/resources/organizer/images/icon21/icon_preview_21.gif");
    }
}
