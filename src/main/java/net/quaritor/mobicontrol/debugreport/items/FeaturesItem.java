/*
 * Writes a text file in the reports folder with its creation time, the device feature summary from
 * SupportedFeatures and the API configuration text, and names that file for archiving and
 * clean-up. An IOException while writing is logged, and the writer is closed in every case.
 */
package net.quaritor.mobicontrol.debugreport.items;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.mdmconfig.ApiConfiguration;
import net.quaritor.mobicontrol.mdmconfig.AgentConfiguration;
import net.quaritor.mobicontrol.util.Preconditions2;
import net.quaritor.mobicontrol.util.StreamUtils;
import net.quaritor.mobicontrol.util.TimeUtils;

public class FeaturesItem implements ReportItem
{
    /**
     * Used for writing, archiving and deleting, which keeps all three steps on the same file.
     */
    public static final String FEATURES_FILE_NAME = "features.txt";

    private final Logger logger;
    private final SupportedFeatures featureSupport;
    private final String reportsFolder;
    private final AgentConfiguration deviceApi;

	public FeaturesItem(Logger logger,
			SupportedFeatures featureManager,
			AgentConfiguration deviceApi,
			String reportsFolder) {

    	// The checks cover only three arguments; deviceApi is stored without a check and is first
    	// used during collect.
    	Preconditions2.checkNotNull(logger, "logger parameter can't be null.");
    	Preconditions2.checkNotNull(featureManager, "featureManager parameter can't be null.");
    	Preconditions2.checkNotNull(reportsFolder, "reportsFolder parameter can't be null or empty.");
    	
    	this.logger = logger;
        this.featureSupport = featureManager;
        this.reportsFolder = reportsFolder;
        this.deviceApi = deviceApi;
    }

	@Override
    public void collect()
    {
        FileWriter out = null;
        try
        {
            // Concatenates folder and file name, so reportsFolder must end with a separator to
            // match the path used in cleanUp.
            out = new FileWriter(reportsFolder + FEATURES_FILE_NAME);
            out.append("Creation time: ").append(TimeUtils.formatNow()).append("\r\n\r\n");

            // Features are written before the API section; if either step throws, the rest is
            // skipped, but the text written so far is kept when the writer closes.
            writeSupportedFeatures(out);
            writeDeviceApi(out);
            out.flush();
        }
        catch(IOException ioex)
        {
            logger.error(String.format("[Debugreport]Exception in debug[%S]", FEATURES_FILE_NAME), ioex);
        }
        finally
        {
            StreamUtils.closeQuietly(out);
        }
    }

	@Override
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    public void cleanUp()
    {
		new File(reportsFolder, FEATURES_FILE_NAME).delete();
    }

	@Override
    public String[] getFileNames()
    {
        return new String[] { FEATURES_FILE_NAME };
    }

    private void writeSupportedFeatures(FileWriter out) throws IOException
    {
        out.append("Supported features:\r\n\r\n");        
        // describe ends each feature line with CRLF, so the "--" marker starts on its own line.
        out.append(featureSupport.describe());

        out.append("--\r\n");
    }

    private void writeDeviceApi(FileWriter out) throws IOException
    {
        // The API section prints whatever ApiConfiguration.toString returns.
        final ApiConfiguration apiConfig = deviceApi.getApiConfiguration();

        out.append("Device API(s): ").append("\n");

        out.append(apiConfig.toString());

        out.append("--").append("\n");
    }
}
