/*
 * Collects static helpers used across the app: square thumbnails cached through ImageCacheService,
 * JPEG and video header parsing over SocketHttpClient streams followed by HTTP Range requests,
 * GMT-based duration and local date formatting, preview surface sizing, and login, storage and
 * network checks that may show dialogs. Every byte-level parser here is built on readFully,
 * skipFully and the two endian decoders. Shared static state is the camera host, the context
 * stored by setAppContext, and values cached lazily from that context. setAppContext must run
 * before the string-array getters or getDisplayDensity. The header parsers catch I/O errors and
 * report failure as null, zero or default-valued result objects.
 */
package com.oblatix.sports.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oblatix.gallery.common.BitmapUtils;
import com.oblatix.gallery.data.ImageCacheService;
import com.oblatix.gallery.data.ImageSource;
import com.oblatix.gallery.data.LocalMediaSource;
import com.oblatix.gallery.data.MediaSet;
import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.app.ShareActivity;
import com.oblatix.sports.app.login.LoginActivity;
import com.oblatix.sports.data.FileItem;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.data.SocketHttpClient;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.ToastUtil;
import com.videogo.login.LoginCtrl;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.util.AdLayoutConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class Util
{
  /**
   * Camera host address, read from the oblatix.camera.host system property once at class load,
   * with the built-in default used when the property is absent. Setting the property later has no
   * effect on this field.
   */
  public static String deviceIp = System.getProperty("oblatix.camera.host", "192.168.42.1");
  /**
   * Set by setAppContext. Every lazy string-array getter and getDisplayDensity dereference it, so
   * calling them before it is set throws NullPointerException.
   */
  private static Context appContext;
  /**
   * These arrays are loaded from resources on first use and kept for the life of the process. The
   * get...Types methods return the cached instance itself, so a caller that modifies it changes
   * later name lookups.
   */
  private static String[] sexTypes;
  private static String[] jobTypes;
  private static String[] educationTypes;
  private static String[] emotionalStatusTypes;
  /**
   * Zero until the first getDisplayDensity call caches the resource density.
   */
  private static float displayDensity;
  private static final String logTag = Logger.tagFor(Util.class);
  /**
   * Midnight on 1 January of the named year, as epoch milliseconds, in the default time zone in
   * effect at class load. All three values are negative because the years fall before 1970.
   */
  public static long epoch1900Millis = new GregorianCalendar(1900, 0, 1).getTimeInMillis();
  public static long epoch1990Millis = new GregorianCalendar(1990, 0, 1).getTimeInMillis();
  public static long epoch1800Millis = new GregorianCalendar(1800, 0, 1).getTimeInMillis();
  /**
   * Hands every check to the platform default verifier, so it accepts exactly the hosts that
   * HttpsURLConnection accepts by default.
   */
  private static HostnameVerifier hostnameVerifier = new HostnameVerifier()
  {
    @Override
    public boolean verify(String hostname, SSLSession session)
    {
      return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
  };

  /**
   * Adds 0.5 before truncating, so positive results round to the nearest pixel. For example, 10
   * dip at density 1.5 gives 15.0 + 0.5, which becomes 15, and 3 dip gives 4.5 + 0.5 = 5.0, which
   * becomes 5.
   */
  public static int dipToPx(Context context, float dip)
  {
    return (int)(dip * context.getResources().getDisplayMetrics().density + 0.5F);
  }

  // Returns the number of bytes read; one less than that when the stream ended early.
  private static int readFully(byte[] buffer, InputStream stream, int length)
    throws IOException
  {
    int total = 0;
    // The read sits in the update clause, so the first pass only tests the condition, with total
    // and count both 0. Each read asks only for the remaining length - total bytes, written at
    // offset total. The loop stops when total reaches length or a read returns -1. A request of 0
    // bytes returns 0 without reading. After a short stream, the rest of the buffer keeps its
    // previous contents.
    for (int count = 0; total < length && count != -1; count = stream.read(buffer, total, length - total), total += count)
    {
    }
    return total;
  }

  /**
   * skip may return 0 before the end of the stream, so when it makes no progress a single read()
   * decides: -1 ends the loop, any other value counts as one skipped byte. The return is below
   * length only when the stream ended. A length of 0 or less returns 0 at once.
   */
  private static long skipFully(BufferedInputStream stream, long length)
    throws IOException
  {
    long total = 0L;
    while (total < length)
    {
      long skipped = stream.skip(length - total);
      if (skipped <= 0L)
      {
        if (stream.read() == -1)
          break;
        skipped = 1L;
      }
      total += skipped;
    }
    return total;
  }

  /**
   * Builds an unsigned value with bytes[offset] as the most significant byte. For {0x01, 0x02}
   * with length 2 the shifts are 8 then 0, giving 0x0102 = 258. Both the ternary and the 0xff mask
   * keep each byte in 0–255. A 4-byte read always fits a positive long, but callers that cast it
   * to int get a negative number above 0x7FFFFFFF.
   */
  public static long readBigEndianValue(byte[] bytes, int offset, int length)
  {
    long value = 0L;
    for (int index = offset; index < offset + length; index++)
      value += ((bytes[index] < 0 ? bytes[index] + 256 : bytes[index]) & 0xffL) << (length - 1 - index + offset) * 8;
    return value;
  }

  /**
   * getConfig returns null for bitmaps whose pixel format has no public Config, and createBitmap
   * needs a concrete one, so RGB_565 is the fallback.
   */
  private static Bitmap.Config safeConfig(Bitmap bitmap)
  {
    Bitmap.Config config = bitmap.getConfig();
    return config == null ? Bitmap.Config.RGB_565 : config;
  }

  /**
   * Returns the input itself when it is already square and no larger than maxSize, and then the
   * recycle flag has no effect. Otherwise it draws into a new bitmap whose side is the smaller of
   * maxSize and the shorter edge.
   */
  public static Bitmap cropToSquare(Bitmap bitmap, int maxSize, boolean recycle)
  {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int min = Math.min(width, height);
    if (width == height && min <= maxSize)
      return bitmap;
    int size = Math.min(maxSize, min);
    float sizeF = size;
    // Taking the larger ratio scales the shorter edge to exactly size, so the longer edge
    // overflows and is cut. For example, 640×480 with maxSize 320 gives size 320 and scale
    // max(0.5, 0.667) = 0.667, so the image is scaled to 427×320.
    float scale = Math.max(sizeF / bitmap.getWidth(), sizeF / bitmap.getHeight());
    Bitmap target = Bitmap.createBitmap(size, size, safeConfig(bitmap));
    int scaledWidth = Math.round(bitmap.getWidth() * scale);
    int scaledHeight = Math.round(bitmap.getHeight() * scale);
    Canvas canvas = new Canvas(target);
    // For smooth downscaling.
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    // Centres the scaled image. In the 427×320 example it shifts left by (320 − 427) / 2 = −53.5
    // pixels, trimming equal strips from both sides.
    canvas.translate((size - scaledWidth) / 2.0F, (size - scaledHeight) / 2.0F);
    canvas.scale(scale, scale);
    canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
    // Recycling comes only after drawBitmap, because the source pixels are needed until the copy
    // into target is done.
    if (recycle)
      bitmap.recycle();
    return target;
  }

  /**
   * Looks up a cached thumbnail without creating one. Version 1 items resolve under
   * LocalMediaSource.ROOT_SET, version 2 under ImageSource.ROOT_SET, and any other version returns
   * null. item.fileSize is the child key. Type 2, createTime and startOffset complete the cache
   * key, the same key that generateThumbnail and cacheThumbnail write.
   */
  public static Bitmap loadThumbnail(ImageCacheService service, FileItem item)
  {
    int type = item.version;
    Bitmap bitmap = null;
    MediaSet root;
    MediaSet path;
    if (type == 1)
    {
      root = LocalMediaSource.ROOT_SET;
      path = root.getChild(item.fileSize);
    }
    else if (item.version != 2)
    {
      path = null;
    }
    else
    {
      root = ImageSource.ROOT_SET;
      path = root.getChild(item.fileSize);
    }
    if (path == null)
      return null;
    ImageCacheService.ImageData data = service.getImageData(path, 2, item.createTime, item.startOffset);
    if (data != null)
    {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      // Decodes from data.offset to the end of the array, so any bytes before offset in the cached
      // record are skipped. The result is null when nothing is cached or the bytes do not decode.
      bitmap = BitmapFactory.decodeByteArray(data.data, data.offset, data.data.length - data.offset, options);
    }
    return bitmap;
  }

  /**
   * Fits a box with the video's aspect ratio inside the window's decor view and returns the box
   * size. A zero video dimension is treated as 16:9.
   */
  public static Point computeFixedSurfaceSize(Activity activity, SurfaceView view, int videoWidth, int videoHeight)
  {
    if (view == null)
      return null;
    if (videoWidth == 0 || videoHeight == 0)
    {
      videoWidth = 16;
      videoHeight = 9;
    }
    int width = activity.getWindow().getDecorView().getWidth();
    int height = activity.getWindow().getDecorView().getHeight();
    double screenWidth = width;
    double screenHeight = height;
    boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    // Swaps the measured sides when their shape disagrees with the configured orientation. For
    // example, a 1920×1080 decor while the configuration says portrait becomes 1080 wide and 1920
    // high, so width follows the orientation.
    if (width > height && portrait || width < height && !portrait)
    {
      double swap = screenWidth;
      screenWidth = screenHeight;
      screenHeight = swap;
    }
    // A decor view that has not been laid out yet has a zero side, and that case returns null.
    if (screenWidth * screenHeight != 0.0)
    {
      if (videoWidth * videoHeight == 0)
        return null;
      double videoWidthD = videoWidth;
      double videoHeightD = videoHeight;
      double ratio = videoWidthD / videoHeightD;
      // When the screen is narrower than the video the height shrinks, otherwise the width does.
      // For a 1080×1920 portrait screen and a 1280×720 video, the ratio 1.778 exceeds 0.5625, so
      // height becomes 1080 / 1.778 = 607.5 and the result after Math.ceil is 1080×608.
      if (screenWidth / screenHeight < ratio)
        screenHeight = screenWidth / ratio;
      else
        screenWidth = screenHeight * ratio;
      int fixedWidth = (int) Math.ceil(screenWidth * videoWidthD / videoWidthD);
      int fixedHeight = (int) Math.ceil(screenHeight * videoHeightD / videoHeightD);
      return new Point(fixedWidth, fixedHeight);
    }
    return null;
  }

  /**
   * Streams the start of the JPEG at path and walks its segments. With parseOrientation set, each
   * APP1 (0xFFE1) segment is read whole and searched for an orientation byte; without it, APP1
   * segments are skipped. The first non-APP1 segment is copied into exifData and ends the walk.
   * Exceptions are swallowed, so the result holds whatever was gathered before the failure. Some
   * malformed cases return null or the empty result instead, and callers must handle both.
   */
  public static CameraMediaInfoData readJpegExif(String path, boolean parseOrientation)
  {
    CameraMediaInfoData emptyData = new CameraMediaInfoData();
    byte[] header = new byte[8];
    SocketHttpClient client = new SocketHttpClient(path, 65536);
    BufferedInputStream stream = client.getInput();
    byte[] segment = null;
    int orientation = 0;
    if (stream != null)
    {
      try
      {
        readFully(header, stream, 2);
        // JPEG start of image marker
        if ((header[0] & 0xff) == 255 && (header[1] & 0xff) == 216)
        {
          while (true)
          {
            readFully(header, stream, 4);
            // The length field counts its own two bytes, so length is just the payload size.
            int length = (int) readBigEndianValue(header, 2, 2) - 2;
            if ((header[0] & 0xff) != 255 || (header[1] & 0xff) != 225)
            {
              int segmentLength = (int) readBigEndianValue(header, 2, 2);
              if (segmentLength < 0)
                return null;
              if (segmentLength < 65535)
              {
                // A length field of 0 or 1 makes this size negative. The resulting exception lands
                // in the catch block below and leaves segment null.
                segment = new byte[segmentLength - 2];
                readFully(segment, stream, segment.length);
              }
              else if (segmentLength == 65535)
              {
                // the data goes on in a following APP2 segment
                byte[] first = new byte[65533];
                readFully(first, stream, first.length);
                readFully(header, stream, 4);
                int extraLength;
                byte[] extra;
                // The continuation is appended only when the next marker is APP2 (0xFFE2) with a
                // length below 65535. Otherwise segment is just the first 65533 payload bytes, and
                // the 4 header bytes just read are discarded. For example, a continuation length
                // field of 1002 reads 1000 more bytes, making segment 66533 bytes long.
                if ((header[0] & 0xff) == 255 && (header[1] & 0xff) == 226
                    && (extraLength = (int) readBigEndianValue(header, 2, 2)) > 0
                    && extraLength < 65535)
                {
                  extraLength -= 2;
                  extra = new byte[extraLength];
                  readFully(extra, stream, extra.length);
                }
                else
                {
                  extra = null;
                  extraLength = 0;
                }
                segment = new byte[65533 + extraLength];
                System.arraycopy(first, 0, segment, 0, first.length);
                if (extraLength > 0 && extra != null)
                  System.arraycopy(extra, 0, segment, first.length, extra.length);
              }
              break;
            }
            // The skip must cover the whole payload. A short skip means the stream ended inside
            // the segment, and the method returns the empty result.
            if (!parseOrientation)
            {
              long skipLength = length;
              if (skipFully(stream, skipLength) != skipLength)
                return emptyData;
              continue;
            }
            byte[] exif = new byte[length];
            if (readFully(exif, stream, length) != length)
              return emptyData;
            // look for the MakerNote tag (0x927C) in either byte order
            int pos = 0;
            while (pos < length - 1)
            {
              if ((exif[pos] & 0xff) == 146 && (exif[pos + 1] & 0xff) == 124)
              {
                // The code steps 8 bytes past the tag to a 4-byte offset, and that offset plus 12
                // − 6 is the index of the byte kept as orientation. For example, a tag at 20 reads
                // the offset at 28, and an offset value of 100 gives index 106, used only if it
                // lies inside the payload. A tag within the last 8 bytes returns null.
                pos += 8;
                if (pos >= length)
                  return null;
                long index = readBigEndianValue(exif, pos, 4) + 12L - 6L;
                if (index >= 0L && index < length - 1)
                  orientation = exif[(int) index] & 0xff;
                // Only the first matching tag in a segment counts. The outer loop then reads the
                // next segment header.
                break;
              }
              // This second check is the byte-reversed pair, for little-endian data. The offset is
              // then read little-endian.
              if ((exif[pos + 1] & 0xff) != 146 || (exif[pos] & 0xff) != 124)
              {
                // Neither byte order matched at pos, so the scan moves on by one byte. The loop
                // bound of length − 1 keeps the pos + 1 reads inside the array.
                pos++;
                continue;
              }
              pos += 8;
              if (pos >= length)
                return null;
              long index = readLittleEndianValue(exif, pos, 4) + 12L - 6L;
              if (index >= 0L && index < length - 1)
                orientation = exif[(int) index] & 0xff;
              break;
            }
          }
        }
      }
      catch (Exception e)
      {
      }
      finally
      {
        // Closing in finally covers every exit from the try, including the early null and
        // empty-result returns.
        client.close();
      }
    }
    // Reached after the walk breaks, after an exception, or when no stream could be opened. In the
    // last case exifData is null and orientation is 0.
    CameraMediaInfoData result = new CameraMediaInfoData();
    result.exifData = segment;
    result.orientation = orientation;
    return result;
  }

  /**
   * Puts the title on the first line and the subtitle in parentheses on the second. For example,
   * title "Video" with subtitle "3" gives "Video\r\n(3)", with the 0.8 span running from index 5
   * to 10.
   */
  public static CharSequence buildTitleWithSubtitle(Context context, int titleId, String subtitle)
  {
    String title = context.getString(titleId);
    SpannableString text = new SpannableString(title + "\r\n(" + subtitle + ")");
    // The smaller size covers everything after the title, including the line break and
    // parentheses.
    text.setSpan(new RelativeSizeSpan(0.8F), title.length(), text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    // subSequence over the full range returns a new SpannableString that keeps the span.
    return text.subSequence(0, text.length());
  }

  /**
   * Same layout with an extra line that has no parentheses. The single 0.8 span covers both
   * subtitle lines.
   */
  public static CharSequence buildTitleWithTwoSubtitles(Context context, int titleId, String subtitle1, String subtitle2)
  {
    String title = context.getString(titleId);
    SpannableString text = new SpannableString(title + "\r\n" + subtitle1 + "\r\n(" + subtitle2 + ")");
    text.setSpan(new RelativeSizeSpan(0.8F), title.length(), text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    return text.subSequence(0, text.length());
  }

  /**
   * Any failure, including a missing application instance or a package lookup error, is printed
   * and returned as null.
   */
  public static String getAppVersionName()
  {
    try
    {
      String packageName = DomorApplication.getInstance().getPackageName();
      return DomorApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0).versionName;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  /** uri's query again, each parameter once with its first value, encoded: "a=1&b=x%20y". */
  public static String encodedQuery(Uri uri)
  {
    StringBuilder query = new StringBuilder();
    for (String name : uri.getQueryParameterNames())
    {
      // The separator goes before every entry except the first, so a URI without a query gives an
      // empty string.
      if (query.length() > 0)
        query.append('&');
      query.append(Uri.encode(name)).append('=').append(Uri.encode(uri.getQueryParameter(name)));
    }
    return query.toString();
  }

  /**
   * Formats in GMT so the value reads as a duration rather than a local time. Hours are dropped,
   * so 3725 seconds (1:02:05) prints as "02:05". Multiplying by 1000L keeps large second counts
   * from overflowing int.
   */
  public static String formatMmSs(int seconds)
  {
    Date date = new Date();
    date.setTime(seconds * 1000L);
    SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.getDefault());
    format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    return format.format(date);
  }

  /**
   * time is epoch milliseconds, rendered in GMT with the caller's pattern. An invalid pattern
   * throws IllegalArgumentException from the SimpleDateFormat constructor.
   */
  public static String formatUtcTime(long time, String pattern)
  {
    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
    format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    Date date = new Date();
    date.setTime(time);
    return format.format(date);
  }

  /**
   * Values up to 99, negatives included, print as numbers. From 100 up, the
   * R.string.message_more_than_99 text is returned.
   */
  public static String formatCountLimited(Context context, int count)
  {
    if (count < 100)
      return String.valueOf(count);
    return context.getResources().getString(R.string.message_more_than_99);
  }

  /**
   * Compares calendar fields in the default time zone, not elapsed time, so 23:59 yesterday is not
   * today even one minute later. Same-year dates use R.string.date_m_d and others
   * R.string.date_y_m_d, both read from the application context.
   */
  public static String formatRelativeDay(Context context, long time)
  {
    Calendar now = Calendar.getInstance();
    now.setTimeInMillis(System.currentTimeMillis());
    Calendar then = Calendar.getInstance();
    then.setTimeInMillis(time);
    // It counts as today only when all three match.
    int years = now.get(Calendar.YEAR) - then.get(Calendar.YEAR);
    int months = now.get(Calendar.MONTH) - then.get(Calendar.MONTH);
    int days = now.get(Calendar.DAY_OF_MONTH) - then.get(Calendar.DAY_OF_MONTH);
    if (years == 0 && months == 0 && days == 0)
      return DomorApplication.getInstance().getApplicationContext().getString(R.string.today);
    String pattern;
    Object[] args;
    if (years == 0)
    {
      pattern = DomorApplication.getInstance().getApplicationContext().getString(R.string.date_m_d);
      // Calendar.MONTH is zero-based, hence the +1. For example, a March date passes 3.
      args = new Object[] { then.get(Calendar.MONTH) + 1, then.get(Calendar.DAY_OF_MONTH) };
    }
    else
    {
      pattern = DomorApplication.getInstance().getApplicationContext().getString(R.string.date_y_m_d);
      args = new Object[] { then.get(Calendar.YEAR), then.get(Calendar.MONTH) + 1, then.get(Calendar.DAY_OF_MONTH) };
    }
    return String.format(pattern, args);
  }

  /**
   * Accepts epoch milliseconds as a Long or a "yyyy-MM-dd HH:mm:ss" string in the default time
   * zone. Any other type, or an unparsable string, leaves millis at 0. That falls through to the
   * full date format and shows a date at the 1970 epoch in local time.
   */
  public static String formatTimeAgo(Context context, Object time)
  {
    long now = System.currentTimeMillis();
    Date date = new Date();
    Date today = new Date();
    Date todayStart = new Date();
    Date yesterdayStart = new Date();
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    long millis = 0L;
    if (time instanceof Long)
    {
      millis = (Long) time;
      date.setTime(millis);
    }
    else if (time instanceof String)
    {
      SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      try
      {
        date = fullFormat.parse((String) time);
        millis = date.getTime();
      }
      catch (ParseException e)
      {
        e.printStackTrace();
      }
    }
    try
    {
      // Formatting today as yyyy-MM-dd and parsing it back gives local midnight, the start of
      // today.
      todayStart.setTime(dayFormat.parse(dayFormat.format(today)).getTime());
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    long dayMillis = 86400000;
    yesterdayStart.setTime(todayStart.getTime() - dayMillis);
    long elapsed = now - millis;
    // Buckets by elapsed time: under a minute, then under an hour in minutes, then under 24 hours
    // in hours, but only if the time is also after today's midnight. Next comes yesterday by
    // calendar range. At 10:00, a time 90 minutes ago gives the hours string with hours = 1. At
    // 01:00, a time 3 hours ago falls before midnight and becomes yesterday. Future times have
    // negative elapsed and show as just now.
    long minutes = elapsed / 1000L / 60L;
    long hours = minutes / 60L;
    if (elapsed < 60000)
      return context.getResources().getString(R.string.just_now);
    if (elapsed < 3600000)
      return String.format(context.getResources().getString(R.string.before_minute), new Object[] { minutes });
    if (elapsed < dayMillis && date.after(todayStart))
      return String.format(context.getResources().getString(R.string.before_hours), new Object[] { hours });
    if (date.after(yesterdayStart) && date.before(todayStart))
      return context.getResources().getString(R.string.yesterday);
    // Older times show month/day within the current year and year/month/day otherwise, with the
    // zero-based month plus one.
    Calendar nowCalendar = Calendar.getInstance();
    nowCalendar.setTimeInMillis(now);
    Calendar thenCalendar = Calendar.getInstance();
    thenCalendar.setTimeInMillis(millis);
    String pattern;
    Object[] args;
    if (nowCalendar.get(Calendar.YEAR) == thenCalendar.get(Calendar.YEAR))
    {
      pattern = context.getResources().getString(R.string.custum_date_no_year);
      args = new Object[] { thenCalendar.get(Calendar.MONTH) + 1, thenCalendar.get(Calendar.DAY_OF_MONTH) };
    }
    else
    {
      pattern = context.getResources().getString(R.string.custum_date);
      args = new Object[] { thenCalendar.get(Calendar.YEAR), thenCalendar.get(Calendar.MONTH) + 1, thenCalendar.get(Calendar.DAY_OF_MONTH) };
    }
    return String.format(pattern, args);
  }

  /**
   * Returns null both for a null reader and at end of stream, and logs each line read.
   */
  public static String readResponseLine(BufferedReader reader)
    throws IOException
  {
    if (reader != null)
    {
      String line = reader.readLine();
      Logger.logInfo("oblatix_camera", "Util getResponse = " + line);
      return line;
    }
    return null;
  }

  // Picks the item for a 1-based index, wrapping around the array.
  private static String pickCyclicItem(String[] items, int index)
  {
    if (items == null)
      return null;
    int position;
    // Adds the array length until the index is non-negative, then takes the remainder; the array
    // must be non-empty. With 3 items, index 1 gives item 0, index 4 gives item 0 again, and index
    // 0 becomes −1 + 3 = 2, the last item.
    for (position = index - 1; position < 0; position += items.length)
    {
    }
    return items[position % items.length];
  }

  /**
   * Sizes the surface view, and optionally its container, from the display metrics and the video
   * size, with zero dimensions treated as 16:9. In portrait the view spans the full display width
   * with a height scaled from the video ratio, and the container gets the same size. In landscape
   * the view is centred with equal margins and the container fills its parent. New RelativeLayout
   * params replace the view's own, so the parent is expected to be a RelativeLayout.
   */
  public static void fitPreviewToScreen(Activity activity, SurfaceView view, RelativeLayout layout, int videoWidth, int videoHeight)
  {
    if (view == null)
      return;
    SurfaceHolder holder = view.getHolder();
    if (videoWidth == 0 || videoHeight == 0)
    {
      videoWidth = 16;
      videoHeight = 9;
    }
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int widthPixels = metrics.widthPixels;
    int heightPixels = metrics.heightPixels;
    double screenWidth = widthPixels;
    double screenHeight = heightPixels;
    boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    if ((widthPixels <= heightPixels || !portrait) && (widthPixels >= heightPixels || portrait))
    {
      double swap = screenWidth;
      screenWidth = screenHeight;
      screenHeight = swap;
    }
    if (screenWidth * screenHeight != 0.0)
    {
      if (videoWidth * videoHeight == 0)
        return;
      double videoWidthD = videoWidth;
      double videoHeightD = videoHeight;
      double fittedHeight = screenHeight / (videoWidthD / videoHeightD);
      // The surface buffer takes the video's own resolution while the layout params set the size
      // on screen, so the surface is scaled between the two.
      holder.setFixedSize(videoWidth, videoHeight);
      if (portrait)
      {
        // Integer math on the raw display width. For example, 1080 wide with a 1280×720 video
        // gives 720 × 1080 / 1280 = 607.
        int previewHeight = videoHeight * widthPixels / videoWidth;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthPixels, previewHeight);
        params.setMargins(0, 0, 0, 0);
        view.setLayoutParams(params);
        view.invalidate();
        view.requestLayout();
        if (layout != null)
        {
          // The container reuses the same params object, so it gets the view's width and height.
          layout.setLayoutParams(params);
          layout.invalidate();
          layout.requestLayout();
        }
        return;
      }
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      // Worked through for a 1920×1080 landscape display and a 1280×720 video: after the swap
      // above, screenHeight is 1920, so the preview is 1920 wide and 1920 / 1.778 = 1080 high,
      // with zero margins.
      double previewWidthD = screenHeight * videoWidthD / videoWidthD;
      layoutParams.width = (int) Math.ceil(previewWidthD);
      double previewHeightD = fittedHeight * videoHeightD / videoHeightD;
      layoutParams.height = (int) Math.ceil(previewHeightD);
      int previewWidth = (int) Math.ceil(previewWidthD);
      int previewHeight = (int) Math.ceil(previewHeightD);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
      // The margins split the leftover display space equally on each side, and integer division
      // drops an odd pixel.
      int horizontalMargin = (widthPixels - previewWidth) / 2;
      int verticalMargin = (heightPixels - previewHeight) / 2;
      params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
      // The container fills its parent while the view keeps the margins.
      RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      fullParams.setMargins(0, 0, 0, 0);
      view.setLayoutParams(params);
      if (layout != null)
      {
        layout.setLayoutParams(fullParams);
        layout.invalidate();
        layout.requestLayout();
      }
      view.invalidate();
      view.requestLayout();
    }
  }

  /**
   * Must be called before the lazy getters or getDisplayDensity. The reference is held statically,
   * so whatever context is passed stays reachable for the life of the process.
   */
  public static void setAppContext(Context context)
  {
    appContext = context;
  }

  /**
   * Puts each share field into the intent as an extra under a fixed key; null strings are stored
   * too. A non-activity context can start an activity only with FLAG_ACTIVITY_NEW_TASK, which this
   * intent does not set.
   */
  public static void startShareActivity(Context context, String title, String description, String imagePath, String imageUrl, String url, int type, int operationType)
  {
    Intent intent = new Intent(context, ShareActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("description", description);
    intent.putExtra("imagePath", imagePath);
    intent.putExtra("imageUrl", imageUrl);
    intent.putExtra("url", url);
    intent.putExtra("type", type);
    intent.putExtra("operationType", operationType);
    context.startActivity(intent);
  }

  /**
   * Same extras as startShareActivity, plus videoId.
   */
  public static void startShareVideoActivity(Context context, String title, String description, String imagePath, String imageUrl, String url, int type, int operationType, String videoId)
  {
    Intent intent = new Intent(context, ShareActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("description", description);
    intent.putExtra("imagePath", imagePath);
    intent.putExtra("imageUrl", imageUrl);
    intent.putExtra("url", url);
    intent.putExtra("type", type);
    intent.putExtra("operationType", operationType);
    intent.putExtra("videoId", videoId);
    context.startActivity(intent);
  }

  /**
   * Appends CRLF and flushes at once, so the request is sent before the caller reads the reply. A
   * null writer does nothing. The request is logged at error level.
   */
  public static void writeRequestLine(BufferedWriter writer, String request)
    throws IOException
  {
    if (writer != null)
    {
      Logger.error("oblatix_camera", "Util request = " + request);
      writer.write(request + "\r\n");
      writer.flush();
    }
  }

  /**
   * Deletes children before the directory itself, because File.delete removes only empty
   * directories. Failed deletes are ignored, so part of the tree can remain.
   */
  public static void deleteFile(File file)
  {
    if (!file.exists())
      return;
    if (file.isFile())
    {
      file.delete();
      return;
    }
    if (file.isDirectory())
    {
      File[] files = file.listFiles();
      if (files != null && files.length != 0)
      {
        for (int i = 0; i < files.length; i++)
          deleteFile(files[i]);
        file.delete();
        return;
      }
      file.delete();
    }
  }

  /**
   * Runs logcat with -d, which dumps the current buffer and exits, so the read loop ends when the
   * output closes. The nested finally closes the readers even if closing the writers throws.
   * Output uses the platform default charset.
   */
  public static void dumpLogcat(String path)
    throws IOException
  {
    String[] command = { "logcat", "-v", "time", "-d" };
    Process process = Runtime.getRuntime().exec(command);
    InputStreamReader inputReader = new InputStreamReader(process.getInputStream());
    OutputStreamWriter outputWriter = new OutputStreamWriter(new FileOutputStream(path));
    BufferedReader reader = new BufferedReader(inputReader);
    BufferedWriter writer = new BufferedWriter(outputWriter);
    try
    {
      while (true)
      {
        String line = reader.readLine();
        if (line == null)
          break;
        writer.write(line);
        writer.newLine();
      }
    }
    finally
    {
      try
      {
        writer.close();
        outputWriter.close();
      }
      finally
      {
        reader.close();
        inputReader.close();
      }
    }
  }

  // Keeps 100 MB of storage free.
  public static boolean hasEnoughStorage(long size)
  {
    long available = MediaCache.getAvailableStorage();
    if (size <= 0L)
      return false;
    // 104857600 is 100 × 1024 × 1024. For example, with 150 MB available the usable space is 50
    // MB, so a 40 MB request passes and a 60 MB one fails. A size of 0 or less always fails.
    long usable = available - 104857600L;
    if (usable <= 0L)
      return false;
    return size <= usable;
  }

  /**
   * Returns true at once when a session already exists. Otherwise it signs in with the stored user
   * name and password. Missing credentials or an SDK exception give false. loginInBackground calls
   * it on a worker thread.
   */
  public static boolean login(Activity activity)
  {
    if (isLoggedIn())
      return true;
    String userName = AdLayoutConfig.getInstance().getUserName();
    String password = AdLayoutConfig.getInstance().getPassword();
    if (userName != null && !userName.isEmpty() && password != null && !password.isEmpty())
    {
      LoginCtrl loginController = LoginCtrl.getInstance();
      try
      {
        return loginController.login(userName, password, null);
      }
      catch (VideoGoNetSDKException e)
      {
        e.printStackTrace();
        Logger.info(logTag, "loginCtrl.login 3 error");
        return false;
      }
    }
    return false;
  }

  /**
   * Same flow, with a login type passed through to LoginCtrl. An SDK failure propagates to the
   * caller instead of becoming false.
   */
  public static boolean login(Activity activity, int type)
    throws VideoGoNetSDKException
  {
    if (isLoggedIn())
      return true;
    String userName = AdLayoutConfig.getInstance().getUserName();
    String password = AdLayoutConfig.getInstance().getPassword();
    if (userName != null && !userName.isEmpty() && password != null && !password.isEmpty())
      return LoginCtrl.getInstance().login(userName, password, null, type);
    return false;
  }

  /**
   * Uses the same 100 MB reserve as hasEnoughStorage but shows a one-button dialog when the check
   * fails. One message covers less than 100 MB free in total; another covers free space that is
   * smaller than size. A size of 0 or less returns false without a dialog.
   */
  public static boolean checkStorage(final Activity activity, long size)
  {
    long available = MediaCache.getAvailableStorage();
    if (size <= 0L)
      return false;
    long usable = available - 104857600L;
    String message;
    String ok;
    View.OnClickListener listener;
    if (usable <= 0L)
    {
      message = activity.getResources().getString(R.string.phone_not_have_100m_space);
      ok = activity.getResources().getString(R.string.ok);
      listener = new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // Only a click whose view id is 1 dismisses the dialog; other ids are ignored.
          if (view.getId() != 1)
            return;
          ConfirmDialog.dismissIfOwner(activity);
        }
      };
    }
    else
    {
      if (size <= usable)
        return true;
      message = activity.getResources().getString(R.string.phone_no_free_space);
      ok = activity.getResources().getString(R.string.ok);
      listener = new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          if (view.getId() != 1)
            return;
          ConfirmDialog.dismissIfOwner(activity);
        }
      };
    }
    ConfirmDialog.showConfirmWithDefaults(activity, message, ok, null, false, false, null, listener);
    return false;
  }

  /**
   * Returns true synchronously when already logged in, and then callback is never called.
   * Otherwise it shows a loader, runs login(activity) on a new thread and posts back through
   * handler. There the loader is dismissed and callback runs whether or not login succeeded. The
   * method returns false in that case, so the caller must wait for the callback and check
   * isLoggedIn.
   */
  public static boolean loginInBackground(final Activity activity, final Handler handler, final Callback2 callback)
  {
    if (isLoggedIn())
      return true;
    LoaderProgressDialog.showLoader(activity, activity.getString(R.string.logining), false, false, null);
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        login(activity);
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            LoaderProgressDialog.dismissLoader(activity);
            callback.call();
          }
        });
      }
    }).start();
    return false;
  }

  /**
   * Returns false, with an optional no_connect toast, when there is no active network. It also
   * returns false when DeviceUtils.isOnDeviceNetwork() is true. With showHint, that case shows a
   * dialog: the view with id 1 opens Wi-Fi settings and id 0 only dismisses.
   */
  public static boolean checkNet(final Activity activity, boolean showHint)
  {
    if (((ConnectivityManager) activity.getSystemService("connectivity")).getActiveNetworkInfo() == null)
    {
      if (showHint)
        ToastUtil.show(activity, R.string.no_connect);
      return false;
    }
    if (DeviceUtils.isOnDeviceNetwork())
    {
      if (showHint)
      {
        ConfirmDialog.showConfirmWithDefaults(activity, activity.getResources().getString(R.string.disconnect_s1_to_select_internet),
            activity.getResources().getString(R.string.ok), activity.getResources().getString(R.string.cancel), true,
            true, null, new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            switch (view.getId())
            {
              case 0:
                ConfirmDialog.dismissIfOwner(activity);
                return;
              case 1:
              {
                ConfirmDialog.dismissIfOwner(activity);
                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                activity.startActivity(intent);
                return;
              }
              default:
                return;
            }
          }
        });
      }
      return false;
    }
    return true;
  }

  /**
   * Returns true only on the first call for each key. It stores false at once with commit, which
   * writes synchronously on the calling thread, so later calls, even in a new process, see false.
   */
  public static boolean getFirst(Context context, String key)
  {
    SharedPreferences sharedPreferences = context.getSharedPreferences("open_first", Context.MODE_PRIVATE);
    boolean first = sharedPreferences.getBoolean(key, true);
    if (first)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putBoolean(key, !first);
      editor.commit();
    }
    return first;
  }

  /**
   * Encodes at JPEG quality 85. The bytes are taken before close, and close on a
   * ByteArrayOutputStream has no effect, so both paths return the same array.
   */
  public static byte[] bitmapToJpegBytes(Bitmap bitmap, boolean recycle)
  {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
    if (recycle)
      bitmap.recycle();
    byte[] bytes = stream.toByteArray();
    try
    {
      stream.close();
      return bytes;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return bytes;
    }
  }

  /**
   * Mirror of readBigEndianValue with bytes[offset] as the least significant byte: {0x02, 0x01}
   * gives 0x0102 = 258.
   */
  public static long readLittleEndianValue(byte[] bytes, int offset, int length)
  {
    long value = 0L;
    for (int index = offset; index < offset + length; index++)
      value += ((bytes[index] < 0 ? bytes[index] + 256 : bytes[index]) & 0xffL) << (index - offset) * 8;
    return value;
  }

  /**
   * Creates, caches and returns a square thumbnail of at most 320 pixels. It returns null when the
   * version is neither 1 nor 2, when the cache already holds this key, or when decoding fails.
   * Unlike loadThumbnail, it never returns the cached image.
   */
  public static Bitmap generateThumbnail(ImageCacheService service, FileItem item)
  {
    int type = item.version;
    Bitmap bitmap = null;
    MediaSet root;
    MediaSet path;
    if (type == 1)
    {
      root = LocalMediaSource.ROOT_SET;
      path = root.getChild(item.fileSize);
    }
    else if (item.version != 2)
    {
      path = null;
    }
    else
    {
      root = ImageSource.ROOT_SET;
      path = root.getChild(item.fileSize);
    }
    if (path == null)
      return null;
    if (service.getImageData(path, 2, item.createTime, item.startOffset) != null)
      return null;
    Bitmap source;
    if (item.version == 2)
    {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      try
      {
        // The thumbnail embedded in the EXIF data is tried first; it is small compared with
        // decoding the whole file.
        byte[] thumbnail = new ExifInterface(item.filePath).getThumbnail();
        if (thumbnail != null)
          source = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length, options);
        else
          source = null;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        source = null;
      }
      if (source == null)
      {
        // The first pass reads only the dimensions. inSampleSize is the shorter edge divided by
        // 320, so a 4000×3000 photo gets 3000 / 320 = 9. BitmapFactory rounds that down to a power
        // of two, 8, and decodes at 500×375 before cropping. Images shorter than 320 get 0, which
        // decodes at full size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.filePath, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = (options.outWidth > options.outHeight ? options.outHeight : options.outWidth) / 320;
        source = BitmapFactory.decodeFile(item.filePath, options);
      }
    }
    else if (item.version == 1)
    {
      source = BitmapUtils.createVideoThumbnail(item.filePath);
    }
    else
    {
      source = null;
    }
    if (source != null)
      bitmap = cropToSquare(source, 320, true);
    // cropToSquare returns the source itself when it is already square and at most 320, and in
    // that case nothing is recycled. Any other source is recycled by then.
    if (bitmap != null)
      service.putImageData(path, 2, BitmapUtils.compressToBytes(bitmap), item.createTime, item.startOffset);
    return bitmap;
  }

  /**
   * Works in two phases. When parsing orientation, the byte order is first fetched over a separate
   * connection, and then segments are walked as in readJpegExif. The first non-APP1 segment ends
   * the walk. If it is APP2, the 4-byte big-endian values at offsets 82 and 98 of its first 150
   * bytes give dataOffset and dataLength. A second request with a Range header then reads
   * dataLength bytes from dataOffset into exifData.
   */
  public static CameraMediaInfoData readMediaInfo(String path, boolean parseOrientation)
  {
    CameraMediaInfoData emptyData = new CameraMediaInfoData();
    byte[] header = new byte[8];
    int byteOrder;
    if (parseOrientation)
      byteOrder = readExifByteOrder(path);
    else
      byteOrder = 0;
    SocketHttpClient client = new SocketHttpClient(path, 65536);
    BufferedInputStream stream = client.getInput();
    int orientation = 0;
    int dataLength = 0;
    int dataOffset = 0;
    byte[] data = null;
    if (stream != null)
    {
      try
      {
        readFully(header, stream, 2);
        // JPEG start of image marker
        if ((header[0] & 0xff) == 255 && (header[1] & 0xff) == 216)
        {
          // The label lets the MakerNote search jump straight to the next segment header once it
          // has an orientation.
          segments:
          while (true)
          {
            readFully(header, stream, 4);
            int length = (int) readBigEndianValue(header, 2, 2) - 2;
            if ((header[0] & 0xff) != 255 || (header[1] & 0xff) != 225)
            {
              // APP2 segment holds the offset and length of the data to fetch
              if ((header[0] & 0xff) == 255 && (header[1] & 0xff) == 226)
              {
                byte[] app2 = new byte[150];
                readFully(app2, stream, app2.length);
                dataOffset = (int) readBigEndianValue(app2, 82, 4);
                dataLength = (int) readBigEndianValue(app2, 98, 4);
              }
              break;
            }
            if (!parseOrientation)
            {
              long skipLength = length;
              if (skipFully(stream, skipLength) == skipLength)
                continue;
              return emptyData;
            }
            byte[] exif = new byte[length];
            if (readFully(exif, stream, length) != length)
              return emptyData;
            // look for the MakerNote tag (0x927C) in the file's byte order
            for (int pos = 0; pos < length - 1; pos++)
            {
              // Only the byte order from readExifByteOrder is searched, whereas readJpegExif tries
              // both at every position. Order 0 matches the tag bytes as written and reads a
              // big-endian offset; order 1 matches the reversed pair and reads a little-endian
              // offset.
              if (byteOrder == 0 && (exif[pos] & 0xff) == 146 && (exif[pos + 1] & 0xff) == 124)
              {
                pos += 8;
                if (pos >= length)
                  return null;
                int index = (int) (readBigEndianValue(exif, pos, 4) + 12L - 6L);
                if (index >= 0 && index < length - 1)
                  orientation = exif[index] & 0xff;
                continue segments;
              }
              if (byteOrder == 1 && (exif[pos + 1] & 0xff) == 146 && (exif[pos] & 0xff) == 124)
              {
                pos += 8;
                if (pos >= length)
                  return null;
                int index = (int) (readLittleEndianValue(exif, pos, 4) + 12L - 6L);
                if (index >= 0 && index < length - 1)
                  orientation = exif[index] & 0xff;
                continue segments;
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        // An exception discards any offset and length already found, so the second request is
        // skipped. orientation keeps any value found before the failure.
        dataLength = 0;
        dataOffset = 0;
        e.printStackTrace();
      }
      finally
      {
        client.close();
      }
    }
    // The second request runs only for a positive offset and a length under 1 MiB (1048576), which
    // bounds the allocation below.
    if (dataLength > 0 && dataLength < 1048576 && dataOffset > 0)
    {
      try
      {
        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Range", "bytes=" + dataOffset + "-");
        // The array exists before the connection is opened, so a failed request, or a short read,
        // leaves exifData zero-filled rather than null.
        data = new byte[dataLength];
        InputStream inputStream = connection.getInputStream();
        try
        {
          readFully(data, inputStream, dataLength);
        }
        finally
        {
          inputStream.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    CameraMediaInfoData result = new CameraMediaInfoData();
    result.exifData = data;
    result.orientation = orientation;
    return result;
  }

  /**
   * Chooses a strategy by network. When DeviceUtils.isOnDeviceAp() is true, only the frame rate is
   * read from a fixed header position, and width, height and duration stay 0. Otherwise
   * readVideoInfoOverHttp parses boxes and fetches the tail table.
   */
  public static VideoInfo readVideoInfo(String path)
  {
    if (DeviceUtils.isOnDeviceAp())
    {
      VideoInfo info = new VideoInfo();
      info.frameRate = readFrameRateFromHeader(path);
      info.header = null;
      info.headerSize = 0;
      return info;
    }
    return readVideoInfoOverHttp(path);
  }

  /**
   * The external cache directory is null when shared storage is unavailable, so the internal cache
   * directory is the fallback.
   */
  public static File getCacheDirFor(Context context)
  {
    File externalCacheDir = context.getExternalCacheDir();
    return externalCacheDir == null ? context.getCacheDir() : externalCacheDir;
  }

  /**
   * Clock time in the default time zone, unlike the GMT-based duration formatters.
   */
  public static String formatClockTime(long time)
  {
    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(time);
    return format.format(calendar.getTime());
  }

  /**
   * Only values above 10000 are scaled. For example, 25000 passes 2.5 to the R.string.wan pattern,
   * while exactly 10000 prints as "10000".
   */
  public static String formatNumberToWan(Context context, int number)
  {
    String pattern = context.getString(R.string.wan);
    if (number > 10000)
      return String.format(pattern, new Object[] { Float.valueOf(number / 10000.0F) });
    return String.valueOf(number);
  }

  /**
   * Writes the letterboxed size from computeFixedSurfaceSize into the view's existing layout
   * params, keeping their type. Nothing changes when that size is null. The 16:9 default for zero
   * dimensions applies only to the computed layout size; setFixedSize receives the values as
   * passed.
   */
  public static void applySurfaceSize(Activity activity, SurfaceView view, int videoWidth, int videoHeight)
  {
    if (view == null)
      return;
    SurfaceHolder holder = view.getHolder();
    Point point = computeFixedSurfaceSize(activity, view, videoWidth, videoHeight);
    if (point == null)
      return;
    holder.setFixedSize(videoWidth, videoHeight);
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    int height = layoutParams.height;
    layoutParams.width = point.x;
    layoutParams.height = point.y;
    view.setLayoutParams(layoutParams);
    view.invalidate();
  }

  /**
   * Same depth-first deletion as deleteFile, without the existence check. On a plain file
   * listFiles returns null, and the file itself is deleted.
   */
  public static void deleteFileTree(File file)
  {
    File[] files = file.listFiles();
    if (files != null)
    {
      for (File child : files)
      {
        if (child.isDirectory())
          deleteFileTree(child);
        else
          child.delete();
      }
    }
    file.delete();
  }

  /**
   * Checks only that both stored strings are non-empty, without looking at the session as
   * isLoggedIn does.
   */
  public static boolean hasSavedAccount()
  {
    String userName = AdLayoutConfig.getInstance().getUserName();
    String password = AdLayoutConfig.getInstance().getPassword();
    return userName != null && !userName.isEmpty() && password != null && !password.isEmpty();
  }

  /**
   * True for exactly the values 1 and 3.
   */
  public static boolean isAcceptedType(int type)
  {
    if (type != 3)
      return type == 1;
    return true;
  }

  /**
   * Since API 21 getRunningTasks is deprecated and may report only the caller's own tasks. The top
   * activity's class name is trimmed and compared case-insensitively with this activity's class
   * name.
   */
  public static boolean isTopActivity(Activity activity)
  {
    if (activity == null)
      return false;
    List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) activity.getSystemService("activity")).getRunningTasks(1);
    return runningTasks != null && runningTasks.size() > 0
        && runningTasks.get(0).topActivity.getClassName().trim().equalsIgnoreCase(activity.getClass().getName());
  }

  /**
   * Counts calendar years, not full years, so a December date from last year gives 1 in January.
   * Future times clamp to 0.
   */
  public static int yearsSince(long time)
  {
    Calendar now = Calendar.getInstance();
    now.setTimeInMillis(System.currentTimeMillis());
    Calendar then = Calendar.getInstance();
    then.setTimeInMillis(time);
    int years = now.get(Calendar.YEAR) - then.get(Calendar.YEAR);
    return years < 0 ? 0 : years;
  }

  /**
   * Works in three steps. First it walks the leading top-level boxes of the stream to find an
   * offset. Then it reads 256 bytes there for timing and size. Finally it fetches the file tail
   * for an optional table. The second step runs only for a positive offset, and an IOException in
   * it returns at once without the tail.
   */
  public static VideoInfo readVideoInfoOverHttp(String path)
  {
    VideoInfo info = new VideoInfo();
    SocketHttpClient client = new SocketHttpClient(path, 65536);
    BufferedInputStream stream = client.getInput();
    long start = System.currentTimeMillis();
    long position;
    if (stream != null)
    {
      try
      {
        byte[] buffer = new byte[4];
        readFully(buffer, stream, 4);
        long firstSize = readBigEndianValue(buffer, 0, 4);
        // The first box's size includes its own 4-byte size field, so size − 4 bytes are skipped
        // to reach the second box header.
        skipFully(stream, firstSize - 4L);
        readFully(buffer, stream, 4);
        long secondSize = readBigEndianValue(buffer, 0, 4);
        // This reads the second box's type. When it is "frea", that box is skipped too and the
        // third box's size is added, so position is the start of the fourth box; otherwise it is
        // the start of the third. For example, sizes 32, 16 ("frea") and 100 give 148.
        readFully(buffer, stream, 4);
        String boxType = new String(buffer);
        if (!TextUtils.isEmpty(boxType) && boxType.equals("frea"))
        {
          Logger.info(logTag, "getVideoInfoS5 = " + boxType);
          skipFully(stream, secondSize - 8L);
          readFully(buffer, stream, 4);
          position = firstSize + secondSize + readBigEndianValue(buffer, 0, 4);
        }
        else
        {
          position = firstSize + secondSize;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        position = 0L;
      }
    }
    else
    {
      position = 0L;
    }
    client.close();
    Logger.info("haha", "pos = " + position + "," + path);
    if (position > 0L)
    {
      try
      {
        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Range", "bytes=" + position + "-");
        byte[] buffer = new byte[256];
        InputStream inputStream = connection.getInputStream();
        try
        {
          readFully(buffer, inputStream, buffer.length);
          // Integer division: frames 90000 with timeScale 3000 gives a frameRate of 30. A
          // timeScale of 0 leaves the rate and duration at 0.
          long timeScale = readBigEndianValue(buffer, 28, 4);
          long frames = readBigEndianValue(buffer, 32, 4);
          if (timeScale != 0L)
          {
            info.frameRate = (int) (frames / timeScale);
            info.duration = (int) (timeScale / 1000L);
          }
          info.width = (int) readBigEndianValue(buffer, 208, 2);
          info.height = (int) readBigEndianValue(buffer, 212, 2);
        }
        finally
        {
          inputStream.close();
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
        return info;
      }
    }
    Logger.info("haha", "time = " + (System.currentTimeMillis() - start) + ",file = " + path);
    try
    {
      HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
      connection.setRequestMethod("GET");
      // last 12 + 4096 bytes of the file
      connection.setRequestProperty("Range", "bytes=" + (0 - 12 - 4096));
      // Concatenation produces "bytes=-4108", an HTTP suffix range. Of that tail, only the first
      // 12 bytes and then count × 4 more are read.
      byte[] buffer = new byte[12];
      InputStream inputStream = connection.getInputStream();
      try
      {
        readFully(buffer, inputStream, buffer.length);
        // The first 4-byte value is read and discarded. The second must equal the tag constant,
        // and the third is a count from 1 to 1024 that sizes header at 4 bytes per entry, 4096
        // bytes at most.
        readBigEndianValue(buffer, 0, 4);
        int tag = (int) readBigEndianValue(buffer, 4, 4);
        int count = (int) readBigEndianValue(buffer, 8, 4);
        if (tag == 1751934836 && count != 0 && count <= 1024)
        {
          info.header = new byte[count * 4];
          readFully(info.header, inputStream, info.header.length);
          info.headerSize = count;
        }
        return info;
      }
      finally
      {
        inputStream.close();
      }
    }
    catch (IOException e)
    {
      // A failed tail request clears the header but keeps the frame rate and size from the
      // previous step.
      info.header = null;
      info.headerSize = 0;
      e.printStackTrace();
      return info;
    }
  }

  /**
   * Shows the network error toast when DeviceUtils.isOnDeviceNetwork() is false.
   */
  public static void showNetworkErrorIfDisconnected(Activity activity)
  {
    if (activity == null)
      return;
    if (!DeviceUtils.isOnDeviceNetwork())
      ToastUtil.show(activity, R.string.network_error);
  }

  /**
   * Requires both a stored user name and a non-empty session id from the SDK.
   */
  public static boolean isLoggedIn()
  {
    VideoGoNetSDK sdk = VideoGoNetSDK.getInstance();
    String userName = AdLayoutConfig.getInstance().getUserName();
    String session = sdk.getSessionId();
    return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(session);
  }

  public static boolean isZero(int value)
  {
    return value == 0;
  }

  /**
   * When not logged in, starts LoginActivity and returns false; the login result is not reported
   * back here.
   */
  public static boolean startLoginIfNeeded(Context context)
  {
    if (isLoggedIn())
      return true;
    context.startActivity(new Intent(context, LoginActivity.class));
    return false;
  }

  /**
   * Same steps as generateThumbnail, reporting only whether a new thumbnail was stored. false also
   * covers an entry that was already cached.
   */
  public static boolean cacheThumbnail(ImageCacheService service, FileItem item)
  {
    int type = item.version;
    Bitmap bitmap = null;
    MediaSet root;
    MediaSet path;
    if (type == 1)
    {
      root = LocalMediaSource.ROOT_SET;
      path = root.getChild(item.fileSize);
    }
    else if (item.version != 2)
    {
      path = null;
    }
    else
    {
      root = ImageSource.ROOT_SET;
      path = root.getChild(item.fileSize);
    }
    if (path == null)
      return false;
    if (service.getImageData(path, 2, item.createTime, item.startOffset) != null)
      return false;
    Bitmap source;
    if (item.version == 2)
    {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      try
      {
        byte[] thumbnail = new ExifInterface(item.filePath).getThumbnail();
        if (thumbnail != null)
          source = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length, options);
        else
          source = null;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        source = null;
      }
      if (source == null)
      {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.filePath, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = (options.outWidth > options.outHeight ? options.outHeight : options.outWidth) / 320;
        source = BitmapFactory.decodeFile(item.filePath, options);
      }
    }
    else if (item.version == 1)
    {
      source = BitmapUtils.createVideoThumbnail(item.filePath);
    }
    else
    {
      source = null;
    }
    if (source != null)
      bitmap = cropToSquare(source, 320, true);
    if (bitmap != null)
      service.putImageData(path, 2, BitmapUtils.compressToBytes(bitmap), item.createTime, item.startOffset);
    return bitmap != null;
  }

  /**
   * Makes one read call for the first 68 bytes and uses the values at offsets 60 and 64. A read
   * that returns fewer bytes leaves the rate at 0. For example, a timeScale of 1000 with frames of
   * 30000 gives 30.
   */
  public static int readFrameRateFromHeader(String path)
  {
    SocketHttpClient client = new SocketHttpClient(path, 8192);
    BufferedInputStream stream = client.getInput();
    int frameRate = 0;
    if (stream != null)
    {
      try
      {
        byte[] buffer = new byte[68];
        if (stream.read(buffer) == 68)
        {
          int timeScale = (int) readBigEndianValue(buffer, 60, 4);
          int frames = (int) readBigEndianValue(buffer, 64, 4);
          if (timeScale > 0)
            frameRate = frames / timeScale;
        }
      }
      catch (Exception e)
      {
      }
    }
    client.close();
    return frameRate;
  }

  /**
   * Loads the array lazily, then maps the 1-based index cyclically through pickCyclicItem.
   */
  public static String getSexName(int index)
  {
    if (sexTypes == null)
      sexTypes = appContext.getResources().getStringArray(R.array.sex_type);
    return pickCyclicItem(sexTypes, index);
  }

  /**
   * Durations under 72,000,000 ms (20 hours) print as HH:mm:ss in GMT. Longer ones print the total
   * hours, then mm:ss, so 90,000,000 ms gives "25:00:00".
   */
  public static String formatDuration(long duration)
  {
    SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    SimpleDateFormat minuteFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
    hourFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    minuteFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
    Date date = new Date();
    StringBuffer buffer = new StringBuffer();
    String text;
    if (duration < 72000000L)
    {
      date.setTime(duration);
      text = hourFormat.format(date);
    }
    else
    {
      buffer.append(String.valueOf((int) (duration / 1000L / 3600L)));
      buffer.append(":");
      date.setTime(duration);
      text = minuteFormat.format(date);
    }
    return buffer.append(text).toString();
  }

  /**
   * Looks only at the active network's type, and returns false when none is active.
   */
  public static boolean isWifiConnected(Context context)
  {
    NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
  }

  public static String[] getSexTypes()
  {
    if (sexTypes == null)
      sexTypes = appContext.getResources().getStringArray(R.array.sex_type);
    return sexTypes;
  }

  /**
   * Same lazy load and cyclic 1-based lookup as getSexName, over the job array.
   */
  public static String getJobName(int index)
  {
    if (jobTypes == null)
      jobTypes = appContext.getResources().getStringArray(R.array.array_job);
    return pickCyclicItem(jobTypes, index);
  }

  public static boolean isMobileConnected(Context context)
  {
    NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
  }

  /**
   * Reads the whole stream into memory in 8 KB chunks until end of stream. Any error returns null,
   * never partial data.
   */
  public static byte[] readStreamBytes(String path)
  {
    SocketHttpClient client = new SocketHttpClient(path, 8192);
    BufferedInputStream stream = client.getInput();
    byte[] bytes;
    if (stream != null)
    {
      try
      {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream output = new ByteArrayOutputStream(8192);
        while (true)
        {
          int read = stream.read(buffer);
          if (read == -1)
            break;
          output.write(buffer, 0, read);
        }
        bytes = output.toByteArray();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        bytes = null;
      }
    }
    else
    {
      bytes = null;
    }
    client.close();
    return bytes;
  }

  public static String[] getJobTypes()
  {
    if (jobTypes == null)
      jobTypes = appContext.getResources().getStringArray(R.array.array_job);
    return jobTypes;
  }

  public static String getEducationName(int index)
  {
    if (educationTypes == null)
      educationTypes = appContext.getResources().getStringArray(R.array.array_education);
    return pickCyclicItem(educationTypes, index);
  }

  /**
   * Scans every installed package for either of two package names, compared case-insensitively,
   * and logs each name it checks. From API 30, package visibility rules can hide packages from
   * getInstalledPackages.
   */
  public static boolean hasQqInstalled(Context context)
  {
    List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
    if (installedPackages != null)
    {
      for (int i = 0; i < installedPackages.size(); i++)
      {
        String packageName = installedPackages.get(i).packageName;
        Logger.info(logTag, "pn = " + packageName);
        if (packageName.equalsIgnoreCase("com.tencent.qqlite") || packageName.equalsIgnoreCase("com.tencent.mobileqq"))
          return true;
      }
    }
    return false;
  }

  /**
   * Returns null when opening or reading fails. The bytes are taken after close, which
   * ByteArrayOutputStream allows.
   */
  public static byte[] readFileBytes(String path)
  {
    try
    {
      File file = new File(path);
      FileInputStream input = new FileInputStream(file);
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      while (true)
      {
        int read = input.read(buffer);
        if (read == -1)
          break;
        output.write(buffer, 0, read);
      }
      input.close();
      output.close();
      return output.toByteArray();
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  public static String[] getEducationTypes()
  {
    if (educationTypes == null)
      educationTypes = appContext.getResources().getStringArray(R.array.array_education);
    return educationTypes;
  }

  public static String getEmotionalStatusName(int index)
  {
    if (emotionalStatusTypes == null)
      emotionalStatusTypes = appContext.getResources().getStringArray(R.array.array_emotionalStatus);
    return pickCyclicItem(emotionalStatusTypes, index);
  }

  /**
   * From API 17, getSSID wraps a UTF-8 network name in double quotes, which are stripped here.
   * Unquoted values and older versions are returned as is.
   */
  public static String getWifiSSID(Context context)
  {
    String ssid = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo().getSSID();
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ssid.startsWith("\"") && ssid.endsWith("\"")
        ? ssid.substring(1, ssid.length() - 1) : ssid;
  }

  /**
   * Calls equals on the stored user id, so that id must be non-null whenever a session exists.
   */
  public static boolean isCurrentUser(String userId)
  {
    return isLoggedIn() && AdLayoutConfig.getInstance().getUserId().equals(userId);
  }

  public static String[] getEmotionalStatusTypes()
  {
    if (emotionalStatusTypes == null)
      emotionalStatusTypes = appContext.getResources().getStringArray(R.array.array_emotionalStatus);
    return emotionalStatusTypes;
  }

  /**
   * Caches the resource density on first call. A stored value of 0 or less is read again on the
   * next call.
   */
  public static float getDisplayDensity()
  {
    if (displayDensity <= 0.0F)
    {
      new DisplayMetrics();
      displayDensity = appContext.getResources().getDisplayMetrics().density;
    }
    return displayDensity;
  }

  // Returns 1 when the TIFF header is little-endian ("II"), else 0.
  public static int readExifByteOrder(String path)
  {
    new CameraMediaInfoData();
    byte[] buffer = new byte[8];
    SocketHttpClient client = new SocketHttpClient(path, 65536);
    BufferedInputStream stream = client.getInput();
    int byteOrder = 0;
    if (stream != null)
    {
      try
      {
        // Skips 12 bytes to the TIFF byte-order mark: SOI, the APP1 marker, its length and the
        // six-byte Exif identifier. This assumes APP1 is the first segment; any other layout reads
        // two unrelated bytes and gives 0.
        skipFully(stream, 12L);
        readFully(buffer, stream, 2);
        int marker = (int) readBigEndianValue(buffer, 0, 2);
        Logger.info(logTag, "length == " + marker);
        if (marker == 18761)
          byteOrder = 1;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        client.close();
      }
      // Errors are logged and leave the default 0, the same value a big-endian file gives.
      return byteOrder;
    }
    return 0;
  }

  /**
   * Called on the handler's thread once the background login finishes, whatever its outcome.
   */
  public interface Callback2
  {
    void call();
  }

  /**
   * exifData and orientation keep their defaults, null and 0, when nothing is found.
   */
  public static class CameraMediaInfoData
  {
    public byte[] exifData = null;
    public int orientation = 0;
  }

  /**
   * Each path fills only some fields; on the device AP, readVideoInfo sets only frameRate.
   * headerSize counts 4-byte entries, so header.length is headerSize × 4.
   */
  public static class VideoInfo
  {
    public int frameRate = 0;
    public int width = 0;
    public int height = 0;
    public int duration = 0;
    public int headerSize = 0;
    public byte[] header = null;
  }
}
