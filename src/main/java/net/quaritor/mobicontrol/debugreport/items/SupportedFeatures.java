/*
 * Records at construction whether each of a fixed set of location, Wi-Fi and telephony features is
 * available on the device, and renders the result as one text line per feature. The results are a
 * snapshot, so later device changes are not reflected until a new instance is created.
 */
package net.quaritor.mobicontrol.debugreport.items;

import android.content.Context;
import android.content.pm.FeatureInfo;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class SupportedFeatures
{
    /**
     * Sets both the features that are checked and the order in which describe prints them.
     */
    private final static String[] FEATURE_NAMES =
    {
	    android.content.pm.PackageManager.FEATURE_LOCATION,
	    android.content.pm.PackageManager.FEATURE_LOCATION_GPS,
	    android.content.pm.PackageManager.FEATURE_LOCATION_NETWORK,
	    android.content.pm.PackageManager.FEATURE_WIFI,
	    android.content.pm.PackageManager.FEATURE_TELEPHONY,
	    android.content.pm.PackageManager.FEATURE_TELEPHONY_GSM,
	    android.content.pm.PackageManager.FEATURE_TELEPHONY_CDMA
    };

	private final Map<String, Boolean> featureSupportMap;
	private final Context context;

	@Inject
	public SupportedFeatures(@NotNull Context context)
	{
		featureSupportMap = new HashMap<String, Boolean>();
		this.context = context;
		loadFeatures();
	}

	public String describe() {
		final StringBuilder sb = new StringBuilder();
		for(String featureName : FEATURE_NAMES) {
			// An entry missing from the map prints as not supported instead of failing on
			// unboxing.
			Boolean supported = featureSupportMap.get(featureName);
			if (supported == null) { supported = Boolean.FALSE; }
			// Each line reads like "feature [<name>] supported [yes]".
			appendLine(sb, String.format("feature [%s] supported [%s]", featureName, supported ? "yes" : "no"));
		}
		return sb.toString();
	}
	
	private static void appendLine(StringBuilder sb, String line) {
		sb.append(line).append("\r\n");
	}
	
    private void loadFeatures()
    {
	   	 for (String featureName : FEATURE_NAMES)
	   	 {
	   		 boolean isAvailable = isFeatureAvailable(featureName);
	   		 featureSupportMap.put(featureName, isAvailable);
	   	 }
    }
    
    /**
     * Queries the package manager once for each feature name and matches names ignoring case. A
     * null feature list counts as unsupported.
     */
    private boolean isFeatureAvailable(final String featureName)
	{		
		boolean result = false;
		FeatureInfo[] availFeat = context.getPackageManager().getSystemAvailableFeatures();
		if (availFeat != null)		
		{		
			for (FeatureInfo featureInfo: availFeat)		
			{		
				if (featureName.equalsIgnoreCase(featureInfo.name))		
				{		
					result = true;		
				}		
			}		
		}
		return result;
	}
}
