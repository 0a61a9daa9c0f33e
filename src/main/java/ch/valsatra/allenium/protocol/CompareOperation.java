/*
 * Turns comparison operator names into int codes and evaluates those codes on two strings. The
 * first string is the value examined and the second is the operand it is tested against.
 */
package ch.valsatra.allenium.protocol;

import ch.valsatra.util.SystemUtility;

public class CompareOperation
{
	public static final int OPERATION_EQUAL = 0;
	public static final int OPERATION_NOT_EQUAL = 1;
	public static final int OPERATION_CONTAINS = 2;
	public static final int OPERATION_NOT_CONTAINS = 3;
	public static final int OPERATION_STARTSWITH = 4;
	public static final int OPERATION_NOT_STARTSWITH = 5;
	public static final int OPERATION_ENDSWITH = 6;
	public static final int OPERATION_NOT_ENDSWITH = 7;

	/**
	 * Matching is case insensitive, and null or any unknown name falls back to OPERATION_EQUAL.
	 * Only not-endswith also accepts an underscore form, so "NOT-CONTAINS" gives 3 but
	 * "not_contains" gives 0.
	 */
	public static int getOperation(String aOperation)
	{
		if(aOperation == null || "equal".equalsIgnoreCase(aOperation))
			return(OPERATION_EQUAL);

		if("not-equal".equalsIgnoreCase(aOperation))
			return(OPERATION_NOT_EQUAL);

		if("contains".equalsIgnoreCase(aOperation))
			return(OPERATION_CONTAINS);

		if("not-contains".equalsIgnoreCase(aOperation))
			return(OPERATION_NOT_CONTAINS);

		if("startswith".equalsIgnoreCase(aOperation))
			return(OPERATION_STARTSWITH);

		if("not-startswith".equalsIgnoreCase(aOperation))
			return(OPERATION_NOT_STARTSWITH);

		if("endswith".equalsIgnoreCase(aOperation))
			return(OPERATION_ENDSWITH);

		if("not-endswith".equalsIgnoreCase(aOperation) || "not_endswith".equalsIgnoreCase(aOperation))
			return(OPERATION_NOT_ENDSWITH);

		return(OPERATION_EQUAL);
	}

	/**
	 * Each negated operator is the exact inverse of its positive form, nulls included: a null
	 * argument makes contains, startswith and endswith false and their negations true. For
	 * example, ENDSWITH on "report.pdf" and "pdf" is true. Codes outside 0 to 7 return false.
	 */
	public static boolean satisfied(int aOperation, String aValue1, String aValue2)
	{
		switch(aOperation)
		{
			case OPERATION_EQUAL:
			{
				return(SystemUtility.equalObject(aValue1, aValue2));
			}
			case OPERATION_NOT_EQUAL:
			{
				return(!SystemUtility.equalObject(aValue1, aValue2));
			}
			case OPERATION_CONTAINS:
			{
				if(aValue1 == null || aValue2 == null)
					return(false);

				return(aValue1.contains(aValue2));
			}
			case OPERATION_NOT_CONTAINS:
			{
				if(aValue1 == null || aValue2 == null)
					return(true);

				return(!aValue1.contains(aValue2));
			}
			case OPERATION_STARTSWITH:
			{
				if(aValue1 == null || aValue2 == null)
					return(false);

				return(aValue1.startsWith(aValue2));
			}
			case OPERATION_NOT_STARTSWITH:
			{
				if(aValue1 == null || aValue2 == null)
					return(true);

				return(!aValue1.startsWith(aValue2));
			}
			case OPERATION_ENDSWITH:
			{
				if(aValue1 == null || aValue2 == null)
					return(false);

				return(aValue1.endsWith(aValue2));
			}
			case OPERATION_NOT_ENDSWITH:
			{
				if(aValue1 == null || aValue2 == null)
					return(true);

				return(!aValue1.endsWith(aValue2));
			}
			default:
				return(false);
		}
	}
}
