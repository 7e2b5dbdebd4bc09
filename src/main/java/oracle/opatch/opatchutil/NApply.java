/*
 * Applies several patches to one Oracle Home in one session, through a two-phase CAS flow or a
 * legacy in-process flow chosen by process(). The legacy path threads a single NApplyData through
 * the napplyhelper classes for validation, conflict and duplicate checks and merging. It then runs
 * prerequisites, backs up the inventory, applies each patch through OPatchACL, runs consolidated
 * make, library regeneration and SQL scripts, and propagates to remote RAC nodes via
 * processRemote. Most switches are static OPatchEnv flags that these methods read and reset. Both
 * legacy methods lock the inventory first and release it on each return and on any thrown
 * Throwable.
 */
package oracle.opatch.opatchutil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.opatch.ApplySession;
import oracle.opatch.Bug;
import oracle.opatch.CompositePatchObject;
import oracle.opatch.CopyAction;
import oracle.opatch.CopyInventory;
import oracle.opatch.ExitOPatchException;
import oracle.opatch.InventoryIntegrityUtil;
import oracle.opatch.MergedPatchObject;
import oracle.opatch.OCMException;
import oracle.opatch.OPatchACL;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchExternalFactory;
import oracle.opatch.OPatchOverCAS;
import oracle.opatch.OPatchOverCASUtil;
import oracle.opatch.OPatchSession;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OPatchStateManagerFactory;
import oracle.opatch.OneOffEntry;
import oracle.opatch.OnlinePatchException;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchValidationException;
import oracle.opatch.PatchingModel;
import oracle.opatch.PatchmdXml;
import oracle.opatch.PrereqFailedException;
import oracle.opatch.PrereqSession;
import oracle.opatch.Rac;
import oracle.opatch.RacFileCreator;
import oracle.opatch.RacProcessor;
import oracle.opatch.Rules;
import oracle.opatch.SymbolFailureException;
import oracle.opatch.conflicttextualinterpreter.OracleHomeConflictMap;
import oracle.opatch.cup.CUPAdapter;
import oracle.opatch.cup.CUPPatchComponent;
import oracle.opatch.ioc.IOC;
import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.napplyhelper.BuildComposite;
import oracle.opatch.napplyhelper.CheckDuplicate;
import oracle.opatch.napplyhelper.CheckInterConflict;
import oracle.opatch.napplyhelper.CheckIntraConflict;
import oracle.opatch.napplyhelper.CheckMissingComps;
import oracle.opatch.napplyhelper.ConflictReporter;
import oracle.opatch.napplyhelper.CreateMergedPatch;
import oracle.opatch.napplyhelper.EnvValidation;
import oracle.opatch.napplyhelper.GetFinalList;
import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.napplyhelper.NApplyDataSerializer;
import oracle.opatch.napplyhelper.PatchValidation;
import oracle.opatch.napplyhelper.PrintApplyReport;
import oracle.opatch.napplyhelper.ProcessLists;
import oracle.opatch.napplyhelper.RunConsolidatedScripts;
import oracle.opatch.napplyhelper.RunInit;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.CheckNoOpPatchesOption;
import oracle.opatch.opatchprereq.ConflictMatrixOutput;
import oracle.opatch.opatchprereq.PQSession;
import oracle.opatch.opatchprereq.PrereqAPI;
import oracle.opatch.opatchprereq.PrereqFilterDuplicatePatch;
import oracle.opatch.opatchprereq.PrereqResult;
import oracle.opatch.opatchprereq.PrereqSet;
import oracle.opatch.opatchprereq.ProcessFileVersions;
import oracle.opatch.opatchsdk.FailedPrereqException;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatch.ops.Feature;
import oracle.opatch.ops.OPS;
import oracle.opatch.twophase.ExitTwoPhaseException;
import oracle.opatch.twophase.TwoPhaseOperations;
import oracle.opatch.util.perfmonitor.MethodTracker;
import oracle.opatch.util.perfmonitor.MethodTrackerObj;
import oracle.opatch.util.perfmonitor.TrackerTags;

/**
 * This class is an implementation of the NApply session type.
 */

public class NApply
    extends NSession
{

    /**
     * Session name read once from OPatchEnv when the class loads. Every method here passes it on,
     * where it labels patch-list updates, session properties, RAC file generation, remote patching
     * and restore warnings.
     */
    private static final String sessionName = OPatchEnv.getNApplySessionName();

    /**
     * Constructor for NApply.
     */
    private NApply()
    {

    }

    /**
     * Also used by CheckMissingComps. Will check if an empty list was passed in
     * and will throw a RuntimeException if true.
     *
     * @param patchesToApply
     * @throws RuntimeException
     */
    public static void checkEmptyPatchList(OneOffEntry[] patchesToApply)
    {
        // A non-null array with at least one entry returns at once. A null reference and a
        // zero-length array are treated the same: both fall through to build the message, log it
        // at debug level and throw it.
        if ((patchesToApply != null) && (patchesToApply.length != 0))
            return;

        // The message text comes from the logger's catalog, filled with the session and operation
        // names. The same text is logged and then used as the exception message, so console and
        // log agree.
        StringBuffer buff = new StringBuffer(
            OLogger.getString("OUI-67306", new Object[]{"NApply", "apply"})
            );
        OLogger.debug(buff);
        throw new RuntimeException(buff.toString());
    }

    /**
     * Builds a re-run hint. It starts with a fixed opatch napply prefix and the patch base
     * directory from OUSession, adds -id with the given IDs, then copies the remaining options of
     * the original command. The old -id value is left out, so only the new list takes effect.
     */
    private static String getNApplyCmdToRunAgain(String[] list)
    {
        String patchLoc = OUSession.getPatchBaseDir();
        StringBuffer tryAgainCmd = new StringBuffer(OPatchEnv.getBufferSize());
        tryAgainCmd.append("<ORACLE_HOME>/OPatch/opatch napply ");
        tryAgainCmd.append(patchLoc);
        tryAgainCmd.append(" -id ");
        // Commas go only between IDs. For example, {"111","222"} yields "-id 111,222" with no
        // trailing comma, and a single ID yields "-id 111".
        for (int i=0; i < list.length; i++)
        {
            String id = list[i];
            if (i != 0)
                tryAgainCmd.append(",");
            tryAgainCmd.append(id);
        }

        // copy the remaining options of the original command, except the old -id value
        String orgCmd = OPatchEnv.getOriginalCommand();
        StringTokenizer tk = new StringTokenizer(orgCmd);
        // Tokens are counted from 1, and the first two are skipped because the prefix already
        // supplies the program and the napply verb. For example, an original "opatch napply -id 9
        // -silent" contributes only " -silent": "-id" and its value "9" are consumed together.
        int i=1;
        while (tk.hasMoreTokens())
        {
            String token = tk.nextToken();
            if (i > 2)
            {
                if (token.equals("-id"))
                {
                    // This extra nextToken() discards the value that follows -id, so the old ID
                    // list never reaches the rebuilt command.
                    tk.nextToken();
                }
                else
                {
                    tryAgainCmd.append(" ").append(token);
                }
            }
            i++;
        }
        // The returned text wraps the rebuilt command in instructions. It also points to the
        // idfile option for lists too long for one command line.
        StringBuffer buff = new StringBuffer(OPatchEnv.getBufferSize());
        buff.append("Conflict with patches in OracleHome detected. " +
                "Please run OPatch again as\n");
        buff.append(tryAgainCmd.toString());
        buff.append("\n\nIf the command is too long, please paste the patch id list in a file and");
        buff.append("\ninvoke with 'idfile' option. Please refer 'opatch napply -help' for ");
        buff.append("\n'idfile' option.");
        return buff.toString();
    }

    /**
     * Chooses the flow for this session. Without CAS support, or in report mode, it runs the
     * legacy path and stores its NApplyData in OPatchEnv. Otherwise it runs the CAS phases that
     * OPatchEnv flags as requested, and always resets the CAS state afterwards in the finally
     * block.
     */
    protected static void process(String oracleHomePath)
        throws RuntimeException, Error, FailedPrereqException
    {
        // Report mode forces the legacy path even when CAS is supported, so a report never starts
        // two-phase preparation or commit.
        if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS) || OPatchEnv.isReport())
        {
            // two-phase patching is only possible when CAS is enabled.
            OPatchEnv.setCASFlow(false);
            if (OPatchEnv.isReport())
            {
                OLogger.printlnOnLog("NApply::Report mode, OPatch runs with legacy process.");
            }
            else
            {
                OLogger.printlnOnLog("NApply::no CAS enabled, OPatch runs with legacy process.");
            }
            // The result is kept in OPatchEnv so later code can pick it up. legacy_process_binary,
            // for example, reads it back through getNapplyData() instead of preparing a fresh one.
            NApplyData data = legacy_process(oracleHomePath);
            OPatchEnv.setNapplyData(data);
            return;
        }

        // The CAS flow flag is set before the phases run. Code such as legacy_process checks it to
        // skip init scripts, consolidated scripts, backups and per-patch pre/post/init work.
        OPatchEnv.setCASFlow(true);
        OLogger.printlnOnLog("NApply::CAS enabled, OPatch runs with two-phase patching.");

        try {
            // The two phase flags are tested separately. When both are set, phase one prepares and
            // phase two then commits within the same call.
            if (OPatchEnv.isCASPhase1())
            {
                OLogger.printlnOnLog("NApply:: OPatch runs phase one.");
                OPatchOverCAS.INSTANCE.prepareTwoPhasePatching(TwoPhaseOperations.NAPPLY);
            }

            if (OPatchEnv.isCASPhase2())
            {
                OLogger.printlnOnLog("NApply:: OPatch runs phase two.");

                // Phase two commits the prepared two-phase patching and then clears the cache kept
                // under this Oracle Home.
                OPatchOverCAS.INSTANCE.commitTwoPhasePatching();
                OPatchOverCASUtil.cleanupCache(oracleHomePath);

            }
        } catch (Exception e) {
            // ExitTwoPhaseException leaves the two-phase path, and its message is logged. Outside
            // SDK mode the whole session then runs through the legacy path instead.
            if ((e instanceof ExitTwoPhaseException))
            {
                OLogger.printlnOnLog(e.getMessage());
                // in SDK mode, the legacy process is not run here.
                if (OPatchEnv.isOPatchSDKMode())
                {
                    return;
                }
                legacy_process(oracleHomePath);

            }
            else
            {
                // any other exception is rethrown out of process().
                RuntimeException re = new RuntimeException(e.getMessage(), e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        } finally {
            // clean up the CAS state of this phase
            OPatchEnv.unsetCASPhase1();
            // The finally block runs on success, on the legacy fallback and on a rethrow alike.
            // Both phase flags and the CAS flow flag are therefore cleared before the next session
            // starts.
            OPatchEnv.unsetCASPhase2();
            OPatchEnv.setCASFlow(false);

            // CAS cleanup runs when a cleanup was requested or the init counter is still positive.
            // Each call then lowers the counter by one.
            if (OPatchEnv.isCASCleanupNeeded() || OPatchEnv.getCASInitCounter() > 0)
            {
                OPatchOverCAS.INSTANCE.cleanupCAS();
                OPatchEnv.decrementCASInitCounter();

            }
        }
    }


    /**
     * Entry used by process() and by the two-phase fallback. In SDK mode the patch list comes from
     * the prerequisite PatchObjects kept in NApplyData. Otherwise null is passed, so the
     * two-argument overload reads the patches from the patch location itself. Report mode brackets
     * the run with timing log lines.
     */
    public static NApplyData legacy_process(String oracleHomePath)
        throws RuntimeException, Error, FailedPrereqException
    {
        if( OPatchEnv.isReport()  ) {
          OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Napply session in report mode - Start");
        }
        NApplyData data = null;
        if( OPatchEnv.isOPatchSDKMode() ) {
            List<PatchObject> pos = NApplyData.getPrereqPatchObject();
            // A null list stays null rather than becoming an empty array, so the overload still
            // takes its own discovery path instead of applying nothing.
            PatchObject[] patchObjs = (pos == null ? null : pos.toArray(new PatchObject[pos.size()]));
            data = legacy_process(oracleHomePath, patchObjs);
        }
        else {
            data = legacy_process(oracleHomePath, null);
        }
        if( OPatchEnv.isReport()  ) {
          OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Napply session in report mode - End");
        }
        return data;
    }

    /**
     * Full legacy apply of piList, or of the patches found at the patch location when piList is
     * null. Steps run in a fixed order: validate and classify, check missing components, conflicts
     * and duplicates, decide apply and rollback lists, run prerequisites, merge, back up, apply
     * each patch, then run consolidated work, scripts, property updates and remote propagation.
     * Returns the NApplyData describing what was decided and done.
     */
    public static NApplyData legacy_process(String oracleHomePath, PatchObject[] piList)
        throws RuntimeException, Error, FailedPrereqException
    {
        StringBuffer buff = new StringBuffer(OPatchEnv.getBufferSize());
        buff.append("NApply::process() on \"");
        buff.append(oracleHomePath);
        buff.append("\"");
        OLogger.debug(buff);
        // SDK-style prerequisite checks run here only when report mode, CAS flow, SDK mode and a
        // phase-one report all hold. Their results are recorded in OUSession, and only a
        // FailedPrereqException stops the session at this point.
        if (OPatchEnv.isReport() && OPatchEnv.isCASFlow() && OPatchEnv.isOPatchSDKMode() &&
            OUSession.isPhaseOneReport())
        {
            runPreSDKApplyPrereqs(oracleHomePath, piList);
        }

        // data is the shared state handed to each napplyhelper object, and each object both reads
        // and fills it. The serializer is used only later, to read cached file-version files for
        // FA two-phase patching.
        NApplyData data = new NApplyData();
        NApplyDataSerializer serializer = new NApplyDataSerializer();

        ProcessFileVersions proc = new ProcessFileVersions();

        OPatchEnv.setNApply(true);
        // Both arrays start empty rather than null, so later length checks and loops work even
        // when a step leaves them unchanged.
        OneOffEntry[] patchesToApply = new OneOffEntry[0];
        OneOffEntry[] OHOneOffs = new OneOffEntry[0];

        PatchObject[] apPatchObjects = new PatchObject[0];
        IIPMRWServices rwServices = null;
        RacProcessor.MinDowntimeNodeSelection selects = null;

        PrereqSet patchesToBeMerged = new PrereqSet();

        // The local flag is saved here because setLocal(true) is forced during the apply loop. It
        // is put back with this saved value after startup is prompted.
        boolean isLocal = OPatchEnv.isLocal();

        StringBuffer dBuff = new StringBuffer(OPatchEnv.getBufferSize());

        OLogger.println(OLogger.getString ("OUI-67910"));

        // The inventory lock is held until the end of the session. Each early return below
        // (missing components, duplicates, nothing to apply) releases it first, and so does a
        // failure (the catch at the end of this method).
        rwServices = OPatchSessionHelper.lockInventory(oracleHomePath);
        try {

        // The patching-model code read from the home is stored in data. Its value 2 rejects
        // composite patches below, and copying it into the duplicate-check data keeps both runs on
        // the same model.
        data.setModelCode(PatchingModel.returnModelCode(oracleHomePath));
        int modelCode = data.getModelCode ();

        // The force-conflict setting is captured now because OPatchEnv's flag is cleared before
        // the conflict analysis. The captured value drives the before and after inventory
        // snapshots, the restored flag for the second conflict pass and the bug report.
        boolean fc = OPatchEnv.isForceConflict();

        if (fc)
        {
            // record the patches installed before applying
            try {
                // The snapshot of installed patches is taken only under force-conflict. Any
                // Throwable becomes a RuntimeException carrying the message and stack trace but no
                // cause.
                OHOneOffs = PrereqAPI.getInstalledOneOff(oracleHomePath);
                data.setBeforePohs(OHOneOffs);
            } catch (Throwable e) {
                OLogger.debug(new StringBuffer("Converting Throwable to RuntimeException"));
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }

        }

        // The prerequisite tracker runs from here until after the auto-rollback prerequisites,
        // covering validation, conflict analysis and prerequisite checks.
        MethodTrackerObj preReqTrackerObj = MethodTracker.getTracker(TrackerTags.PREREQ);
        preReqTrackerObj.start();
        OLogger.justlog(OLogger.INFO, "[OPSR-TIME] Running prerequisite checks" );
        if (OPatchEnv.isSkipDuplicate() || OPatchEnv.isSkipSubset())
        {
            OLogger.warn("OUI-67738");
        }

        // Environment validation, like several later checks, runs only when the inventory is not
        // converted. In converted mode the method takes simpler paths that treat every incoming
        // patch as applicable.
        if(!IOC.INSTANCE.isInventoryConverted()) {
            EnvValidation.validate(oracleHomePath);
        }

        try
        {
            dBuff.setLength(0);
            dBuff.append("N-Apply: get a list of patches.");
            OLogger.debug(dBuff);

            // get a list of patches
            if (piList == null) {
                // With no explicit list the patches are discovered from the patch location.
                // Otherwise each given PatchObject is converted to a OneOffEntry for this home,
                // keeping the order of piList.
                patchesToApply = OPatchUtilHelper.getPatchesToApply(oracleHomePath, sessionName);
            } else {
                // Create OneOffEntry[] inPatch
                OneOffEntry inPatch[] = new OneOffEntry[piList.length];
                for (int i = 0; i < piList.length; i++)
                {
                    inPatch[i] = piList[i].toOneOffEntry(oracleHomePath);
                }
                patchesToApply = inPatch;
            }

            // do CUP check
            if (!OPatchEnv.isCUPSupported()) {
                // When CUP is not supported, any incoming patch whose subtype equals "upgrade",
                // ignoring case, aborts before anything is recorded in data.
                for (OneOffEntry p:patchesToApply) {
                    String subType = p.getSubType();
                    if (subType.equalsIgnoreCase("upgrade"))
                        throw new RuntimeException("CUP feature not " +
                            "available, but incoming patches has CUP patches");
                }
            }
            data.setPatchesToApply(patchesToApply);

            // When the FA two-phase feature is supported, the flag is set, and pre-computed file
            // versions are used if validateResult matches. OHOneOffs holds the installed patches
            // only when force-conflict was set; otherwise it is still the empty array.
            if (OPS.INSTANCE.getSupportServices().isSupport(Feature.FA_TWO_PHASE)) {
                OPatchEnv.setFATwoPhase();
                // use the cached file versions when they match the incoming patches
                if ( proc.validateResult(oracleHomePath, OHOneOffs, patchesToApply) ) {
                    OPatchEnv.setHashMatch();
                    OLogger.printlnOnLogAndVerbose("NApply SDK:Hash matches for FA snowball two-phase patching. Use pre-computed FVs.\n");
                }
            }

            // Validation runs before composite detection. For a composite, the sub-array is built
            // and the patches already present in the home are recorded, for use by the later
            // active-XML update.
            PatchValidation pv = new PatchValidation(data);
            pv.validatePatch(data);
            BuildComposite bc = new BuildComposite(data);
            bc.checkComposite(data);
            if (data.isComposite())
            {
                bc.buildCompositeArray(data);
                // patches of the composite which are already present in the Oracle Home
                data.setCompositeIdenticalPatches(CompositePatchObject.GetIdenticalPatch(data.getCompositeSubArray(),oracleHomePath));
            }
        } catch (Exception e) {
            // These three exception types pass through unchanged so callers can tell them apart.
            // Any other exception is wrapped, keeps its stack trace, and sets error code 215 in
            // the state manager before it is thrown.
            if (e instanceof OnlinePatchException)
                throw (OnlinePatchException) e;
            else if (e instanceof SymbolFailureException)
                throw (SymbolFailureException) e;
            else if (e instanceof PatchValidationException)
                throw (PatchValidationException)e;
            RuntimeException re = new RuntimeException(e.getMessage(), e);
            re.setStackTrace(e.getStackTrace());
            OPatchStateManagerFactory.getInstance().setErrorCode(215);
            throw re;
        }

        // A composite patch under model code 2 is refused outright, before any action sets or
        // inventory writes.
        if ((data.isComposite()) && (modelCode == 2))
        {
            String errorBuff = OLogger.getString("OUI-67927");
            throw new RuntimeException(errorBuff);
        }

        // one set of filtered actions per patch
        // One empty action set per incoming patch, in the order of patchesToApply at this point.
        HashSet [] filteredPatchActions = new HashSet [patchesToApply.length];

        // Each slot gets its own empty set. The array is sized from patchesToApply before
        // duplicate filtering, and data keeps that array as the per-patch action holders.
        for (int i = 0; i < patchesToApply.length; i++) {
            filteredPatchActions[i] = new HashSet ();
        }

        data.setPatchActions (filteredPatchActions);

        try
        {
            // get PatchObjects of patchesToApply
            PatchObject[] initialApplyPatchObjects = OPatchUtilHelper.getPatchesToApply(
                oracleHomePath, patchesToApply, sessionName);

            // The SID-addition check and the WLS profile lookup both work on the PatchObjects just
            // resolved. The SID-addition check is skipped for a converted inventory.
            if (!IOC.INSTANCE.isInventoryConverted()) {
                OPatchSessionHelper.checkIfSidAddition(oracleHomePath, initialApplyPatchObjects);
            }

            try
            {
                // Exceptions from the profile lookup are rethrown as they are, and the outer catch
                // below wraps them.
                OPatchSessionHelper.getWlsPatchProfile( initialApplyPatchObjects);
            }
            catch( RuntimeException e )
            {
                throw e;
            }

            // Duplicate incoming entries are filtered out, and the shortened list replaces the one
            // in data so every later step sees it.
            patchesToApply = PrereqFilterDuplicatePatch.filterDupPi( patchesToApply);
            data.setPatchesToApply(patchesToApply);
        } catch (Exception e) {
            // Any failure while resolving, profiling or filtering is wrapped as a RuntimeException
            // that keeps the cause and the stack trace.
            RuntimeException re = new RuntimeException(e.getMessage(), e);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        // check for missing components
        CheckMissingComps checkMc = new CheckMissingComps(data);
        // A true result from the missing-component check ends the session without applying
        // anything. The lock is released first, and data is returned as the check left it.
        boolean b2 = checkMc.doMcCheck(oracleHomePath, data);
        if (b2)
        {
            // If OPatch locked the OH, it shall unlocked at this point and return.
            OPatchSessionHelper.releaseInventory(rwServices);
            return data;
        }
        // The check may have rewritten the list in data, so the local copy is refreshed from it.
        patchesToApply = data.getPatchesToApply();

        // CheckIntra conflict
        if (!OPatchEnv.isSnowBall())
        {
            // Conflicts among the incoming patches themselves are checked only outside snowball
            // mode.
            CheckIntraConflict intra = new CheckIntraConflict(data);
            intra.doIntraCheck(oracleHomePath, data) ;
        }

        // Regressed dependents are recorded for the current list before the inter-patch analysis
        // runs against the home.
        PrereqAPI.setRegressedDependents(oracleHomePath, data.getPatchesToApply());

        // Inter_check
        CheckInterConflict inter = new CheckInterConflict(data);

        // checkAgain starts true and is cleared only when the analysis passes or all remaining
        // conflicts come from regressed patches. ignoreConflict starts from the environment and
        // may be recomputed below.
        boolean passed = false;

        boolean ignoreConflict = OPatchEnv.isIgnoreConflict();

        boolean checkAgain = true;
        boolean showCanGo = false;
        // Force-conflict is switched off for the first analysis. The captured value fc is put back
        // only before the second doInterCheck pass.
        OPatchEnv.setForceConflict(false);

        if (!IOC.INSTANCE.isInventoryConverted()) {
            // getAllRes fills data's conflict matrix output, which the next lines read as
            // interOutput.
            inter.getAllRes(oracleHomePath, data);
        }
        ConflictMatrixOutput interOutput = data.getInterOutput();

        ArrayList patchesCanGoForDup = null;
        ArrayList<String> worsePatchesForDup = null;

        if (!IOC.INSTANCE.isInventoryConverted()) {
            // With a normal inventory, merge, can-go and worse lists come from the conflict
            // output. In converted mode nothing is merged, every incoming patch can go and none is
            // worse.
            patchesToBeMerged = new PrereqSet(interOutput.getListOfPatchesToBeMerged());

            patchesCanGoForDup = new ArrayList<>(Arrays.asList(interOutput.getListOfPatchesThatCanGoNow()));
            worsePatchesForDup = new ArrayList<>(interOutput.getListOfWorsePatches());
        } else {
            patchesToBeMerged = new PrereqSet();
            patchesCanGoForDup = new ArrayList<>(Arrays.asList(patchesToApply));
            worsePatchesForDup = new ArrayList<>();
        }

        ArrayList<OneOffEntry> patchesToApplyForDup = new ArrayList<>();
        // filter out worse patches for the duplicate check
        for(OneOffEntry patchToApply : patchesToApply)
        {
            // A non-composite patch that can go now and is also listed as worse is left out of the
            // duplicate check. For example, with A and B incoming and A both can-go and worse,
            // only B is checked.
            if( (!patchToApply.getIsComposite()) && patchesCanGoForDup.contains(patchToApply) &&
                    worsePatchesForDup.contains(patchToApply.getID()) )
            {
                continue;
            }
            patchesToApplyForDup.add(patchToApply);
        }
        // The filtered list is copied into an array of exactly its size for the separate
        // duplicate-check data.
        OneOffEntry[] patchesToApplyForDupArr = new OneOffEntry[patchesToApplyForDup.size()];
        patchesToApplyForDup.toArray(patchesToApplyForDupArr);

        // create data object for the duplicate check
        NApplyData dataToCheckDup = new NApplyData();
        dataToCheckDup.setModelCode(data.getModelCode());
        dataToCheckDup.setPatchesToApply(patchesToApplyForDupArr);
        try
        {
            // Composite handling is repeated for the filtered list, so the duplicate check sees
            // the same composite view as the main flow. Failures here also set error code 215.
            BuildComposite bcDup = new BuildComposite(dataToCheckDup);

            bcDup.checkComposite( dataToCheckDup );
            if( dataToCheckDup.isComposite() )
            {
                bcDup.buildCompositeArray(dataToCheckDup);
                dataToCheckDup.setCompositeIdenticalPatches(
                        CompositePatchObject.GetIdenticalPatch(
                                dataToCheckDup.getCompositeSubArray(),
                                oracleHomePath)
                );
            }
        }
        catch (Exception e) {
            RuntimeException re = new RuntimeException(e.getMessage(), e);
            re.setStackTrace(e.getStackTrace());
            OPatchStateManagerFactory.getInstance().setErrorCode(215);
            throw re;
        }

        // Check Duplicate
        CheckDuplicate dup = new CheckDuplicate(dataToCheckDup);
        // The session ends early only when duplicates are found and no patch was filtered out. In
        // the A/B example the filtered length 1 differs from 2, so processing continues even if B
        // is a duplicate.
        if (dup.check(oracleHomePath, dataToCheckDup) && (patchesToApplyForDupArr.length == patchesToApply.length))
        {
            // If OPatch locked the OH, it shall unlocked at this point and return.
            OPatchSessionHelper.releaseInventory(rwServices);
            return data;
        }

        if(!IOC.INSTANCE.isInventoryConverted()) {
            // A failed conflict analysis without force-conflict either auto-rolls back conflicting
            // regressed patches or reports the conflict. ignoreConflict is reset so that only that
            // regressed case can set it.
            if (interOutput.getResult().equals(PrereqResult.ExecuteStatus.FAILED) && !fc)
            {
                boolean conflictExistsForDifferentPatch = false;
                ignoreConflict = false;

                if (OPatchEnv.getRegressedPatchinPoh().length>0) {
                    OLogger.printlnOnLog("Checking if regressed patches are conflicting with corrected patch");

                    ConflictMatrixOutput output = data.getInterOutput();
                    // Conflicting patches are examined only when more than one patch is to be
                    // merged. A regressed one is added once to the rollback set; a patch that is
                    // neither regressed nor among the incoming can-go patches counts as a real
                    // conflict.
                    OneOffEntry[] patchesWithConflict = output.getListOfPatchesToBeMerged();
                    PrereqSet conflictRegressedPatchesToBeRollback = new PrereqSet(OPatchEnv.getRegressedPatchinPoh());
                    PrereqSet conflictPatchesToBeRollback = new PrereqSet(interOutput.getListOfPatchesThatNeedToBeRollback());
                    PrereqSet incomingPatches = data.getCanGoPatches();
                    if (patchesWithConflict.length>1) {
                        for (int i=0; i<patchesWithConflict.length; i++) {
                            if (conflictRegressedPatchesToBeRollback.contains(patchesWithConflict[i])) {
                                OLogger.printlnOnLog("Patch " +patchesWithConflict[i].getID() + " conflicts with regressed patches. Adding " +
                                        "patch " + patchesWithConflict[i].getID() + " to auto-rollback list");
                                OLogger.printlnOnConsole("Regressed patch [ " + patchesWithConflict[i].getID() +
                                                         " ] found and it will be auto-rolled back");

                                if (!conflictPatchesToBeRollback.contains(patchesWithConflict[i])) {
                                    conflictPatchesToBeRollback.add(patchesWithConflict[i]);
                                    ignoreConflict = true;
                                }
                            } else {
                                if (!incomingPatches.contains(patchesWithConflict[i]) ) {
                                    OLogger.printlnOnLog("Patch [ " + patchesWithConflict[i].getID() +" ] does not conflict with regressed patches.");
                                    conflictExistsForDifferentPatch = true;
                                }
                            }
                        }
                    }

                    // Once a regressed patch is added, the rollback set is stored and both flags
                    // are recomputed from set sizes. For example, one added patch and two can-go
                    // patches make both flags true.
                    if (ignoreConflict) {
                        // conflicting regressed patches are rolled back automatically
                        data.setRollbackPatches(conflictPatchesToBeRollback);
                        data.setRollbackFlag(data.getRollbackPatches().size() != 0);
                        data.setCanGoFlag(data.getCanGoPatches().size() != 0);
                    }

                    // Any real conflict is reported through the failure UI and message, and
                    // checkAgain stays true. Otherwise the regressed-only conflict is treated as
                    // resolved.
                    if (conflictExistsForDifferentPatch) {
                        ConflictReporter.processFailUI(data);
                        ConflictReporter.processFailMessage(data);
                    } else
                        checkAgain = false;
                } else {
                    // Without regressed patches in the home, a failed analysis is always reported
                    // as a conflict.
                    ConflictReporter.processFailUI(data);
                    ConflictReporter.processFailMessage(data);
                }
            }
            else {
                // Only a PASSED result clears checkAgain here. A FAILED result under
                // force-conflict, or any other status, leaves it set for the confirmation path
                // below.
                if (interOutput.getResult().equals(PrereqResult.ExecuteStatus.PASSED))
                {
                    checkAgain = false;
                }
            }
        }
        else {
            checkAgain = false;
        }

        boolean conflictPrinted = false;
        // Second pass: the failure UI is shown, the user is asked (default yes), force-conflict is
        // restored from fc, and the inter check runs again. Only a passing rerun clears
        // checkAgain.
        if (checkAgain && !IOC.INSTANCE.isInventoryConverted())
        {
            ConflictReporter.processFailUI(data);
            conflictPrinted = true;

            // Declining throws PrereqFailedException. The catch at the end of the method then
            // releases the lock.
            if ( !OPatchEnv.proceedWithOperationDefaultYes(new StringBuffer()) )
            {
                buff = new StringBuffer("NApply stops on user's request.");
                throw new PrereqFailedException(buff.toString());
            }
            // user ignores the conflict warning
            OPatchEnv.setForceConflict(fc);
            passed = inter.doInterCheck(oracleHomePath, data);

            if (!passed)
                ConflictReporter.processFailMessage(data);
            else
                checkAgain = false;
        }

        if (!checkAgain && !IOC.INSTANCE.isInventoryConverted())
        {
            // The success UI is told whether a failure UI was already printed, through
            // conflictPrinted.
            ConflictReporter.processSucceedUI(data, conflictPrinted);
        }

        if (IOC.INSTANCE.isInventoryConverted()) {
            // In converted mode every remaining incoming patch becomes can-go and part of the
            // apply list. An empty list leaves the can-go flag false, which ends the session just
            // below.
            PrereqSet canGoPatchesPr = new PrereqSet(patchesToApply);
            data.setCanGoPatches(canGoPatchesPr);
            data.setApOneOffs(data.getCanGoPatches().getAllElements());
            data.setCanGoFlag(patchesToApply.length != 0);
        }

        // Nothing can be applied, so the lock is released and data returned without touching the
        // home.
        if (!data.getCanGoFlag())
        {
            // If OPatch locked the OH, it shall unlocked at this point and return.
            OPatchSessionHelper.releaseInventory(rwServices);
            return data;
        }

        // Both flags are copied before regressed patches are added. These local copies decide the
        // later debug messages and the final report line.
        boolean hasPatchToApply = data.getCanGoFlag();
        boolean hasAutoRollback = data.getRollbackFlag();

        // add regressed patches in the Oracle Home to the auto-rollback list
        if ((OPatchEnv.getRegressedPatchinPoh()).length>0)
        {
            // Regressed patches in the home are added to auto-rollback. An existing rollback set
            // gains only the ones it lacks and is then sorted; otherwise the sorted regressed set
            // becomes the rollback set. For example, rollback {X} with regressed {X,Y} gains only
            // Y.
            PrereqSet regressedPatchesToBeRollback = new PrereqSet(OPatchEnv.getRegressedPatchinPoh());
            if (hasAutoRollback) {
                PrereqSet patchesToBeAutoRolledBack = data.getRollbackPatches();
                for (int r = 0; r < regressedPatchesToBeRollback.size(); r++) {
                    if (!patchesToBeAutoRolledBack.contains(regressedPatchesToBeRollback.getElement(r))) {
                        OLogger.printlnOnLog("Adding regressed patch [ " + regressedPatchesToBeRollback.getElement(r).getID() +" ] to auto-rollback list");
                        OLogger.printlnOnConsole("Regressed patch [ " + regressedPatchesToBeRollback.getElement(r).getID() +" ] found and it will be auto-rolled back");
                        patchesToBeAutoRolledBack.add(regressedPatchesToBeRollback.getElement(r));
                    }
                }
                patchesToBeAutoRolledBack.sort();
                data.setRollbackPatches(patchesToBeAutoRolledBack);
            } else {
                regressedPatchesToBeRollback.sort();
                for (int r = 0; r < regressedPatchesToBeRollback.size(); r++) {
                    OLogger.printlnOnLog("Adding regressed patch [ " + regressedPatchesToBeRollback.getElement(r).getID() +" ] to auto-rollback list");
                    OLogger.printlnOnConsole("Regressed patch [ " + regressedPatchesToBeRollback.getElement(r).getID() +" ] found and it will be auto-rolled back");
                }
                data.setRollbackPatches(regressedPatchesToBeRollback);
                data.setRollbackFlag(data.getRollbackPatches().size() != 0);
            }
        }

        // load cached file versions for two-phase patching
        if (OPatchEnv.isFATwoPhase()) {
            try {
                OLogger.printlnOnLog("NApply: Parsed cached FVs for copying files in ApplySession...\n");
                // Five cached files are read from the prerequisite result directory into the copy
                // and delete action maps. One fv_oh map is shared by CopyAction and DeleteAction.
                // Any failure turns FA two-phase off, and the session continues without the cache.
                CopyAction.setHashMapEnv(new HashMap<>(serializer.deserializeFileVersion(OPatchEnv.getPrereqResultFileLoc(oracleHomePath) + File.separator + "fv_delta.txt")));
                DeleteAction.setEnvDeleteActVer(new HashMap<>(serializer.deserializeFileVersionList(OPatchEnv.getPrereqResultFileLoc(oracleHomePath) + File.separator + "fv_delta_delete.txt")));
                HashMap fvOhMap = new HashMap<>(serializer.deserializeFileVersion(OPatchEnv.getPrereqResultFileLoc(oracleHomePath) + File.separator + "fv_oh.txt"));
                CopyAction.setHashMap(fvOhMap);
                CopyAction.setIHashMap(new HashMap<>(serializer.deserializeFileVersion(OPatchEnv.getPrereqResultFileLoc(oracleHomePath) + File.separator + "fv_pi_merge.txt")));
                DeleteAction.setiDeleteActVer(new HashMap<>(serializer.deserializeFileVersionList(OPatchEnv.getPrereqResultFileLoc(oracleHomePath) + File.separator + "fv_pi_delete.txt")));
                DeleteAction.setCopyFileVer(fvOhMap);
            }
            catch (Exception e) {
                OLogger.printlnOnLog("NApply: Unable to read file/versions data from cached files, unset two-phase patching mode");
                OPatchEnv.unsetFATwoPhase();
            }
        }


        if (!IOC.INSTANCE.isInventoryConverted()) {
            try
            {
                // OCM options are checked only for an unconverted inventory. An OCMException is
                // rethrown unchanged to the final catch.
                OPatchSessionHelper.validateOCMOption (oracleHomePath, rwServices);
            }
            catch(OCMException e)
            {
                throw e;
            }
        }

        if( !OPatchEnv.isCASFlow() ) {
            // Init scripts run only outside the CAS flow, since CAS handles pre/post/init itself.
            RunInit init = new RunInit(data);
            init.runInit(oracleHomePath, data);
        }

        // The rollback list is processed before the can-go list, and both fill data for the
        // final-list step.
        ProcessLists pl = new ProcessLists(data);

        // process rollback
        pl.processRollback(oracleHomePath, data);

        // process can-go
        pl.processCanGo(data);

        if (hasPatchToApply)
        {
            dBuff.setLength(0);
            dBuff.append("These patches can be applied:");
            dBuff.append(data.getProceedList());
            OLogger.debug(dBuff);
        }

        if (hasAutoRollback)
        {
            dBuff.setLength(0);
            dBuff.append("If OPatch proceeds, these patches ");
            dBuff.append("will be rolled back:").append(data.getHasAutoRollbackMsg());
            OLogger.debug(dBuff);
        }

        dBuff.setLength(0);
        dBuff.append("N-Apply: get the PatchObjects");
        OLogger.debug(dBuff);


        GetFinalList gf = new GetFinalList(data);
        // getFinal fills data with the PatchObjects to apply and to auto-roll back, plus the final
        // list text reported below.
        gf.getFinal(oracleHomePath, data);

        try
        {
            PatchObject[] filteredPatchObjects = data.getApPatchObjects();

            String[] filteredPatchLocs = OPatchUtilHelper.getPatchLocs(filteredPatchObjects);

            patchesToApply = data.getPatchesToApply();
            buff.setLength(0);
            buff.append("Run all the prereqs related to apply.");
            OLogger.debug(buff);
            // Apply prerequisites run on the final PatchObjects and their locations. A
            // FailedPrereqException passes through unchanged, and any other exception is wrapped.
            runPrereqs (oracleHomePath,
                                                 patchesToApply,
                                                 filteredPatchObjects,
                                                 filteredPatchLocs  );
        } catch(FailedPrereqException fpe) {
            throw fpe;
        } catch (Exception e) {
            RuntimeException re = new RuntimeException(e.getMessage(), e);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }


        // Only when something is applied are the patches added to the session report and the final
        // list printed.
        if (hasPatchToApply)
        {
            OUSession.addNApplyPatchesToReport(data.getApPatchObjects());
            OLogger.println("OPatch continues with these patches: " +
                data.getFinalList());
        }

        // hot patches cannot be rolled back while non-hot patches are applied
        if ( OPatchSessionHelper.hasNonHotPatch( data.getCanGoPatches() )
                && OPatchSessionHelper.hasHotPatch(data.getRollbackPatches()) )
        {
            final String msg = OLogger.getString(
                    "OUI-67279",
                    new Object[] {
                            OPatchSessionHelper.getHotPatchIDs(data.getRollbackPatches()),
                            OPatchSessionHelper.getPatchIDs(data.getCanGoPatches() )
                    } );

            PrereqFailedException re = new PrereqFailedException( msg );
            throw re;
        }
        // Last confirmation before the home is changed. Declining throws ExitOPatchException.
        if ( !OPatchEnv.proceedWithOperationDefaultYes(new StringBuffer()) )
        {
            buff = new StringBuffer("NApply stops on user's request.");
            throw new ExitOPatchException(buff.toString());
        }

        CreateMergedPatch cmp = new CreateMergedPatch(data);
        // Merging creates the MergedPatchObject. Its cooked ID names the patch storage, the backup
        // and RAC file locations used from here on.
        cmp.merge(oracleHomePath, data);

        MergedPatchObject mPo = data.getMpo();

        InventoryIntegrityUtil invIntegUtil = new InventoryIntegrityUtil();

        PatchObject[] arbPatchObjects = data.getArbPatchObjects();

        buff = new StringBuffer("\n");
        buff.append(sessionName);
        buff.append(": backed-up files are under \"");
        String loc = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, data.getMpo().getCookedPatchID());
        buff.append(loc);
        buff.append("\"\n");
        OLogger.log(OLogger.FINE, buff.toString());

        if( !OPatchEnv.isCASFlow() ) {
            // Consolidated scripts run only outside the CAS flow.
            RunConsolidatedScripts rcs = new RunConsolidatedScripts(data);
            rcs.runScripts(oracleHomePath, data);
        }

        dBuff.setLength(0);
        dBuff.append("N-Apply: step 7, do remaining Prereqs except ");
        dBuff.append("component checking.");
        OLogger.debug(dBuff);

        // Auto-rollback prerequisites run only when there is something to roll back, checked
        // against the one-offs being applied.
        OneOffEntry[] autorbOneOffs = OPatchUtilHelper.getAutoRollbackOneOffs();

        if (autorbOneOffs != null && autorbOneOffs.length > 0)
        {
            buff.setLength(0);
            buff.append("Run all the prereqs related to autorollback");
            OLogger.debug(buff);

            OPatchSessionHelper.runAutoRollbackPrereqs(
                oracleHomePath,
                OPatchUtilHelper.getAutoRollbackOneOffs(),
                OPatchUtilHelper.getAutoRollbackPatchObjects(oracleHomePath),
                data.getApOneOffs() );
        }

        OLogger.printlnOnConsole(OLogger.getString ("OUI-67911"));
        OLogger.justlog(OLogger.INFO, "[OPSR-TIME] " + OLogger.getString("OUI-67911") );
        preReqTrackerObj.end();

        if (!IOC.INSTANCE.isInventoryConverted()) {
            try
            {
                // OCM processing for an unconverted inventory. An OCMException propagates; any
                // other exception is swallowed so the session continues.
                OPatchSessionHelper.processOCM (rwServices, oracleHomePath);
            }
            catch(OCMException excep)
            {
                throw excep;
            }
            catch(Exception e)
            {
                // ignored
            }
        }

        // step 8, prompt for shutdown

        dBuff.setLength(0);
        dBuff.append("N-Apply: step 8, prompt for shutdown ");
        OLogger.debug(dBuff);

        try
        {
          // The shutdown prompt returns the node selection that processRemote later uses. A user
          // exit is logged before it is rethrown.
          selects = mPo.promptForShutdown(oracleHomePath, rwServices);
        }
        catch (ExitOPatchException e)
        {
          buff = new StringBuffer("UtilSession: NApply exits on user's request.");
          OLogger.println(buff.toString());

          throw e;
        }
        catch (RuntimeException e)
        {
          throw e;
        }

        // back up the Oracle Home inventory directory

        String cookedPatchID = mPo.getCookedPatchID();
        // The whole inventory directory is copied under the backup location for this cooked ID. An
        // IOException is only printed, and the session continues without that copy.
        String invBackupLoc = OPatchUtilHelper.getBackupLoc(oracleHomePath, cookedPatchID);

        OLogger.justlog(OLogger.INFO, "Backing up complete OH/inventory directory to :" + invBackupLoc);
        try {
            Files.createDirectories(Paths.get(invBackupLoc));
            CopyInventory cpInv = new CopyInventory();
            Path srcInv = Paths.get(oracleHomePath, "inventory");
            Path destInv = Paths.get(invBackupLoc, "inventory");
            cpInv.copyDir(srcInv.toFile(), destInv.toFile());
            OLogger.justlog(OLogger.INFO,"Copied \n from -> " + srcInv + "\n to -> " + destInv);
        } catch (IOException e) {
            e.printStackTrace();
        }

        OLogger.println(OLogger.getString ("OUI-67912"));
        /* Backup patch before any operations are done */
        try
        {
            // Patch storage for the cooked ID is created first. Outside CAS, backupForRestore then
            // receives the triplet IDs of the can-go and rollback patches so a later restoreOH can
            // undo them.
            OPatchUtilHelper.createUtilSessionPatchStorageLocation(
                    oracleHomePath, cookedPatchID);

            ArrayList<String> patchListToApply = new ArrayList<>();
            ArrayList<String> patchListToRollback = new ArrayList<>();
            for (OneOffEntry patchToApply : data.getCanGoPatches().getAllElements())
            {
                patchListToApply.add(patchToApply.getTripletID());
            }
            for (OneOffEntry patchToRollback : data.getRollbackPatches().getAllElements())
            {
                patchListToRollback.add(patchToRollback.getTripletID());
            }
            if( !OPatchEnv.isCASFlow() ) {
                mPo.backupForRestore(oracleHomePath, rwServices,
                    patchListToApply.toArray(new String[0]),
                    patchListToRollback.toArray(new String[0]));
            }
        } catch (RuntimeException e) {
            throw e;
        }

        if( !OPatchEnv.isCASFlow() ) {
            // back up the CUP components
            for (PatchObject po : data.getApPatchObjects()) {
                CUPAdapter cupAdapter = new CUPAdapter(po);
                for (CUPPatchComponent cupComponent : cupAdapter.getCUPPatchComponentList()) {
                    cupComponent.backupForRestore();
                }
            }

        }

        OPatchUtilHelper.setupRLibBackupDir(oracleHomePath, cookedPatchID);

        apPatchObjects = data.getApPatchObjects();

        // Session properties are written when either write rule allows it. They record the cooked
        // ID together with the IDs of the patches to apply and of those to auto-roll back.
        if (Rules.SystemWrite_continue() || Rules.OUIWrite_continue())
        {

            String[] patchIDs = new String[apPatchObjects.length];

            for (int i = 0; i < apPatchObjects.length; i++)
            {
                patchIDs[i] = apPatchObjects[i].getPatchID();
            }

            String[] triggeredPatchIDs = new String[arbPatchObjects.length];

            for (int j = 0; j < arbPatchObjects.length; j++)
            {
                triggeredPatchIDs[j] = arbPatchObjects[j].getPatchID();
            }

            OPatchSessionHelper.createSessionProperties(oracleHomePath,
                sessionName,
                mPo.getCookedPatchID(),
                patchIDs,
                triggeredPatchIDs);

        }



        try {
            // NApply passes itself as the caller identity and switches to local mode for the apply
            // loop. A refused access is ignored, and local mode is reset near the end.
            OPatchACL.setLocal(new NApply(), true);
        } catch (IllegalAccessException e) {}

        // psLoc is the session storage used in restore warnings and inventory integrity checks if
        // applying fails.
        String psLoc = OPatchUtilHelper.getUtilSessionPatchStorageLocation(oracleHomePath, mPo.getCookedPatchID());

        buff = new StringBuffer("\nNApply: begins applying each patch...");
        OLogger.debug(buff);


        boolean doRestore = false;

        dBuff.setLength(0);
        dBuff.append("N-Apply: Step 10) Create interim_inventory.txt ");
        OLogger.debug(dBuff);

        // Get file location for interim and record inventory file

        String sInterim = OPatchEnv.getInterimInventoryFileLoc(oracleHomePath);
        String rInterim = OPatchEnv.getRecordInventoryFileLoc(oracleHomePath);

        // Interim inventory
        File fInterim = new File(sInterim);

        // Both inventory files are removed before being rewritten, so entries from an earlier
        // session never remain in them.
        if (fInterim.exists()) {
            // Remove if the interim inventory file exists
            fInterim.delete();
        }

        // Record inventory
        File frInterim = new File(rInterim);

        if (frInterim.exists()) {
            // Remove if the record inventory file exists
            frInterim.delete();
        }

        FileWriter fw = null;
        BufferedWriter interimWrite = null;

        try {
            // Recorded entries are written to both files. Only the interim file then gets the
            // apply and rollback ordering appended.
            OPatchSessionHelper.writeRecordedEntries(fInterim, "napply", rwServices);
            OPatchSessionHelper.writeRecordedEntries(frInterim, "napply", rwServices);

            // Writing patch ordering to interim inventory file
            fw = new FileWriter(fInterim, true);
            interimWrite = new BufferedWriter(fw);

            // Print patch ordering for apply
            String comment = "# napply: list of patches to be applied.\n";
            interimWrite.write(comment);

            // One line per patch in apply order, in the form "id:apply:bug1,bug2". For example,
            // patch 123 fixing bugs 1 and 2 writes "123:apply:1,2".
            for (int i=0; i < apPatchObjects.length; i++) {
                StringBuffer line = new StringBuffer(OPatchEnv.getBufferSize());
                PatchObject po = apPatchObjects[i];

                String id = po.getPatchID();

                line.append(id).append(":apply:");

                Bug[] bugs = po.getBugsToFix();

                for ( int j=0; j < bugs.length; j++) {
                    String bID = bugs[j].getBugID();
                    line.append(bID);

                    if (j < (bugs.length-1)) {
                        line.append(",");
                    }
                }
                line.append("\n");

                interimWrite.write(line.toString());
                interimWrite.flush();
            }

            // Print patch ordering for auto-rollback
            comment = "# napply: list of patches to be auto-rolled back.\n";
            interimWrite.write(comment);

            // Same format for auto-rolled-back patches with the word rollback, such as
            // "456:rollback:7".
            for (int i=0; i < arbPatchObjects.length; i++) {
                StringBuffer line = new StringBuffer(OPatchEnv.getBufferSize());
                PatchObject po = arbPatchObjects[i];

                String id = po.getPatchID();

                line.append(id).append(":rollback:");

                Bug[] bugs = po.getBugsToFix();

                for ( int j=0; j < bugs.length; j++) {
                    String bID = bugs[j].getBugID();
                    line.append(bID);

                    if (j < (bugs.length-1)) {
                        line.append(",");
                    }
                }
                line.append("\n");

                interimWrite.write(line.toString());
                interimWrite.flush();
            }
        } catch (Exception e) {
            // ignored
        } finally {
            // the writers are closed here, whether the writes succeeded or failed
            try {
                if (interimWrite != null) interimWrite.close();
                if (fw != null) fw.close();
            } catch (IOException e) {}
        }

        dBuff.setLength(0);
        dBuff.append("N-Apply: Step 11, apply each patch ");
        OLogger.debug(dBuff);

        // Each patch is applied in turn. doRestore becomes true from the second patch on, so a
        // RuntimeException on the first patch is rethrown without restoring, while an Error always
        // triggers a restore.
        for (int i=0; i < apPatchObjects.length; i++)
        {
            // restore is needed once a patch has been processed
            if (i > 0)
            {
                doRestore = true;
            }
            PatchObject po = apPatchObjects[i];

            String patchID = po.getPatchID();
            String patchLoc = po.getPatchLocation();

            // Per-patch fuser checks, prompts, restore files and system-command checks are turned
            // off, because the session handles them once for all patches.
            po.disableFuserCheck();
            po.disablePromptForShutdown();
            po.disablePromptForStartup();
            po.disableRestoreFileCreation();
            po.disableSystemCommandCheck();

            buff.setLength(0);
            buff.append("\nUser specify system property APPLY_MAKE, ");
            buff.append("OPatch won't disableMakeAction or disableRenerateLibrary ");
            buff.append("for NApply.\n");
            OLogger.debug(buff);

            // Without APPLY_MAKE, make and library regeneration are deferred to the consolidated
            // steps after the loop.
            if (!OPatchEnv.isApplyMake())
            {
              po.disableMakeAction();
              po.disableRegenerateLibrary();
            }

            // pre/post/init handled in CAS, thus disable it
            if( OPatchEnv.isCASFlow() ) {
                // Under CAS each patch's pre/post/init is disabled, since CAS runs them.
                po.disablePrePostInit();
                buff.setLength(0);
                buff.append("N-Apply: Disable all pre/post/init of patch if CAS is enabled. ");
                OLogger.debug(buff);
            }

            buff = new StringBuffer("\nApplying patch ");
            buff.append(patchID);
            buff.append("...\n");
            OLogger.justlog(OLogger.INFO, buff.toString());

            Bug[] bugsToFix = po.getBugsToFix();

            // A patch with no bugs fails inside the try, so its restore handlers run for it.
            try
            {
            if (bugsToFix.length == 0)
            {
                dBuff.setLength(0);
                dBuff.append("N-Apply: patch ").append(patchID);
                dBuff.append(" has no basebug info.");
                OLogger.debug(dBuff);

                String msg = OLogger.getString("OUI-67132");
                RuntimeException re = new RuntimeException(msg);
                throw re;
            }

            StringBuffer tBuf = new StringBuffer(OPatchEnv.getBufferSize());

            // Each bug is formatted as an indented "id: description" line for the verbose message.
            for ( int nBugs=0 ; nBugs<bugsToFix.length; nBugs++ ) {
                Bug b = bugsToFix[nBugs];

                tBuf.append("   ");
                tBuf.append(b.getBugID());
                tBuf.append(": ");
                tBuf.append(b.getDesc());
                tBuf.append("\n");
            }

            String msg = OLogger.getString("OUI-67216",
                                    new Object[]{po.getPatchID(), tBuf.toString()});

            OLogger.verbose(OPatchSession.UTIL, new StringBuffer(msg));

            buff.setLength(0);
            buff.append("calling ApplySession::process() ");
            buff.append(" with a PatchObject.");
            OLogger.debug(buff);

            // update plist.xml at per patch basis

            try {
                // The patch list is updated per patch, and a failure here does not stop the apply.
                OPatchUtilHelper.createAndUpdatePatchList(oracleHomePath, mPo.getCookedPatchID(), po, sessionName);
            } catch (Exception e) {
                // failure to update the patch list is not fatal
            }

            ApplySession applySession = OPatchSession.APPLY;

            // ApplySession.process() may
            // throw exception. Need to handle them and restore!

                OPatchACL.processApply( new NApply(),
                                        applySession,
                                        patchLoc,
                                        oracleHomePath,
                                        po,
                                        new HashSet());
            }
            catch (IllegalAccessException e)
            {
                buff = new StringBuffer("NApply doesn't have permission to invoke ApplySession::process(). ");
                buff.append(e.getMessage());

                RuntimeException re = new RuntimeException(buff.toString(), e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
            catch (RuntimeException e)
            {
                // After the first patch, a RuntimeException restores the home for all can-go
                // patches and verifies inventory integrity. If the restore fails, the failure is
                // raised as an Error; otherwise the original exception is rethrown.
                OLogger.warn ("OUI-67124", new Object[]{ e.getMessage()} );

                // restore only if some patches have already been processed
                if (doRestore)
                {
                    buff.setLength(0);
                    buff.append("Some patches have been processed --> treat as Error.");
                    OLogger.debug(buff);

                    boolean ok = mPo.restoreOH(oracleHomePath,
                                               data.getCanGoPatches().getAllElements() );
                    OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);

                    // make sure the inventory is consistent after the restore
                    invIntegUtil.verifyInventoryIntegrity(oracleHomePath, psLoc);

                    if (!ok)
                    {
                      Error err = new Error(e.getMessage(), e);
                      err.setStackTrace(e.getStackTrace());
                      throw err;
                    }
                    throw e;
                }
                else
                {
                    throw e;
                }
            }
            catch (Error e)
            {
                // An Error always restores and verifies integrity. A failed restore rethrows the
                // Error, and a successful one wraps it as a RuntimeException.
                OLogger.warn ("OUI-67124", new Object[]{ e.getMessage()} );

                // we should restore all
                boolean ok = mPo.restoreOH(oracleHomePath,
                                           data.getCanGoPatches().getAllElements() );

                OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);
                invIntegUtil.verifyInventoryIntegrity(oracleHomePath, psLoc);

                if (!ok)
                {
                  throw e;
                }
                RuntimeException re = new RuntimeException(e.getMessage(), e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
            finally
            {
                try
                {
                    // Runs after every patch, whether it succeeded or failed, pausing one second
                    // before the next step.
                    Thread.sleep(1000); // Just to be safe
                }
                catch (InterruptedException e) {}
            }
        } // end of apply loop

        OLogger.log(OLogger.FINE, "\nDone applying all patches.\n");

        // Applied patches are verified only when CAS is not supported. An Error there restores the
        // home, as in the loop.
        if (!OPS.INSTANCE.getSupportServices().isSupport(Feature.CAS))
        {
            ApplySession applySession = OPatchSession.APPLY;

            try
            {
                // only verify patches if cas is not enabled
                OPatchACL.verifyApply( new NApply(),
                                       applySession,
                                       rwServices,
                                       oracleHomePath,
                                       apPatchObjects);
            }
            catch (IllegalAccessException e)
            {
                buff = new StringBuffer("NApply doesn't have permission to invoke ApplySession::process(). ");
                buff.append(e.getMessage());

                RuntimeException re = new RuntimeException(buff.toString(), e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
            catch (RuntimeException e)
            {
                OLogger.warn ("OUI-67124", new Object[]{ e.getMessage()} );
                throw e;
            }
            catch (Error e)
            {
                OLogger.warn ("OUI-67124", new Object[]{ e.getMessage()} );

                // we should restore all
                boolean ok = mPo.restoreOH(oracleHomePath,
                                           data.getCanGoPatches().getAllElements() );

                OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);

                if (!ok)
                {
                  throw e;
                }
                RuntimeException re = new RuntimeException(e.getMessage(), e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
         }

        // Consolidated make runs when APPLY_MAKE is off and CAS is not in use. Any Throwable
        // restores the home through the overload that takes no patch list, then surfaces as an
        // Error if the restore fails or a RuntimeException if it succeeds.
        if (!OPatchEnv.isApplyMake() && !OPatchEnv.isCASFlow())
        {
            dBuff.setLength(0);
            dBuff.append("N-Apply: Step 12, ");
            dBuff.append(" run all consolidated makes.");
            dBuff.append(" OPatch run this step only when user doesn't specify 'APPLY_MAKE' ");
            OLogger.debug(dBuff);

            try
            {
              mPo.invokeConsolidatedMake( oracleHomePath, apPatchObjects);
            } catch (Throwable e)
            {
              boolean ok = mPo.restoreOH(oracleHomePath);

              OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);

              if (!ok)
              {
                Error err = new Error(e.getMessage(), e);
                err.setStackTrace(e.getStackTrace());
                throw err;
              }
              RuntimeException re = new RuntimeException(e.getMessage(), e);
              re.setStackTrace(e.getStackTrace());
              throw re;
            }
        }
        // Do consolidated RLibs regardless
        dBuff.setLength(0);
        dBuff.append("N-Apply: Step 12.5, ");
        dBuff.append(" run all consolidated library regenerations.");
        dBuff.append(" OPatch run this step only when user doesn't specify 'APPLY_MAKE' ");
        OLogger.debug(dBuff);

        // Library regeneration runs here whatever the APPLY_MAKE and CAS settings.
        mPo.invokeConsolidatedRLib( oracleHomePath, apPatchObjects);

        // handle rollback SQL statements
        for (int i = 0; (i < arbPatchObjects.length) && OPatchEnv.isRunSql(); i++) {
            // Rollback SQL is taken from each auto-rolled-back patch's backup directory, while
            // apply SQL comes from each patch location. A failing script is logged and warned
            // about, and the loop moves on.
            String originalPatchLoc =  OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath,arbPatchObjects[i].getCookedPatchID());
            PatchmdXml rollbackSql = new PatchmdXml (oracleHomePath,originalPatchLoc, false, arbPatchObjects[i].getAllIncludedCopyActions(), arbPatchObjects[i].getPatchID());
            String rollbackSqlPath = rollbackSql.getSqlPath ();
            if ((rollbackSqlPath != null) && !rollbackSqlPath.equals("")) {
                try {
                    OLogger.println(OLogger.getString("OUI-67272", new Object[]{"auto-rollback", rollbackSqlPath, arbPatchObjects[i].getPatchID()}));
                    OPatchSessionHelper.runSqlScript (rollbackSqlPath,arbPatchObjects[i].getPatchInventory().isSqlMigrate());

                } catch (RuntimeException e) {
                    OLogger.printStackTrace(e);
                    OLogger.printlnOnLog (OLogger.INFO, e.getMessage());
                    // ignore it
                    OLogger.warn(OLogger.getString("OUI-67273",
                        new Object[]{"auto-rollback", rollbackSqlPath, arbPatchObjects[i].getPatchID()}
                    ));
                }
            }
        }


        for (int i = 0; (i < apPatchObjects.length) && OPatchEnv.isRunSql(); i++) {
            String pLoc = apPatchObjects[i].getPatchLocation();
            PatchmdXml applySql = new PatchmdXml(oracleHomePath, pLoc, true, apPatchObjects[i].getAllIncludedCopyActions(), apPatchObjects[i].getPatchID());
            String applySqlPath = applySql.getSqlPath();
            if ((applySqlPath != null) && !applySqlPath.equals("")) {
                try {
                    OLogger.println(OLogger.getString("OUI-67272", new Object[]{"apply", applySqlPath, apPatchObjects[i].getPatchID()}));
                    OPatchSessionHelper.runSqlScript(applySqlPath,apPatchObjects[i].getPatchInventory().isSqlMigrate());

                } catch (RuntimeException e) {
                    OLogger.printStackTrace(e);
                    OLogger.printlnOnLog (OLogger.INFO, e.getMessage());
                    // ignore
                    OLogger.warn(OLogger.getString("OUI-67273", new Object[] {
                            "apply",
                            applySqlPath,
                            apPatchObjects[i].getPatchID()
                            }));
                }
            }
        }

        try {
            // A failing custom script only produces a warning naming the SQL script file.
            OPatchSession.runCustomScript();
        } catch (RuntimeException e) {
            OLogger.printStackTrace(e);
            OLogger.printlnOnLog (OLogger.INFO, e.getMessage());
            OLogger.warn("OUI-67266", new Object[] {
                    OPatchEnv.getSqlScriptFilePath()});
        }

        if (OPatchEnv.isRunSql()) {
            /* Delete SID from sql property file for auto-rolled back patches */
            for (int i=0; i< arbPatchObjects.length; i++) {
                if (arbPatchObjects[i].isSqlRelatedActions()) {
                    // Under run-SQL, SIDs are removed from the property file of each
                    // auto-rolled-back patch that has SQL actions.
                    OPatchSessionHelper.removeSidFromSqlPropertyFile(oracleHomePath, arbPatchObjects[i].getCookedPatchID());
                }
            }
        }

        /* set db sid for doing SQL actions */
        String[] sidArray = OPatchEnv.getDBSIDs();
        String[] dbNodes = OPatchEnv.getDBNodes();
        String lNode = OPatchEnv.getLocalNode();

        StringBuffer sidValue = new StringBuffer(OPatchEnv.getBufferSize());
        // dbNodes is indexed in parallel with sidArray, and a SID is kept when its node is the
        // local node or empty. For example, SIDs {a,b,c} on nodes {n1,n2,""} with local n1 give
        // "a,c".
        for (int sidCount =0; (sidArray != null) && (sidCount < sidArray.length); sidCount++) {
            if ((dbNodes[sidCount]).equals(lNode) ||
                (dbNodes[sidCount]).equals("")) {
                sidValue.append(sidArray[sidCount]);
                if (sidCount != (sidArray.length-1)) {
                    sidValue.append(",");
                }
            }
        }

        // A comma is added after every kept SID except the last array entry. When that last entry
        // is skipped a trailing comma remains: SIDs {a,b} on {n1,n2} give "a," and are trimmed to
        // "a".
        if (sidValue.toString().endsWith(",")) {
            String temp = sidValue.toString().substring(0, sidValue.toString().length()-1);
            sidValue = new StringBuffer(temp);
        }

        // Each applied patch gets RUNSQL=true plus the SID list when run-SQL is on and it has SQL
        // actions. Otherwise it gets RUNSQL=unknown.
        for (int i=0; i < apPatchObjects.length; i++) {
            Properties prop = new Properties();

            // Sync up the run sql info for all patches patch-id-wise
            if (OPatchEnv.isRunSql() && apPatchObjects[i].isSqlRelatedActions()) {
                prop.setProperty("RUNSQL", "true");
                prop.setProperty("SID", sidValue.toString());
            } else {
                prop.setProperty("RUNSQL", "unknown");
            }
            OPatchSessionHelper.setSqlPropertyToFile (prop, oracleHomePath, apPatchObjects[i].getCookedPatchID());

        }
        // Online-patch SIDs of rolled-back patches are removed before the local node is recorded
        // for each applied online patch.
        Properties onlineProp = OPatchSessionHelper.getOnlinePropertyFromFile(oracleHomePath);

        OPatchSessionHelper.removeOnlineRollbackSids(onlineProp, arbPatchObjects, OPatchEnv.getLocalNode(), oracleHomePath);

        for (int i = 0; i < apPatchObjects.length; i++) {
            if (apPatchObjects[i].isOnlinePatch()) {
                OPatchSessionHelper.setOnlinePropertyToFile(oracleHomePath, OPatchEnv.getLocalNode(), apPatchObjects[i].getPatchID());
            }
        }

        if( Rules.SystemWrite_continue() && data.isComposite() ) {
            try {
                // For composites the active XML field is updated. A failure restores the home and
                // escalates to an Error if that restore fails too.
                CompositePatchObject.updateActiveXMLField(data.getCompositeIdenticalPatches(), oracleHomePath, data.getActivePatch());
            } catch (RuntimeException e) {
              buff.setLength(0);
              buff.append("Some patches have been processed --> treat as Error.");
              OLogger.debug(buff);

              boolean ok = mPo.restoreOH(oracleHomePath,
                                         data.getCanGoPatches().getAllElements() );
              OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);

              if (!ok)
              {
                Error err = new Error(e.getMessage(), e);
                err.setStackTrace(e.getStackTrace());
                throw err;
              }
              throw e;
            }
        }


        dBuff.setLength(0);
        dBuff.append("N-Apply: Step 14, prompt for start-up");
        OLogger.debug(dBuff);

        // The startup prompt is the counterpart of the shutdown prompt issued before the apply
        // loop.
        mPo.promptForStartup(oracleHomePath, rwServices);

        // Set local back
        try {
          OPatchACL.setLocal(new NApply(), isLocal);
        } catch (IllegalAccessException e) {}

        if(!IOC.INSTANCE.isInventoryConverted()) {
            dBuff.setLength(0);
            dBuff.append("N-Apply: calling processRemote()");
            OLogger.debug(dBuff);

            // Remote propagation runs after the local apply has finished and only for an
            // unconverted inventory.
            processRemote(oracleHomePath, selects, apPatchObjects, arbPatchObjects, mPo);
        }

        // The lock is released before the post-apply snapshot and the report.
        OPatchSessionHelper.cleanup(oracleHomePath);
        OPatchSessionHelper.releaseInventory(rwServices);

        dBuff.setLength(0);
        dBuff.append("N-Apply: process() done.");

        OLogger.debug(dBuff);

        if (fc)
        {
            // record the patches installed after applying

            try {
                // Under force-conflict, the after-apply snapshot is taken for the bug report,
                // which report mode does not print.
                OHOneOffs = PrereqAPI.getInstalledOneOff(oracleHomePath);
                data.setAfterPohs(OHOneOffs);

            } catch (Throwable e) {
                OLogger.debug(new StringBuffer("Converting Throwable to RuntimeException"));
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        }

        PrintApplyReport pa = new PrintApplyReport(data);
        pa.printAppliedPatches(data);

        if (fc && !OPatchEnv.isReport())
        {
            pa.printBugsReport(data);
        }

        OracleHomeConflictMap.printToInActivePatchMessage();

        // Outside report mode the file-version caches are updated and cleaned. Both two-phase
        // flags are unset either way.
        if (OPatchEnv.isFATwoPhase() ) {
            if( !OPatchEnv.isReport() ) {
                // Update local cache file and then copy BinarySnapshot if needed.
                proc.updateCachedFiles(oracleHomePath);
                // Delete cache objects in PO, etc.
                proc.cleanCachedFiles(oracleHomePath);
            }
            // reset HashMatch flag, and unset SnowBall mode
            OPatchEnv.unsetHashMatch();
            OPatchEnv.unsetFATwoPhase();
        }
        // The snapshots are cleared after the report, so the returned data carries no inventory
        // lists.
        data.setBeforePohs(new OneOffEntry[0]);
        data.setAfterPohs(new OneOffEntry[0]);

        return data;
        } catch (Throwable e) {
            // Covers every Throwable after the lock was taken, so a failure never leaves the
            // inventory locked, and the original is rethrown unchanged.
            OPatchSessionHelper.releaseInventory(rwServices);
            throw e;
        }
    }

    /**
     * Applies the given patches using the NApplyData prepared for this session.
     *
     * @param oracleHomePath
     * @param piList
     */
    public static NApplyData legacy_process_binary(String oracleHomePath, PatchObject[] piList)
        throws RuntimeException, Error
    {
        // Applies the given patches using prepared NApplyData, skipping validation, conflict
        // checks, merging, prerequisites and backups. Only patches present in the prepared apply
        // list are processed; the rest of the flow mirrors the tail of legacy_process.
        StringBuffer buff = new StringBuffer("NApply::processBinary() on \"");
        buff.append(oracleHomePath);
        buff.append("\"");
        OLogger.debug(buff);
        ProcessFileVersions proc = new ProcessFileVersions();

        OPatchEnv.setNApply(true);
        OPatchEnv.setNRollback(false);

        boolean isLocal = OPatchEnv.isLocal();

        StringBuffer dBuff = new StringBuffer(OPatchEnv.getBufferSize());
        // The lock is taken before the try, so the closing catch can release it for any Throwable.
        IIPMRWServices rwServices =
            OPatchSessionHelper.lockInventory(oracleHomePath);
        // a failure releases the lock too (the catch at the end of this method)
        try {
        if(!IOC.INSTANCE.isInventoryConverted()) {
            try
            {
                OPatchSessionHelper.validateOCMOption (oracleHomePath, rwServices);
            }
            catch(OCMException e)
            {
                throw e;
            }
        }

        try
        {
            // OCM processing runs whatever the inventory conversion state. Only an OCMException
            // propagates from it.
            OPatchSessionHelper.processOCM (rwServices, oracleHomePath);
        }
        catch(OCMException excep)
        {
            throw excep;
        }
        catch(Exception e)
        {
            // ignored
        }
        // The data kept by process() is reused when present; otherwise it is prepared from piList.
        NApplyData data = OPatchEnv.getNapplyData();
        if (data == null)
            data = OPatchUtilHelper.prepareNApplyData(piList);

        OneOffEntry[] patchesToApply = new OneOffEntry[0];

        dBuff.setLength(0);
        dBuff.append("N-Apply: get a list of patches.");
        OLogger.debug(dBuff);

        // Create OneOffEntry[] inPatch
        OneOffEntry inPatch[] = new OneOffEntry[piList.length];
        // piList must not be null, since its length is read directly. Its converted entries
        // replace the patch list in data.
        for (int i = 0; i < piList.length; i++)
        {
            inPatch[i] = piList[i].toOneOffEntry(oracleHomePath);
        }
        patchesToApply = inPatch;
        data.setPatchesToApply(patchesToApply);

        boolean fc = OPatchEnv.isForceConflict();

        if (fc)
        {
            // record the patches installed before applying
            try {
                OneOffEntry[] OHOneOffs = PrereqAPI.getInstalledOneOff(oracleHomePath);
                data.setBeforePohs(OHOneOffs);
            } catch (Throwable e) {
                OLogger.debug(new StringBuffer("Converting Throwable to RuntimeException"));
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        }

        RacProcessor.MinDowntimeNodeSelection selects = null;

        // The merged patch object must already be in data, because its cooked ID and restore
        // methods are used throughout.
        MergedPatchObject mPo = data.getMpo();

        dBuff.setLength(0);
        dBuff.append("N-Apply: step 8, prompt for shutdown ");
        OLogger.debug(dBuff);

        try
        {
          selects = mPo.promptForShutdown(oracleHomePath, rwServices);
        }
        catch (ExitOPatchException e)
        {
          buff = new StringBuffer("UtilSession: NApply exits on user's request.");
          OLogger.println(buff.toString());

          throw e;
        }
        catch (RuntimeException e)
        {
          throw e;
        }

        OLogger.println(OLogger.getString ("OUI-67912"));
        try {
            OPatchACL.setLocal(new NApply(), true);
        } catch (IllegalAccessException e) {}

        String psLoc = OPatchUtilHelper.getUtilSessionPatchStorageLocation(oracleHomePath, data.getMpo().getCookedPatchID());

        buff = new StringBuffer("\nNApply: begins applying each patch...");
        OLogger.debug(buff);

        boolean doRestore = false;

        // apply only the given patches that are part of the prepared apply list
        PatchObject[] apPatchObjects_total = data.getApPatchObjects();
        // The given patches are narrowed by retainAll to those in the prepared apply list, keeping
        // piList order. For example, prepared {A,B,C} with piList {C,D} gives {C}. An empty result
        // releases the lock and returns.
        List <PatchObject>applyPatchList_total = new ArrayList<>(Arrays.asList(apPatchObjects_total));
        List <PatchObject>applyPatchList = new ArrayList<>(Arrays.asList(piList));
        applyPatchList.retainAll(applyPatchList_total);
        PatchObject[] apPatchObjects = applyPatchList.toArray(new PatchObject[applyPatchList.size()]);
        if (apPatchObjects.length == 0) {
            OPatchSessionHelper.releaseInventory(rwServices);
            return data;
        }

        String msg = "";

        dBuff.setLength(0);
        dBuff.append("N-Apply: Step 11, apply each patch ");
        OLogger.debug(dBuff);

        for (int i=0; i < apPatchObjects.length; i++)
        {
            // restore is needed once a patch has been processed
            if (i > 0)
            {
                // As in legacy_process, doRestore becomes true from the second patch on, so
                // restores happen only after at least one patch was processed.
                doRestore = true;
            }
            PatchObject po = apPatchObjects[i];

            String patchID = po.getPatchID();
            String patchLoc = po.getPatchLocation();

            po.disableFuserCheck();
            po.disablePromptForShutdown();
            po.disablePromptForStartup();
            po.disableRestoreFileCreation();
            po.disableSystemCommandCheck();

            buff.setLength(0);
            buff.append("\nUser specify system property APPLY_MAKE, ");
            buff.append("OPatch won't disableMakeAction or disableRenerateLibrary ");
            buff.append("for NApply.\n");
            OLogger.debug(buff);

            if (!OPatchEnv.isApplyMake())
            {
              po.disableMakeAction();
              po.disableRegenerateLibrary();
            }

            // pre/post/init handled in CAS, thus disable it
            if (OPatchEnv.isCASFlow()) {
                po.disablePrePostInit();
                buff.setLength(0);
                buff.append("N-Apply: Disable all pre/post/init of patch if CAS is enabled. ");
                OLogger.debug(buff);
            }

            buff.setLength(0);
            buff.append("\nApplying patch ");
            buff.append(patchID);
            buff.append("...\n");
            OLogger.justlog(OLogger.INFO, buff.toString());


            Bug[] bugsToFix = po.getBugsToFix();

            // This check comes before the try below, so its RuntimeException leaves the loop
            // without restore handling; the closing catch still releases the lock.
            if (bugsToFix.length == 0)
            {
                dBuff.setLength(0);
                dBuff.append("N-Apply: patch ").append(patchID);
                dBuff.append(" has no basebug info.");
                OLogger.debug(dBuff);

                msg = OLogger.getString("OUI-67132");
                RuntimeException re = new RuntimeException(msg);
                throw re;
            }

            StringBuffer tBuf = new StringBuffer(OPatchEnv.getBufferSize());

            for ( int nBugs=0 ; nBugs<bugsToFix.length; nBugs++ ) {
                Bug b = bugsToFix[nBugs];

                tBuf.append("   ");
                tBuf.append(b.getBugID());
                tBuf.append(": ");
                tBuf.append(b.getDesc());
                tBuf.append("\n");
            }

            msg = OLogger.getString("OUI-67216",
                                    new Object[]{po.getPatchID(), tBuf.toString()});

            OLogger.verbose(OPatchSession.UTIL, new StringBuffer(msg));

            buff.setLength(0);
            buff.append("calling ApplySession::process() ");
            buff.append(" with a PatchObject.");
            OLogger.debug(buff);


            // update plist.xml at per patch basis

            try {
                // As in legacy_process, a failure to update the patch list is ignored.
                OPatchUtilHelper.createAndUpdatePatchList(oracleHomePath, mPo.getCookedPatchID(), po, sessionName);
            } catch (Exception e) {
                // failure to update the patch list is not fatal
            }

            ApplySession applySession = OPatchSession.APPLY;

            // ApplySession.process() may
            // throw exception. Need to handle them and restore!

            try
            {
                OPatchACL.processApply( new NApply(),
                                        applySession,
                                        patchLoc,
                                        oracleHomePath,
                                        po,
                                        new HashSet());
            }
            catch (IllegalAccessException e)
            {
                buff = new StringBuffer("NApply doesn't have permission to invoke ApplySession::process(). ");
                buff.append(e.getMessage());

                RuntimeException re = new RuntimeException(buff.toString(), e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
            catch (RuntimeException e)
            {
                // After the first patch, a RuntimeException restores all can-go patches and
                // becomes an Error if the restore fails. No integrity verification runs on this
                // path.
                OLogger.warn ("OUI-67124", new Object[]{ e.getMessage()} );

                // restore only if some patches have already been processed
                if (doRestore)
                {
                    buff.setLength(0);
                    buff.append("Some patches have been processed --> treat as Error.");
                    OLogger.debug(buff);

                    boolean ok = mPo.restoreOH(oracleHomePath,
                                               data.getCanGoPatches().getAllElements() );
                    OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);

                    if (!ok)
                    {
                      Error err = new Error(e.getMessage(), e);
                      err.setStackTrace(e.getStackTrace());
                      throw err;
                    }
                    throw e;
                }
                else
                {
                    throw e;
                }
            }
            catch (Error e)
            {
                OLogger.warn ("OUI-67124", new Object[]{ e.getMessage()} );

                // we should restore all
                boolean ok = mPo.restoreOH(oracleHomePath,
                                           data.getCanGoPatches().getAllElements() );

                OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);

                if (!ok)
                {
                  throw e;
                }
                RuntimeException re = new RuntimeException(e.getMessage(), e);
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
            finally
            {
                try
                {
                    // As in legacy_process, a one-second pause follows each patch.
                    Thread.sleep(1000); // Just to be safe
                }
                catch (InterruptedException e) {}
            }
        } // end of apply loop

        OLogger.log(OLogger.FINE, "\nDone applying all patches.\n");

        ApplySession applySession = OPatchSession.APPLY;

        try
        {
          // Verification is skipped only for a converted inventory; CAS support does not affect it
          // here.
          if(!IOC.INSTANCE.isInventoryConverted()) {
            OPatchACL.verifyApply( new NApply(),
                                   applySession,
                                   rwServices,
                                   oracleHomePath,
                                   apPatchObjects);
          }
        }
        catch (IllegalAccessException e)
        {
            buff = new StringBuffer("NApply doesn't have permission to invoke ApplySession::process(). ");
            buff.append(e.getMessage());

            RuntimeException re = new RuntimeException(buff.toString(), e);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        catch (RuntimeException e)
        {
            OLogger.warn ("OUI-67124", new Object[]{ e.getMessage()} );
            throw e;
        }
        catch (Error e)
        {
            OLogger.warn ("OUI-67124", new Object[]{ e.getMessage()} );

            // we should restore all
            boolean ok = mPo.restoreOH(oracleHomePath,
                                       data.getCanGoPatches().getAllElements() );

            OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);

            if (!ok)
            {
              throw e;
            }
            RuntimeException re = new RuntimeException(e.getMessage(), e);
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

        dBuff.setLength(0);
        dBuff.append("N-Apply: Step 12.5, ");
        dBuff.append(" run all consolidated library regenerations.");
        dBuff.append(" OPatch run this step only when user doesn't specify 'APPLY_MAKE' ");
        OLogger.debug(dBuff);

        // Do consolidated RLibs regardless
        mPo.invokeConsolidatedRLib( oracleHomePath, apPatchObjects);

        // The auto-rollback objects come from the prepared data, since this method builds no
        // rollback list of its own.
        PatchObject[] arbPatchObjects = data.getArbPatchObjects();
        // handle rollback SQL statements
        for (int i = 0; (i < arbPatchObjects.length) && OPatchEnv.isRunSql(); i++) {
            String originalPatchLoc =  OPatchEnv.getPatchBackupDirectoryPath(oracleHomePath,arbPatchObjects[i].getCookedPatchID());
            // Rollback and apply SQL handling, with failures only warned about, matches
            // legacy_process.
            PatchmdXml rollbackSql = new PatchmdXml (oracleHomePath,originalPatchLoc, false, arbPatchObjects[i].getAllIncludedCopyActions(), arbPatchObjects[i].getPatchID());
            String rollbackSqlPath = rollbackSql.getSqlPath ();
            if ((rollbackSqlPath != null) && !rollbackSqlPath.equals("")) {
                try {
                    OLogger.println(OLogger.getString("OUI-67272", new Object[]{"auto-rollback", rollbackSqlPath, arbPatchObjects[i].getPatchID()}));
                    OPatchSessionHelper.runSqlScript (rollbackSqlPath,arbPatchObjects[i].getPatchInventory().isSqlMigrate());

                } catch (RuntimeException e) {
                    OLogger.printStackTrace(e);
                    OLogger.printlnOnLog (OLogger.INFO, e.getMessage());
                    // ignore it
                    OLogger.warn(OLogger.getString("OUI-67273",
                        new Object[]{"auto-rollback", rollbackSqlPath, arbPatchObjects[i].getPatchID()}
                    ));
                }
            }
        }


        for (int i = 0; (i < apPatchObjects.length) && OPatchEnv.isRunSql(); i++) {
            String pLoc = apPatchObjects[i].getPatchLocation();
            PatchmdXml applySql = new PatchmdXml(oracleHomePath, pLoc, true, apPatchObjects[i].getAllIncludedCopyActions(), apPatchObjects[i].getPatchID());
            String applySqlPath = applySql.getSqlPath();
            if ((applySqlPath != null) && !applySqlPath.equals("")) {
                try {
                    OLogger.println(OLogger.getString("OUI-67272", new Object[]{"apply", applySqlPath, apPatchObjects[i].getPatchID()}));
                    OPatchSessionHelper.runSqlScript(applySqlPath,apPatchObjects[i].getPatchInventory().isSqlMigrate());

                } catch (RuntimeException e) {
                    OLogger.printStackTrace(e);
                    OLogger.printlnOnLog (OLogger.INFO, e.getMessage());
                    // ignore
                    OLogger.warn(OLogger.getString("OUI-67273", new Object[] {
                            "apply",
                            applySqlPath,
                            apPatchObjects[i].getPatchID()
                            }));
                }
            }
        }

        try {
            OPatchSession.runCustomScript();
        } catch (RuntimeException e) {
            OLogger.printStackTrace(e);
            OLogger.printlnOnLog (OLogger.INFO, e.getMessage());
            OLogger.warn("OUI-67266", new Object[] {
                    OPatchEnv.getSqlScriptFilePath()});
        }

        if (OPatchEnv.isRunSql()) {
            /* Delete SID from sql property file for auto-rolled back patches */
            for (int i=0; i< arbPatchObjects.length; i++) {
                if (arbPatchObjects[i].isSqlRelatedActions()) {
                    OPatchSessionHelper.removeSidFromSqlPropertyFile(oracleHomePath, arbPatchObjects[i].getCookedPatchID());
                }
            }
        }

        /* set db sid for doing SQL actions */
        String[] sidArray = OPatchEnv.getDBSIDs();
        String[] dbNodes = OPatchEnv.getDBNodes();
        String lNode = OPatchEnv.getLocalNode();

        StringBuffer sidValue = new StringBuffer(OPatchEnv.getBufferSize());
        // Same SID selection as legacy_process: local or empty-node SIDs joined by commas, with a
        // trailing comma trimmed.
        for (int sidCount =0; (sidArray != null) && (sidCount < sidArray.length); sidCount++) {
            if ((dbNodes[sidCount]).equals(lNode) ||
                (dbNodes[sidCount]).equals("")) {
                sidValue.append(sidArray[sidCount]);
                if (sidCount != (sidArray.length-1)) {
                    sidValue.append(",");
                }
            }
        }

        if (sidValue.toString().endsWith(",")) {
            String temp = sidValue.toString().substring(0, sidValue.toString().length()-1);
            sidValue = new StringBuffer(temp);
        }

        for (int i=0; i < apPatchObjects.length; i++) {
            Properties prop = new Properties();

            // Sync up the run sql info for all patches patch-id-wise
            if (OPatchEnv.isRunSql() && apPatchObjects[i].isSqlRelatedActions()) {
                prop.setProperty("RUNSQL", "true");
                prop.setProperty("SID", sidValue.toString());
            } else {
                prop.setProperty("RUNSQL", "unknown");
            }
            OPatchSessionHelper.setSqlPropertyToFile (prop, oracleHomePath, apPatchObjects[i].getCookedPatchID());

        }
        Properties onlineProp = OPatchSessionHelper.getOnlinePropertyFromFile(oracleHomePath);

        OPatchSessionHelper.removeOnlineRollbackSids(onlineProp, arbPatchObjects, OPatchEnv.getLocalNode(), oracleHomePath);

        for (int i = 0; i < apPatchObjects.length; i++) {
            if (apPatchObjects[i].isOnlinePatch()) {
                OPatchSessionHelper.setOnlinePropertyToFile(oracleHomePath, OPatchEnv.getLocalNode(), apPatchObjects[i].getPatchID());
            }
        }

        if( Rules.SystemWrite_continue() && data.isComposite() ) {
            try {
                CompositePatchObject.updateActiveXMLField(data.getCompositeIdenticalPatches(), oracleHomePath, data.getActivePatch());
            } catch (RuntimeException e) {
              buff = new StringBuffer("Some patches have been processed --> treat as Error.");
              OLogger.debug(buff);

              // A failing composite update restores the home and escalates to an Error if that
              // restore also fails.
              boolean ok = mPo.restoreOH(oracleHomePath,
                                         data.getCanGoPatches().getAllElements() );
              OPatchUtilHelper.warnRestoreMessage(sessionName, psLoc, ok);

              if (!ok)
              {
                Error err = new Error(e.getMessage(), e);
                err.setStackTrace(e.getStackTrace());
                throw err;
              }
              throw e;
            }
        }


        dBuff.setLength(0);
        dBuff.append("N-Apply: Step 14, prompt for start-up");
        OLogger.debug(dBuff);

        mPo.promptForStartup(oracleHomePath, rwServices);

        // Set local back
        try {
          OPatchACL.setLocal(new NApply(), isLocal);
        } catch (IllegalAccessException e) {}

        if (!IOC.INSTANCE.isInventoryConverted()) {
            dBuff.setLength(0);
            dBuff.append("N-Apply: calling processRemote()");
            OLogger.debug(dBuff);

            // Remote propagation uses the narrowed patch list, so remote nodes get only the
            // patches applied here.
            processRemote(oracleHomePath, selects, apPatchObjects, arbPatchObjects, mPo);
        }

        OPatchSessionHelper.cleanup(oracleHomePath);
        OPatchSessionHelper.releaseInventory(rwServices);

        dBuff.setLength(0);
        dBuff.append("N-Apply: process() done.");

        OLogger.debug(dBuff);

        if (fc)
        {
            // record the patches installed after applying
            try {
                OneOffEntry[] OHOneOffs = PrereqAPI.getInstalledOneOff(oracleHomePath);

                data.setAfterPohs(OHOneOffs);
            } catch (Throwable e) {
                OLogger.debug(new StringBuffer("Converting Throwable to RuntimeException"));
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }

        }

        // report only the incoming patches, then restore the full apply list
        OneOffEntry[] apOneOffsTotal = data.getApOneOffs();
            // The apply list in data is narrowed to the incoming patches for the report and
            // restored right after printing. For example, a total of {A,B,C} with incoming {B}
            // reports only B.
            List<OneOffEntry> apOneOffsTotalList = new ArrayList<OneOffEntry>(Arrays.asList(apOneOffsTotal));
            List<OneOffEntry> incomingOneOffList = new ArrayList<OneOffEntry>(piList.length);
            for (int piIndex = 0; piIndex < piList.length; piIndex++) {
                incomingOneOffList.add(piList[piIndex].toOneOffEntry(oracleHomePath));
            }
            incomingOneOffList.retainAll(apOneOffsTotalList);
            data.setApOneOffs(incomingOneOffList.toArray(new OneOffEntry[incomingOneOffList.size()]));


        PrintApplyReport pa = new PrintApplyReport(data);
        pa.printAppliedPatches(data);

        if (fc && !OPatchEnv.isReport())
        {
            pa.printBugsReport(data);
        }

        OracleHomeConflictMap.printToInActivePatchMessage();

        // Restoring the full list leaves data as it was prepared for the other patches.
        data.setApOneOffs(apOneOffsTotal);

        if (OPatchEnv.isFATwoPhase() ) {
            if( !OPatchEnv.isReport() ) {
                // Update local cache file and then copy BinarySnapshot if needed.
                proc.updateCachedFiles(oracleHomePath);
                // Delete cache objects in PO, etc.
                proc.cleanCachedFiles(oracleHomePath);
            }
            // reset HashMatch flag, and unset SnowBall mode
            OPatchEnv.unsetHashMatch();
            OPatchEnv.unsetFATwoPhase();
        }

        return data;
        } catch (Throwable e) {
            OPatchSessionHelper.releaseInventory(rwServices);
            throw e;
        }
    }


    protected static void processRemote(String oracleHomePath,
                                        RacProcessor.MinDowntimeNodeSelection selects,
                                        PatchObject[] applyPatchObjects,
                                        PatchObject[] autoRolledBackPatchObjects,
                                        MergedPatchObject mPo)
        throws RuntimeException
    {
        // Propagates the session to remote RAC nodes. It loads the RAC libraries, determines the
        // RAC type, generates and locates the RAC file lists for the cooked ID, then calls
        // RacProcessor.patchRemoteNodes in the order chosen by Rules. A non-RAC setup returns
        // without doing anything.
        StringBuffer buff = new StringBuffer(OPatchEnv.getBufferSize());

        buff.append("NApply::processRemote()");

        OLogger.debug(buff);

        OPatchSessionHelper.loadRACRelatedLibFile();

        Rac.RacType  racType = null;
        // Whether auto-rollback is needed decides if the FR and DR file lists are located and
        // passed on.
        boolean autoRollBack = OPatchUtilHelper.isAutoRollbackNeeded();

        String cookedPatchID = mPo.getCookedPatchID();

        IIPMReadServices readServices = null;
        try {
            readServices = PrereqSession.getReadServices(oracleHomePath);

            Rac rac = OPatchExternalFactory.getRac(oracleHomePath);

            // A read-only inventory must be loaded. Otherwise the method throws, and the outer
            // catch wraps the exception once more.
            if( !readServices.isInventoryLoaded() ) {
                buff.append(" needs a non-null Inventory and patchObject");
                OLogger.debug(buff);

                throw new RuntimeException(buff.toString());
            }

            if(Rules.OUIRead_continue())
            {
              // The RAC type is read with the inventory when the read rule allows it, and without
              // one otherwise.
              racType = rac.getInstance( readServices, true );
            }
            else
            {
              racType = rac.getInstance( null );
            }

          // Neither propagation nor remote run applies, so this is a no-op.
          if (!rac.shouldPropagate(racType)
                && !rac.shouldRemoteRun(racType))
          {
            buff.setLength(0);
            buff.append(" not a RAC system, no-op for NApply::processRemote()");
            OLogger.debug(buff);

            return;
          }

          buff.setLength(0);
          buff.append("NApply::processRemote() will apply the patch on the following nodes: ");


          String localNode = racType.getLocalNode();
          String[] remoteNodes = racType.getRemoteNodes();



          try
          {
            // RAC file lists are generated before the storage directory is looked up. An
            // IOException becomes a RuntimeException.
            OPatchUtilHelper.generateRacFiles(
                oracleHomePath, applyPatchObjects, cookedPatchID,
                sessionName );
          }
          catch( IOException e )
          {
            RuntimeException re = new RuntimeException(e.getMessage(), e);
            re.setStackTrace(e.getStackTrace());
            throw re;
          }

          if (remoteNodes != null)
          {
            for (int i = 0; i < remoteNodes.length; i++)
            {
              String node = remoteNodes[i];

              buff.append(" (node ");
              buff.append(node);
              buff.append(")");
            }
          }

          buff.append(".  RAC mode is: ");
          buff.append(racType.getDetail());

          boolean local = OPatchEnv.isLocal();
          boolean minDT = OPatchEnv.isMinDowntime();
          boolean allNode = OPatchEnv.isAllNode();

          boolean rolling = mPo.isRolling();
          boolean shutdown = mPo.isShutdown();
          boolean silent = OPatchEnv.isSilent();

          // switch to all-node mode when the merged patch requires it
          try {
              // When the merged patch forces all-node mode and the run is rolling or minimum
              // downtime, all-node mode is switched on in OPatchEnv. A refused access is ignored.
              if(
                  mPo.forceAllNodeMode()
                  && !allNode
                  && ( rolling || minDT )
                )
              {
                  allNode = true;
                  OPatchACL.setAllNode(new NApply(), true);
                  OLogger.info( "OUI-67250" );
              }
          }
          catch( java.lang.IllegalAccessException e ) {}

          // The remote order is derived from the RAC type and the local, rolling,
          // minimum-downtime, all-node and silent flags.
          Rules.RacPatchOrder order = Rules.getRacPatchOrder( racType, local, rolling, minDT, allNode, silent );
          buff.append(".  Applying order is: ");
          buff.append(order.toString());

          OLogger.debug(buff);

          try
          {
            String FP = null;
            String DP = null;
            String FR = null;
            String DR = null;
            String MP = null;
            String RC = null;
            String patchStorageRac = "";

                try
                {
                  patchStorageRac = OPatchEnv.getPatchStorageRacDirectoryPath(oracleHomePath, cookedPatchID);
                  boolean createRacFile = OPatchEnv.isCreateRacFile();
                  File f = new File(patchStorageRac);

                  // With RAC file creation turned off and no storage directory, remote nodes are
                  // not patched, and the method returns after the local apply.
                  if (
                      !createRacFile
                      && !f.exists())
                  {
                    buff.setLength(0);
                    buff.append("NApply::processRemote() was not able to locate the ");
                    buff.append("directory containing listed files/dirs to be propagated/removed");
                    buff.append(" on remote nodes.  ");
                    buff.append("Moreover, since users request that no RAC listed files be generated, ");
                    buff.append("OPatch cannot go on patching remote nodes.  ");

                    OLogger.println(buff.toString());

                    return;
                  }
                  // The storage directory is checked, then the final file names are resolved. FR
                  // and DR stay null unless auto-rollback is needed, and null names are left out
                  // of the report below.
                  RacFileCreator.checkPsRac(patchStorageRac);

                  FP = RacFileCreator.getFPFinalName(patchStorageRac);
                  DP = RacFileCreator.getDPFinalName(patchStorageRac);
                  RC = RacFileCreator.getRCFinalName(patchStorageRac);

                  if(autoRollBack)
                  {
                    FR = RacFileCreator.getFRFinalName(patchStorageRac);
                    DR = RacFileCreator.getDRFinalName(patchStorageRac);
                  }

                  MP = RacFileCreator.getMPFinalName(patchStorageRac);
                }
                catch (IOException e)
                {
                  RuntimeException re = new RuntimeException(e.getMessage(), e);
                  re.setStackTrace(e.getStackTrace());
                  throw re;
                }

                StringBuffer report = new StringBuffer(OPatchEnv.getBufferSize());
                report.append("OPatch will use the following files to patch remote nodes:\n");

                if (FP != null)
                {
                  report.append("   \"");
                  report.append(FP);
                  report.append("\"\n");
                }

                if (RC != null)
                {
                  report.append("   \"");
                  report.append(RC);
                  report.append("\"\n");
                }

                if(DP != null)
                {
                  report.append("   \"");
                  report.append(DP);
                  report.append("\"\n");
                }

                if(FR != null)
                {
                  report.append("   \"");
                  report.append(FR);
                  report.append("\"\n");
                }

                if( DR != null )
                {
                  report.append("   \"");
                  report.append(DR);
                  report.append("\"\n");
                }

                if(MP != null)
                {
                  report.append("   \"");
                  report.append(MP);
                  report.append("\"\n");
                }

                OLogger.log(OLogger.FINE, report.toString());

                // This call is an apply pass with no rollback; auto-rollback is passed separately
                // through its own flag.
                boolean apply = true;
                boolean rollback = false;

                RacProcessor.patchRemoteNodes(oracleHomePath,
                                              remoteNodes, order,
                                              FP, DP, FR, DR, MP, RC,
                                              shutdown, sessionName,
                                              selects, apply, rollback,
                                              autoRollBack,
                                              patchStorageRac,
                                              mPo.getShutdownMsg(),
                                              applyPatchObjects,
                                              autoRolledBackPatchObjects,
                                              localNode,
                                              rac.shouldPropagate(racType),
                                              rac.shouldRemoteRun(racType)
                                              );


          }
          catch (RuntimeException e)
          {
            // The inner catches rethrow into the outer Throwable catch, which wraps every failure
            // once more.
            throw e;
          }
          catch (Error e)
          {
            throw e;
          }
        }
        // pick up all the exceptions
        catch (Throwable t)
        {
          // Every failure, RuntimeException included, is printed and wrapped as a RuntimeException
          // that keeps its stack trace.
          t.printStackTrace();
          RuntimeException e = new RuntimeException(t.getMessage(), t);
          e.setStackTrace(t.getStackTrace());
          throw e;
        }
      }


    // Runs the apply prerequisite checks except component checking.
    private static void runPrereqs(String oracleHomePath,
                                   OneOffEntry[] apOneOffs,
                                   PatchObject[] apPatchObjects,
                                   String[] apPatchLocs) throws PrereqFailedException
    {
      // Runs apply prerequisites in a fixed order: system space, platform, system commands, active
      // files and applicability. Each check runs when its Rules gate holds or in report mode.
      // NOT_EXECUTED counts as FAILED, and the first failure throws PrereqFailedException.
      StringBuffer buff = new StringBuffer(OPatchEnv.getBufferSize());
      boolean runPrereq = (Rules.SystemWrite_continue()) || OPatchEnv.isReport();
      if (runPrereq)
      {
        PrereqResult sysSpaceRes = PrereqAPI.checkSystemSpace(oracleHomePath, apOneOffs, apPatchLocs);

        if (
            (sysSpaceRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
            || (sysSpaceRes.getResult() == PrereqResult.ExecuteStatus.FAILED ) )
        {
          buff.setLength(0);
          buff.append("\nPre-requiste \"CheckSystemSpace\" failed.");
          buff.append(sysSpaceRes.toString());

          OLogger.println(buff.toString());

          PrereqFailedException pe = new PrereqFailedException(
              "Prereq checkSystemSpace failed.");

          throw pe;
        }

        OLogger.log(OLogger.FINE, "Enough system space is available.");
      }

      runPrereq = (Rules.OUIRead_continue()) || OPatchEnv.isReport();
      if (runPrereq)
      {
        PrereqResult platRes = PrereqAPI.checkPatchApplicableOnCurrentPlatform(oracleHomePath, apPatchObjects);

        if (
            (platRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
            || (platRes.getResult() == PrereqResult.ExecuteStatus.FAILED ) )
        {
          buff.setLength(0);
          buff.append("\nPre-requiste \"CheckPatchApplicableOnCurrentPlatform\" failed.");
          buff.append(platRes.toString());

          OLogger.println(buff.toString());

          PrereqFailedException pe = new PrereqFailedException(
              "Prereq checkPatchApplicableOnCurrentPlatform failed.");

          throw pe;
        }

        OLogger.log(OLogger.FINE, "All the given patches are applicable on the current platform.");
      }

      // check the system commands of every patch
      runPrereq = (Rules.SystemWrite_continue()) || OPatchEnv.isReport();
      if (runPrereq)
      {
        // The loop runs over apOneOffs but indexes apPatchObjects by the same i, so both arrays
        // must be in the same order and apPatchObjects at least as long.
        for (int i = 0; i < apOneOffs.length; i++)
        {
          PatchObject po = apPatchObjects[i];

          String patchID = po.getPatchID();

          buff.setLength(0);
          buff.append("checkSystemCommandAvailable for patch ");
          buff.append(patchID);
          OLogger.debug(buff);

          // Each patch's executables are resolved for this home and checked against the matching
          // one-off.
          String[] executables = po.getExecutables(oracleHomePath);

          PrereqResult sysCmdRes = PrereqAPI.checkSystemCommandAvailable(oracleHomePath, apOneOffs[i], executables);

          if ((sysCmdRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
              || (sysCmdRes.getResult() == PrereqResult.ExecuteStatus.FAILED))
          {
            buff.setLength(0);
            buff.append("\nPre-requiste \"CheckSystemCommandAvailable\" failed ");
            buff.append(" on patch ").append(patchID);
            buff.append(sysCmdRes.toString());

            OLogger.println(buff.toString());

            PrereqFailedException pe = new PrereqFailedException(
                "Prereq checkSystemCommandAvailable failed.");

            throw pe;
          }
          OLogger.log(OLogger.FINE, "All the required system commands are present.");
        }
      }

      // check the active files and executables of every patch
      runPrereq = (Rules.SystemWrite_continue()) || OPatchEnv.isReport();
      if (runPrereq)
      {
        for (int i = 0; i < apPatchObjects.length; i++)
        {
          PatchObject po = apPatchObjects[i];

          String patchID = po.getPatchID();

          buff.setLength(0);
          buff.append("checkActiveFilesAndExecutables for patch ");
          buff.append(patchID);
          OLogger.debug(buff);

          // Each patch is checked for active files and executables; any patch reported active
          // stops the session.
          PrereqResult activeFilesRes = PrereqAPI.checkActiveFilesAndExecutables(oracleHomePath, po);

          if ( (activeFilesRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
              || (activeFilesRes.getResult() == PrereqResult.ExecuteStatus.FAILED))
          {
            buff.setLength(0);
            buff.append("\nPre-requiste \"CheckActiveFilesAndExecutables\" failed ");
            buff.append( "on patch ").append(patchID).append(", ");
            buff.append(activeFilesRes.toString());

            OLogger.println(buff.toString());

            PrereqFailedException pe = new PrereqFailedException(
                "Prereq checkActiveFilesAndExecutables failed.");

            throw pe;
          }
          OLogger.log(OLogger.FINE, "None of the executables are active.");
        }
      }

      // The applicability check needs both the read and the write rule, unless in report mode.
      runPrereq = ((Rules.OUIRead_continue()) && (Rules.SystemWrite_continue())) || OPatchEnv.isReport();
      if (runPrereq)
      {
        PrereqResult applicableRes = PrereqAPI.checkApplicableIgnoreMisingOptionalComp(oracleHomePath, apPatchObjects);

        if ((applicableRes.getResult() == PrereqResult.ExecuteStatus.NOT_EXECUTED)
            || (applicableRes.getResult() == PrereqResult.ExecuteStatus.FAILED))
        {
          buff.setLength(0);
          buff.append("\nPre-requiste \"CheckApplicable\" failed.");
          buff.append(applicableRes.toString());

          OLogger.println(buff.toString());

          PrereqFailedException pe = new PrereqFailedException(
              "Prereq checkApplicable failed.");

          throw pe;
        }
        OLogger.log(OLogger.FINE, "All the actions of the given patches are applicable.");
      }
    }

  // Returns true if any patch to be auto-rolled back is also in the not-needed list.
  protected static boolean shouldConsiderNoBugSuperSet(
      OneOffEntry[] notNeededOneOffs,
      OneOffEntry[] autoRollbackOneOffs )
  {
    // IDs are compared pairwise, and the first match returns true. For example, auto-rollback
    // {"1","2"} and not-needed {"2"} return true.
    for (int i = 0; i < autoRollbackOneOffs.length; i++)
    {
      String autoRollbackID = autoRollbackOneOffs[i].getID();

      for ( int j = 0; j < notNeededOneOffs.length; j++ )
      {
        if ( autoRollbackID.equals( notNeededOneOffs[j].getID() ) )
        {
          return true;
        }
      }
    }
    return false;
  }

  // Keeps in current only the elements also contained in tmp.
  private static ArrayList intersect( ArrayList tmp, ArrayList current)
  {
    // current itself is modified and returned, and tmp is left unchanged.
    current.retainAll(tmp);
    return current;
  }

  /**
   * Builds warning messages for patches which are bug supersets of patches
   * that are both auto-rolled back and not needed.
   *
   * @param oracleHomePath
   * @param cOutput
   * @param samePatchSuperset
   * @return the warning messages, one per line
   */

  protected static String getMsgForNoBugSuperSet( String oracleHomePath,
                                    ConflictMatrixOutput cOutput,
                                    OneOffEntry[] samePatchSuperset )
  {
    // ohOneOffs collects IDs that are both to be auto-rolled back and not needed; null lists give
    // an empty collection.
    OneOffEntry[] notNeededOneOffs = cOutput.getListOfPatchesNotNeeded();
    OneOffEntry[] autoRollbackOneOffs = cOutput.getListOfPatchesThatNeedToBeRollback();

    ArrayList ohOneOffs = new ArrayList();

    for ( int i = 0;
        ( autoRollbackOneOffs != null ) && ( i < autoRollbackOneOffs.length );
        i++ )
    {
      String autoRollbackID = autoRollbackOneOffs[i].getID();

      for ( int j = 0;
      ( notNeededOneOffs != null ) && ( j < notNeededOneOffs.length ); j++ )
      {
        if ( autoRollbackID.equals( notNeededOneOffs[j].getID() ) )
        {
          ohOneOffs.add(autoRollbackID);
        }
      }
    }

    int rowLength = cOutput.getRowLength() ;
    int colLength = cOutput.getColumnLength();
    StringBuffer tmpS = new StringBuffer(OPatchEnv.getBufferSize());


    // For each row whose patch is not itself in ohOneOffs, the column patches that are
    // BUG_SUPERSET conflicts and in ohOneOffs are gathered. Each row with at least one match adds
    // one message line.
    for (int i = 0; i < rowLength; i++)
    {
      String superSetID = cOutput.getRowPatchID(i, 0);

      boolean success = false;

      if ( !ohOneOffs.contains(superSetID) )
      {
        StringBuffer buff = new StringBuffer(OPatchEnv.getBufferSize());

        for (int j = 0; j < colLength; j++)
        {

          String subSetID = cOutput.getColumnPatchID(i, j);

          if ( cOutput.getConflictType(i, j) == ConflictMatrixOutput.ConflictType.BUG_SUPERSET
              && ohOneOffs.contains( subSetID ) )
          {

              success = true;
              buff.append(subSetID);
              buff.append(" ");
          }
        }
        if (success)
        {
          // The row ID, the space-separated subset IDs and the home path fill the message. For
          // example, row P over subsets Q and R gives "Q R ".
          tmpS.append( OLogger.getString( "OUI-67078",
                                          new Object[] {
                                            superSetID,
                                            buff.toString(),
                                            oracleHomePath
                                          }
                        )
                   );

          tmpS.append("\n");
        }
      }
    } // end of for loop

    /** handle SameBugId            */
    for ( int i = 0;
    (samePatchSuperset != null) && (i < samePatchSuperset.length); i++ )
    {
      // Patches in samePatchSuperset get a line naming the patch as both superset and subset.
      String patchID = samePatchSuperset[i].getID();

      tmpS.append( OLogger.getString( "OUI-67078",
                                      new Object[]{patchID, patchID, oracleHomePath}
                        )
                 );

      tmpS.append("\n");
    }

    return tmpS.toString();
  }

  /**
   * Runs the apply prerequisite checks for all patches of the session.
   * @param oracleHomePath Absolute path to Oracle Home
   * @throws FailedPrereqException Thrown with the first check that fails
   * @throws RuntimeException Thrown if an exception other than 'Failed Prereq' has occurred
   */

   private static void runPreSDKApplyPrereqs(String oracleHomePath) throws FailedPrereqException, RuntimeException
   {
       // A null list is passed so the overload checks every patch of the session.
       runPreSDKApplyPrereqs( oracleHomePath, null );
   }
    /**
     * Runs the apply prerequisite checks and records their results.
     * @param oracleHomePath Absolute path to Oracle Home
     * @param pos patches to check
     * @throws FailedPrereqException Thrown with the first check that fails
     * @throws RuntimeException Thrown if an exception other than 'Failed Prereq' has occurred
     */

    private static void runPreSDKApplyPrereqs(String oracleHomePath, PatchObject[] pos) throws FailedPrereqException, RuntimeException
  {
     RuntimeException rex = null;
     // A null or empty array becomes a null list, so the PQSession calls receive null rather than
     // an empty list.
     List patchObjects = ((pos==null || pos.length == 0) ? null : Arrays.asList(pos));
     try {

        // Active Files and Services Checks
        try {
          // Guarded checks follow one pattern. A FailedPrereqException propagates; any other
          // failure is recorded as a StatusCheck with code 2 and its message, so the remaining
          // checks still run.
          List pResArray = PQSession.checkActiveFilesAndExecutablesAndPrint(oracleHomePath, patchObjects);
          OUSession.addPrereqResultArray (OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES,pResArray);
        }catch( FailedPrereqException fpe) {
          throw fpe;
        }catch( Exception e ) {
          OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, e.getMessage());
          OUSession.addApplyPrereqResultStatus (OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES, checkResult);
        }
        // Unguarded checks have no own catch. Their exceptions reach the outer catch, which stops
        // the remaining checks.
        OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME,PrereqAPI.checkActiveServices(oracleHomePath));

        // CheckApplicable
        try {
          List pResArray = PQSession.checkApplicableAndPrint(oracleHomePath, patchObjects);
          OUSession.addPrereqResultArray (OPatchPatchPrereq.CHECK_PATCH_APPLICABLE,pResArray);
        }catch( FailedPrereqException fpe) {
          throw fpe;
        }catch( Exception e ) {
          OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, e.getMessage());
          OUSession.addApplyPrereqResultStatus (OPatchPatchPrereq.CHECK_PATCH_APPLICABLE,checkResult);
        }
        OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_FOR_ORACLE_HOME,PrereqAPI.checkCentralInventoryForOH(oracleHomePath));
        OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_FOR_READ_WRITE_SESSION,PrereqAPI.checkCentralInventoryForRWSession(oracleHomePath));
        OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_LOCATION,PQSession.checkCentralInventoryLocationAndPrint());

        // conflict checks
        int modelCode = PatchingModel.returnModelCode(oracleHomePath);
        // Conflict checks are skipped for model code 2. The session type is set to prereq before
        // each conflict check.
        if (modelCode != 2) {
          try {
            OPatchEnv.setSessionType("prereq");
            PrereqResult pRes = PQSession.checkConflictAgainstOHWithDetailAndPrint(oracleHomePath,patchObjects);
            OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME, pRes);
          }catch( FailedPrereqException fpe) {
            throw fpe;
          }catch( Exception e ) {
            OLogger.printStackTrace(e);
            OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, e.getMessage());
            OUSession.addApplyPrereqResultStatus (OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES_AND_AGAINST_ORACLE_HOME, checkResult);
          }
          try {
            OPatchEnv.setSessionType("prereq");
            PrereqResult pRes = PQSession.checkConflictAmongPatchesAndPrint(oracleHomePath,patchObjects);
            OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES, pRes);
          }catch( FailedPrereqException fpe) {
            throw fpe;
          }catch( Exception e ) {
            OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, e.getMessage());
            OUSession.addApplyPrereqResultStatus (OPatchPatchPrereq.CHECK_CONFLICT_AMONG_PATCHES, checkResult);
          }
        }

        OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_IF_ORACLE_HOME_ALREADY_LOCKED_FOR_PATCHING,PrereqAPI.checkIfOHLockedForPatching(oracleHomePath));
        OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_ORACLE_HOME_SANITY,PrereqAPI.checkOracleHome(oracleHomePath));

        OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_CENTRAL_INVENTORY_POINTER_FILE,PrereqAPI.checkOraInstLocation(OPatchEnv.getInvPtrLoc()));
        OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_OUI_LOCATION,PrereqAPI.checkOUILocation(oracleHomePath));
        OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_OUI_VERSION_COMPATIBLE,PrereqAPI.checkOUIVersionCompatible(oracleHomePath));

        // patch checks
          try {
            // The ship-home, identical-patch and input-value checks catch Throwable, so an Error
            // is recorded as a status rather than stopping the run.
            List pResArray = PQSession.checkPatchShipHomeAndPrint(patchObjects);
            OUSession.addPrereqResultArray (OPatchPatchPrereq.CHECK_PATCH_SHIPHOME,pResArray);
          }catch( FailedPrereqException fpe) {
            throw fpe;
           }catch( Throwable t ) {
            OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, t.getMessage());
            OUSession.addApplyPrereqResultStatus (OPatchPatchPrereq.CHECK_PATCH_SHIPHOME,checkResult);
          }

        OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_REQUIRED_LIBRARIES,PQSession.checkRequiredLibsAndPrint(oracleHomePath));
        OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_IF_ALL_NO_OPERATION_PATCHES,PQSession.checkForNooppatchesAndPrint(oracleHomePath, CheckNoOpPatchesOption.IF_ALL_NO_OPS,patchObjects));

        OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_IF_SOME_NO_OPERATION_PATCHES,PQSession.checkForNooppatchesAndPrint(oracleHomePath, CheckNoOpPatchesOption.IF_SOME_NO_OPS,patchObjects));

        OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_NO_OPERATION_PATCHES,PQSession.checkForNooppatchesAndPrint(oracleHomePath, CheckNoOpPatchesOption.IF_NONE_NO_OPS,patchObjects));

        OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_IF_REQUIRED_DELETE_ACTION_EXIST,PQSession.checkIfRequiredDeleteActionExistAndPrint(oracleHomePath, patchObjects));

        try {
          OPatchEnv.setSessionType("prereq");
          PrereqResult pRes = PQSession.checkForIdenticalPatchInOracleHomeAndPrint(oracleHomePath,patchObjects);
          OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_FOR_IDENTICAL_PATCHES_IN_ORACLE_HOME, pRes);
        }catch( FailedPrereqException fpe) {
          throw fpe;
        }catch( Throwable t ) {
          OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, t.getMessage());
          OUSession.addApplyPrereqResultStatus (OPatchPatchPrereq.CHECK_FOR_IDENTICAL_PATCHES_IN_ORACLE_HOME,checkResult);
        }

        try {
          PrereqResult pRes = PQSession.checkForInputValuesAndPrint(oracleHomePath,patchObjects);
          OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_FOR_INPUT_VALUES, pRes);
        }catch( FailedPrereqException fpe) {
          throw fpe;
        }catch( Throwable t ) {
          OPatchTarget.StatusCheck checkResult = new OPatchTarget.StatusCheck(2, t.getMessage());
          OUSession.addApplyPrereqResultStatus (OPatchPatchPrereq.CHECK_FOR_INPUT_VALUES,checkResult);
        }

        // system checks
        OUSession.addApplyPrereqResult (OPatchPatchPrereq.CHECK_USER_ADMIN_PRIVILEGE,PrereqAPI.checkUserAdminPrivilege(oracleHomePath));

      }catch( FailedPrereqException fpe) {
        throw fpe;
      }catch( Exception e ) {
        // The wrapped exception is thrown from the finally block. A FailedPrereqException leaves
        // rex null and propagates unchanged.
        rex = new RuntimeException(e);
        rex.setStackTrace(e.getStackTrace());
      }finally {
          if(rex!= null)  {
              OLogger.printStackTrace(rex);
              throw rex;
          }
      }
  }

}
