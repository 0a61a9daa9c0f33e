/*
 * Serializable login parameters: a user group id plus license and key byte arrays. The copy
 * constructor gives the copy arrays of its own, while the getters and setters pass array
 * references through unchanged.
 */
package talnora.protocol.system;

import java.io.Serializable;

public class AcpUserLoginParameterRecord implements Serializable
{
	private static final long serialVersionUID = 901190429922629156L;
	private long usergroupId;
	private byte[] loginLicense;
	private byte[] loginKey;

	public AcpUserLoginParameterRecord()
	{
	}

	public AcpUserLoginParameterRecord(AcpUserLoginParameterRecord aRecord)
	{
		usergroupId = aRecord.usergroupId;
		// Each array is copied only when present, so a null array in the source stays null in the
		// copy, and later changes to the source arrays do not reach it.
		if (aRecord.loginLicense != null)
		{
			loginLicense = new byte[aRecord.loginLicense.length];
			System.arraycopy(aRecord.loginLicense, 0, loginLicense, 0, loginLicense.length);
		}
		if (aRecord.loginKey != null)
		{
			loginKey = new byte[aRecord.loginKey.length];
			System.arraycopy(aRecord.loginKey, 0, loginKey, 0, loginKey.length);
		}
	}

	public long getUsergroupId()
	{
		return usergroupId;
	}

	public byte[] getLoginLicense()
	{
		return loginLicense;
	}

	public byte[] getLoginKey()
	{
		return loginKey;
	}

	public void setUsergroupId(long aId)
	{
		usergroupId = aId;
	}

	/**
	 * The array is kept by reference, so later changes the caller makes to it show up in this
	 * record.
	 */
	public void setLoginLicense(byte[] license)
	{
		loginLicense = license;
	}

	public void setLoginKey(byte[] key)
	{
		loginKey = key;
	}

	public String toString()
	{
		return "LogonParameterRecord";
	}
}
