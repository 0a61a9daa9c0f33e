/*
 * Serializable login result holding a person node record and two lists of node records. All three
 * are stored and returned by reference, start as null, and are never copied.
 */
package talnora.protocol.system;

import talnora.protocol.node.AcpNodeRecord;

import java.io.Serializable;
import java.util.ArrayList;

public class AcpUserLoginRecord implements Serializable
{
	private static final long serialVersionUID = -6621622425202795848L;
	private AcpNodeRecord personRecord;
	private ArrayList<AcpNodeRecord> modules;
	private ArrayList<AcpNodeRecord> settings;

	public AcpUserLoginRecord()
	{
	}

	public void setPersonRecord(AcpNodeRecord p)
	{
		personRecord = p;
	}

	public void setModules(ArrayList<AcpNodeRecord> l)
	{
		modules = l;
	}

	public void setSettings(ArrayList<AcpNodeRecord> d)
	{
		settings = d;
	}

	public AcpNodeRecord getPersonRecord()
	{
		return personRecord;
	}

	public ArrayList<AcpNodeRecord> getModules()
	{
		return modules;
	}

	public ArrayList<AcpNodeRecord> getSettings()
	{
		return settings;
	}

	public String toString()
	{
		return "AcpUserLoginInfo";
	}
}
