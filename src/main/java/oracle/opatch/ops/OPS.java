/*
 * Answers whether the home named by OPatchEnv lists a feature. Each getSupportServices call reads
 * the setting anew, and isSupport splits it on commas and needs exact names: "CAS,FA_TWO_PHASE"
 * supports both, " FA_TWO_PHASE" not. A missing setting supports none.
 */
package oracle.opatch.ops;

import java.util.Arrays;

import oracle.opatch.OPatchEnv;
import oracle.opatch.ipm.IPMServices;

/**
 * The features that the home supports, from the "features" setting of its comps.xml.
 */
public enum OPS
{
    INSTANCE;

    public SupportServices getSupportServices()
    {
        return new SupportServices(IPMServices.getSetting(OPatchEnv.getOracleHome(), "features"));
    }

    public static class SupportServices
    {
        private final String features;

        public SupportServices(String features)
        {
            this.features = (features == null) ? "" : features;
        }

        public boolean isSupport(Feature feature)
        {
            return Arrays.asList(features.split(",")).contains(feature.name());
        }
    }
}
