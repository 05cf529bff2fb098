/*
 * Drives LogUtil under Robolectric through its trace file, exception file, start header, JSON
 * layout, crash handler and old-file cleanup. Setup registers a launcher activity and a label for
 * the host app and calls getInstance. It then builds today's file names from a GMT+8 date and
 * LogUtil's static TracePath and ExceptionPath. Files are appended to across tests on the same
 * day, so assertions look at file endings or at the last occurrence of a marker. The static
 * LogOnOff switch is turned back on after every test.
 */
package com.brilerio.regalutilitylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {
    private File traceFile;
    private File exceptionFile;

    @Before
    public void startLogging() {
        // The host app's part: a launcher activity and a label.
        Application app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName(app, "com.example.MainActivity");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
        // This label is what the start header prints in parentheses after the package name.
        packageManager.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.nonLocalizedLabel = "Regal";
        // Writes the start header to the trace file and installs LogUtil as the default
        // uncaught-exception handler.
        LogUtil.getInstance(app);

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Log files are named by the GMT+8 calendar date plus ".txt".
        String today = day.format(new Date()) + ".txt";
        // LogUtil fixes its folders when it is first loaded, in the storage of whichever test ran first.
        traceFile = new File(ReflectionHelpers.<String>getStaticField(LogUtil.class, "TracePath"), today);
        exceptionFile = new File(ReflectionHelpers.<String>getStaticField(LogUtil.class, "ExceptionPath"), today);
    }

    @After
    public void turnLogOn() {
        // LogOnOff is static, and one test switches it off; without this reset later tests would
        // see no output.
        LogUtil.LogOnOff = true;
    }

    private static String read(File file) throws Exception {
        // A missing file reads as empty, so tests fail on content instead of throwing.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void getInstanceWritesStartHeaderAndInstallsCrashHandler() throws Exception {
        assertTrue(traceFile.getParent().endsWith("Download" + File.separator + "Log" + File.separator + "Trace"));
        assertTrue(exceptionFile.getParent().endsWith("Download" + File.separator + "Log" + File.separator + "Exception"));
        assertTrue(exceptionFile.getParentFile().isDirectory());
        String trace = read(traceFile);
        // Each getInstance call appends another header to the same day's file, so only the latest
        // is checked.
        String header = trace.substring(trace.lastIndexOf("Application Start"));
        assertTrue(header.contains(" ╠ AndroidVersion=" + Build.VERSION.RELEASE + "\r\n ╠ Model=" + Build.MODEL + "\r\n"));
        assertTrue(header.contains(" ╠ PackageName=" + RuntimeEnvironment.getApplication().getPackageName() + "(Regal)\r\n ╠ VersionName="));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof LogUtil);
    }

    @Test
    public void appWithoutLauncherActivityStillStartsAndLogs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, "com.example.MainActivity"));
        // As on the first start of a process: nothing is set up yet.
        for (String field : new String[]{"simpleDateFormat", "simpleDateFormatDetail", "Exceptionfile", "Tracefile"}) {
            // Clearing the static formatters and files forces getInstance to rebuild them, as on a
            // fresh process start.
            ReflectionHelpers.setStaticField(LogUtil.class, field, null);
        }
        LogUtil.getInstance(app);
        LogUtil.writeLog("no launcher");
        // Without a launcher activity, setup must still complete and logging must work.
        assertTrue(read(traceFile).endsWith(" -no launcher\r\n"));
    }

    @Test
    public void linesWrittenFromTwoThreadsAreAllKept() throws Exception {
        Thread[] threads = new Thread[2];
        for (int t = 0; t < threads.length; t++) {
            String text = "thread" + t;
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 500; i++) {
                    LogUtil.writeLog(text);
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        String trace = read(traceFile);
        for (int t = 0; t < threads.length; t++) {
            // A limit of -1 keeps trailing empty strings, so pieces minus one counts every
            // occurrence; exactly 500 per thread means no line was lost or merged.
            assertEquals(500, trace.split(" -thread" + t + "\r\n", -1).length - 1);
        }
    }

    @Test
    public void writeLogAppendsCallerLineUnlessTurnedOff() throws Exception {
        LogUtil.writeLog("hello trace");
        // Each line starts with " ╠ ", a date and time, two more tokens, a colon with a line
        // number that may be negative, then "-" and the text.
        assertTrue(Pattern.compile("^ ╠ \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\S+ +\\S+ +:-?\\d+ +-hello trace\r\n", Pattern.MULTILINE)
                .matcher(read(traceFile)).find());

        LogUtil.LogOnOff = false;
        String before = read(traceFile);
        LogUtil.writeLog("hidden");
        // writeJSON is silenced by the same switch as writeLog.
        LogUtil.writeJSON("{\"hidden\":1}");
        assertEquals(before, read(traceFile));
        // An exception is still recorded while logging is off, without the trace marker.
        LogUtil.writeException("still recorded");
        assertEquals(before, read(traceFile));
        assertTrue(read(exceptionFile).contains(" -still recorded\r\n"));
    }

    @Test
    public void writeExceptionMarksTheTrace() throws Exception {
        LogUtil.writeException("disk full");
        assertTrue(read(exceptionFile).contains(" -disk full\r\n"));
        // The trace gets a "****Exception****" line pointing to the separate exception entry.
        assertTrue(read(traceFile).endsWith(" -****Exception****\r\n"));
    }

    @Test
    public void writeJSONLaysOutEachMember() throws Exception {
        LogUtil.writeJSON("{\"id\":7,\"items\":[\"a\",{\"b\":true}]}");
        // Each output line is prefixed " ║", nesting adds four spaces per level, and a bare " ║"
        // line closes the block.
        assertTrue(read(traceFile).endsWith(" -JSON\r\n ║{\r\n ║    \"id\": 7,\r\n ║    \"items\": [\r\n ║        \"a\",\r\n"
                + " ║        {\r\n ║            \"b\": true\r\n ║        }\r\n ║    ]\r\n ║}\r\n ║\r\n"));

        String before = read(traceFile);
        // Text that does not format as JSON appends nothing.
        LogUtil.writeJSON("not json");
        assertEquals(before, read(traceFile));
    }

    @Test
    public void crashIsWrittenToBothFilesWithToast() throws Exception {
        // uncaughtException would end the process, so the handler's own writing is reached directly.
        Method handleException = LogUtil.class.getDeclaredMethod("handleException", Throwable.class);
        handleException.setAccessible(true);
        // Invoked on the installed default handler instance; true reports the crash was handled.
        assertTrue((Boolean) handleException.invoke(Thread.getDefaultUncaughtExceptionHandler(), new IllegalStateException("boom")));

        assertTrue(read(traceFile).endsWith(" -****Crash****\r\n"));
        String exceptions = read(exceptionFile);
        String crash = exceptions.substring(exceptions.lastIndexOf("  Crash"));
        // The exception is created in this method, so its trace must include this test's frame.
        assertTrue(crash.contains("\r\njava.lang.IllegalStateException: boom\r\n"
                + LogUtilTest.class.getName() + ".crashIsWrittenToBothFilesWithToast(LogUtilTest.java:"));
        assertTrue(crash.endsWith("═╝\r\n"));
        // Polls for up to 50 × 100 ms, about 5 s, because the toast is not shown synchronously.
        for (int i = 0; i < 50 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals("應用程式發生異常，即將退出...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logsOlderThanDelDayAreRemoved() throws Exception {
        File old = new File(traceFile.getParentFile(), "old.txt");
        File oldException = new File(exceptionFile.getParentFile(), "old.txt");
        File kept = new File(traceFile.getParentFile(), "kept.txt");
        Calendar day = Calendar.getInstance();
        // kept is exactly DelDay days old, old is one day older and oldException two days older.
        day.add(Calendar.DAY_OF_YEAR, -LogUtil.DelDay);
        for (File file : new File[]{kept, old, oldException}) {
            // createNewFile returns false when a previous run left the file, which is also
            // acceptable.
            assertTrue(file.createNewFile() || file.exists());
            file.setLastModified(day.getTimeInMillis());
            day.add(Calendar.DAY_OF_YEAR, -1);
        }
        // Cleanup runs as part of writing, so removal happens here; files past DelDay go from both
        // folders, while the file exactly DelDay old and today's log stay.
        LogUtil.writeLog("cleanup");
        assertTrue(kept.exists());
        assertFalse(old.exists());
        assertFalse(oldException.exists());
        assertTrue(traceFile.exists());
    }
}
