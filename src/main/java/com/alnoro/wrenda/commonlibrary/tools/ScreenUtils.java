/*
 * Collects stateless helpers for screens and text. They cover display metric conversions and
 * device shape, keyboard and network checks, and hex color parsing and formatting. They also
 * include Parcel copies, code-point filters for captions, a light-or-dark test on a bitmap area
 * and a PNG test on a URI. The metric helpers fall back to the system resources when given a null
 * context.
 */
package com.alnoro.wrenda.commonlibrary.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alnoro.wrenda.commonlibrary.data.AppConfig;
import com.alnoro.wrenda.commonlibrary.tools.math.MathUtils;

import java.util.Locale;

public class ScreenUtils {
  /**
   * Screens by their long-to-short side ratio: 2:1 and taller phones, 16:9 phones, 4:3 tablets.
   */
  public enum DeviceType {
    PHONE_1x2, PHONE_9x16, PAD_3x4
  }

  /**
   * Looked up with indexOf on single chars, which works because every letter here is one UTF-16
   * unit.
   */
  private static final String POLISH_LETTERS = "ĄąĆćĘęŁłŃńŚśŹźŻż";

  private static DisplayMetrics metrics(Context context) {
    return (context == null ? Resources.getSystem() : context.getResources()).getDisplayMetrics();
  }

  public static int dipToPixels(Context context, float dip) {
    // At density 2.625, 16 dip gives 42 px; MathUtils.mathRound2Int turns the float product into
    // an int.
    return MathUtils.mathRound2Int(dip * metrics(context).density);
  }

  public static int dipToPixels(float dip) {
    return dipToPixels(AppConfig.getApplication(), dip);
  }

  public static int getScreenWidth(Context context) {
    return metrics(context).widthPixels;
  }

  public static boolean isScreenLandScape(Context context) {
    return context != null
        && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  public static DeviceType checkDeviceType(Context context) {
    DisplayMetrics dm = metrics(context);
    // Long side over short side makes the result the same in portrait and landscape, e.g. 2400 by
    // 1080 gives about 2.22.
    float ratio = (float) Math.max(dm.widthPixels, dm.heightPixels) / Math.min(dm.widthPixels, dm.heightPixels);
    // 2400 by 1080 counts as a tall phone; 1920 by 1080 (1.78) lands in PHONE_9x16; 2048 by 1536
    // (1.33) falls below 1.5 and is a tablet.
    if (ratio >= 1.9f) {
      return DeviceType.PHONE_1x2;
    }
    return ratio < 1.5f ? DeviceType.PAD_3x4 : DeviceType.PHONE_9x16;
  }

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing service and no active network both read as offline, and isConnected also excludes
    // a network that is still connecting.
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  public static void showSoftKeyboard(Context context, View view) {
    if (context == null || view == null) {
      return;
    }
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
  }

  public static void hideSoftKeyboard(Context context, View view) {
    if (context == null || view == null) {
      return;
    }
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Uses the view's window token, so any view in the same window works; a detached view has a
    // null token and nothing is hidden.
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * "#RRGGBB" or "#AARRGGBB", with or without '#'. Anything else (null, "", bad digits) gives
   * opaque black.
   */
  public static int colorWithHexString(String hex) {
    if (hex != null) {
      String digits = hex.trim();
      if (digits.startsWith("#")) {
        digits = digits.substring(1);
      }
      try {
        if (digits.length() == 6) {
          // Six digits get full alpha OR-ed in, so "FF0000" becomes 0xFFFF0000, opaque red.
          return 0xFF000000 | Integer.parseInt(digits, 16);
        } else if (digits.length() == 8) {
          // Parsed as a long because "FF000000" and above exceed int's range; the cast keeps the
          // low 32 bits, so "80000000" is half-transparent black.
          return (int) Long.parseLong(digits, 16);
        }
      } catch (NumberFormatException e) {
        // falls through to the default
      }
    }
    return Color.BLACK;
  }

  /**
   * "#RRGGBB", upper case; the alpha is dropped.
   */
  public static String hexStringForColor(int color) {
    // Masking to 24 bits keeps %06X at six digits, so 0x80FF0000 prints "#FF0000" and 0xFF0000FF
    // prints "#0000FF".
    return String.format(Locale.ROOT, "#%06X", color & 0xFFFFFF);
  }

  /**
   * Deep-copies through a Parcel round trip: write, rewind, read with the creator, and always
   * recycle the pooled parcel, even when a step throws.
   */
  public static <T extends Parcelable> T copy(T src, Parcelable.Creator<T> creator) {
    Parcel parcel = Parcel.obtain();
    try {
      src.writeToParcel(parcel, 0);
      // Without the rewind the creator would start reading at the end of what was just written.
      parcel.setDataPosition(0);
      return creator.createFromParcel(parcel);
    } finally {
      parcel.recycle();
    }
  }

  /**
   * Works on code points, so a surrogate pair such as U+1F600 is tested as one value; the joiner,
   * keycap mark and variation selectors also count, so stripping leaves no fragments of combined
   * emoji.
   */
  private static boolean isEmoji(int cp) {
    return (cp >= 0x1F000 && cp <= 0x1FAFF) // pictographs, emoticons, flags, skin tones
        || (cp >= 0x2600 && cp <= 0x27BF)   // symbols and dingbats
        || (cp >= 0x2300 && cp <= 0x23FF)   // technical (watch, hourglass...)
        || (cp >= 0x2B00 && cp <= 0x2BFF)   // arrows, stars
        || (cp >= 0xFE00 && cp <= 0xFE0F)   // variation selectors
        || (cp >= 0xE0020 && cp <= 0xE007F) // tags
        || cp == 0x200D || cp == 0x20E3 || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299;
  }

  private static boolean isIllegal(int cp) {
    // Keeps newline but drops other controls such as tab and carriage return, plus private-use and
    // unassigned code points; codePoints() yields an unpaired surrogate as its own value, which is
    // how SURROGATE can match.
    int type = Character.getType(cp);
    return (Character.isISOControl(cp) && cp != '\n')
        || type == Character.PRIVATE_USE || type == Character.UNASSIGNED || type == Character.SURROGATE;
  }

  /**
   * The characters a caption font can be expected to draw: Latin-1, common typographic marks,
   * and in Poland the Polish letters.
   */
  private static boolean isPrintable(int cp, boolean isPL) {
    // 0x20 to 0x7E is printable ASCII, 0xA0 to 0xFF the Latin-1 letters and signs, 0x2010 to
    // 0x2026 the dashes, quotes, bullet and ellipsis, 0x20AC the euro sign and 0x2122 the trade
    // mark sign; tab and carriage return are not kept.
    return cp == '\n' || (cp >= 0x20 && cp <= 0x7E) || (cp >= 0xA0 && cp <= 0xFF)
        || (cp >= 0x2010 && cp <= 0x2026) || cp == 0x20AC || cp == 0x2122
        || (isPL && POLISH_LETTERS.indexOf(cp) >= 0);
  }

  /**
   * Calls s.codePoints() directly, so a null string throws NullPointerException;
   * removeIllegalCharactorEmoji instead returns null.
   */
  public static String removeEmoji(String s) {
    StringBuilder sb = new StringBuilder();
    s.codePoints().filter(cp -> !isEmoji(cp)).forEach(sb::appendCodePoint);
    return sb.toString();
  }

  public static String removeIllegalCharactor(String s) {
    StringBuilder sb = new StringBuilder();
    s.codePoints().filter(cp -> !isIllegal(cp)).forEach(sb::appendCodePoint);
    return sb.toString();
  }

  /**
   * Keeps only what a caption font can draw (see isPrintable), so emoji, other scripts and
   * illegal characters all go.
   */
  public static String removeIllegalCharactorEmoji(String s, boolean isPL) {
    // isPL decides whether the Polish letters survive: "Łódź" stays whole with it and becomes "ód"
    // without it, since ó is Latin-1 but Ł and ź are not.
    if (s == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    s.codePoints().filter(cp -> isPrintable(cp, isPL)).forEach(sb::appendCodePoint);
    return sb.toString();
  }

  /**
   * True when the string is made of emoji only, e.g. the two halves of one emoji.
   */
  public static boolean isEmojiString(String s) {
    // An empty string is not an emoji string; U+1F600 twice is one, while "a" followed by U+1F600
    // is not.
    return !s.isEmpty() && removeEmoji(s).isEmpty();
  }

  /**
   * Opaque black on a light area of the bitmap, opaque white on a dark one; black when there is
   * nothing to look at.
   */
  public static int getTextColorOnImage(Bitmap bmp, Rect r) {
    Rect area = new Rect(r);
    // Copying keeps the caller's rect untouched before it is clipped to the bitmap; no overlap, or
    // a zero-size area, returns black.
    if (bmp == null || !area.intersect(0, 0, bmp.getWidth(), bmp.getHeight()) || area.isEmpty()) {
      return Color.BLACK;
    }
    // One int per pixel of the clipped area is read in a single call.
    int[] pixels = new int[area.width() * area.height()];
    bmp.getPixels(pixels, 0, area.width(), area.left, area.top, area.width(), area.height());
    long luminance = 0;
    int n = 0;
    for (int p : pixels) {
      // Fully transparent pixels are skipped so they do not pull the average toward black.
      if (Color.alpha(p) != 0) {
        // The weights 299, 587 and 114 per thousand give luma in thousandths: a white pixel adds
        // 255000 and a black one adds 0.
        luminance += 299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p);
        n++;
      }
    }
    // 128000 is mid-grey: an area of white and black pixels in equal numbers averages 127500 and
    // gets white text, and an all-transparent area gets black.
    return n == 0 || luminance / n >= 128 * 1000 ? Color.BLACK : Color.WHITE;
  }

  /**
   * By the extension of the path, ignoring case and any query.
   */
  public static boolean isPNG(String uri) {
    if (uri == null) {
      return false;
    }
    // The query is cut off before the test, so "photo.PNG?w=200" counts as a PNG but
    // "photo.jpg?f=.png" does not.
    int query = uri.indexOf('?');
    return (query < 0 ? uri : uri.substring(0, query)).toLowerCase(Locale.ROOT).endsWith(".png");
  }
}
