/*
 * Holds the settings of one data import, like the sample below, as plain maps, sets and lists that
 * callers fill step by step. Some settings exclude each other: setCsv and setXml drop the other
 * format's map, and adding an include header drops the exclude set and the other way round, so the
 * last call wins. Named mappings are collected in a list per name, while unnamed ones are kept as
 * a single default per organizer. Collection fields are created on first use, so their getters
 * return null until something was added.
 */
package ch.valsatra.allenium.protocol.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

/***
 * Configuration for data imports
 * 
 * <h2>Sample Configuration</h2>
 * <pre>
 * &lt;import agent='John Doe'&gt;
 * 	&lt;charset&gt;iso-8859-1&lt;/charset&gt;
 * 	&lt;usergroup&gt;2&lt;/usergroup&gt;
 * 	&lt;include operation='DELETE-INSERT' mode='INSERT'&gt;
 * 		&lt;uid&gt;id&lt;/uid&gt;
 * 	&lt;/include&gt;
 * 
 * 	&lt;include operation='and'&gt;
 * 		&lt;uid&gt;id&lt;/uid&gt;
 * 		&lt;edit&gt;skip&lt;/edit&gt;
 * 	&lt;/include&gt;
 * 
 * 	&lt;exclude operation='and'&gt;
 * 		&lt;uid&gt;id&lt;/uid&gt;
 * 		&lt;edit&gt;true&lt;/edit&gt;
 * 	&lt;/exclude&gt;
 * 
 * 	&lt;csv&gt;
 * 		&lt;skiplines&gt;0&lt;/skiplines&gt;
 * 		&lt;columndelimiter&gt;;&lt;/columndelimiter&gt;
 * 		&lt;quotedelimiter&gt;&amp;quot;&lt;/quotedelimiter&gt;
 * 	&lt;/csv&gt;
 * 
 * 	&lt;organizer&gt;
 * 		&lt;addname&gt;remove&lt;/addname&gt;
 * 		&lt;addorganization&gt;remove&lt;/addorganization&gt;
 * 		&lt;addcontact&gt;true&lt;/addcontact&gt;
 * 		&lt;addaddress&gt;true&lt;/addaddress&gt;
 * 		&lt;addphone&gt;true&lt;/addphone&gt;
 * 		&lt;removeurl&gt;true&lt;/removeurl&gt;
 * 		&lt;removeemail&gt;true&lt;/removeemail&gt;
 * 		&lt;mapping organizer='add' field='SN' connector=' '&gt;id&lt;/mapping&gt;
 * 		&lt;mapping organizer='add' field='GIVENNAME' connector=' '&gt;id&lt;/mapping&gt;
 * 		&lt;mapping organizer='add' field='ORGNAME' connector=' '&gt;name&lt;/mapping&gt;
 * 		&lt;mapping organizer='add' field='URL'&gt;url&lt;/mapping&gt;
 * 		&lt;mapping organizer='add' field='ORGUNIT'&gt;location&lt;/mapping&gt;
 * 		&lt;mapping organizer='add' field='EMAIL'&gt;email&lt;/mapping&gt;
 * 		&lt;mapping organizer='add' field='WORKSTREET'&gt;street&lt;/mapping&gt;
 * 		&lt;mapping organizer='add' field='WORKPOSTALCODE'&gt;zip&lt;/mapping&gt;
 * 		&lt;mapping organizer='add' field='WORKLOCALITY'&gt;city&lt;/mapping&gt;
 * 		&lt;mapping organizer='add' field='TEL' connector='/'&gt;phone, natel&lt;/mapping&gt;
 * 	&lt;/organizer&gt;
 * 
 * 	&lt;key name='mykey' construction-order='ASCENDING' &gt;
 * 		&lt;build&gt;SHA-1, base64url&lt;/build&gt;
 * 		&lt;from&gt;RANDOM-32&lt;/from&gt;
 * 	&lt;/key&gt;
 * 
 * 	&lt;order&gt;name,distance&lt;/order&gt;
 * 	&lt;mandatory&gt;name,distance&lt;/mandatory&gt;
 * &lt;/import&gt;
 * </pre>
 *
 */
public class DataImportConfig
{
	/**
	 * Set only by setKiosk; no method clears it again.
	 */
	private boolean kiosk;
	private String charset;
	private long usergroup;

	/**
	 * At most one of csv and xml is non-null after setCsv or setXml; both stay null before either
	 * call.
	 */
	private HashMap<String, String> csv;
	private HashMap<String, String> xml;
	/**
	 * Adding to one header set nulls the other. For example, addExcludeHeader("a") followed by
	 * addIncludeHeader("b") leaves only the include set {b}.
	 */
	private HashSet<String> excludeheader;
	private HashSet<String> includeheader;
	/**
	 * Maps each name to every mapping added with it, in call order.
	 */
	private HashMap<String, ArrayList<HashMap<String, String>>> dataMapping;
	/**
	 * Maps each organizer to its last unnamed mapping; a later one replaces an earlier one.
	 */
	private HashMap<String, HashMap<String, String>> defaultMapping;
	private HashMap<String, String> key;
	private HashSet<String> mandatory;
	private ArrayList<DataImportGroup> groups;

	public void setCharset(String aCharset)
	{
		this.charset = aCharset;
	}

	public String getCharset()
	{
		return this.charset;
	}
	
	/***
	 * Switches to CSV import, initializing the CSV settings with defaults.
	 */
	public void setCsv()
	{
		this.xml = null;
		// An existing csv map is kept, so a repeated call does not reset stored values. The
		// defaults are skiplines 0, column delimiter ; and quote ".
		if (this.csv == null)
		{
			this.csv = new HashMap<String, String>();
			this.csv.put("skiplines", "0");
	  	this.csv.put("columndelimiter", ";");
	  	this.csv.put("quotedelimiter", "\"");
		}
	}

	public void setXml()
	{
		this.csv = null;
		// The xml map starts empty, so getItemTags returns an empty set until an item tag entry is
		// put into it.
		if (this.xml == null)
		{
			this.xml = new HashMap<String, String>();
		}
	}

	public HashMap<String, String> getCsv()
	{
		return this.csv;
	}

	public HashMap<String, String> getXml()
	{
		return this.xml;
	}
	
	public void addIncludeHeader(String aName)
	{
		this.excludeheader = null;
		if (includeheader == null)
			includeheader = new HashSet<String>();
		includeheader.add(aName);
	}
	
	public HashSet<String> getIncludeHeader()
	{
		return this.includeheader;
	}

	public void addExcludeHeader(String aName)
	{
		this.includeheader = null;
		if (excludeheader == null)
			excludeheader = new HashSet<String>();
		excludeheader.add(aName);
	}

	public HashSet<String> getExcludeHeader()
	{
		return this.excludeheader;
	}

	/**
	 * Returns the same object that is stored, so the caller configures the group after it was
	 * added; groups keep creation order.
	 */
	public DataImportGroup createImportGroup()
	{
		if (groups == null)
			groups = new ArrayList<DataImportGroup>();
		DataImportGroup group = new DataImportGroup();
		groups.add(group);
		return group;
	}

	public Iterator<DataImportGroup> getImportGroupIterator()
	{
		// Null, not an empty iterator, when no group was ever created.
		if (groups != null)
			return groups.iterator();
		else
			return null;
	}

	/**
	 * Keeps the caller's map itself, so later changes to that map show here.
	 */
	public void setKey(HashMap<String, String> aAttributes)
	{
		this.key = aAttributes;
	}

	public HashMap<String, String> getKey()
	{
		return this.key;
	}

	/***
	 * Adds a mapping, either by its name or, without name, as default mapping of its organizer.
	 * @param aMapping mapping attributes
	 */
	public void addMapping(HashMap<String, String> aMapping)
	{
		// The caller's map is changed in place and kept by reference.
		String name = aMapping.get("name");
		
		// replace escaped line breaks in the separator with a real line break
		String separator = aMapping.get("separator");
		if (separator != null)
		{
			// A literal backslash-n or backslash-r at the start, or one preceded by a space
			// anywhere, becomes a single line feed, and the space goes with it. So space,
			// backslash, n turns into just a line feed, while such a sequence elsewhere without a
			// leading space stays as it is. Backslash-r also becomes a line feed, not a carriage
			// return.
			separator = separator.replaceAll("^(\\\\n|\\\\r)|( \\\\n| \\\\r)", "\n");
			aMapping.put("separator", separator);
		}

		if (name != null)
		{
			if (this.dataMapping == null)
			{
				this.dataMapping = new HashMap<String, ArrayList<HashMap<String,String>>>();
			}
			ArrayList<HashMap<String, String>> entry = this.dataMapping.get(name);
			if (entry == null)
			{
				entry = new ArrayList<HashMap<String,String>>();
				this.dataMapping.put(name, entry);
			}
			entry.add(aMapping);
		}
		else
		{
			// Without a name the organizer is the key; a mapping with neither name nor organizer
			// is dropped after its separator was rewritten.
			name = aMapping.get("organizer");
			if (name != null)
			{
				if (this.defaultMapping == null)
				{
					this.defaultMapping = new HashMap<String, HashMap<String, String>>();
				}
				this.defaultMapping.put(name, aMapping);
			}
		}
	}

	/**
	 * Null both when no mapping exists at all and when none has this name.
	 */
	public ArrayList<HashMap<String, String>> getDataMapping(String aName)
	{
		if (this.dataMapping != null)
		{
			return this.dataMapping.get(aName);
		}
		else
		{
			return null;
		}
	}

	public HashMap<String, HashMap<String, String>> getDefaultMapping()
	{
		return this.defaultMapping;
	}

	public void setUsergroup(long aId)
	{
		this.usergroup = aId;
	}

	public long getUsergroup()
	{
		return this.usergroup;
	}

	public void addMandatory(String aName)
	{
		if (this.mandatory == null)
			this.mandatory = new HashSet<String>();
		mandatory.add(aName);
		
	}

	public HashSet<String> getMandatory()
	{
		return this.mandatory;
	}

	/***
	 * Returns the XML item tags, separated by | in the configuration.
	 * @return set of item tags
	 */
	public HashSet<String> getItemTags()
	{
		// A new set on each call, never null; it is empty outside XML mode or when no tag is set.
		HashSet<String> set = new HashSet<String>();
		if (this.xml != null)
		{
			// itemtag wins over item_start_tag when both are present. StringTokenizer skips empty
			// parts, so "item||entry" gives {item, entry}.
			String tags = this.xml.get("itemtag");
			if (tags == null)
				tags = this.xml.get("item_start_tag");
			if (tags != null)
			{
				StringTokenizer tokens = new StringTokenizer(tags, "|");
				while (tokens.hasMoreTokens())
				{
					set.add(tokens.nextToken());
				}
				return set;
			}
		}
		
		return set;
	}

	public void setKiosk()
	{
		this.kiosk = true;
	}

	public boolean isKisok()
	{
		return this.kiosk;
	}
	

	/**
	 * Inner, non-static class, so each group belongs to the DataImportConfig whose
	 * createImportGroup made it.
	 */
	public class DataImportGroup
	{
		/**
		 * includeop and excludeop start at 0, which equals OPERATION_AND, so a group without
		 * setIncludeOp or setExcludeOp uses AND; the setters accept any int.
		 */
		final static int OPERATION_AND = 0;
		final static int OPERATION_OR = 1;

		private long id;
		private int includeop;
		private int excludeop;
		private ArrayList<HashMap<String, String>> include; 
		private ArrayList<HashMap<String, String>> exclude; 

		public void setId(long aId)
		{
			this.id = aId;
		}
		
		public long getId()
		{
			return this.id;
		}

		public void setIncludeOp(int aOperation)
		{
			this.includeop = aOperation;
		}

		public void setExcludeOp(int aOperation)
		{
			this.excludeop = aOperation;
		}

		public int getIncludeOp()
		{
			return this.includeop;
		}

		public int getExcludeOp()
		{
			return this.excludeop;
		}

		/**
		 * The list is created on the first call and getInclude returns null before then;
		 * conditions keep insertion order, and the same holds for exclude.
		 */
		public void addInclude(HashMap<String, String> aAttributes)
		{
			if (include == null)
				include = new ArrayList<HashMap<String,String>>();
			include.add(aAttributes);
		}

		public ArrayList<HashMap<String, String>> getInclude()
		{
			return include;
		}

		public void addExclude(HashMap<String, String> aAttributes)
		{
			if (exclude == null)
				exclude = new ArrayList<HashMap<String,String>>();
			exclude.add(aAttributes);
		}

		public ArrayList<HashMap<String, String>> getExclude()
		{
			return exclude;
		}
		
	}
}
