/*
 * Writes an app's trace, exception and crash text logs into daily files under Downloads/Log and
 * installs itself as the process-wide uncaught exception handler. getInstance creates an instance
 * whose init stores the context, date formats and package info in static fields, creates both
 * folders and appends a start banner. The static write methods use that shared state, so
 * getInstance must run before them. Each write prunes old files, opens the current day's file in
 * append mode, writes one entry, closes it and asks the media scanner to index it. On a crash the
 * handler shows a toast, writes the stack trace to the exception file and then kills the process.
 */
package com.brilerio.regalutilitylib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LogUtil implements Thread.UncaughtExceptionHandler{
    /**
     * Both folder paths are fixed when the class loads, and init creates them if they are missing.
     */
    private static String ExceptionPath= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator+"Log"+File.separator+"Exception";
    private static String TracePath= Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator+"Log"+File.separator+"Trace";
    /**
     * Static so the static write methods and reScanSDCard can use the context that the last
     * getInstance call supplied.
     */
    private static Context mContext;
    private static PackageInfo packageInfo = null;
    private static SimpleDateFormat simpleDateFormat;
    private static SimpleDateFormat simpleDateFormatDetail;
    /**
     * The handler that was installed before this one, kept so a crash this class does not handle
     * can be passed on to it.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * Only writeLog and writeJSON check this flag; writeException and crash logging always write.
     */
    public static boolean LogOnOff=true;//true：開；false：關
    /**
     * checkIfExpired deletes a file only when differentDays returns a value above this, so with 14
     * a file from 15 days ago is deleted and one from 14 days ago is kept.
     */
    public static int DelDay =14;//多少天以前的LOG檔會被刪除
    /**
     * The streams are shared statics that every write reopens and closes; the write methods are
     * synchronized on the class, so only one of them uses these at a time.
     */
    private static FileOutputStream fileOutputStream;
    private static BufferedOutputStream bufferedOutputStream;
    /**
     * Both file fields are reassigned on every write, so an app that runs past midnight starts
     * writing to the next day's file.
     */
    private static File Exceptionfile;
    private static File Tracefile;

    /**
     * 初始化要用的資訊
     * @param context
     */
    private LogUtil(Context context) {//建構子
        init(context);//在一開始進入時會先init();
    }

    /**
     * 開啟紀錄LOG功能
     * @param context
     */
    public static void getInstance(Context context) {
        // The instance is not returned; the default-handler registration in init is the only thing
        // that keeps it reachable.
        new LogUtil(context);
    }

    private void init(Context context) {
        mContext = context;
        try {
            // The current handler must be read before it is replaced, or uncaughtException would
            // have nothing to delegate to.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            PackageManager pm = mContext.getPackageManager();
            packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            // getLaunchIntentForPackage returns null for an app with no launcher activity.
            Intent intent = pm.getLaunchIntentForPackage(mContext.getPackageName());
            if (intent != null) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            simpleDateFormatDetail = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // File names and timestamps use a fixed GMT+8 offset rather than the device zone, so a
            // write at 23:30 UTC goes into the next day's file.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            simpleDateFormatDetail.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            String systemTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            // Each day gets one file per kind, named in the form yyyy-MM-dd.txt.
            Exceptionfile = new File(ExceptionPath, systemTime + ".txt");
            Tracefile = new File(TracePath, systemTime + ".txt");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Folder creation is in its own try block, so it still runs if the package lookup above
        // throws.
        try {
            File Exceptionfolder = new File(ExceptionPath);
            if(!Exceptionfolder.exists()){
                Exceptionfolder.mkdirs();
            }
            File Tracefolder = new File(TracePath);
            if(!Tracefolder.exists()){
                Tracefolder.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String systemTime = simpleDateFormatDetail.format(new Date(System.currentTimeMillis()));
            String information = " ╠ AndroidVersion=" + Build.VERSION.RELEASE + "\r\n"+
                    " ╠ Model=" + Build.MODEL + "\r\n"+
                    " ╠ PackageName=" + mContext.getPackageName() + "(" + LogUtil.getApplicationName(mContext) + ")" + "\r\n"+
                    " ╠ VersionName=" + packageInfo.versionName;
            // Builds a banner with the start timestamp and the text "Application Start", followed
            // by the device, package and version lines; append mode keeps earlier entries from the
            // same day.
            String logTrace= " \u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\r\n\r\n \u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550" + systemTime + "  Application Start\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550" + "\r\n"+
                    information + "\r\n"+
                    " ╠" + "\r\n";
            fileOutputStream=new FileOutputStream(Tracefile, true);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(logTrace.getBytes());
            bufferedOutputStream.flush();
            fileOutputStream.close();
            bufferedOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Rescans both files even when writing failed, so the media index matches what is on
            // disk.
            reScanSDCard(Tracefile.getPath());
            reScanSDCard(Exceptionfile.getPath());
        }
    }

    /**
     * 刪除過期的Log檔
     */
    private static void checkIfExpired() {
        try {
            // The loops below remove each file whose last-modified day is more than DelDay days
            // before today, then rescan its path.
            if (ExceptionPath == null || TracePath == null) {
                return;
            }
            File Exceptionfolder = new File(ExceptionPath);
            File[] exceptionFiles = Exceptionfolder.listFiles();
            for (File file : exceptionFiles) {
                if (LogUtil.differentDays(new Date(file.lastModified()), new Date()) > DelDay) {//刪除超過DelDay天的log
                    file.delete();
                    reScanSDCard(file.getPath());
                }
            }
            File Tracefolder = new File(TracePath);
            File[] traceFiles = Tracefolder.listFiles();
            for (File file : traceFiles) {
                if (LogUtil.differentDays(new Date(file.lastModified()), new Date()) > DelDay) {//刪除超過DelDay天的log
                    file.delete();
                    reScanSDCard(file.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 紀錄一些行為，流程
     * @param mString
     */
    public static synchronized void writeLog(String mString) {
        try {
            // Returns before pruning, so with logging off, old trace files are not cleaned up by
            // this method.
            if (!LogOnOff) {
                return;
            }
            // Pruning runs on every call, before the new entry is written, so each write lists
            // both folders.
            checkIfExpired();
            String systemTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            Tracefile = new File(TracePath, systemTime + ".txt");
            // Entry layout: timestamp, caller file name padded to 25, caller method padded to 21,
            // then ":" and the line number padded to 4, then " -" and the message. The helpers
            // read a fixed stack depth, so they must be called directly in this method.
            String logTrace= " ╠"+" "+simpleDateFormatDetail.format(new Date(System.currentTimeMillis()))+ " " + getClassName() + " " + getMethodName() + getLineNumber() +" -"+mString + "\r\n";
            fileOutputStream=new FileOutputStream(Tracefile, true);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(logTrace.getBytes());
            bufferedOutputStream.flush();
            fileOutputStream.close();
            bufferedOutputStream.close();
            reScanSDCard(Tracefile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 紀錄Exception，流程
     * @param mString
     */
    public static synchronized void writeException(String mString) {
        try {
            checkIfExpired();
            // Adds a marker to the trace file (when logging is on) so the trace shows where
            // exceptions happened. Because writeLog is called from here, the class, method and
            // line columns it records come from this call site, not from the caller of
            // writeException.
            writeLog("****Exception****");
            String systemTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            Exceptionfile = new File(ExceptionPath, systemTime + ".txt");
            String logTrace= " ╠"+" "+simpleDateFormatDetail.format(new Date(System.currentTimeMillis()))+ " " + getClassName() + " " + getMethodName() + getLineNumber() +" -"+mString + "\r\n";
            fileOutputStream=new FileOutputStream(Exceptionfile, true);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(logTrace.getBytes());
            bufferedOutputStream.flush();
            fileOutputStream.close();
            bufferedOutputStream.close();
            reScanSDCard(Exceptionfile.getPath());
        } catch (Exception e)   {
            e.printStackTrace();
        }
    }

    /**
     * 紀錄JSON相關的訊息
     * @param mString
     */
    public static synchronized void writeJSON(String mString) {
        try {
            if (!LogOnOff) {
                return;
            }
            checkIfExpired();
            String systemTime = simpleDateFormat.format(new Date(System.currentTimeMillis()));
            Tracefile= new File(TracePath, systemTime + ".txt");
            String time=simpleDateFormatDetail.format(new Date(System.currentTimeMillis()));
            // The formatter's output is split on CRLF, so each CRLF-separated piece becomes its
            // own row under the header, and one empty row closes the block.
            String formattedJson=JsonFormater.format(mString);
            String[] jsonLines=formattedJson.split("\r\n");
            String logTrace=" ╠"+" "+time+" " + getClassName() + " " + getMethodName() + getLineNumber() + " -JSON" + "\r\n";
            fileOutputStream=new FileOutputStream(Tracefile, true);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(logTrace.getBytes());
            for(String jsonLine : jsonLines) {
                logTrace=" \u2551"+jsonLine+"\r\n";
                bufferedOutputStream.write(logTrace.getBytes());
            }
            // This empty row separates the JSON block from the entry that follows it.
            logTrace=" \u2551"+"\r\n";
            bufferedOutputStream.write(logTrace.getBytes());
            bufferedOutputStream.flush();
            fileOutputStream.close();
            bufferedOutputStream.close();
            reScanSDCard(Tracefile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 將程式錯誤資訊紀錄下來
     * @param mString
     */
    private static synchronized void writeCrashLog(String mString) {
        try {
            // The crash text already holds the exception's toString and one stack frame per
            // CRLF-terminated line, so it is placed between the header and footer as it is.
            checkIfExpired();
            String systemTime= simpleDateFormat.format(new Date(System.currentTimeMillis()));
            Exceptionfile = new File(ExceptionPath, systemTime + ".txt");
            String logTrace= "\r\n\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550" + simpleDateFormatDetail.format(new Date(System.currentTimeMillis())) + "  Crash\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557\r\n" +
                    mString +
                    "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d\r\n";
            fileOutputStream=new FileOutputStream(Exceptionfile, true);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(logTrace.getBytes());
            bufferedOutputStream.flush();
            fileOutputStream.close();
            bufferedOutputStream.close();
            reScanSDCard(Exceptionfile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 日期比較，Trace以天為單位
     * @param date1
     * @param date2
     * @return
     */
    private static int differentDays(Date date1, Date date2) {
        try {
            // Both calendars use the device's default zone, not the GMT+8 zone used for file
            // names.
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            int day1 = cal1.get(Calendar.DAY_OF_YEAR);
            int day2 = cal2.get(Calendar.DAY_OF_YEAR);

            int year1 = cal1.get(Calendar.YEAR);
            int year2 = cal2.get(Calendar.YEAR);
            // Across years, adds the full length of each year from year1 up to year2 and then the
            // day-of-year difference. From day 364 of a non-leap year to day 2 of the next year,
            // this gives 365 + (2 − 364) = 3.
            if (year1 != year2) {
                int timedistance = 0;
                for (int i = year1; i < year2; i++) {
                    // Gregorian leap rule: years divisible by 4 are leap years unless divisible by
                    // 100, but years divisible by 400 are leap years.
                    if (i % 4 == 0 && i % 100 != 0 || i % 400 == 0) {
                        timedistance += 366;
                    } else {
                        timedistance += 365;
                    }
                }
                timedistance +=(day2 - day1) ;
                return timedistance;
            } else {
                System.out.println("判斷day2 - day1 : " + (day2 - day1));
                return (day2 - day1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if the calculation throws. -1 is never above a non-negative DelDay, so the
        // file is then kept.
        return -1;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        // Delegates to the previous handler only when handleException returns false. Otherwise, or
        // when there is no previous handler, the process is ended here.
        if(!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The pause gives the toast thread time to show its message before the process is
                // killed.
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                ex.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 自訂錯誤處理, 收集錯誤訊息並寫內部記錄檔
     * @param ex
     * @return true代表處理該異常, 否則return false
     */
    private boolean handleException(Throwable ex) {
        if (ex == null)
            return false;
        // The toast runs on a new thread with its own Looper, because Toast needs a prepared
        // Looper on the thread that shows it. Looper.loop keeps that thread alive until the
        // process is killed.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(mContext,
                        "應用程式發生異常，即將退出...", Toast.LENGTH_LONG)
                        .show();
                Looper.loop();
            }
        }.start();

        StackTraceElement[] stackArray = ex.getStackTrace();
        StringBuilder crashInfo = new StringBuilder(ex.toString() + "\r\n");
        for (StackTraceElement stackTraceElement : stackArray) {
            crashInfo.append(stackTraceElement.toString()).append("\r\n");
        }
        ex.printStackTrace();
        try {
            // The trace file gets a marker and the exception file gets the full stack. Returning
            // true tells uncaughtException to kill the process instead of delegating.
            writeLog("****Crash****");
            writeCrashLog(crashInfo.toString());
        } catch (Exception e) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    private static void reScanSDCard(final String path) {
        // Directories are skipped; a single file is passed to the media scanner with a MIME type
        // guessed from its extension, so the logs appear in file browsers. The callbacks do
        // nothing.
        if (path==null) return;
        try {
            if(new File(path).isDirectory()){
                return;
            }
            String fileExtension =MimeTypeMap.getFileExtensionFromUrl(path);
            final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
            MediaScannerConnection.scanFile(mContext, new String[]{path},
                    new String[]{mime},new MediaScannerConnection.MediaScannerConnectionClient(){
                        @Override
                        public void onMediaScannerConnected()
                        {

                        }
                        @Override
                        public void onScanCompleted(String path, Uri uri)
                        {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getApplicationName(Context context) {//獲取APP名稱
        String applicationName;
        ApplicationInfo applicationInfo;
        int labelRes;
        applicationInfo = context.getApplicationInfo();
        labelRes = applicationInfo.labelRes;
        // A labelRes of 0 means the label is plain text and not a resource, so nonLocalizedLabel
        // is used.
        if (labelRes == 0) {
            applicationName = applicationInfo.nonLocalizedLabel.toString();
        } else {
            applicationName = context.getString(labelRes);
        }
        return applicationName;
    }

    private static String getClassName() {//得到類名稱
        Log.d("getClassName","getClassName");
        String result;
        // Index 4 skips getStackTrace, this helper and the writeLog/writeException/writeJSON frame
        // to reach the caller of that public method, so these helpers must be called directly from
        // those methods and nowhere deeper. The substring drops the file extension, e.g.
        // "MainActivity.java" or "MainActivity.kt" becomes "MainActivity".
        String thisMethodStack = Thread.currentThread().getStackTrace()[4].getFileName();
        result = thisMethodStack.substring(0,thisMethodStack.lastIndexOf('.'));
        // Left-justifies the name and pads it to 25 characters, so "MainActivity" becomes the name
        // followed by 13 spaces and the columns line up.
        result = String.format("%1$-25s",result);
        return result;
    }

    private static String getMethodName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        // Same fixed stack depth as getClassName; the method name is padded to 21 characters.
        return String.format("%1$-21s", sts[4].getMethodName());
    }

    private static String getLineNumber() {//得到Line number
        int lineNumber =Thread.currentThread().getStackTrace()[4].getLineNumber();
        String line = String.format("%1$-4s",String.valueOf(lineNumber));
        return ":"+line;
    }
}
