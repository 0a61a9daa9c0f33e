/*
 * Declares thumbnail operations keyed by a long id, with image data passed as byte arrays; one
 * delete variant takes no id at all.
 */
package ch.valsatra.allenium.database;

import java.io.IOException;
import java.sql.SQLException;

public interface ThumbnailQueryInterface {

    public void thumbnailInsert(long id, byte[] data) throws SQLException, IOException;
    
    public void thumbnailDelete() throws SQLException;
    
    public void thumbnailDelete(long id) throws SQLException;
    
    public void thumbnailUpdate(long id, byte[] data) throws SQLException, IOException;
    
    public byte[] thumbnailQuery(long id) throws SQLException, IOException;
    
}
