/*
 * Serializable request carrying one category number to the variable-of-category service, which is
 * named through getServiceClass.
 */
package talnora.protocol.variable;

import talnora.protocol.system.AcpMessage;

public class AcpVariableOfCategoryQueryReq extends AcpMessage
{
	private static final long serialVersionUID = 1L;

	private int category;
	
	public AcpVariableOfCategoryQueryReq(int aCategory)
	{
		super();
		// The category is fixed at construction; there is no setter.
		category = aCategory;
	}

	public int getCategory()
	{
		return category;
	}
	
	public String getServiceClass()
	{
		return "ch.valsatra.allenium.server.service.variable.AcpVariableOfCategoryQuery";
	}
	
	public String toString()
	{
		return "AcpVariableOfCategoryQueryReq";
	}
}
