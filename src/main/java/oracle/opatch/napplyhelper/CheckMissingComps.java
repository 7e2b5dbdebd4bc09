package oracle.opatch.napplyhelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchStateManagerFactory;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchutil.NApply;
import oracle.opatch.opatchutil.OPatchUtilHelper;

/**
 * Step 2 of N-Apply. It drops patches whose components are missing or that would change nothing,
 * and stores the remaining list back into the N-Apply data.
 */
public class CheckMissingComps {
    private NApplyData data;

    public CheckMissingComps(NApplyData data){
        this.data = data;
    }

    /**
     * Works on the data argument, not the field set by the constructor. Returns true when no
     * patches are left (a warning is logged) and false otherwise. Missing components throw unless
     * they are set to be ignored.
     */
    public boolean doMcCheck(String oracleHomePath, NApplyData data){
        StringBuffer dBuff = new StringBuffer("N-Apply: Step 2: ");
        dBuff.append("  missing any required comp is an error");
        dBuff.append("  missing all optional comp is no-op, will be skipped");
        OLogger.debug(dBuff);

        /* Obtain a list of Patches to be installed */
        OneOffEntry[] patchesToApply = data.getPatchesToApply();

        try {
        	ArrayList compCheck = new ArrayList();
        	ArrayList compCheckPO = new ArrayList();
        	
        	dBuff = new StringBuffer("N-Apply: calling  OPatchUtilHelper.getPatchesToApply() ");
            dBuff.append("to convert OneOffEntry[] to PatchObject[].");
            OLogger.debug(dBuff);
            PatchObject[] patchesToCheckComp = OPatchUtilHelper.getPatchesToApply(oracleHomePath, patchesToApply, "NApply");

            // go thru every patch to see if missing required or order comps
      	    OLogger.printlnOnLog("Checking if Oracle Home has components required by patches...");

            /* Index the entries by cooked patch ID, so that each PatchObject
             * can be matched back to its OneOffEntry.
             */
            final Map<String, OneOffEntry> patchesToApplyMap = new HashMap<String, OneOffEntry>();  // key is cookedPatchID+PSENumber
            for (int i = 0; i < patchesToApply.length; i++) {
                // The key is cooked ID, "+", PSE number, so cooked ID "123" with PSE "456" gives
                // "123+456". The lookup below builds the same shape from getPatchUniqID(), so both
                // sides must produce equal strings to match.
                String patchKeyName = patchesToApply[i].getCookedPatchID() + "+" + patchesToApply[i].getPSENumber();
                patchesToApplyMap.put(patchKeyName, patchesToApply[i]);
            }

      	    for (int i = 0; i < patchesToCheckComp.length; i++){
        	    // add thru all patches and remove patches with missing required comps
        	    // and missing all optionals
        	    
		    // this is the entry matching this patch from our list
        	    String patchKeyName = patchesToCheckComp[i].getCookedPatchID() + "+" + patchesToCheckComp[i].getPatchUniqID();
        	    OneOffEntry patchToApply = patchesToApplyMap.get(patchKeyName);
		    // if no entry matches, fall back to the entry at the same position
		    if (patchToApply == null) {
		        // This fallback relies on patchesToCheckComp being in the same order as
		        // patchesToApply and being no longer than it.
		        patchToApply = patchesToApply[i];
		    }

        	    Vector missingRequiredComps = new Vector();
        	    PatchObject aPatch = patchesToCheckComp[i];
        	    String aID = aPatch.getPatchID();
        	    
        	    boolean addThisPatch = true;

        	    dBuff = new StringBuffer("N-Apply: check if req. comp. is missing for patch ");
            	dBuff.append(aID);
            	OLogger.debug(dBuff);

        	    // The call fills missingRequiredComps. Only its PatchComponent elements are listed
        	    // in the message.
        	    boolean missReqComp = PrereqAPI.isRequiredComponentMissing(oracleHomePath, aPatch, missingRequiredComps);
        	    boolean missAtleastOneComponent = false;

        	    if (missReqComp){
            	    dBuff = new StringBuffer("N-Apply: Patch ");
            	    dBuff.append(aID);
            	    dBuff.append("has missing req. comp.");
            	    OLogger.debug(dBuff);

				    // When missing components are ignored, the later checks still run and log for
				    // this patch, but it stays excluded.
				    addThisPatch = false;
                    // missing required comps
                    StringBuffer buff = new StringBuffer("Patch ");
                    buff.append(aID);
                    buff.append(" requires component(s) that are not installed in OracleHome. ");

                    if(OPatchEnv.isCUPSupported()) {
                    	buff.append(" Or don't have required patch level. ");
                    }

                    buff.append("These not-installed components are ");

                    Iterator iter = missingRequiredComps.iterator();
                    while(iter.hasNext()) {
                        Object obj = iter.next();
                        if(obj instanceof oracle.opatch.PatchComponent) {
                            PatchComponent c = (PatchComponent)obj;
                    	    String cName = c.getName();
                    	    String cVer = c.getVersion();
                            buff.append(cName).append(":").append(cVer);

                            if(OPatchEnv.isCUPSupported()) {
                                buff.append(":patchlevel-").append(c.getPatchLevel() + "(or higher)");
                            }
                            buff.append(", ");
                        }
                    }
                    // unless missing components are ignored, this is an error
                    if(!OPatchEnv.isIgnoreMissingComponent()) {
                        dBuff = new StringBuffer("N-Apply:");
                        dBuff.append("emsm");
                        dBuff.append(" is not specified. Throw exception. ");
                        dBuff.append(aID);
                        OLogger.debug(dBuff);

                        // Error code 219 is set before throwing. The outer catch rethrows with the
                        // same message and stack trace.
                        OPatchStateManagerFactory.getInstance().setErrorCode(219);
                        throw new RuntimeException(buff.toString());
                    }
                    else {
                        dBuff = new StringBuffer("N-Apply:");
                        dBuff.append("emsm");
                        dBuff.append(" is specified. Skip this patch ");
                        dBuff.append(aID);
                        OLogger.debug(dBuff);

                    	buff.append(". Skip patch ").append(aID);
						buff.append(" from list of patches to apply.");
                    	OLogger.println(buff.toString());
                    }
			}

			// This runs even if the required-component check already excluded the patch, so both
			// skip messages can appear.
			dBuff = new StringBuffer("N-Apply: check if at least one component in <atleast_one_components> is applicable for patch ");
            dBuff.append(aID);
            OLogger.debug(dBuff);

			List<PatchComponent> atleastOneComponentsMissing =  new ArrayList<>();
			missAtleastOneComponent = PrereqAPI.isAtleastOneComponentMissing(oracleHomePath, aPatch, atleastOneComponentsMissing);
			if (missAtleastOneComponent){
       	    	    dBuff = new StringBuffer("N-Apply: Patch ");
            	    dBuff.append(aID);
            	    dBuff.append("has missing at least one component");
            	    OLogger.debug(dBuff);

				    addThisPatch = false;
                    // none of the at-least-one components is present
                    StringBuffer buff = new StringBuffer("Patch ");
                    buff.append(aID);
                    buff.append(" requires at least one of these components: ");
                    for(PatchComponent c : atleastOneComponentsMissing) {
                    	    String cName = c.getName();
                    	    String cVer = c.getVersion();
                            buff.append(cName).append(":").append(cVer);
                            buff.append(", ");
                    }
                    buff.append(" to be installed in Oracle Home");
                    if(OPatchEnv.isCUPSupported()) {
                    	buff.append(" with compatible patch level.");
                    }
                    
                    // unless missing components are ignored, this is an error
                    if(!OPatchEnv.isIgnoreMissingComponent()) {
                        dBuff = new StringBuffer("N-Apply:");
                        dBuff.append("emsm");
                        dBuff.append(" is not specified. Throw exception. ");
                        dBuff.append(aID);
                        OLogger.debug(dBuff);

                        OPatchStateManagerFactory.getInstance().setErrorCode(219);
                        throw new RuntimeException(buff.toString());
                    }
                    else {
	                    dBuff = new StringBuffer("N-Apply:");
	                    dBuff.append("emsm");
	                    dBuff.append(" is specified. Skip this patch ");
	                    dBuff.append(aID);
	                    OLogger.debug(dBuff);
						
                    	buff.append(". Skip patch ").append(aID);
						buff.append(" from list of patches to apply.");
                    	OLogger.println(buff.toString());
                    }
			}

			dBuff = new StringBuffer("N-Apply: check if patch ");
            dBuff.append(aID).append(" is a no-op.");
            OLogger.debug(dBuff);
			
			// Both no-op outcomes skip the patch without error, whatever the ignore setting. The
			// second check only runs when the first is false.
			boolean isNoOpPatch = PrereqAPI.isAllComponentsNotRequiredToProcess(oracleHomePath, aPatch);
			if(isNoOpPatch) {
				addThisPatch = false;
				StringBuffer buff = new StringBuffer("Skip patch ");
                buff.append(aID);
                buff.append(" from list of patches to apply: This patch is not needed because all components in OH are up-to-date");
                OLogger.println(buff.toString());
			}
			else {
				isNoOpPatch = PrereqAPI.isNoOpPatch(oracleHomePath, aPatch);
				if(isNoOpPatch) {
					addThisPatch = false;
					StringBuffer buff = new StringBuffer("Skip patch ");
	                buff.append(aID);
	                buff.append(" from list of patches to apply: This patch is skipped because none of the components " +
						"from patch are present in ORACLE_HOME.\nPlease ensure that atleast one of the component from patch " +
						"is present in ORACLE_HOME.\n");
	                OLogger.println(buff.toString());
				}
			}

			if (addThisPatch){
				dBuff = new StringBuffer("N-Apply: add patch ");
            	dBuff.append(aID).append(" to a list of patch to be applied.");
            	OLogger.debug(dBuff);

                // compCheck and compCheckPO stay parallel: index k in each refers to the same
                // patch.
                compCheck.add(patchToApply);
                compCheckPO.add(patchesToCheckComp[i]);
			} else {
				dBuff = new StringBuffer("N-Apply: patch ");
            	dBuff.append(aID).append(" will be skipped.");
            	OLogger.debug(dBuff);
			}

        }   // end for loop: more patches?

        // Find all no-op patches among the remaining ones and remove them.
        // The next step operates on the Patch Objects matching the filtered
        // list of OneOffEntrys.

        // NOTE: the no-op check is done in the Patch Object layer and the
        // result is then applied to the OneOffEntry layer. In other words, we
        // will treat the filtered list of OneOffEntrys as fixed when doing the
        // no-op processing.

        //// Convert list to Array.
        PatchObject [] remainingPatchesToCheck = new PatchObject[compCheckPO.size()];
        compCheckPO.toArray(remainingPatchesToCheck);

        //// Find all patches that aren't required after the necessary updates.

        // Use the cached result if it is valid, otherwise compute it.
        Vector snowballNoOps = new Vector();
        // Make a copy of CompChecks
        Vector newPatchesToGo = new Vector(compCheck);

        // Create empty list
        String noopPatchIDs [] = new String[compCheckPO.size() ];
        // A matching hash means the no-op result from an earlier phase can be reused. The
        // deserialized array replaces the pre-sized one, so its length comes from the file.
        boolean skip = OPatchEnv.hashMatches();
        if(skip) {
        	OLogger.printlnOnLog("CheckMissingComps: Cached file is valid for 2-phase patching, use pre-computed result.");
        	NApplyDataSerializer serializer = new NApplyDataSerializer();
            try {
            	noopPatchIDs = serializer.deserializeNoOpCheckResult(
                	OPatchEnv.getPrereqResultFileLoc(oracleHomePath) + File.separator + "pi_noOps.txt");
            }
            catch(IOException e) {
            	OLogger.println("OPatch failed to parse no-op patches");
            	// A file that cannot be read falls back to computing the result again.
            	skip = false;
            }
        }

        // If the hashMatches failed or the pi_noOps.txt file was bad
        // recompute the result.
        if(skip == false) {
        	OLogger.printlnOnLog("CheckMissingComps: Cached file does not exist or is invalid, re-build prereq result.");
            // Find the no-op patches
            PrereqAPI.checkFileVersions(oracleHomePath, remainingPatchesToCheck, snowballNoOps);
            // Copy snowballNoOps into no-ops.
            for(int sb = 0; sb < snowballNoOps.size(); sb++) {
                  noopPatchIDs[sb] = (String) snowballNoOps.get(sb);
            }
        }

        // Fail if the delete actions of the remaining patches cannot be satisfied.
		PrereqResult resultObj = PrereqAPI.checkIfRequiredDeleteActionExist(oracleHomePath, remainingPatchesToCheck);
		if(resultObj.getResult() == PrereqResult.ExecuteStatus.FAILED) {
			throw new RuntimeException(resultObj.toString());
        }
        
        // Loop through the list of no-op patches.
        for( String noopPatchID : noopPatchIDs ) {
            for(int k = 0; k < compCheck.size(); ++k) {
                // Does it match anything in our patches to check?
                OneOffEntry curPatch = (OneOffEntry) compCheck.get(k);
                // Matching uses getID(), not the cooked ID. The break means each no-op ID removes
                // at most one entry.
                if( curPatch.getID().equals(noopPatchID) ) {
                    // Since the patch is a NO-OP remove it.
                    OLogger.debug(new StringBuffer("Removing Patch ID \"" + noopPatchID +
                        "\" from the list as it is a no-op with respect to " + "file versions."));
                    newPatchesToGo.remove(curPatch);

                    StringBuffer buff = new StringBuffer("Skip patch ");
                    buff.append(noopPatchID);
                    buff.append(" from list of patches to apply: This patch is not needed.");
                    OLogger.println(buff.toString());
                    
                    break;
                }
            }
        }
        // The kept patches keep their original relative order.
        patchesToApply = new OneOffEntry[newPatchesToGo.size()];
        newPatchesToGo.toArray(patchesToApply);

        /* store the filtered list back into the N-Apply data */
        data.setPatchesToApply(patchesToApply);
        } catch (Exception e) {
        	dBuff = new StringBuffer("N-Apply: Exception occurs during Step 2: ");
            dBuff.append(e.getMessage());
            OLogger.debug(dBuff);

            // The original exception type is lost. Only its message and stack trace carry over.
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        try{    // check if the patch list is empty or not?
            // Any RuntimeException from this check is treated as an empty list. If the try block
            // threw, this point is never reached.
            NApply.checkEmptyPatchList(patchesToApply);
        } catch (RuntimeException e){
            StringBuffer buff = new StringBuffer("");
            // Model codes other than 1 and 2 produce a warning with empty text.
            if(data.getModelCode() == 1) {
               buff.append("\nAfter skipping patches with missing components, there are no patches to apply.");
            }
            else if(data.getModelCode() == 2){
               buff.append("\nAfter skipping patches with missing components, lower (or) equal file versions, identical patches");
               buff.append("\nthere are no patches to apply.");
            }
            OLogger.warn("OUI-67124", new Object[]{buff.toString()});
            // True tells the caller there is nothing left to apply.
            return true;
        }

        return false;
    }

}//~class CheckMissingComps
