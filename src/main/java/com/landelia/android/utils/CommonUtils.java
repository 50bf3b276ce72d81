/*
 * Static helpers used across the app: they parse and format date strings, check connectivity and
 * running services, read, write, size and delete files, control the soft keyboard, build styled
 * spannable text (prices, indented product names, highlighted keywords, collapsible text, HTML
 * with downloaded images), and convert prices between yuan and fen. No method depends on another's
 * prior call, and the methods share no mutable state. Each date method builds its own
 * SimpleDateFormat in the device's default time zone, except parseServerTime, which fixes UTC+8.
 * Most failures are caught, printed, and turned into 0, null, "" or false rather than thrown.
 * setHtml is asynchronous: it parses on a worker thread and posts the result back to the view.
 */
package com.landelia.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.landelia.android.MyApplication;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    public static int height;
    public static int width;

    /**
     * 获得当前时间 yyyy-MM-dd HH:mm:ss格式
     */
    public static String getNowTime1() {
        // A new SimpleDateFormat is built on every call because that class is not thread-safe, so
        // sharing one instance across callers on different threads could corrupt results.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 可以方便地修改日期格式
        return sdf.format(new Date());

    }

    public static String getNowTime2() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 可以方便地修改日期格式
        return sdf.format(new Date());
    }

    public static String getNowTimes() {
        // The "SS" field pads milliseconds to at least two digits but prints all three when needed
        // (5 ms gives "05", 123 ms gives "123"), so the result is 16 or 17 characters long.
        Date date = new Date();
        //可以使用如下的格式
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmssSS");
        return sd.format(date);
    }

    public static Long getTimeLong2(String date) {
        // Parses "yyyy-MM-dd HH:mm:ss" in the default time zone into epoch milliseconds; any parse
        // failure is printed and yields 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date_date = null;
        long timeLong = 0;
        try {
            date_date = simpleDateFormat.parse(date);
            // parse throws instead of returning null, so in practice a bad string lands in the
            // catch; a return of 0 cannot be told apart from a genuine epoch-zero timestamp.
            timeLong = date_date != null ? date_date.getTime() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeLong;
    }

    public static Long getTimeLong3(String date) {
        // Same as getTimeLong2 but for a date-only string, giving midnight of that day in the
        // default time zone, or 0 on failure.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date_date = null;
        long timeLong = 0;
        try {
            date_date = simpleDateFormat.parse(date);
            timeLong = date_date != null ? date_date.getTime() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeLong;
    }

    public static Date getTimeDate(String date) {
        // Unlike the getTimeLong variants, a parse failure here returns null rather than 0, so
        // callers must null-check.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date_date = null;
        try {
            date_date = simpleDateFormat.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date_date;
    }

    public static Long getTimeLong(String date) {
        // Expects dots as separators; a dash-separated string fails to parse and yields 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        Date date_date = null;
        long timeLong = 0;
        try {
            date_date = simpleDateFormat.parse(date);
            timeLong = date_date != null ? date_date.getTime() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeLong;
    }

    /**
     * 判断服务是否启动
     *
     * @param ServiceName 如：com.google.android.gms.service.StampService
     */
    public static boolean IsServiceRunning(Context context, String ServiceName) {
        // Asks the system for at most 100 running services, so a service beyond that count is
        // reported as not running.
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(100);
        // Compares the component's class name with exact string equality, so the argument must be
        // the fully qualified class name.
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName()
                    .equals(ServiceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断网络连接是否已开
     *
     * @return true 已打开 false 未打开
     */
    public static boolean isNetConnected(Context context) {
        // Only Wi-Fi and mobile network types are checked; a connection over any other transport
        // counts as not connected.
        boolean bisConnFlag = false;
        boolean isWifi = isWifiConnected(context);
        boolean isMobile = isMobileConnected(context);
        bisConnFlag = isWifi || isMobile;
        return bisConnFlag;
    }

    public static byte[] getBytes(Bitmap b) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect. The bitmap is recycled here,
        // so the caller must not draw or reuse it after this call.
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        b.recycle();
        byte[] bs = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bs;
    }

    /**
     * 将文件转成byte数组
     */
    public static byte[] getBytes(File file) {
        byte[] buffer = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Copies the file through a 1000-byte buffer into memory; if the file is missing or a
            // read fails, the method returns null instead of a partial array.
            final ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
            in.close();
            out.close();
            buffer = out.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }


    /**
     * 根据byte数组，生成文件
     */
    public static File getFileFromBytes(byte[] b, String outputFile) {
        // The File object is created before any write, so it is returned even when opening or
        // writing fails; a non-null result does not prove the bytes were stored. An existing file
        // at that path is overwritten.
        File ret = null;
        BufferedOutputStream stream = null;
        try {
            ret = new File(outputFile);
            FileOutputStream fstream = new FileOutputStream(ret);
            stream = new BufferedOutputStream(fstream);
            stream.write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }


    /**
     * 判断WIFI是否打开
     *
     * @return true 已打开 false 未打开
     */
    public static boolean isWifiConnected(Context context) {
        // Returns false when the connectivity service is missing or the Wi-Fi network info is
        // absent; otherwise it returns the network's connected state.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } else {
            return false;
        }
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 判断MOBILE网络是否可用
     *
     * @return true 已打开 false 未打开
     */
    private static boolean isMobileConnected(Context context) {
        // The mobile counterpart of isWifiConnected, used only by isNetConnected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 检查SDCARD是否可用
     */
    public static boolean checkSDCardAvaliable() {
        // Every storage state other than MEDIA_REMOVED counts as available, so unmounted or
        // otherwise unusable states also return true.
        return !Environment.MEDIA_REMOVED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取本地IP
     */
    public static String getLocalIpAddress() {
        try {
            // Walks interfaces in the order the system enumerates them and returns the first
            // match; the result is null when no interface qualifies or enumeration throws
            // SocketException.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (intf.isUp()) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        // Skips loopback and IPv6 addresses, so only a non-loopback IPv4 address
                        // is returned.
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (SocketException e) {
        }
        return null;
    }

    /**
     * 重新打开软键盘
     */
    public static void openKeyboard(final Activity activity, EditText editText) {
        // toggleSoftInput flips the current state, so if the keyboard is already showing, this
        // call hides it.
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 判断软键盘是否关闭
     *
     * @param editText 输入框
     * @return 是否关闭
     */
    public static boolean isOpenKeyboard(final Activity activity, EditText editText) {
        // The result is the negation of InputMethodManager.isActive(), which reports whether any
        // view is currently active for the input method.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return !imm.isActive();
    }

    /**
     * 关闭软键盘
     *
     * @param editText 输入框
     */
    public static void closeKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding needs the token of the window that holds the EditText, so the EditText must
            // be attached to a window for this to take effect.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 判断点击的是否为EditText区域，是EditText不隐藏软键盘，否则隐藏软键盘
     */
    public static boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        // Only an EditText can trigger hiding; for null or any other view the method returns false
        // and the keyboard stays.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            // Bounds come from getLocationInWindow and the comparisons are strict. Example: a view
            // at left 10 with width 100 gives true for x = 110 or x = 10 (on the edge) and false
            // for x = 50.
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    /**
     * 设置软键盘弹出时窗口的调整方式
     *
     * @param adjustNothing true 不调整窗口，false 调整窗口大小
     */
    public static void changeKeyboard(Activity act, boolean adjustNothing) {
        // ADJUST_NOTHING leaves the layout under the keyboard; ADJUST_RESIZE shrinks the window so
        // content above the keyboard stays visible.
        if (adjustNothing) {
            act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * 格式化日期
     */
    public static String getTime(Date date) {
        // Formats with the default time zone, so the same Date can print as a different day on
        // devices in other zones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * 转换时间
     * 自定义格式的时间(yyyy-MM-dd HH:mm:ss等)转成Date
     */
    public static Date parseServerTime(String time
            , String parsePatterns) {
        // A null or empty pattern falls back to the full date-time pattern; a parse failure
        // returns null.
        if (parsePatterns == null || parsePatterns.isEmpty())
            parsePatterns = "yyyy-MM-dd HH:mm:ss";
        Date date = null;
        // Locale.CHINESE affects only locale-sensitive pattern letters such as month or weekday
        // names; the fixed UTC+8 zone makes the result independent of the device's zone.
        SimpleDateFormat format = new SimpleDateFormat(parsePatterns, Locale.CHINESE);
        /*设置时区 - 北京*/
        format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        try {
            date = format.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * 获取 月 日 时间
     */
    public static String getMouthDay(String time) {
        // Parses a "yyyy-MM-dd" string and reformats it as "MM-dd"; unparseable input gives an
        // empty string.
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = null;
        try {
            dt = sdfs.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dt != null) {
            sdfs = new SimpleDateFormat("MM-dd");
            return sdfs.format(dt);
        } else
            return "";
    }

    /**
     * 获取 年 月 时间
     */
    public static String getYearMouth(String time) {
        // Same approach as getMouthDay, but the output is "yyyy-MM".
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = null;
        try {
            dt = sdfs.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dt != null) {
            sdfs = new SimpleDateFormat("yyyy-MM");
            return sdfs.format(dt);
        } else
            return "";
    }

    /**
     * 获取 日期的 星期字符串
     */
    public static String getWeekDay(String time) {
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = null;
        try {
            dt = sdfs.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dt == null)
            return "";
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // Calendar numbers the days from 1 for Sunday to 7 for Saturday, and the chain below maps
        // each value to its Chinese weekday name.
        int w = cal.get(Calendar.DAY_OF_WEEK) ;
        String wDay = "";
        if (w == 1)
            wDay = wDay + "星期日";
        if (w == 2)
            wDay = wDay + "星期一";
        if (w == 3)
            wDay = wDay + "星期二";
        if (w == 4)
            wDay = wDay + "星期三";
        if (w == 5)
            wDay = wDay + "星期四";
        if (w == 6)
            wDay = wDay + "星期五";
        if (w == 7)
            wDay = wDay + "星期六";
        return wDay;
    }

    /**
     * 将图像存储到指定目录下的 photos.jpg
     */
    public static void saveBitmap(String mImageCaptureUri, Bitmap bitmap) {
        File file = null;
        try {
            // Always writes to the fixed name photos.jpg inside the given directory, so each call
            // overwrites the previous image. JPEG is written at quality 100.
            file = new File(mImageCaptureUri, "photos" + ".jpg");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * **************************************************
     * ****时间间隔*********************************************
     * *****************************************************
     */

    /**
     * 给定时间距当前时间的间隔
     *
     * @return 几天 / 几小时 / 几分钟，不足一分钟或无法解析时返回空字符串
     */
    public static String getGapMinutes(String time) {
        //获取当前时间
        long currentTimeMillis = System.currentTimeMillis();
        //将String类型转换为毫秒
        long time2 = 0;
        try {
            // Parses in the default time zone; an unparseable string returns "" immediately.
            time2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        //两个时间差
        long l = currentTimeMillis - time2;
        // Integer division truncates each unit. Example: l = 5,400,000 ms gives day 0, hour 1 and
        // min 30, so the method returns "1小时"; l = 90,000,000 gives day 1 and returns "1天".
        long day = l / (24 * 60 * 60 * 1000);
        long hour = (l / (60 * 60 * 1000) - day * 24);
        long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
        // Only the largest non-zero unit is reported. A gap under one minute, or a time in the
        // future (which gives negative values), falls through to "".
        if (day > 0) {
            return day + "天";
        } else if (hour > 0) {
            return hour + "小时";
        } else if (min > 0) {
            return min + "分钟";
        }
        return "";
    }


    public static long[] getDatePoor(long endDate) {
        // Measures against TimeManager's server time instead of the device clock.
        long nowTime = TimeManager.getInstance().getServiceTime();
        return getDatePoor(endDate, nowTime);
    }

    /**
     * 根据两个时间差，返回天、时、分、秒
     */
    public static long[] getDatePoor(long endDate, long nowTime) {

        // Example: diff 90,061,000 ms gives sec 90061, so second 1, min 1501, minute 1, hour 25,
        // hours 1 and day 1, and the result is {1, 1, 1, 1}.
        long diff = endDate - nowTime;
        long sec = diff / 1000;
        // Java's % keeps the sign of the dividend, so an endDate in the past makes every field
        // zero or negative.
        long second = sec % 60;
        long min = sec / 60;
        long minute = min % 60;
        long hour = min / 60;
        long hours = hour % 24;
        long day = hour / 24;
        return new long[]{day, hours, minute, second};
    }

    /**
     * 获取视频缩略图
     */
    public static Bitmap getVideoThumb(String url) {
        // Exceptions from setDataSource, such as a bad path, propagate to the caller because there
        // is no catch; the finally block still releases the retriever.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(url);
            // getFrameAtTime() with no argument lets the platform choose a representative frame;
            // it can return null when no frame is available.
            return media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 文件重命名
     */
    public static void renameFile(String path, String newPath) {
        try {
            File file = new File(path);
            // The boolean from renameTo is ignored, so the caller cannot tell whether the rename
            // succeeded.
            file.renameTo(new File(newPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否保存模型文件
     * 是否存在 true,不存在 false
     */
    public static boolean isHaveModelFile(String path) {
        boolean result = false;
        try {
            // True for an existing file or directory alike.
            File file = new File(path);
            result = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除该路径对应的文件或目录
     */
    public static void deleteFile(String fodlerPath) {
        try {
            // Any exception thrown anywhere in the recursive walk is caught and printed here,
            // which ends the deletion at that point.
            File file = new File(fodlerPath);
            deleteFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void deleteFile(File file) {
        // Children are deleted before their directory because File.delete() refuses to remove a
        // non-empty directory. A path that does not exist does nothing.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 获取路径下文件的总大小
     */
    private static long getSize(String path) {
        long sum = 0;
        // Sums only the direct children of the path. A subdirectory contributes just its own
        // File.length(), not its contents, and a non-directory path gives 0.
        File f = new File(path);
        File[] fList = f.listFiles();
        if (null == fList) {
            return 0;
        }
        for (File file : fList) {
            sum += file.length();
        }
        return sum;
    }

    /**
     * 获取路径下文件的总大小(含格式)
     */
    public static String getTotalFileSize(ArrayList<String> list) {
        String result = "0B";
        try {
            long toatalCache = 0;
            // A null or empty list, or a total of zero bytes, leaves the result at "0B".
            if (null != list) {
                for (int i = 0; i < list.size(); i++) {
                    toatalCache += getSize(list.get(i));
                }
            }
            if (toatalCache > 0) {
                result = getTotalFileSize(toatalCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 转换文件大小
     */
    public static String getTotalFileSize(long fileS) {
        String result = "0B";
        try {
            if (fileS > 0) {
                // The "#.00" pattern always keeps two decimals and drops a leading zero; values
                // here are at least 1 byte, so the integer part is never empty.
                DecimalFormat df = new DecimalFormat("#.00");
                String fileSizeString = "";
                // Units step by powers of 1024. Example: 512 gives "512.00B", 1536 gives 1.5 and
                // so "1.50KB", and 1048576 gives "1.00MB".
                if (fileS < 1024) {
                    fileSizeString = df.format((double) fileS) + "B";
                } else if (fileS < 1048576) {
                    fileSizeString = df.format((double) fileS / 1024) + "KB";
                } else if (fileS < 1073741824) {
                    fileSizeString = df.format((double) fileS / 1048576) + "MB";
                } else {
                    fileSizeString = df.format((double) fileS / 1073741824) + "GB";
                }

                result = fileSizeString;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 从路径中获取图片名称
     */
    public static String getFileName(String FileName) {
        // Returns the text after the last '/'. A path ending in '/' gives "", and a string with no
        // '/' returns null.
        int slashIndex = FileName.lastIndexOf("/");
        if (slashIndex != -1) {
            return FileName.substring(slashIndex + 1);
        }

        return null;
    }

    public static void copy(String content) {
        try {
            // 获取剪贴板管理器：
            ClipboardManager cm = (ClipboardManager) MyApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard is reached through the application context, so this works without an
            // activity.
            if (cm != null) {
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText(null, content);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                // The clip is read back and its text is discarded; the success toast is shown
                // whenever no exception was thrown.
                if (cm.hasPrimaryClip()) {
                    ClipData clipData = cm.getPrimaryClip();
                    if (clipData != null)
                        clipData.getItemAt(0).getText();
                }
            }
            // 复制成功!
            ToastManager.Companion.imageToastSuccess("复制成功!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取隐藏部分手机号码
     */
    public static String getHidePhoneStr(String phone) {
        // Only strings of exactly 11 characters are masked: the first 3 and last 4 are kept, so
        // "12345678901" becomes "123****8901". Any other length is returned unchanged.
        if (phone.length() == 11) {
            return phone.substring(0, 3) + "****" + phone.substring(7, 11); // 中间四位设置为*
        }
        return phone;
    }

    /**
     * 显示富文本内容
     *
     * @param txt      富文本内容
     * @param callback 显示完成回调
     */
    public static void setHtml(TextView textView, String txt, FinishCallback callback) {
        // Empty input clears the view and calls the callback right away on the calling thread,
        // without starting a worker thread.
        if (TextUtils.isEmpty(txt)) {
            textView.setText("");
            if (callback != null)
                callback.finished();
            return;
        }
        // HTML collapses raw newlines into spaces, so they are turned into <br/> tags first to
        // keep the line breaks.
        String format = txt.replaceAll("\n", "<br/>");
        // Parsing runs on a worker thread because the ImageGetter below downloads each image
        // synchronously with URL.openStream, and Android forbids network access on the main
        // thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Html.ImageGetter imageGetter = new Html.ImageGetter() {
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        InputStream is;
                        // Any failure to open, read or decode the image returns null for that
                        // image without aborting the rest of the HTML.
                        try {
                            is = new URL(source).openStream();
                            try {
                                drawable = Drawable.createFromStream(is, "img");
                            } finally {
                                is.close();
                            }
                        } catch (Exception e) {
                            return null;
                        }
                        if (drawable == null)
                            return null;
                        /**允许横向显示*/
                        double originWidth = (double) drawable.getIntrinsicWidth();
                        double originHeight = (double) drawable.getIntrinsicHeight();
                        // If the view has not been measured yet its width is 0, so the screen
                        // width is used as the target width instead.
                        int width = textView.getMeasuredWidth();
                        if (width == 0) {
                            width = QMUIDisplayHelper.getScreenWidth(textView.getContext());
                        }
                        // Images are stretched to the full target width while keeping their aspect
                        // ratio. Example: a 400×300 image at width 1080 gets height 300 / (400 /
                        // 1080) = 810. With no intrinsic height, the height is width * 3 / 4 in
                        // integer arithmetic, which is also 810.
                        double wMinHeight = width * 3 / 4;
                        double currentHeight = originHeight <= 0 ? wMinHeight : 0;
                        if (originHeight > 0) {
                            currentHeight = originHeight / (originWidth / width);
                        }
                        drawable.setBounds(0, 0, width, (int) currentHeight);
                        return drawable;
                    }
                };
                // Html.fromHtml calls imageGetter once for each <img> tag, so the total parse time
                // grows with the number and size of images.
                final Spanned spanned = Html.fromHtml(format, imageGetter, null);
                // post hands the result to the view's UI thread. Here the callback runs just
                // before setText, so at that moment the view still shows its old text.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.finished();
                        textView.setText(spanned);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * 获取给定时间前若干分钟的时间点
     *
     * @param date    The current date
     * @param minutes The number of minutes to subtract
     */
    public static String minusHalfhour(String date, int minutes) {
        // Only the time of day is parsed, so subtraction wraps past midnight. Example: "00:10"
        // minus 30 minutes gives "23:40". Unparseable input returns "".
        SimpleDateFormat sdf = new SimpleDateFormat(
                "HH:mm");
        Date dt = null;
        try {
            dt = sdf.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dt == null)
            return "";
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // Calendar.add carries into the hour field, so 90 minutes is handled correctly; a negative
        // value adds time instead.
        cal.add(Calendar.MINUTE, -minutes);
        return sdf.format(cal.getTime());
    }

    /**
     * 获取给定时间后若干分钟的时间点
     *
     * @param date    The current date
     * @param minutes The number of minutes to add
     */
    public static String minusHalfhours(String date, int minutes) {
        // Adds minutes to a full date-time stamp, so the day rolls over when needed. A negative
        // value moves the time back, and unparseable input returns "".
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date dt = null;
        try {
            dt = sdf.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dt == null)
            return "";
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        cal.add(Calendar.MINUTE, minutes);
        return sdf.format(cal.getTime());
    }

    /**
     * 比较两个时间大小
     *
     * @param date1    开始时间
     * @param date2    结束时间
     * @return 开始时间小于等于结束时间 true
     */
    public static boolean timeCompare(String date1, String date2) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "HH:mm");
        boolean result = false;
        try {
            Date dt1 = sdf.parse(date1);
            Date dt2 = sdf.parse(date2);
            // Returns true when date2 is the same as or later than date1 on the HH:mm clock.
            // Example: ("09:30", "09:30") gives true and ("10:00", "09:59") gives false. A parse
            // failure gives false.
            if (dt2.getTime() >= dt1.getTime())
                if (dt2.getTime() == dt1.getTime()) {
                    return true;
                } else if (dt2.getTime() > dt1.getTime()) {
                    return true;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 比较两个时间的大小
     *
     * @return 传入的两个时间，date2大于或等于date1 true
     */
    public static boolean timeCompare2(String date1, String date2) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        boolean result = false;
        try {
            Date dt1 = sdf.parse(date1);
            Date dt2 = sdf.parse(date2);
            // Same rule as timeCompare but on full "yyyy-MM-dd HH:mm:ss" stamps, so the date part
            // counts too.
            if (dt2.getTime() >= dt1.getTime())
                if (dt2.getTime() == dt1.getTime()) {
                    return true;
                } else if (dt2.getTime() > dt1.getTime()) {
                    return true;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 字符串专为Unicode
     */
    public static String stringToUnicode(String value) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            buf.append("\\u" + Integer.toHexString(value.charAt(i)));
        }
        return buf.toString();
    }

    /**
     * Unicode转字符串
     */
    public static String unicodeToString(String hex) {
        StringBuffer buf = new StringBuffer();
        String[] hex2 = hex.split("\\\\u");
        for (int i = 1; i < hex2.length; i++) {
            buf.append((char) Integer.parseInt(hex2[i], 16));
        }
        return buf.toString();
    }

    /**
     * md5加密
     */
    public static String md5(String s) {
        byte[] digest = new byte[0];
        try {
            // getBytes() uses the platform default charset. The result is 32 uppercase hex digits;
            // if MD5 were unavailable, the digest would stay empty and "" would be returned.
            digest = MessageDigest.getInstance("MD5")
                    .digest(s.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return printHexBinary(digest);
    }

    public static String printHexBinary(byte[] data) {
        StringBuilder r = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // b & 0xFF turns the signed byte into 0–255 before formatting. Example: byte -1
            // becomes 255, which prints as "FF".
            r.append(String.format("%02X", new Integer(b & 0xFF)));
        }
        return r.toString();
    }


    /**
     * 是否有文件扩展名
     */
    public static boolean hasExtentsion(String filename) {
        int dotPos = filename.lastIndexOf('.');
        // True only when a dot exists and is not the last character. Example: "a.txt" and
        // ".bashrc" give true, "file." and "file" give false; a dot in a directory part also
        // counts.
        if (0 <= dotPos && dotPos < filename.length() - 1) {
            return true;
        }
        return false;
    }

    /**
     * 计算一行富文本的字符数量，英文字母算0.5个
     */
    public static int counterChars(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        int counter = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Characters 1 to 126 count 1; every other character, including NUL, DEL and all
            // non-ASCII text, counts 2. Example: "ab中" gives 4.
            if (ch > '\0' && ch < '\u007f')
                counter++;
            else
                counter += 2;
        }
        return counter;
    }

    /**
     * 计算毫秒转成秒，小数位四舍五入
     *
     * @param time 毫秒数值
     */
    public static long getSecondsByMilliseconds(long time) {
        // Rounds half up to whole seconds. Example: 1500 ms gives 1.5 and rounds to 2; 1499 ms
        // gives 1. The value passes through a float and then intValue before being widened to
        // long.
        BigDecimal bigDecimal = new BigDecimal(time / 1000F);
        /***********规定小数点后保留几位和模式四舍五入***********/
        bigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);
        //获取结果
        return bigDecimal.intValue();
    }

    /**
     * 根据音频大小，计算气泡的大小
     *
     * @param millionSecond 毫秒
     */
    public static int calculateBubbleWidth(long millionSecond, int maxSec) {
        long duration = getSecondsByMilliseconds(millionSecond);
        // The maximum width is the screen width minus 100 px and the minimum is 80 dp converted to
        // pixels.
        int maxWidth = QMUIDisplayHelper.getScreenWidth(MyApplication.getContext()) - 100;
        int minWidth = QMUIDisplayHelper.dpToPx(80);
        int result1;
        if (duration <= 0) {
            result1 = minWidth;
        } else if (duration > 0 && duration <= maxSec) {
            // The width follows an arctangent curve that approaches maxWidth. Because atan(1) =
            // π/4, a 10-second clip reaches the midpoint. Example: with min 240 and max 980,
            // duration 10 gives 240 + 740 × 0.5 = 610.
            double y = ((double) maxWidth - minWidth) * ((double) 2 / Math.PI) * Math.atan(((double) duration / 10));
            result1 = (int) (minWidth + y);
        } else
            result1 = maxWidth;
        // The final clamp keeps the result in [minWidth, maxWidth] even if maxWidth is below
        // minWidth on a narrow screen; in that case the result is maxWidth.
        return result1 < minWidth ? minWidth : (result1 > maxWidth ? maxWidth : result1);
    }

    /**
     * 折叠/展开文本
     *
     * @param context    上下文
     * @param textView   需要折叠文本所显示的控件
     * @param minLines   需要折叠的最大行数
     * @param originText 原文本
     * @param endText    折叠时追加在末尾的文本
     * @param endColorID 末尾文本颜色的resID
     * @param isExpand   是否展开
     */
    public static void toggleEllipsize(Context context, final TextView textView,
                                       final int minLines, final String originText,
                                       final String endText, final int endColorID,
                                       final boolean isExpand) {
        if (TextUtils.isEmpty(originText)) {
            return;
        }

        // The work waits for a global layout pass so that textView.getWidth() is non-zero; the
        // listener removes itself after its first run.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (isExpand) {
                            textView.setText(originText);
                        } else {
                            int paddingLeft = textView.getPaddingLeft();
                            int paddingRight = textView.getPaddingRight();

                            TextPaint paint = textView.getPaint();

                            // The trailing text's width is estimated as text size times its
                            // character count, not measured with the paint.
                            float endTextWidth = textView.getTextSize() * endText.length();
                            float width = (textView.getWidth() - paddingLeft - paddingRight) * minLines - endTextWidth;

                            // The text is fitted into one line whose width is the usable line
                            // width times minLines. ellipsize appends an ellipsis when it cuts, so
                            // a shorter result means the text was truncated.
                            CharSequence ellipsis = TextUtils.ellipsize(originText, paint, width, TextUtils.TruncateAt.END);

                            // When truncation happened, endText is appended and only that tail is
                            // colored; otherwise the full text fits and is shown unchanged.
                            if (ellipsis.length() < originText.length()) {
                                String strText = ellipsis + endText;
                                SpannableStringBuilder span = new SpannableStringBuilder(strText);
                                span.setSpan(new ForegroundColorSpan(context.getResources().getColor(endColorID)),
                                        strText.length() - endText.length(), strText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                textView.setText(span);
                            } else {
                                //当前行数已小于折叠的最大行数
                                textView.setText(originText);
                            }
                        }
                        // Removing the listener inside its callback keeps later layout passes from
                        // recomputing and resetting the text.
                        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    /**
     * 设置首行缩进
     *
     * @param leadingMargin 首行缩进的Margin (px为单位)
     */
    public static SpannableString getSpannableString(String str, int leadingMargin) {
        SpannableString ss = new SpannableString(str);
        // LeadingMarginSpan.Standard(first, rest) offsets only the first line by leadingMargin
        // pixels; later lines get 0. A negative value pulls the first line left.
        LeadingMarginSpan.Standard what = new LeadingMarginSpan.Standard(leadingMargin, 0);
        ss.setSpan(what, 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static SpannableString getSpannableString(SpannableString str, int leadingMargin) {
        // Copying into a new SpannableString keeps the spans already on str and adds the margin
        // span on top.
        SpannableString ss = new SpannableString(str);
        LeadingMarginSpan.Standard what = new LeadingMarginSpan.Standard(leadingMargin, 0);
        ss.setSpan(what, 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 价格格式的样式1 -  ¥的10号字体  价格的16号字体
     */
    public static SpannableString getPriceStyle1(String price) {
        // The sizes passed through are in dp, because getPriceStyle builds its AbsoluteSizeSpan
        // with dip set to true.
        return getPriceStyle(price, 10, 16, false);
    }

    /**
     * 价格格式的样式2 -  ¥的10号字体  价格的24号字体
     */
    public static SpannableString getPriceStyle2(String price) {
        return getPriceStyle(price, 10, 24, false);
    }

    /**
     * 价格格式的样式3 -  ¥的10号字体  价格的14号字体 加粗
     */
    public static SpannableString getPriceStyle3(String price) {
        return getPriceStyle(price, 10, 14, true);
    }

    /**
     * 价格格式的样式4 -  ¥的10号字体  价格的12号字体 加粗
     */
    public static SpannableString getPriceStyle4(String price) {
        return getPriceStyle(price, 10, 12, true);
    }

    /**
     * 价格格式的样式5 -  ¥的10号字体  价格的18号字体 加粗
     */
    public static SpannableString getPriceStyle5(String price) {
        return getPriceStyle(price, 10, 18, true);
    }

    /**
     * 构造价格 未格式化，应该在使用该方法的调用方自行格式化，小数位是否要判断等
     *
     * @param priceRID ¥ 号及小数部分的字体大小
     * @param flagRID  价格整数部分的字体大小
     * @param isBold   整数部分是否加粗
     */
    public static SpannableString getPriceStyle(String price, int priceRID, int flagRID, boolean isBold) {
        String priceText;
        SpannableString spanStr;
        // The text is split at the dot. A fraction of "0" or "00" is dropped from the display, so
        // "12.00" shows as "¥ 12".
        if (price.contains(".")) {
            String[] splits = price.split("\\.");
            String priceOne = splits[0];
            String priceTwo = splits[1];
            priceText = (priceTwo.equals("0") || priceTwo.equals("00")) ? "¥ " + priceOne :
                    ("¥ " + priceOne + "." + priceTwo);
            priceTwo = (priceTwo.equals("0") || priceTwo.equals("00")) ? "" : priceTwo;

            spanStr = new SpannableString(priceText);
            // "¥ " occupies indices 0–1. Example: "12.50" gives "¥ 12.50"; [0,2) gets priceRID,
            // [2,4) gets flagRID (and bold if requested), and the dot at index 4 keeps the view's
            // default size.
            spanStr.setSpan(new AbsoluteSizeSpan(priceRID, true), 0, 2,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);      //设置 ¥ 号
            int priceAddFlagLen = priceOne.length();        //价格整数部分的长度
            spanStr.setSpan(new AbsoluteSizeSpan(flagRID, true), 2, 2 + priceAddFlagLen,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            if (isBold)
                spanStr.setSpan(new StyleSpan(Typeface.BOLD), 2, 2 + priceAddFlagLen,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);                   //设置加粗效果
            // The fraction starts just after the dot, at 3 + the integer length; for "12.50" that
            // is [5,7), sized with priceRID.
            if (!TextUtils.isEmpty(priceTwo))
                spanStr.setSpan(new AbsoluteSizeSpan(priceRID, true), priceAddFlagLen + 3,
                        3 + priceAddFlagLen + priceTwo.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            // Without a dot, everything after "¥ " is treated as the integer part and gets flagRID
            // and optional bold.
            priceText = "¥ " + price;
            spanStr = new SpannableString(priceText);
            spanStr.setSpan(new AbsoluteSizeSpan(priceRID, true), 0, 2,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);                   //设置 ¥ 号

            spanStr.setSpan(new AbsoluteSizeSpan(flagRID, true), 2, 2 + (price.length()),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            if (isBold)
                spanStr.setSpan(new StyleSpan(Typeface.BOLD), 2, 2 + (price.length()),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);                   //设置加粗效果
        }
        return spanStr;
    }

    /**
     * 构造价格范围  未格式化 应该在调用方自行格式化，小数位是否要判断等
     */
    public static SpannableStringBuilder getPriceRangeStyle1(String priceA, String priceB) {
        SpannableStringBuilder spanStrBu = new SpannableStringBuilder();
        spanStrBu.append(getPriceStyle(priceA, 10, 16, false));
        spanStrBu.append(" - ");
        SpannableString priceBStr = getPriceStyle(priceB, 10, 16, false);
        // Appending from index 1 drops "¥" but keeps its space and spans. Example: "10" and "20"
        // give "¥ 10 -  20", with two spaces before the second number.
        spanStrBu.append(priceBStr, 1, priceBStr.length());  //只从索引1 开始 去除 【¥】
        return spanStrBu;
    }

    /**
     * 把价格类型从 元 转成 分
     */
    public static int getPriceInt(String priceOfY) {
        // Yuan to fen by multiplying by 100; intValue drops any remaining fraction, so "12.34"
        // gives 1234 and "0.015" gives 1. Non-numeric text throws NumberFormatException.
        return new BigDecimal(priceOfY).multiply(new BigDecimal(100)).intValue();
    }

    /**
     * 把价格的类型 从分 改成元
     */
    public static String changeF2Y(int price) {
        // Dividing by 100 always terminates, so no rounding mode is needed. Example: 1234 gives
        // "12.34", 150 gives "1.5" and 100 gives "1".
        return BigDecimal.valueOf(price).divide(new BigDecimal(100)).toString();
    }

    /**
     * 把价格 从分 改成元
     */
    public static float changeF2Y(float price) {
        // valueOf goes through the float widened to double, so 1234f becomes 12.34 after division,
        // subject to float precision on the way back.
        return BigDecimal.valueOf(price).divide(new BigDecimal(100)).floatValue();
    }


    /**
     * 把价格 从分 改成元
     */
    public static int changeF2YInt(int price) {
        // intValue truncates toward zero, so 199 fen gives 1 yuan.
        return BigDecimal.valueOf(price).divide(new BigDecimal(100)).intValue();
    }

    /**
     * 构造价格 格式化
     *
     * @param price 元价格
     */
    public static String getPriceStr(float price) {
        // Always two decimals, using the default locale's decimal symbols and DecimalFormat's
        // half-even rounding. Example: 3.5f gives "3.50".
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(price);
    }


    public static String getPriceStr2(String price) {
        if (price.contains(".")) {
            String[] splits = price.split("\\.");
            String priceTwo = splits[1];
            // Strips only a fraction of "0" or "00", so "12.00" becomes "12" while "12.50" is
            // returned unchanged.
            if (priceTwo.equals("0") || priceTwo.equals("00"))
                return splits[0];
        }
        return price;
    }

    /**
     * 转换百分数类型 如10 转换为 0.10
     */
    public static float getPercentageFloat(int inputdata) {
        String inputStr = String.valueOf(inputdata);
        int inputStrLen = inputStr.length();
        // Works on the decimal string: 5 becomes "0.05" and 10 becomes "0.10", which parses to
        // 0.1. Values with three or more digits are parsed as they are, so 100 gives 100.0.
        switch (inputStrLen) {
            case 1:
                inputStr = "0.0" + inputStr;
                break;
            case 2:
                inputStr = "0." + inputStr;
        }
        return Float.parseFloat(inputStr);
    }


    /**
     * 判断商品是否免费 （商品的售价、团购价）
     */
    public static boolean priceIsFree(String price) {
        if (TextUtils.isEmpty(price))
            return true;
        // Null or empty counts as free. Only exact "0" and "0.00" match, so "0.0" is treated as
        // not free.
        return price.equals("0") || price.equals("0.00");
    }

    /**
     * 组合多个 Spannable 字符串 成一个Spannable
     */
    public static SpannableStringBuilder spanCombination(SpannableString... args) {
        SpannableStringBuilder spannaBu = new SpannableStringBuilder();
        // Each piece is appended in order with its spans; no separator is inserted.
        for (SpannableString arg : args)
            spannaBu.append(arg);
        return spannaBu;
    }

    /**
     * 根据浏览数量返回数量级
     */
    public static String getCountStyle1(int view) {
        DecimalFormat df = new DecimalFormat("0.00");
        String result = String.valueOf(view);
        // The later check overrides the earlier one. Example: 1500 gives "1.50k", 25000 gives
        // "2.50w", and exactly 1000 stays "1000" because the checks are strict.
        if (view > 1000)
            result = df.format(view / 1000.00) + "k";
        if (view > 10000)
            result = df.format(view / 10000.00) + "w";
        return result;
    }

    /**
     * 根据秒数返回 mm:ss 格式的时间
     */
    public static String getTimeOfMS(int time) {
        // Minutes are not capped at 59. Example: 125 gives "02:05" and 3725 gives "62:05".
        Integer minute = time / 60;
        Integer second = time % 60;
        StringBuilder sb = new StringBuilder();
        if (minute < 10) {sb.append("0");sb.append(minute);}else{sb.append(minute);}
        sb.append(":");
        if (second < 10) {sb.append("0");sb.append(second);}else{sb.append(second);}
        return sb.toString();
    }

    /**
     * 根据生日时间返回年龄
     */
    public static int getAge(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = null;
        try {
            dt = sdf.parse(date);
            Calendar cal = Calendar.getInstance();
            // A birth date after the current moment, or any parse failure, yields 0.
            if (cal.getTime().before(dt))
                return 0;
            int yearNow = cal.get(Calendar.YEAR);
            int monthNow = cal.get(Calendar.MONTH);
            int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
            cal.setTime(dt);
            int yearBirthday = cal.get(Calendar.YEAR);
            int monthBirthday = cal.get(Calendar.MONTH);
            int dayOfMonthBirthday = cal.get(Calendar.DAY_OF_MONTH);
            int age = yearNow - yearBirthday;
            // Subtracts one year when this year's birthday is still ahead: an earlier month, or
            // the same month with an earlier day. The 0-based Calendar months are only compared,
            // so their offset does not matter.
            if (monthNow <= monthBirthday) {
                if (monthNow == monthBirthday) {
                    if (dayOfMonthNow < dayOfMonthBirthday) {
                        age--;
                    }
                } else {
                    age--;
                }
            }
            return age;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 处理商品名的缩进，调用该方法之后会整个覆盖之前的span效果
     */
    public static void showProductName(TextView titleTv, String name) {
        // A negative first-line margin of half the width of "【" in the view's current paint shifts
        // the line left. The text is replaced, so earlier spans on the view are lost.
        titleTv.setText(getSpannableString(name, -(int) (titleTv.getPaint().measureText("【") / 2)));
    }

    public static void showProductName(TextView titleTv, SpannableString name) {
        titleTv.setText(getSpannableString(name, -(int) (titleTv.getPaint().measureText("【") / 2)));
    }

    /**
     * 处理商品名的缩进(展示自定义标签到商品名内的规则)，调用该方法之后会整个覆盖之前的span效果
     */
    public static void showProductNameOfCustom(TextView titleTv, String name) {
        // The double negation gives a positive first-line indent of 40 dp, pushing the start of
        // the name right.
        titleTv.setText(getSpannableString(name,
                -(-QMUIDisplayHelper.dpToPx(40))));
    }

    /**
     * 处理包含关键字的字符串 并将关键字高亮
     * 关键字中的正则特殊字符会先被转义
     *
     * @param color      高亮的颜色
     * @param source     原字符串
     * @param subCharStr 关键字
     */
    public static SpannableString matcherSearchTitle(int color, String source, String subCharStr) {
        SpannableString spannableString2 = new SpannableString(source);
        // The keyword is escaped so that regex characters match literally; the source is escaped
        // the same way only for the contains check, so both sides are compared in the same form.
        subCharStr = escapeExprSpecialWord(subCharStr);
        if (!escapeExprSpecialWord(source).contains(subCharStr) || TextUtils.isEmpty(subCharStr))
            return spannableString2;
        try {
            // The pattern is case-sensitive and every occurrence is colored. Example: keyword
            // "a.b" becomes "a\.b" and matches only a literal "a.b", not "axb".
            Pattern pt = Pattern.compile(subCharStr);
            Matcher m = pt.matcher(spannableString2);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                spannableString2.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString2;
    }

    /**
     * 在根据关键字 进行字符串中的高亮替换的过程中，需要对通配符进行转义
     */
    private static String escapeExprSpecialWord(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            // The backslash must come first in this array; otherwise backslashes added for later
            // characters would be escaped again.
            String[] fbsArr = {"\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|"};
            for (String key : fbsArr) {
                if (keyword.contains(key)) {
                    keyword = keyword.replace(key, "\\" + key);
                }
            }
        }
        return keyword;
    }

    /**
     * 除以100，保留两位小数，舍弃多余位 12 -》0.12 131 -》1.31
     */
    public static float advanceDivide(float batch) {
        // ROUND_DOWN, so 131.9 → 1.31. new BigDecimal(float) takes the exact binary value of the
        // float.
        return new BigDecimal(batch).divide(new BigDecimal(100), 2, BigDecimal.ROUND_DOWN).floatValue();
    }


    /**
     * 除以100，保留两位小数，多余位向上进位
     */
    public static float remainDivide(float batch) {
        // ROUND_UP, so 131.2 → 1.32.
        return new BigDecimal(batch).divide(new BigDecimal(100), 2, BigDecimal.ROUND_UP).floatValue();
    }

    /**
     * 重启软件
     */
    public static void restartApp(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TOP finishes any activities above the launch activity if it is already in the
        // task, so the app returns to its entry screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 调用第三方软件打开word/excel/ppt文档
     */
    public static void openWordIntent(Context mContext, String path, String checkFileName) {
        try {
            if (!TextUtils.isEmpty(path)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                Uri contentUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentUri = FileProvider.getUriForFile(MyApplication.getContext(),
                            MyApplication.getContext().getPackageName() + ".provider",
                            new File(path));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//设置标记
                } else {
                    contentUri = Uri.fromFile(new File(path));
                }
                // NEW_TASK is required because mContext may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // checkFileName is compared as a bare extension without the dot; any other value
                // falls through and does nothing, with no toast.
                if ("doc".equals(checkFileName) || "docx".equals(checkFileName)) {
                    intent.setDataAndType(contentUri, "application/msword");
                    mContext.startActivity(intent);
                } else if ("xls".equals(checkFileName) || "xlsx".equals(checkFileName)) {
                    intent.setDataAndType(contentUri, "application/vnd.ms-excel");
                    mContext.startActivity(intent);
                } else if ("ppt".equals(checkFileName) || "pptx".equals(checkFileName)) {
                    intent.setDataAndType(contentUri, "application/vnd.ms-powerpoint");
                    mContext.startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Reached when no app can handle the intent, or when FileProvider rejects a path
            // outside its configured roots.
            ToastManager.Companion.imageToastWarn("没有找到打开该文件的应用程序");
            e.printStackTrace();
        }
    }

    /**
     * 获取医生证书类型
     */
    public static String getCertificationStr(int type) {
        String content = "未知类型";
        // Values 1 to 4 map to the four qualification levels; any other value keeps the default
        // unknown-type text.
        switch (type) {
            case 1:
                content = "一级医疗资质";
                break;
            case 2:
                content = "二级医疗资质";
                break;
            case 3:
                content = "三级医疗资质";
                break;
            case 4:
                content = "四级医疗资质";
                break;
        }
        return content;
    }

    /**
     * 获取医生认证类型
     */
    public static String getDoctorType(int type) {
        String content = "未知类型";
        // Values 1 to 4 map to the four doctor titles; any other value keeps the default
        // unknown-type text.
        switch (type) {
            case 1:
                content = "医师/住院医师";
                break;
            case 2:
                content = "主治医师";
                break;
            case 3:
                content = "副主任医师";
                break;
            case 4:
                content = "主任医师";
                break;
        }
        return content;
    }
}
