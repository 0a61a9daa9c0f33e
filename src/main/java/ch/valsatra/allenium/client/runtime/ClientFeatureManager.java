/*
 * Answers licensing questions from a product code and a list of feature names fixed at
 * construction. Some checks use only exact, case-sensitive feature names, some only the product
 * code, and the timetable check accepts either.
 */
package ch.valsatra.allenium.client.runtime;

import java.util.ArrayList;
import java.util.Arrays;

public class ClientFeatureManager
{
	public final static int PRODUCT_UNKNOWN = 0;
	public final static int PRODUCT_OFFICE_PRO = 1;
	public final static int PRODUCT_WELCOME_ENTRY = 2;
	public final static int PRODUCT_WELCOME_PRO = 3;
	public final static int PRODUCT_EVENT_ENTRY = 4;
	public final static int PRODUCT_EVENT_PRO = 5;
	
	private ArrayList<String> featureList;
	private int product;
	
	public ClientFeatureManager(int aProduct, String[] aFeatureList)
	{
		product = aProduct;
		featureList = new ArrayList<String>();
		// A null list leaves no features, so every name-based check returns false; duplicate names
		// are harmless because only contains is used.
		if (aFeatureList != null) featureList.addAll(Arrays.asList(aFeatureList));
	}
	
	public boolean hasKioskLicensed()
	{
		if (featureList.contains("telephone") || featureList.contains("portier")) return true;
		return false;
	}
	
	public boolean hasFontManagerLicensed()
	{
		if (featureList.contains("fontmanager") || featureList.contains("embeddedfont")) return true;
		return false;
	}
	
	public boolean hasTimetableLicensed()
	{
		// Any of the three PRO codes grants timetables; e.g. product 2 with ["timetable"] gives
		// true, product 2 with no features gives false.
		if (product == PRODUCT_OFFICE_PRO ||
			product == PRODUCT_WELCOME_PRO ||
			product == PRODUCT_EVENT_PRO ||
			featureList.contains("timetable")) return true;
		return false;
	}
	
	public boolean hasTableLicensed()
	{
		// Feature names are ignored here; only the three PRO product codes qualify.
		if (product == PRODUCT_OFFICE_PRO ||
			product == PRODUCT_WELCOME_PRO ||
			product == PRODUCT_EVENT_PRO) return true;
		return false;
	}
	
	public boolean hasTickerLicensed()
	{
		return featureList.contains("ticker");
	}
	
	public boolean hasTvLicensed()
	{
		return featureList.contains("tv");
	}
	
	public boolean hasSearchLicensed()
	{
		return featureList.contains("search");
	}
	
	public boolean hasInteractiveLicensed()
	{
		return featureList.contains("interactive");
	}
	
	public boolean hasElectronicLicensed()
	{
		// True for every code except 1, including PRODUCT_UNKNOWN, so it is always the opposite of
		// hasClassicOnlyLicensed.
		return (product != PRODUCT_OFFICE_PRO);
	}
	
	public boolean hasBackupRestoreLicensed()
	{
		return featureList.contains("backup");
	}
	
	public boolean hasClassicOnlyLicensed()
	{
		return (product == PRODUCT_OFFICE_PRO);
	}

	public boolean hasWorldClockLicensed()
	{
		return featureList.contains("worldclock");
	}

	public boolean hasRemoteMonitorLicensed()
	{
		return featureList.contains("remotemonitor");
	}
}
