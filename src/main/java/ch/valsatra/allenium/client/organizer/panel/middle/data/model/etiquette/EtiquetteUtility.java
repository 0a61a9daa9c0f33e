/*
 * Builds a sort key from a record's product and format attributes plus a decorated flag, and turns
 * a sign frame's width and height into a configured sign page. The frame size is compared, within
 * a small tolerance, against a fixed list of width/height pairs. The first pair that matches,
 * together with the decorated flag, picks the page size, the decorated value and the orientation.
 * These values and the page number are then set on a new EtiquetteSignPage.
 */
package ch.valsatra.allenium.client.organizer.panel.middle.data.model.etiquette;

import talnora.protocol.node.AcpNodeRecord;

import ch.valsatra.allenium.client.organizer.panel.middle.data.etiquette.EtiquetteSignPage;

public class EtiquetteUtility
{
	public static enum PageSize
	{
		DinA4,
		DinA3,
		DinA2 
	};
	
	/**
	 * Joins the two integer attributes and the flag with dots. For example, product 3, format 7
	 * and decorated true give "3.7.1".
	 */
	public static String getSortKey(AcpNodeRecord aRecord, boolean aDecorated)
	{
		StringBuffer sb=new StringBuffer();
		sb.append(aRecord.getAttributes().getInt("product"));
		sb.append('.');
		sb.append(aRecord.getAttributes().getInt("format"));
		sb.append('.');
		sb.append(aDecorated ? "1" : "0");
		return sb.toString();
	}

	/**
	 * Returns true only when both differences are under 2. For example, 843.5 against 842 matches,
	 * but 844 does not, because a difference of exactly 2 fails. Width is compared with width and
	 * height with height, so 842x1191 and 1191x842 are different cases.
	 */
	private static boolean equalSize(double aObjSize1, double aObjSize2, double aPageSize1, double aPageSize2)
	{
		if ((Math.abs(aPageSize1-aObjSize1)<2) && (Math.abs(aPageSize2-aObjSize2)<2)) return true;
		return false;
	}
	
	public static EtiquetteSignPage createEtiquettePage(int aPageNumber, double aSignFrameWidth, double aSignFrameHeight, boolean aDecorated) throws InstantiationException, IllegalAccessException
	{
		// These are the fallback values when no size below matches: DinA4, portrait, with the
		// decorated flag passed in unchanged.
		PageSize pageSize=PageSize.DinA4;
		boolean decorated=aDecorated;
		boolean landscape=false;
		
		// Real Sizes
		if   (equalSize(aSignFrameWidth, aSignFrameHeight, 842.0, 1191.0))
		{
			if (aDecorated)
			{
				pageSize=PageSize.DinA2;
				decorated=true;
				landscape=false;
			}
			else
			{
				pageSize=PageSize.DinA3;
				decorated=false;
				landscape=false;
			}
		}
		else if   (equalSize(aSignFrameWidth, aSignFrameHeight, 1191.0, 842.0))
		{
			if (aDecorated)
			{
				pageSize=PageSize.DinA2;
				decorated=true;
				landscape=true;
			}
			else
			{
				pageSize=PageSize.DinA3;
				decorated=false;
				landscape=true;
			}
		}
		else if   (equalSize(aSignFrameWidth, aSignFrameHeight, 596.0, 842.0))
		{
			if (aDecorated)
			{
				pageSize=PageSize.DinA3;
				decorated=true;
				landscape=false;
			}
			else
			{
				pageSize=PageSize.DinA4;
				decorated=false;
				landscape=false;
			}
		}
		else if   (equalSize(aSignFrameWidth, aSignFrameHeight, 842.0, 596.0))
		{
			if (aDecorated)
			{
				pageSize=PageSize.DinA3;
				decorated=true;
				landscape=true;
			}
			else
			{
				pageSize=PageSize.DinA4;
				decorated=false;
				landscape=true;
			}
		}
		else if   (equalSize(aSignFrameWidth, aSignFrameHeight, 596.0, 421.0))
		{
			if (aDecorated)
			{
				pageSize=PageSize.DinA4;
				decorated=true;
				landscape=true;
			}
			else
			{
				pageSize=PageSize.DinA4;
				decorated=false;
				landscape=false;
			}
		}
		else if   (equalSize(aSignFrameWidth, aSignFrameHeight, 421.0, 596.0))
		{
			if (aDecorated)
			{
				pageSize=PageSize.DinA4;
				decorated=true;
				landscape=false;
			}
			else
			{
				pageSize=PageSize.DinA4;
				decorated=false;
				landscape=true;
			}
		}
		else if   (equalSize(aSignFrameWidth, aSignFrameHeight, 298.0, 421.0))
		{
			if (aDecorated)
			{
				pageSize=PageSize.DinA4;
				decorated=true;
				landscape=true;
			}
			else
			{
				pageSize=PageSize.DinA4;
				decorated=false;
				landscape=false;
			}
		}
		else if   (equalSize(aSignFrameWidth, aSignFrameHeight, 421.0, 298.0))
		{
			if (aDecorated)
			{
				pageSize=PageSize.DinA4;
				decorated=true;
				landscape=false;
			}
			else
			{
				pageSize=PageSize.DinA4;
				decorated=false;
				landscape=true;
			}
		}
		else if   (equalSize(aSignFrameWidth, aSignFrameHeight, 596.0, 596.0))
		{
			if (aDecorated)
			{
				pageSize=PageSize.DinA3;
				decorated=true;
				landscape=false;
			}
			else
			{
				pageSize=PageSize.DinA4;
				decorated=false;
				landscape=false;
			}
		}
		else if   (equalSize(aSignFrameWidth, aSignFrameHeight, 842.0, 842.0))
		{
			if (aDecorated)
			{
				pageSize=PageSize.DinA2;
				decorated=true;
				landscape=false;
			}
			else
			{
				pageSize=PageSize.DinA3;
				decorated=false;
				landscape=true;
			}
		}
		else if   (equalSize(aSignFrameWidth, aSignFrameHeight, 596.0, 596.0))
		{
			if (aDecorated)
			{
				pageSize=PageSize.DinA4;
				decorated=true;
				landscape=true;
			}
			else
			{
				pageSize=PageSize.DinA4;
				decorated=false;
				landscape=false;
			}
		}

		// Created by reflection, which needs an accessible no-argument constructor and is where
		// the declared InstantiationException and IllegalAccessException come from.
		EtiquetteSignPage page = ((EtiquetteSignPage)EtiquetteSignPage.class.newInstance());
		page.setPageFormat(pageSize, decorated, landscape);
		page.setPageNumber(aPageNumber);
		return page;
	}
}
