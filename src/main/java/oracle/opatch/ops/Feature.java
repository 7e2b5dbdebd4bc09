/*
 * Features a home can list in its comps.xml features setting.
 */
package oracle.opatch.ops;

public enum Feature
{
    CAS, FA_TWO_PHASE;
}
