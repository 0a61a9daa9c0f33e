/*
 * Table content source, identified by a ModelTable content constant.
 */
package ch.valsatra.allenium.media.pslide.model.table;

public interface ModelTableContentInterface {

    public int getId();
    public void loadResource();
    public void enableContent();
    
}
