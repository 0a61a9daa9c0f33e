package ch.valsatra.allenium.protocol.parser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/***
 * Scanner used to extract CSV rows and columns out of a CSV document.
 * 
 * <h2>Configuration</h2>
 * The scanner can be configured with the skip lines, column and quote delimiter. The following 
 * example configures the scanner:
 * <pre>
 * CsvRowSplitter scanner = new CsvRowSplitter(csv, 2, ";", '"');
 * </pre>
 * 
 * <h2>CSV Header</h2>
 * The scanner can handle CSV document with and without header information.  
 * The following code sets the header information and retrieves the header row.
 * <pre>
 * CsvRowSplitter scanner = new CsvRowSplitter(csv, 2, ";", '"');
 * scanner.setHeader(new String[] {"firstname", "lastname", "address"});
 * // or
 * scanner.setHeader("firstname;lastname;address");
 * 
 * // get header
 * String[] header = scanner.getHeader();
 * 
 * </pre>
 * 
 * <h2>Data Row</h2>
 * To retrieve the CSV rows and columns, loop over the scanner until hasMoreRows returns false.
 * The following code retrieves all columns of the CSV document:
 * <pre>
 * CsvRowSplitter scanner = new CsvRowSplitter(csv, 0, ";", '"');
 * 
 * while (scanner.hasMoreRows())
 * {
 *   String[] row = scanner.nextRow();
 * }
 * </pre>
 */
public class CsvRowSplitter
{
	public static final int TOKEN_UNKNOWN = 0;
	public static final int TOKEN_COLUMN = 2;
	public static final int TOKEN_EOL = 3;
	public static final int TOKEN_EOS = 4;

	private CsvScanner scanner;
  private String columnDelimiter;
  private char quotDelimiter;
  private int skiplines;
  private String[] header;

	/***
	 * Creates a CSV scanner instance.
	 * @param aCsv CSV document
	 * @param aSkipLines skip lines
	 * @param aColumnDelimiter delimiter character
	 * @param aQuoteDelimiter quote delimiter
	 * @throws IOException some IO error
	 */
	public CsvRowSplitter(String aCsv, int aSkipLines, String aColumnDelimiter, char aQuoteDelimiter) throws IOException
	{
		super();
		this.scanner = new CsvScanner(aCsv);
		this.skiplines = aSkipLines;
		this.columnDelimiter = aColumnDelimiter;
		this.quotDelimiter = aQuoteDelimiter;
		
		// skip lines 
		if (this.skiplines > 0)
		{
			// Counts line ends rather than rows. If the stream ends first, the scanner is left at
			// its end and hasMoreRows returns false.
			int n = 0;
			while (n < this.skiplines)
			{
				int token = this.scanner.nextToken();
				if (token == TOKEN_EOS)
					return;
				if (token == TOKEN_EOL)
					n++;
			}
		}
	}

	/***
	 * Sets the header for the CSV document.
	 * @param aLine The header as a line, the columns are separated by the column delimiter.
	 * @throws IOException some I/O error
	 */
	public void setHeader(String aLine) throws IOException
	{
		// parse the header line with a temporary scanner
		CsvScanner oldscanner = this.scanner;
		this.scanner = new CsvScanner(aLine);
		// The header line is split with the same column and quote delimiters as the data; only its
		// first line is used.
		this.header = this.nextRow();
		this.scanner = oldscanner;
	}
	
	/***
	 * Sets the header for the CSV document.
	 * @param aHeader header array, one array entry for every columns
	 */
	public void setHeader(String[] aHeader)
	{
		this.header = aHeader;
	}
	
	/***
	 * Returns the header
	 * @return The header representing one column in each array entry.
	 */
	public String[] getHeader()
	{
		return this.header;
	}
	
	/***
	 * Parses the next row to retrieve that line's columns. 
	 * @return row columns
	 * @throws IOException some I/O error
	 */
	public String[] nextRow() throws IOException
	{
		ArrayList<String> columns = new ArrayList<String>();
		
		int token = this.scanner.nextToken();
		// A blank line, or a call at the end of the stream, yields an empty array.
		while (token != TOKEN_EOL && token != TOKEN_EOS)
		{
			columns.add(scanner.getColumn());
			token = this.scanner.nextToken();
		}
		
		String[] strs = new String[columns.size()];
		return columns.toArray(strs);
	}
	
	/***
	 * Returns true if there is one or more CSV rows available. 
	 * @return true if there are more rows, otherwise false
	 */
	public boolean hasMoreRows()
	{
		// True while any unread character remains, so a document ending in two line breaks yields
		// one more empty row.
		return this.scanner.hasMoreTokens();
	}

	private class CsvScanner
	{
		private StringReader reader;

		private int currentChar;
		private int token;
		private String column;

		public CsvScanner(String aCsv) throws IOException
		{
			super();
			this.reader = new StringReader(aCsv);
			this.nextChar();
		}
		
		public String getColumn()
		{
			return this.column;
		}

		public boolean hasMoreTokens()
		{
			if (this.currentChar != -1)
				return true;
			else
				return false;
		}

		public int nextToken() throws IOException
		{
			// Only spaces are skipped, not tabs; this trims leading spaces of a column, never
			// trailing ones.
			this.skipBlanks();
			// A lone \n or \r, as well as \r\n and \n\r, each count as a single line end.
			if (this.currentChar == '\n')
			{
				this.token = TOKEN_EOL;
				this.nextChar();
				if (this.currentChar == '\r')
					this.nextChar();
			}
			else if (this.currentChar == '\r')
			{
				this.token = TOKEN_EOL;
				this.nextChar();
				if (this.currentChar == '\n')
					this.nextChar();
			}
			else if (this.currentChar == -1)
			{
				this.token = TOKEN_EOS;
			}
			// found quote delimiter, parse quoted column
			else if (this.isStartsWithQuteDelimiter())
			{
				this.token = TOKEN_COLUMN;
				this.nextChar();
				this.parseColumnQuoted();
				// Consumes the delimiter after the closing quote so the next token starts at the
				// next column.
				if (columnDelimiter.indexOf(this.currentChar) >= 0)
					this.nextChar();
			}
			// parses column normally
			else
			{
				this.token = TOKEN_COLUMN;
				// A delimiter right at the start gives an empty column, e.g. "a;;b" yields
				// {"a","","b"}.
				if (columnDelimiter.indexOf(this.currentChar) < 0)
				{
					this.parseColumn();
					// A delimiter is consumed here, but a line end is left so the next call
					// reports EOL. So "a;b;" yields {"a","b"}, with no trailing empty column.
					if (this.currentChar != '\r' && this.currentChar != '\n')
						this.nextChar();
				}
				else
				{
					this.column = "";
					this.nextChar();
				}					
			}
			return this.token;
		}

		private int nextChar() throws IOException
		{
			// End of stream is sticky: further calls keep -1 and do not touch the reader again.
			if (this.currentChar != -1)
				this.currentChar = reader.read();

			return this.currentChar;
		}

		private void skipBlanks() throws IOException
		{
			while (this.currentChar != -1 && (this.currentChar == ' '))
			{
				this.nextChar();
			}
		}

		private void parseColumnQuoted() throws IOException
		{
			StringBuffer sb = new StringBuffer();
			// A doubled quote inside a quoted column stands for one quote, e.g. "a""b" yields a"b.
			while (this.currentChar != -1 && (this.currentChar != quotDelimiter || this.isQuoteCharacter()))
			{
				sb.append((char) this.currentChar);
				this.nextChar();
			}
			this.nextChar(); // quote end
			this.column = sb.toString();
		}

		private void parseColumn() throws IOException
		{
			StringBuffer sb = new StringBuffer();
			while (columnDelimiter.indexOf(this.currentChar) == -1 && this.currentChar != -1 && this.currentChar != '\r' && this.currentChar != '\n')
			{
				sb.append((char) this.currentChar);
				this.nextChar();
			}
			this.column = sb.toString();
		}

		private boolean isStartsWithQuteDelimiter() throws IOException
		{
			// mark(2) covers the two characters read past currentChar. A leading pair of quotes
			// counts as quoted only when a quote, delimiter or line end follows. Otherwise, as in
			// ""x, or at the end of input, the column is read literally.
			this.reader.mark(2);
			boolean isQuote = false;
			if (this.currentChar == quotDelimiter)
			{
				int tempch = reader.read();
				if (tempch == quotDelimiter)
				{
					tempch = reader.read();
					isQuote = tempch == quotDelimiter || columnDelimiter.indexOf(tempch) >= 0 || tempch == '\r' || tempch == '\n';
				}
				else
				{
					isQuote = true;
				}
			}
			reader.reset();
			return isQuote;
		}

		private boolean isQuoteCharacter() throws IOException
		{
			this.reader.mark(2);
			boolean quote = this.currentChar == quotDelimiter && reader.read() == quotDelimiter;
			if (quote)
			{
				int tempch = reader.read();
				// A quote pair followed by a delimiter or line end is not an escape; the first
				// quote closes the column.
				quote = columnDelimiter.indexOf(tempch) < 0 && tempch != '\r' && tempch != '\n';	
			}
			reader.reset();
			if (quote) 
				this.currentChar = this.reader.read();
			return quote;
		}
	}

}
