/*
 * Keeps the server's Nmap directory (under the "server.dir" root) in the right shape around an
 * upgrade. On Windows it swaps the Windows build, held in NmapWindows, into place as Nmap, moves
 * it back again, and silently runs the bundled Npcap and VC redistributable installers. On other
 * systems it removes the Windows folders and marks Nmap/nmap executable. Each step runs an
 * external OS command through ProcessBuilder. renameNmapFiles runs it from the server directory so
 * relative names like "Nmap" resolve there, while executeCommands takes absolute paths. Both
 * helpers drain the child's output through StreamReader threads into the shared logger and block
 * until the child exits. moveExistingNmapDirectory and revertNmapRename perform opposite moves.
 */
package com.adventnet.netutils.fw.nmap.utils;

import com.adventnet.me.itom.framework.security.linuxpermission.LinuxPermissionChecks;
import com.adventnet.me.opmanager.operations.util.PostInvocationUtil;
import com.adventnet.nms.util.FileConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NmapUpgradeUtil {

    /**
     * Shared by the outer class and the StreamReader threads, so all child-process output ends up
     * in one log.
     */
    private static Logger logger = Logger.getLogger(NmapUpgradeUtil.class.getName());
    /**
     * Read once, when the single instance is built, so every path built from it stays fixed even
     * if the property changes later.
     */
    private String rootDir = System.getProperty("server.dir");

    private static NmapUpgradeUtil nmapUpgradeUtil = null;

    /**
     * Lazily creates the one shared instance; synchronized so that concurrent first callers cannot
     * each build their own.
     */
    public static synchronized NmapUpgradeUtil getInstance() {
        if (nmapUpgradeUtil == null) {
            nmapUpgradeUtil = new NmapUpgradeUtil();
        }
        return nmapUpgradeUtil;
    }

    private NmapUpgradeUtil() {
    }

    /**
     * On Windows, aims to leave rootDir/Nmap holding the Windows files. If top-level NmapWindows
     * is missing, it handles a copy nested inside Nmap and returns. Otherwise it kills nmap.exe
     * and deletes the old Nmap up to three times, moves NmapWindows to Nmap with one retry, then
     * flattens any nested result. Elsewhere it only deletes the Windows folders and runs chmod.
     * The finally block always removes leftover folders, even after the early return.
     */
    public void renameNmapDirectory() {

        File nmapDir = new File(rootDir + File.separator + "Nmap");

        try {


            // Locale.ENGLISH keeps the lowercasing independent of the default locale, so the
            // "windows" substring test gives the same answer everywhere.
            if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") != -1) {

                File nmapWindowsDir = new File(rootDir + File.separator + "NmapWindows");

                /*  If NmapWindows is not present in the server directory, check whether it is present in the Nmap dir.
                 *  If it exists there, its files are moved up to form the new Nmap directory.
                 **/

                if (!nmapWindowsDir.exists()) {

                    // From here on the name points at the nested location Nmap/NmapWindows; the
                    // existence check below also tests this nested path.
                    nmapWindowsDir = new File(rootDir + File.separator + "Nmap" + File.separator + "NmapWindows");

                    String[] files = nmapWindowsDir.list();
                    // True only when the nested folder exists, is a directory and lists zero
                    // entries. When it is missing, list() returns null, so isEmpty is false and
                    // the else branch runs.
                    boolean isEmpty = nmapWindowsDir.exists() && nmapWindowsDir.isDirectory() && files != null && files.length == 0;

                    if (isEmpty) {
                        PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap" + File.separator + "NmapWindows");
                    } else {
                        logger.log(Level.WARNING, "UN EXPECTED: NMAP Windows Folder exists in incorrect location during server start!!!");

                        // Forcibly ends every nmap.exe (/F by image name /IM) so that no running
                        // scan holds files open during the move; the 2000 ms sleep gives it time
                        // to exit.
                        ArrayList commandList = new ArrayList();
                        commandList.add("taskkill");
                        commandList.add("/F");
                        commandList.add("/IM");
                        commandList.add("nmap.exe");

                        logger.log(Level.WARNING, "Going to kill Nmap process if running in renameNmapFiles() in NmapUpgradeUtil.java || Command --->>  {0}", new Object[]{commandList});
                        executeCommands(commandList);
                        Thread.sleep(2000);
                        try {
                            commandList = new ArrayList();
                            // robocopy with /E includes all subdirectories, even empty ones, and
                            // /MOVE deletes them from the source afterwards, so the nested
                            // contents end up directly in Nmap. Failures here are swallowed.
                            commandList.add(FileConstants.WIN_SYS_ROOT + "robocopy");
                            commandList.add(rootDir + File.separator + "Nmap" + File.separator + "NmapWindows");
                            commandList.add(rootDir + File.separator + "Nmap");
                            commandList.add("/E");
                            commandList.add("/MOVE");
                            executeCommands(commandList);
                        } catch (Exception ex) {

                        }
                    }

                    // After a successful /MOVE the nested folder no longer exists, so this warning
                    // fires on the expected path too. The return skips the final existence check
                    // below, but the finally block still runs.
                    if (!nmapWindowsDir.exists()) {
                        logger.log(Level.WARNING, "NmapWindows folder not exists under OpManager & Under Nmap directory!!!");
                    }
                    return;
                }

                // Runs at most three times and stops as soon as Nmap is gone; if Nmap is already
                // absent, no kill or delete happens at all. Example: if the first delete removes
                // it, the loop ends after attempt 1.
                for (int attempt = 1; attempt <= 3 && nmapDir.exists(); attempt++) {
                    ArrayList commandList = new ArrayList();
                    commandList.add("taskkill");
                    commandList.add("/F");
                    commandList.add("/IM");
                    commandList.add("nmap.exe");
                    logger.log(Level.WARNING, "Going to kill Nmap process if running in renameNmapFiles() in NmapUpgradeUtil.java || Command --->>  {0}", new Object[]{commandList});
                    executeCommands(commandList);
                    Thread.sleep(2000);

                    try {
                        // vcredist_x86.exe is taken out of the old Nmap into NmapWindows before
                        // Nmap is deleted, so it survives the delete. The move uses paths relative
                        // to the server directory because renameNmapFiles runs from there.
                        File vcRedistFile = new File(rootDir + File.separator + "Nmap" + File.separator + "vcredist_x86.exe");
                        if (vcRedistFile.exists()) {
                            logger.log(Level.WARNING, "vcredist_x86.exe exists in older Nmap folder along with linux files in NmapUpgradeUtil.java");
                            commandList = new ArrayList();
                            commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
                            commandList.add("/C");
                            commandList.add("move");
                            commandList.add("/Y");
                            commandList.add("Nmap\\vcredist_x86.exe");
                            commandList.add("NmapWindows\\");

                            renameNmapFiles(commandList);
                            vcRedistFile = new File(rootDir + File.separator + "Nmap" + File.separator + "vcredist_x86.exe");
                            // Fallback when cmd's move left the file in place. robocopy with a
                            // file name after the two folders and /MOV moves just that one file.
                            if (vcRedistFile.exists()) {
                                logger.log(Level.WARNING, "Going to try robocopy :: vcredist_x86.exe exists in older Nmap folder in NmapUpgradeUtil.java");
                                commandList = new ArrayList();
                                commandList.add(FileConstants.WIN_SYS_ROOT + "robocopy");
                                commandList.add(rootDir + File.separator + "Nmap");
                                commandList.add(rootDir + File.separator + "NmapWindows");
                                commandList.add("vcredist_x86.exe");
                                commandList.add("/MOV");
                                executeCommands(commandList);
                            }
                        }
                        // The result is judged by checking the folder again, not by the call; the
                        // loop condition then decides whether to try again.
                        PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap");
                        if (nmapDir.exists()) {
                            logger.log(Level.WARNING, "UN EXPECTED: NMAP Folder still exists ! So Trying again!!!");
                        } else {
                            logger.log(Level.WARNING, "Previous Nmap folder removed successfully in windows setup!!");
                        }
                    } catch (Exception ex) {
                        // A failure on one attempt is only logged, so the next attempt still runs
                        // while Nmap exists.
                        logger.log(Level.WARNING, "Delete failed on attempt :{0} || Exception :: {1}", new Object[]{attempt, ex});
                    }
                }

                if (!nmapDir.exists()) {
                    logger.log(Level.WARNING, "After PPM - Post Process Nmap folder not exisis which is EXPECTED behaviour in windows setup!! Now NmapWindows rename will happen");
                }

                // Renames NmapWindows to Nmap from inside the server directory. If every delete
                // failed and Nmap still exists, cmd's move puts NmapWindows inside it instead,
                // which is the nested case handled below.
                ArrayList commandList = new ArrayList();

                commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
                commandList.add("/C");
                commandList.add("move");
                commandList.add("/y");
                commandList.add("NmapWindows");
                commandList.add("Nmap");

                renameNmapFiles(commandList);

                // Short pause before checking whether the top-level folder is still there, and if
                // so a single repeat of the same move.
                Thread.sleep(500);
                if (nmapWindowsDir.exists()) {
                    commandList = new ArrayList();
                    commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
                    commandList.add("/C");
                    commandList.add("move");
                    commandList.add("/y");
                    commandList.add("NmapWindows");
                    commandList.add("Nmap");
                    renameNmapFiles(commandList);
                }

                // Re-points at Nmap/NmapWindows to catch the move having nested the folder rather
                // than renaming it.
                nmapWindowsDir = new File(rootDir + File.separator + "Nmap" + File.separator + "NmapWindows");

                if (nmapWindowsDir.exists()) {
                    logger.log(Level.WARNING, "UN EXPECTED: NMAP Windows Folder exists in incorrect location::  So Trying again!!!");
                    try {
                        commandList = new ArrayList();
                        commandList.add(FileConstants.WIN_SYS_ROOT + "robocopy");
                        commandList.add(rootDir + File.separator + "Nmap" + File.separator + "NmapWindows");
                        commandList.add(rootDir + File.separator + "Nmap");
                        commandList.add("/E");
                        commandList.add("/MOVE");
                        executeCommands(commandList);

                    } catch (Exception ex) {

                    }
                }

            } else {
                // The Windows-only folders are removed only when an Nmap folder exists. Errors are
                // swallowed so that the chmod below still runs.
                try {
                    if (nmapDir.exists()) {
                        PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap_Windows");
                        PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "NmapWindows");
                    }
                } catch (Exception ex) {
                }
                List<String> commandList = new ArrayList<>();
                commandList.add("chmod");
                // With the Linux permission properties file present, only the owner gets execute
                // (u+x); otherwise +x is given to all classes, limited by umask.
                if (LinuxPermissionChecks.isLinuxPropsFileExists()) {
                    commandList.add("u+x");
                } else {
                    commandList.add("+x");
                }
                // Relative path, resolved against the server directory set by renameNmapFiles.
                commandList.add("Nmap/nmap");
                renameNmapFiles(commandList);
            }

            // Shared final check for both branches; the early return in the nested-folder case
            // skips it.
            if (!nmapDir.exists()) {
                logger.log(Level.WARNING, "CRITICAL ====>> OpManager/Nmap directory NOT EXISITS........");
            }

        } catch (Exception ex) {
            // Any exception lands here, including an interrupt during a sleep, and ends the
            // remaining steps; the finally block still runs.
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception occurred in renameNewNmapDirectory() in NmapUpgradeUtil.java || {0} ", ex);
        } finally {
            // Each leftover folder is deleted in its own try, so a failure on one does not stop
            // the deletion of the others.
            try {
                PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap-old");
            } catch (Exception ex) {
            }
            try {
                PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap-old-7");
            } catch (Exception ex) {
            }
            try {
                PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "nmap_11600");
            } catch (Exception ex) {
            }
            try {
                PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap_linux32");
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Windows only. Runs the Npcap installer, then the VC redistributable, each in quiet mode.
     * Each installer is skipped when NmapUtil reports its file as modified, and each run is capped
     * at 600 s by installThirdPartiesSilently. Afterwards the two service log files in rootDir are
     * deleted.
     */
    public void installNmapDependencies() {
        try {
            //Install the services only for Windows platform
            if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") != -1) {
                List<String> commandList = new ArrayList<>();
                try {
                    // The directory is wrapped in quotes so cmd.exe can read a rootDir containing
                    // spaces as part of one path; installer names are appended after the closing
                    // quote.
                    String path = "\"" + rootDir + File.separator + "Nmap" + File.separator + "\"";

                    // Npcap 
                    commandList = new ArrayList<>();
                    commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
                    commandList.add("/C");
                    commandList.add(path + "npcap-1.86-oem.exe");
                    // /S runs the Npcap installer without any UI; the two switches after it set
                    // installer options.
                    commandList.add("/S");
                    commandList.add("/loopback_support=no");
                    commandList.add("/admin_only=no");
                    logger.log(Level.WARNING, "Going to Install the Npcap Service....");
                    // The success message is logged whenever the install was attempted, because
                    // installThirdPartiesSilently reports no outcome.
                    if (!NmapUtil.getInstance().isNpCapFileModified()) {
                        installThirdPartiesSilently(commandList);
                        logger.log(Level.WARNING, "Npcap 1.86 Installed Successfully....");
                    } else {
                        logger.log(Level.WARNING, "NPCAP INSTALLATION TERMINATED DUE TO FILE MODIFICATION....");
                    }

                    //Vcredist
                    commandList = new ArrayList<>();
                    logger.log(Level.WARNING, "Going to Install the VCRedist Service....");
                    commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
                    commandList.add("/C");
                    commandList.add(path + "vcredist_x86.exe");
                    // /q runs the redistributable installer quietly.
                    commandList.add("/q");
                    if (!NmapUtil.getInstance().isVCRedistFileModified()) {
                        installThirdPartiesSilently(commandList);
                        logger.log(Level.WARNING, "VCRedist Installed Successfully....");
                    } else {
                        logger.log(Level.WARNING, "VCRedist INSTALLATION TERMINATED DUE TO FILE MODIFICATION....");
                    }

                    // The two log files are removed only on this path, after both installers were
                    // considered, and only when no exception occurred earlier in the block.
                    File file = new File(rootDir + File.separator + "Nmapservice_log.txt");
                    if (file.exists()) {
                        file.delete();
                    }
                    
                    file = new File(rootDir + File.separator + "Vcredistservice_log.txt");
                    if (file.exists()) {
                        file.delete();
                    }
                   
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception occurred while installing npcap & VcRedist in installNmapDependencies() in NmapUpgradeUtil.java || {0} ", ex);
                }

                // Logged even after the catch above has handled an exception.
                logger.log(Level.WARNING, "Npcap & VCRedist Service install process completed successfully");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception occurred in installNmapDependencies() {0} ", ex);
        }
        logger.log(Level.WARNING, "Successfully Completed installNmapDependencies() in NmapUpgradeUtil.java");
    }

    /**
     * Runs the Npcap installer on Windows unless the system property skipNmap is "true" in any
     * letter case; the default is "false". Unlike installNmapDependencies, there is no
     * file-modification check here, and the VC redistributable is not run.
     */
    public void executePreNpcapCommands() {
        try {
            String skipNmap = System.getProperty("skipNmap", "false");
            if ("true".equalsIgnoreCase(skipNmap)) {
                logger.log(Level.WARNING, "NPCAP & VCREDIST INSTALLATION SKIPPED DUE TO SYSTEM PROPERTY CONFIGURATIONS....");
                return;
            }
            if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") != -1) {
                logger.log(Level.WARNING, "Going install the Npcap Upgrade Services....");
                List<String> commandList = new ArrayList<>();
                try {

                    //-----upgrade server npcap from 1.80 to 1.86----
                    String path = "\"" + rootDir + File.separator + "Nmap" + File.separator + "\"";

                    // Npcap 
                    commandList = new ArrayList<>();
                    commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
                    commandList.add("/C");
                    commandList.add(path + "npcap-1.86-oem.exe");
                    commandList.add("/S");
                    commandList.add("/loopback_support=no");
                    commandList.add("/admin_only=no");
                    // Errors from building or running the command are swallowed, so the completion
                    // message below is logged either way.
                    installThirdPartiesSilently(commandList);

                } catch (Exception ex) {
                }
                logger.log(Level.WARNING, "Npcap upgrade done successfully from npcap-1.80-oem to npcap-1.86-oem");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception occurred in executePreNpcapCommands() {0} ", ex);
        }
    }

    /**
     * Runs executeCommands on a new single worker thread and waits up to 600 s. A timeout or
     * interrupt returns early, but the finally block still runs. cancel(true) then interrupts the
     * worker; its waitFor throws, and executeCommands' finally destroys the child process.
     */
    private void installThirdPartiesSilently(List<String> commandList) {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        Callable<Object> task = new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    // Any exception is logged here, so the future normally completes with null
                    // rather than failing.
                    executeCommands(commandList);
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception Occurred in installThirdPartiesSilently in NmapUpgradeUtil.java {0}", ex);
                }
                return null;
            }
        };

        Future<Object> future = executor.submit(task);

        try {
            // Blocks the caller; a hung installer therefore delays the caller by at most 600 s.
            future.get(600, TimeUnit.SECONDS);
        } catch (TimeoutException ex) {
            logger.log(Level.WARNING, "TimeoutException Occurred in installThirdPartiesSilently in NmapUpgradeUtil.java {0}", ex);
            return;
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "InterruptedException :: installThirdPartiesSilently in NmapUpgradeUtil.java : {0}", ex);
            return;
        } catch (ExecutionException ex) {
            logger.log(Level.WARNING, "ExecutionException ::  installThirdPartiesSilently in NmapUpgradeUtil.java : {0}", ex);
        } finally {
            // Has no effect once the task has finished. shutdown lets the worker thread end
            // instead of lingering in the executor.
            future.cancel(true);
            if (executor != null && !executor.isShutdown()) {
                executor.shutdown();
            }
        }
    }

    /**
     * No working directory is set, so relative names resolve against the JVM's current directory;
     * callers pass absolute paths or command names. Both pipes are drained by reader threads so
     * the child cannot stall on a full output buffer. The exit code is not examined, and errors
     * are logged rather than rethrown.
     */
    private void executeCommands(List<String> commandList) {
        InputStream inputStreamFromProcess = null;
        InputStream errorStreamFromProcess = null;
        Process process = null;
        try {
            ProcessBuilder pb = new ProcessBuilder(commandList);
            process = pb.start();
            errorStreamFromProcess = process.getErrorStream();
            inputStreamFromProcess = process.getInputStream();
            StreamReader errorStreamReader = new StreamReader(errorStreamFromProcess, "PROCESS ERROR");
            errorStreamReader.start();
            StreamReader inputStreamReader = new StreamReader(inputStreamFromProcess, "PROCESS OUTPUT");
            inputStreamReader.start();
            // Returns when the child exits; the reader threads may still be logging its last lines
            // after this method returns.
            process.waitFor();
            logger.log(Level.WARNING, "Command List :: {0} || in executeCommands()  in NmapUpgradeUtil.java executed successfully", commandList);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception While executing the command in executeCommands() in NmapUpgradeUtil.java using RunTime {0}", new Object[]{ex});
            ex.printStackTrace();
        } finally {
            if (process != null) {
                // Runs on every exit, so an interrupted wait does not leave the child running.
                process.destroy();
            }
        }
    }

    /**
     * Background thread that logs each line from one child stream, tagged with streamType, until
     * end of stream, then closes the stream.
     */
    private class StreamReader extends Thread {

        InputStream inputStream;
        String streamType;

        private StreamReader(InputStream inputStream, String streamType) {
            this.inputStream = inputStream;
            this.streamType = streamType;
        }

        @Override
        public void run() {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try {
                String line = null;
                // readLine returns null at end of stream, which happens once the child closes the
                // pipe or is destroyed.
                while ((line = bufferedReader.readLine()) != null) {
                    logger.log(Level.WARNING, "{0} > {1}", new Object[]{streamType, line});
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closing failures are ignored; closing the wrapping readers also closes the
                // underlying stream, so the later close calls repeat it.
                try {
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Same run-and-drain pattern as executeCommands, but the child starts in the server directory,
     * read fresh from the property, so relative names such as "Nmap" and "NmapWindows" resolve
     * under the server root.
     */
    private void renameNmapFiles(List<String> commandList) {
        Process process = null;
        InputStream inputStreamFromProcess = null;
        InputStream errorStreamFromProcess = null;
        try {
            logger.log(Level.WARNING, "Going to execute commands in renameNmapFiles() in NmapUpgradeUtil.java || Command --->>  {0}", new Object[]{commandList});
            ProcessBuilder pb = new ProcessBuilder(commandList);
            pb.directory(new File(System.getProperty("server.dir")));
            process = pb.start();
            errorStreamFromProcess = process.getErrorStream();
            inputStreamFromProcess = process.getInputStream();
            StreamReader errorStreamReader = new StreamReader(errorStreamFromProcess, "Run Command PROCESS ERROR");
            errorStreamReader.start();
            StreamReader inputStreamReader = new StreamReader(inputStreamFromProcess, "Run Command PROCESS OUTPUT");
            inputStreamReader.start();
            process.waitFor();
            logger.log(Level.WARNING, "renameNmapFiles command execution is completed ");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception While executing the command in renameNmapFiles() in NmapUpgradeUtil.java || Command List ===>>>>{0}\n{1}", new Object[]{commandList, ex});
            ex.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Starts kill commands without waiting for them or reading their output. On Windows it ends
     * nmap.exe by image name. Elsewhere it starts "kill -9 nmap" and "pkill nmap", and pkill
     * matches processes by name. All errors are ignored.
     */
    public void killNmapProcess() {

        try {
            if (System.getProperty("os.name").toLowerCase().indexOf("windows") > -1) {

                ArrayList commandList = new ArrayList();
                commandList.add("taskkill");
                commandList.add("/F");
                commandList.add("/IM");
                commandList.add("nmap.exe");

                ProcessBuilder pb = new ProcessBuilder(commandList);
                // Merges stderr into stdout, so the child writes only one stream.
                pb.redirectErrorStream(true);
                pb.start();
            } else {
                ArrayList commandList = new ArrayList();
                commandList.add("kill");
                commandList.add("-9");
                commandList.add("nmap");

                ArrayList commandList1 = new ArrayList();
                commandList1.add("pkill");
                commandList1.add("nmap");
                ProcessBuilder pb1 = new ProcessBuilder(commandList);
                ProcessBuilder pb2 = new ProcessBuilder(commandList1);
                pb1.redirectErrorStream(true);
                pb2.redirectErrorStream(true);
                pb1.start();
                pb2.start();
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * On Windows, renames Nmap to NmapWindows from the server directory, retrying once after 500
     * ms if Nmap is still there; revertNmapRename moves it back. On other systems only the log
     * files and leftovers are removed.
     */
    public void moveExistingNmapDirectory() {
        try {
            File file = new File(rootDir + File.separator + "Nmapservice_log.txt");
            if (file.exists()) {
                file.delete();
            }
            
            file = new File(rootDir + File.separator + "Vcredistservice_log.txt");
            if (file.exists()) {
                file.delete();
            }
            
            logger.log(Level.WARNING, "Going to execute the method moveExistingNmapDirectory() in NmapUpgradeUtil.java");
            List<String> commandList = new ArrayList<>();
            if (System.getProperty("os.name").trim().toLowerCase().indexOf("windows") != -1) {
                commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
                commandList.add("/C");
                commandList.add("move");
                commandList.add("/y");
                // If NmapWindows already exists, cmd's move places Nmap inside it rather than
                // renaming it.
                commandList.add("Nmap"); // Here Nmap is the Actual Nmap directory in OpManager/Nmap
                commandList.add("NmapWindows");

                renameNmapFiles(commandList);
                Thread.sleep(500);
                File nmapDir = new File(rootDir + File.separator + "Nmap");
                if (nmapDir.exists()) {
                    commandList = new ArrayList();
                    commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
                    commandList.add("/C");
                    commandList.add("move");
                    commandList.add("/y");
                    commandList.add("Nmap");
                    commandList.add("NmapWindows");
                    renameNmapFiles(commandList);
                }
            } 
            logger.log(Level.WARNING, "moveExistingNmapDirectory all commands execution is completed");
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception occurred in moveExistingNmapDirectory() {0} ", ex);
        } finally {
            // These deletes are not guarded one by one, so an exception from one skips the rest
            // and leaves the method.
            PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap-old");
            PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "Nmap-old-7");
            PostInvocationUtil.getInstance().deleteDirectory(rootDir + File.separator + "nmap_11600");
        }        
    }
    
    /**
     * Reverse of moveExistingNmapDirectory: on Windows, moves NmapWindows back to Nmap with one
     * retry after 500 ms. The two log files are deleted on every platform first, and leftover
     * folders are not touched.
     */
    public void revertNmapRename() {
        try {
            File file = new File(rootDir + File.separator + "Nmapservice_log.txt");
            if (file.exists()) {
                file.delete();
            }
            
            file = new File(rootDir + File.separator + "Vcredistservice_log.txt");
            if (file.exists()) {
                file.delete();
            }
            
            logger.log(Level.WARNING, "revertNmapRename commands starts to execute");
            List<String> commandList = new ArrayList<>();
            if (System.getProperty("os.name").trim().toLowerCase().indexOf("windows") != -1) {
                commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
                commandList.add("/C");
                commandList.add("move");
                commandList.add("/y");
                commandList.add("NmapWindows");
                commandList.add("Nmap");

                renameNmapFiles(commandList);
                Thread.sleep(500);
                File nmapWindowsDir = new File(rootDir + File.separator + "NmapWindows");
                // The existence of the top-level NmapWindows after the pause decides whether the
                // move is repeated once.
                if (nmapWindowsDir.exists()) {
                    commandList = new ArrayList();
                    commandList.add(FileConstants.WIN_SYS_ROOT + "cmd.exe");
                    commandList.add("/C");
                    commandList.add("move");
                    commandList.add("/y");
                    commandList.add("NmapWindows");
                    commandList.add("Nmap");
                    renameNmapFiles(commandList);
                }
            }
            logger.log(Level.WARNING, "NmapUpgradeUtil: revertNmapRename() has been completed successfully");
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception occurred in revertNmapRename() {0} ", ex);
        }
    }    
}
