/*
 * Reads and writes data in an H2 database: binary large objects in t_lob, node records in t_node
 * and thumbnails in t_thumbnail, through the statement, binding and cursor helpers inherited from
 * CommonQuery. Each method prepares or creates a statement, binds values, executes it, reads the
 * result, and calls closeResource in a finally block, so the statement is released whether the
 * method returns or throws. Lookups on exact values use bound parameters. Substring searches build
 * the SQL text around H2's LOCATE and pass caller text through replaceQuoteCharacters first. Every
 * node query turns each result row into an AcpNodeRecord with nodeRecordRead while the cursor sits
 * on that row.
 */
package ch.valsatra.allenium.database.h2;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpThumbnailInfoRecord;

import ch.valsatra.allenium.database.CommonQuery;
import ch.valsatra.runtime.ValsaTraException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Query extends CommonQuery
{

   @Override
   public boolean tryTransactionAgain(Throwable aException)
   {
      // Only an SQLException whose vendor error code is 50200 asks for a retry; any other
      // SQLException, and any other Throwable, gives false.
      if (aException instanceof SQLException)
      {
         if (((SQLException)aException).getErrorCode()==50200)
         {
            /*50200 = lock timeout*/
            return true;
         }
      }
      return false;
   }

   /**
    * Get the next sequence number.
    *
    * @param sequence  The sequence name.
    * @return the next number of the sequence
    * @throws SQLException
    */
   private long getNextSequenceValue(String sequence) throws SQLException
   {
      // The sequence name is pasted into the SQL text rather than bound, because a sequence name
      // cannot be a parameter, so it must be a plain identifier; "s_node" gives "CALL NEXT VALUE
      // FOR s_node".
      prepareStatement(new StringBuilder("CALL NEXT VALUE FOR ").append(sequence).toString());
      try
      {
         executeQuery();
         if (next())
         {
            return getLong(1);
         }
      }
      finally
      {
         // This runs before the successful return and also on the path that falls through to the
         // exception below, so the statement is closed either way.
         closeResource();
      }
      // Reached only when the CALL produced no row.
      throw new SQLException("auto increment failed");
   }

   /**
    * Appends data to the LOB, creating the LOB if it does not exist yet.
    */
   @Override
   public void lobConcate(long aNodeid, byte[] aData) throws SQLException
   {
      // Stays 0 when the count query returns no row, which sends the method down the insert
      // branch.
      int count = 0;
      prepareStatement("SELECT COUNT(*) FROM t_lob WHERE c_id=?");
      try
      {
         setLong(1, aNodeid);
         executeQuery();
         if (next())
         {
            count = getInteger(1);
         }
      }
      finally
      {
         closeResource();
      }
      // The count decides between appending and creating. If a 3-byte LOB exists and aData holds 2
      // bytes, CONCAT leaves 5 bytes. With no row, a new one is inserted that holds exactly aData.
      if (count>0)
      {
         prepareStatement("UPDATE t_lob SET c_data=CONCAT(c_data,?) WHERE c_id=?");
         try
         {
            setBinaryData(1, aData);
            setLong(2, aNodeid);
            executeUpdate();
         }
         finally
         {
            closeResource();
         }
      }
      else
      {
         // Same row layout as lobInsert: an empty digest and the given bytes as the whole content.
         prepareStatement("INSERT INTO t_lob (c_id, c_digest, c_data) VALUES (?,'',?)");
         try
         {
            setLong(1, aNodeid);
            setBinaryData(2, aData);
            executeUpdate();
         }
         finally
         {
            closeResource();
         }
      }
   }


   /*======================================================================================*/
   /* LOB                                                                                  */
   /*======================================================================================*/

   @Override
   public long lobIdQuery(byte[] data) throws SQLException
   {
      // Compares the whole stored content with the given bytes. Only the first matching row's id
      // is returned, and 0 means no LOB holds exactly these bytes.
      prepareStatement("SELECT c_id FROM t_lob WHERE t_lob.c_data=?");
      try
      {
         setBinaryData(1, data);
         executeQuery();
         if (!next())
         {
            return 0;
         }
         return getLong(1);
      }
      finally
      {
         closeResource();
      }
   }

   @Override
   public void lobInsert(long id, byte[] data) throws SQLException, IOException
   {
      prepareStatement("INSERT INTO t_lob (c_id, c_digest, c_data) VALUES (?,'',?)");
      try
      {
         setLong(1, id);
         setBinaryData(2, data);
         executeUpdate();
      }
      finally
      {
         closeResource();
      }
   }

   @Override
   public void lobUpdate(long id, byte[] data) throws SQLException, IOException
   {
      prepareStatement("UPDATE t_lob SET c_data=? WHERE c_id=?");
      try
      {
         setBinaryData(1, data);
         setLong(2, id);
         executeUpdate();
      }
      finally
      {
         closeResource();
      }
   }

   @Override
   public void lobClear(long aNodeid) throws SQLException
   {
      // Keeps the row and its id but empties the content, so lobSize then reports 0 instead of -1
      // and lobConcate appends to it instead of inserting.
      prepareStatement("UPDATE t_lob SET c_data='' WHERE c_id=?");
      try
      {
         setLong(1, aNodeid);
         executeUpdate();
      }
      finally
      {
         closeResource();
      }
   }

   @Override
   public int lobSize(long aNodeid) throws SQLException
   {
      prepareStatement("SELECT LENGTH(c_data) FROM t_lob WHERE c_id=?");
      try
      {
         setLong(1, aNodeid);
         executeQuery();
         // -1 separates "no such LOB" from an existing but empty LOB, which reports 0.
         if (!next())
         {
            return -1;
         }
         return getInteger(1);
      }
      finally
      {
         closeResource();
      }
   }

   @Override
   public byte[] lobQuery(long id) throws SQLException, IOException
   {
      prepareStatement("SELECT c_data FROM t_lob WHERE c_id=?");
      try
      {
         setLong(1, id);
         executeQuery();
         // null means there is no row for this id, unlike an existing row with empty content.
         if (!next())
         {
            return null;
         }
         return getBinaryData("c_data");
      }
      finally
      {
         closeResource();
      }
   }

   /**==== t_node ===*/


   @Override
   public void nodeInsert(AcpNodeRecord aRecord) throws SQLException
   {
      prepareStatement("INSERT INTO t_node (" +
                          "c_type, " +
                          "c_identifier, " +
                          "c_ownerid, " +
                          "c_protection, " +
                          "c_comment, " +
                          "c_modifyid, " +
                          "c_modifytime, " +
                          "c_attribute, " +
                          "c_data, " +
                          "c_id" +
                        ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
      try
      {
         /*Creation of  unique id*/
         aRecord.setId(getNextSequenceValue("s_node"));

         setInteger(1, aRecord.getType());
         setString(2, aRecord.getIdentifier());
         setLong(3, aRecord.getOwnerId());
         setInteger(4, aRecord.getProtection());
         setString(5, aRecord.getComment());
         setLong(6, aRecord.getModifyId());
         setDate(7, aRecord.getModifyTime());
         // Attributes are stored as XML text. The LOCATE searches in this file match fragments of
         // that text, and nodeRecordRead parses it back into a map.
         setString(8, aRecord.getAttributes().getAttributesAsXml());
         setString(9, aRecord.getData());
         setLong(10, aRecord.getId());

         executeUpdate();
      }
      finally
      {
         closeResource();
      }
   }

   @Override
   public ArrayList<AcpNodeRecord> nodeLikeAttributeQuery(int aType, String aAttributeText) throws SQLException, IOException, ParserConfigurationException, SAXException
   {
      createStatement();
      try {
         StringBuffer sb = new StringBuffer();
         sb.append("SELECT * FROM t_node ");
         sb.append(" WHERE");
         // -1 for aType means "any type", so the type condition is dropped. With aType=2 and text
         // abc the SQL becomes "SELECT * FROM t_node  WHERE c_type=2 AND LOCATE('abc',
         // t_node.c_attribute) > 0".
         if (aType!=-1) {
            sb.append(" c_type=");
            sb.append(aType);
            sb.append(" AND LOCATE('");
         } else {
            sb.append(" LOCATE('");
         }
         // The text sits inside a single-quoted SQL literal, so it goes through
         // replaceQuoteCharacters before it is appended.
         sb.append(replaceQuoteCharacters(aAttributeText));
         // LOCATE returns the 1-based position of the first match and 0 when there is none, so ">
         // 0" means the column contains the text anywhere.
         sb.append("', t_node.c_attribute) > 0");
         executeQuery(sb.toString());
         ArrayList<AcpNodeRecord> list = new ArrayList<AcpNodeRecord>();
         while (next()) {
            list.add(nodeRecordRead());
         }
         return list;
      } finally {
         closeResource();
      }
   }

   @Override
   public ArrayList<AcpNodeRecord> nodeLikeDataQuery(int aType, String aText) throws SQLException, IOException, ParserConfigurationException, SAXException
   {
      createStatement();
      try {
         StringBuffer sb = new StringBuffer();
         sb.append("SELECT * FROM t_node ");
         sb.append(" WHERE");
         // Same shape as the attribute search, but over the data column; aType -1 again means no
         // type filter.
         if (aType!=-1) {
            sb.append(" c_type=");
            sb.append(aType);
            sb.append(" AND LOCATE('");
         } else {
            sb.append(" LOCATE('");
         }
         sb.append(replaceQuoteCharacters(aText));
         sb.append("', t_node.c_data) > 0");
         executeQuery(sb.toString());
         ArrayList<AcpNodeRecord> list = new ArrayList<AcpNodeRecord>();
         while (next()) {
            list.add(nodeRecordRead());
         }
         return list;
      } finally {
         closeResource();
      }
   }

   @Override
   public ArrayList<AcpNodeRecord> nodeEqualDataQuery(int aType, String aText) throws SQLException, IOException, ParserConfigurationException, SAXException
   {
      // Exact match on the whole data value. The statement text, and so the parameter positions,
      // depend on whether a type filter is used.
      if (aType!=-1) {
         prepareStatement("SELECT * FROM t_node WHERE c_type=? AND c_data=?");
      } else {
         prepareStatement("SELECT * FROM t_node WHERE c_data=?");
      }
      try {
         // The parameter numbering must follow the SQL chosen above: with a type, the data value
         // is parameter 2, otherwise it is parameter 1.
         if (aType != -1) {
            setInteger(1, aType);
            setString(2, aText);
         } else {
            setString(1, aText);
         }
         executeQuery();
         ArrayList<AcpNodeRecord> list = new ArrayList<AcpNodeRecord>();
         while (next()) {
            list.add(nodeRecordRead());
         }
         return list;
      } finally {
         closeResource();
      }
   }

   @Override
   public ArrayList<AcpNodeRecord> nodeAttributeQuery(int aType, String aKey, String aValue) throws SQLException, IOException, ParserConfigurationException, SAXException
   {
      createStatement();
      try
      {
         StringBuffer sb = new StringBuffer();
         sb.append("SELECT * FROM t_node");
         sb.append(" WHERE");
         if (aType!=-1) {
            sb.append(" c_type=");
            sb.append(aType);
            // Searches for a whole XML element in the attribute text. Key color and value red
            // become LOCATE('<color>red</color>', ...), so the value must match the element
            // content exactly, not just a prefix.
            sb.append(" AND LOCATE('<");
         } else {
            sb.append(" LOCATE('<");
         }
         // Key and value are each passed through replaceQuoteCharacters because both land inside
         // one quoted literal.
         sb.append(replaceQuoteCharacters(aKey));
         sb.append('>');
         sb.append(replaceQuoteCharacters(aValue));
         sb.append("</");
         sb.append(replaceQuoteCharacters(aKey));
         sb.append(">', t_node.c_attribute) > 0");
         executeQuery(sb.toString());
         ArrayList<AcpNodeRecord> list = new ArrayList<AcpNodeRecord>();
         while (next())
         {
            list.add(nodeRecordRead());
         }
         return list;
      }
      finally
      {
         closeResource();
      }
   }


   @Override
   public void nodeUpdate(AcpNodeRecord aRecord) throws SQLException
   {
      // c_type is not among the updated columns, so a node keeps the type it was inserted with.
      // The row is selected by the record's id.
      prepareStatement("UPDATE t_node SET " +
                                  "c_identifier=?, " +
                                  "c_comment=?, " +
                                  "c_ownerid=?, " +
                                  "c_protection=?, " +
                                  "c_modifyid=?, " +
                                  "c_modifytime=?, " +
                                  "c_attribute=?, " +
                                  "c_data=? " +
                        "WHERE c_id=?");
      try
      {
         setString(1, aRecord.getIdentifier());
         setString(2, aRecord.getComment());
         setLong(3, aRecord.getOwnerId());
         setInteger(4, aRecord.getProtection());
         setLong(5, aRecord.getModifyId());
         setDate(6, aRecord.getModifyTime());
         setString(7, aRecord.getAttributes().getAttributesAsXml());
         setString(8, aRecord.getData());
         setLong(9, aRecord.getId());
         executeUpdate();
      }
      finally
      {
         closeResource();
      }
   }

   @Override
   protected ArrayList<AcpNodeRecord> nodeMovieInUse(long aNodeId) throws SQLException, IOException, ParserConfigurationException, SAXException
   {
      ArrayList<AcpNodeRecord> list = new ArrayList<AcpNodeRecord>();
      createStatement();
      try {
         StringBuffer sb = new StringBuffer();
         sb.append("SELECT * FROM t_node");
         // Only rows of type 3, 4 or 5 are searched for a movie reference in their data.
         sb.append(" WHERE c_type IN(");
         sb.append(3);
         sb.append(',');
         sb.append(4);
         sb.append(',');
         sb.append(5);
         // The pattern includes the closing quote, so id 12 matches movieid="12" but not
         // movieid="123".
         sb.append(") AND LOCATE('movieid=\"");
         sb.append(aNodeId);
         sb.append("\"', c_data) > 0 ");
         executeQuery(sb.toString());
         while (next()) {
            list.add(nodeRecordRead());
         }
         return list;
      } finally {
         closeResource();
      }
   }

   @Override
   protected ArrayList<AcpNodeRecord> nodeImageInUsed(long aNodeId) throws ValsaTraException, SQLException, IOException, ParserConfigurationException, SAXException
   {
      ArrayList<AcpNodeRecord> list = new ArrayList<AcpNodeRecord>();
      createStatement();
      try {
         StringBuffer sb = new StringBuffer();
         sb.append("SELECT * FROM t_node");
         // A row counts as using the image if any one of four conditions holds: the c_imageid
         // column equals the id, an imageid element or a thumbnailid element in the attribute XML
         // holds it, or a type 3, 4 or 5 row's data has an imageid="..." reference.
         sb.append(" WHERE c_imageid=");
         sb.append(aNodeId);
         // The surrounding tags bound the number, so <imageid>12</imageid> does not match a stored
         // 120.
         sb.append(" OR LOCATE ('<imageid>");
         sb.append(aNodeId);
         sb.append("</imageid>', c_attribute) > 0 ");
         sb.append("OR LOCATE ('<thumbnailid>");
         sb.append(aNodeId);
         sb.append("</thumbnailid>', c_attribute) > 0 ");
         // The parentheses keep the type restriction attached only to the data condition, so the
         // three earlier OR branches apply to rows of every type.
         sb.append("OR (c_type IN(");
         sb.append(3);
         sb.append(',');
         sb.append(4);
         sb.append(',');
         sb.append(5);
         sb.append(") AND LOCATE('imageid=\"");
         sb.append(aNodeId);
         sb.append("\"', c_data) > 0) ");
         executeQuery(sb.toString());
         while (next()) {
            list.add(nodeRecordRead());
         }
         return list;
      } finally {
         closeResource();
      }
   }

   @Override
   protected ArrayList<AcpNodeRecord> nodeShapeInUse(long aNodeId) throws ValsaTraException, SQLException, IOException, ParserConfigurationException, SAXException
   {
      ArrayList<AcpNodeRecord> list = new ArrayList<AcpNodeRecord>();
      createStatement();
      try {
         StringBuffer sb = new StringBuffer();
         sb.append("SELECT * FROM t_node");
         sb.append(" WHERE c_type IN(");
         sb.append(3);
         sb.append(',');
         sb.append(4);
         sb.append(',');
         sb.append(5);
         // Same quoted-pattern matching as the movie search, here for shapeid="<id>" in type 3, 4
         // or 5 rows.
         sb.append(") AND LOCATE('shapeid=\"");
         sb.append(aNodeId);
         sb.append("\"', c_data) > 0 ");
         executeQuery(sb.toString());
         while (next()) {
            list.add(nodeRecordRead());
         }
         return list;
      } finally {
         closeResource();
      }
   }

   @Override
   protected ArrayList<AcpNodeRecord> nodeLabelInUse(long aNodeId) throws SQLException, IOException, ParserConfigurationException, SAXException
   {
      createStatement();
      try {
         StringBuffer sb = new StringBuffer();
         sb.append("SELECT * FROM t_node");
         // The three OR'ed type tests are bracketed so that the LOCATE condition below applies to
         // all of them, which gives the same effect as c_type IN(3,4,5).
         sb.append(" WHERE (");
         sb.append("c_type=");
         sb.append(3);
         sb.append(" OR ");
         sb.append("c_type=");
         sb.append(4);
         sb.append(" OR ");
         sb.append("c_type=");
         sb.append(5);
         sb.append(") AND LOCATE('labelid=\"");
         sb.append(aNodeId);
         sb.append("\"', t_node.c_data) > 0");
         executeQuery(sb.toString());
         ArrayList<AcpNodeRecord> list = new ArrayList<AcpNodeRecord>();
         while (next()) {
            list.add(nodeRecordRead());
         }
         return list;
      } finally {
         closeResource();
      }
   }

   @Override
   protected ArrayList<AcpNodeRecord> nodeSlideUsed(long aNodeId) throws SQLException, IOException, ParserConfigurationException, SAXException
   {
      ArrayList<AcpNodeRecord> list = new ArrayList<AcpNodeRecord>();
      createStatement();
      try {
         StringBuffer sb = new StringBuffer();
         sb.append("SELECT * FROM t_node");
         sb.append(" WHERE (");
         sb.append("c_type=");
         sb.append(3);
         sb.append(" OR ");
         sb.append("c_type=");
         sb.append(4);
         sb.append(" OR ");
         sb.append("c_type=");
         sb.append(5);
         sb.append(") AND ");
         // A slide counts as used when it is referenced either as slideid or as templateid. The
         // inner parentheses keep both LOCATE tests under the type filter.
         sb.append("(");
         sb.append("LOCATE('slideid=\"");
         sb.append(aNodeId);
         sb.append("\"', t_node.c_data) > 0 OR ");
         sb.append("LOCATE('templateid=\"");
         sb.append(aNodeId);
         sb.append("\"', t_node.c_data) > 0)");
         executeQuery(sb.toString());
         while (next()) {
            list.add(nodeRecordRead());
         }
         return list;
      } finally {
         closeResource();
      }
   }

   @Override
   protected AcpNodeRecord nodeRecordRead() throws SQLException, IOException, ParserConfigurationException, SAXException
   {
      // Reads the row the cursor is on, so callers must call next() first. Each node query calls
      // this once per row inside its while loop.
      AcpNodeRecord node = new AcpNodeRecord();
      node.setId(getLong("c_id"));
      node.setType(getInteger("c_type"));
      node.setIdentifier(getString("c_identifier"));
      // c_imageid is read back here even though nodeInsert and nodeUpdate do not write it.
      node.setImageId(getLong("c_imageid"));
      node.setOwnerId(getLong("c_ownerid"));
      node.setProtection(getInteger("c_protection"));
      // The attribute column holds XML text, so it is parsed into a map here. Parsing errors reach
      // the caller as the declared parser exceptions.
      node.setAttributes(new AcpDataInterfaceMap(getString("c_attribute")));
      node.setData(getString("c_data"));
      node.setModifyId(getLong("c_modifyid"));
      node.setModifyTime(getDate("c_modifytime"));
      node.setComment(getString("c_comment"));
      // hasChildren is computed with a separate treeChildrenCount call for each row, using the id
      // that was just read.
      node.setHasChildren(treeChildrenCount(node.getId())>0);
      return node;
   }

   public AcpThumbnailInfoRecord imageThumbnailInfoQuery() throws SQLException
   {
      createStatement();
      try {
         AcpThumbnailInfoRecord ti = new AcpThumbnailInfoRecord();
         // An aggregate without GROUP BY returns exactly one row, so the if below normally runs.
         // The first column is the row count and the second is the total length of the matching
         // c_data values.
         executeQuery("SELECT count(*), sum(length(c_data) ) FROM t_lob WHERE c_table='c_thumbnail'");
         if (next()) {
            ti.setCount(getInteger(1));
            // The summed length is read as an int.
            ti.setSize(getInteger(2));
         }
         return ti;
      } finally {
         closeResource();
      }
   }

   @Override
   public void thumbnailInsert(long id, byte[] data) throws SQLException, IOException
   {
      // Thumbnails live in their own t_thumbnail table, keyed by the id the caller passes, not by
      // a sequence value.
      prepareStatement("INSERT INTO t_thumbnail (c_id, c_data) VALUES (?, ?)");
      try
      {
         setLong(1, id);
         setBinaryData(2, data);
         executeUpdate();
      }
      finally
      {
         closeResource();
      }
   }

   @Override
   public void thumbnailUpdate(long id, byte[] data) throws SQLException, IOException
   {
      // Replaces the whole stored thumbnail. An id with no row leaves the table unchanged.
      prepareStatement("UPDATE t_thumbnail SET c_data=? WHERE c_id=?");
      try
      {
         setBinaryData(1, data);
         setLong(2, id);
         executeUpdate();
      }
      finally
      {
         closeResource();
      }
   }

   @Override
   public byte[] thumbnailQuery(long id) throws SQLException, IOException
   {
      prepareStatement("SELECT c_data FROM t_thumbnail WHERE c_id=?");
      try
      {
         setLong(1, id);
         executeQuery();
         // null means no thumbnail is stored for this id.
         if (!next())
         {
            return null;
         }
         return getBinaryData("c_data");
      }
      finally
      {
         closeResource();
      }
   }

}
