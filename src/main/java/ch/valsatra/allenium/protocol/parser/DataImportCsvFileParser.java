package ch.valsatra.allenium.protocol.parser;

import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.Logging;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Simple parser for data that has its origin in a CSV (Comma-Separated-Values) file.
 */
public class DataImportCsvFileParser {

   
   /** input document. */
   private String importString;
   /** import configuration. */
   private DataImportConfig config;
   /** default quote delimiter. */
   private char quoteDelimiter = '"';
   /** parsed rows. */
   private ArrayList<String[]> rows;
   /** header fields. */
   private String[] header;
   
   /**
    * Creates a new CSV file parser.
    * @param config the configuration settings of the import operation
    */
   public DataImportCsvFileParser(DataImportConfig config) {
      super();
      this.config = config;
   }
   
   /** @return header fields of parsed import document. */
   public String[] getHeader() {
	   return this.header;
   }
   
   /** @return parsed data rows. */
   public ArrayList<String[]> getRows() {
	   return this.rows;
   }
   
   /**
    * Parses a CSV (Comma Separated Values) format into a String array.
    * @param importString input string
    * @param rowCount maximum of rows to read, 0 or less means unlimited
    * @throws ValsaTraException if the parser encountered a fatal error in the import configuration
    */
   public void parse(String importString, int rowCount) throws ValsaTraException {
      this.importString = importString;
      try {
         // A missing or non-numeric skiplines, or a missing quotedelimiter, fails the whole parse
         // through the outer catch.
         int skiplines = Integer.parseInt((String) config.getCsv().get("skiplines"));
	     String quoteText = (String) config.getCsv().get("quotedelimiter");
	     // An empty quotedelimiter keeps the current value: the default double quote, or the one
	     // left by an earlier parse on this instance.
	     if (quoteText.length() > 0) this.quoteDelimiter = quoteText.charAt(0);
             
         // create a parser for rows and columns
         CsvRowSplitter lineTokens = new CsvRowSplitter(this.importString, skiplines, (String) config.getCsv().get("columndelimiter"), quoteDelimiter);
         // Without a configured header, the first row is used as the header, so it never appears
         // in rows.
         if (config.getCsv().get("header") != null) {
        	 // use predefined header definition
             lineTokens.setHeader((String) config.getCsv().get("header"));
         }
         else {
        	 // use first line as header definition
             lineTokens.setHeader(lineTokens.nextRow());
         }
         this.header = lineTokens.getHeader();
         if (Logging.isLogLevelInfo()) Logging.logInfo("header line: " + Arrays.toString(this.header));
         
         this.rows = new ArrayList<String[]>();
         // rowCount counts rows read, not rows kept. With rowCount 3, at most three rows are read,
         // and empty or failing rows still use up the limit.
         do {
            // This is checked first, so input without data rows leaves rows empty rather than
            // null.
            if (!lineTokens.hasMoreRows()) break;
            try {
               String[] dataLine = lineTokens.nextRow();
               if (dataLine.length > 0) {
            	   // remove optional quote characters from all fields
	         	   for (int i = 0; i < dataLine.length; i++) dataLine[i] = removeQuoteDelimiter(dataLine[i]);
                   // add data line to output data
                   this.rows.add(dataLine);
               }
            }
            catch (Throwable e) {
               // avoid a single line parsing error crash the whole import
               Logging.logWarning(e);
            }
         } while (rowCount <= 0 || --rowCount != 0);
      }
      catch (Throwable e) {
         throw ValsaTraException.createException(e);
      }
   }
   
   /**
    * Remove configured quote delimiter character from the string.
    * @param input the input string
    * @return the input string without preceding and following quote characters.
    */
   private String removeQuoteDelimiter(String input) {
      int length = input.length();
      // One enclosing pair is removed only when text lies between the quotes. A quoted ab loses
      // its quotes, but a field of just two quote characters is kept.
      if (length > 2 && input.charAt(0) == quoteDelimiter && input.charAt(length - 1) == quoteDelimiter) {
         input = input.substring(1, length - 1);
      }
      return input;
   }

}
