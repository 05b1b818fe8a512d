/*
 * Wraps the app's private SharedPreferences file named "Prefs" with one typed accessor per key,
 * each returning a field object that reads that key and falls back to a built-in default when the
 * key is absent. The accessors on this class read values. edit() hands out a PrefsEditor_, whose
 * same-named accessors write the same keys through a chained editor. Reader and editor work on the
 * one SharedPreferences instance obtained in the constructor, so a key string must be spelled
 * identically in both halves, or a write lands under a key that nothing reads.
 */
package torleria.dailychinese.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class Prefs_ extends SharedPreferencesHelper {
  
  private Context context_;
  
  public Prefs_(Context context) {
    // MODE_PRIVATE keeps the file to this app, and because the file name is fixed, every Prefs_
    // instance sees the same stored values.
    super(context.getSharedPreferences("Prefs", Context.MODE_PRIVATE));
    context_ = context;
  }
  
  /**
   * A new editor is made on each call over the same preferences. Values put through it are stored
   * only once the editor's apply() is called, so an editor that is dropped without apply() writes
   * nothing.
   */
  public PrefsEditor_ edit() {
    return new PrefsEditor_(getSharedPreferences());
  }
  
  public BooleanPrefField ad() {
    return booleanField("ad", true);
  }
  
  public BooleanPrefField adDisp() {
    return booleanField("adDisp", true);
  }
  
  public BooleanPrefField alert() {
    return booleanField("alert", true);
  }
  
  /**
   * Dates are kept as text in year-month-day form. The default is an early fixed date rather than
   * an empty string, so an unset key still reads as a parseable date.
   */
  public StringPrefField dontShowTodayDate() {
    return stringField("dontShowTodayDate", "1900-01-01");
  }
  
  public BooleanPrefField endAd() {
    return booleanField("endAd", true);
  }
  
  public BooleanPrefField first() {
    return booleanField("first", true);
  }
  
  public StringPrefField image() {
    return stringField("image", "");
  }
  
  public StringPrefField image1() {
    return stringField("image1", "");
  }
  
  public StringPrefField image2() {
    return stringField("image2", "");
  }
  
  /**
   * Unlike most of the flags here, this one and market and pushAlready default to false until
   * something writes them.
   */
  public BooleanPrefField isCallOn() {
    return booleanField("isCallOn", false);
  }
  
  public BooleanPrefField isInFirst() {
    return booleanField("isInFirst", true);
  }
  
  public BooleanPrefField isOutFirst() {
    return booleanField("isOutFirst", true);
  }
  
  /**
   * There is one flag for each weekday. Monday through Saturday default to true and Sunday alone
   * defaults to false, so a fresh install reads as showing on six days.
   */
  public BooleanPrefField isShowFriday() {
    return booleanField("isShowFriday", true);
  }
  
  public BooleanPrefField isShowMonday() {
    return booleanField("isShowMonday", true);
  }
  
  public BooleanPrefField isShowSaturday() {
    return booleanField("isShowSaturday", true);
  }
  
  public BooleanPrefField isShowSunday() {
    return booleanField("isShowSunday", false);
  }
  
  public BooleanPrefField isShowThursday() {
    return booleanField("isShowThursday", true);
  }
  
  public BooleanPrefField isShowTuesday() {
    return booleanField("isShowTuesday", true);
  }
  
  public BooleanPrefField isShowWednesday() {
    return booleanField("isShowWednesday", true);
  }
  
  public BooleanPrefField market() {
    return booleanField("market", false);
  }
  
  public BooleanPrefField push() {
    return booleanField("push", true);
  }
  
  public BooleanPrefField pushAlready() {
    return booleanField("pushAlready", false);
  }
  
  /**
   * Both counters default to 0. Which one counts and which one limits is decided by callers, not
   * by this class.
   */
  public IntPrefField showCount() {
    return intField("showCount", 0);
  }
  
  /**
   * Although it sits beside the int counters, this key is stored as a String, and its default is a
   * fixed text label, not a number.
   */
  public StringPrefField showCountInfinite() {
    return stringField("showCountInfinite", "무제한");
  }
  
  public BooleanPrefField showInCall() {
    return booleanField("showInCall", true);
  }
  
  public IntPrefField showLimitCount() {
    return intField("showLimitCount", 0);
  }
  
  public BooleanPrefField showOutCall() {
    return booleanField("showOutCall", true);
  }
  
  /**
   * Times are kept as "HH:mm" strings. The defaults 00:00 and 23:59 together cover the whole day,
   * so nothing is excluded by time until the user changes them.
   */
  public StringPrefField showTimeEnd() {
    return stringField("showTimeEnd", "23:59");
  }
  
  public StringPrefField showTimeStart() {
    return stringField("showTimeStart", "00:00");
  }
  
  public StringPrefField title() {
    return stringField("title", "");
  }
  
  public StringPrefField todayDate() {
    return stringField("todayDate", "1900-01-01");
  }
  
  /**
   * The link and image keys default to an empty string, not null, so readers get a String even
   * before anything has been saved.
   */
  public StringPrefField url1() {
    return stringField("url1", "");
  }
  
  public StringPrefField url2() {
    return stringField("url2", "");
  }
  
  /**
   * Each accessor returns a field editor typed by PrefsEditor_, so a put call returns the editor
   * and further puts can be chained before a final apply(). No defaults live here, because
   * defaults only matter when reading.
   */
  public static final class PrefsEditor_ extends EditorHelper<PrefsEditor_> {
    
    /**
     * The constructor is package-private, so code elsewhere obtains an editor through
     * Prefs_.edit(), which ties it to the same preferences file.
     */
    PrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }
    
    public BooleanPrefEditorField<PrefsEditor_> ad() {
      return booleanField("ad");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> adDisp() {
      return booleanField("adDisp");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> alert() {
      return booleanField("alert");
    }
    
    public StringPrefEditorField<PrefsEditor_> dontShowTodayDate() {
      return stringField("dontShowTodayDate");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> endAd() {
      return booleanField("endAd");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> first() {
      return booleanField("first");
    }
    
    public StringPrefEditorField<PrefsEditor_> image() {
      return stringField("image");
    }
    
    public StringPrefEditorField<PrefsEditor_> image1() {
      return stringField("image1");
    }
    
    public StringPrefEditorField<PrefsEditor_> image2() {
      return stringField("image2");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> isCallOn() {
      return booleanField("isCallOn");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> isInFirst() {
      return booleanField("isInFirst");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> isOutFirst() {
      return booleanField("isOutFirst");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> isShowFriday() {
      return booleanField("isShowFriday");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> isShowMonday() {
      return booleanField("isShowMonday");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> isShowSaturday() {
      return booleanField("isShowSaturday");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> isShowSunday() {
      return booleanField("isShowSunday");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> isShowThursday() {
      return booleanField("isShowThursday");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> isShowTuesday() {
      return booleanField("isShowTuesday");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> isShowWednesday() {
      return booleanField("isShowWednesday");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> market() {
      return booleanField("market");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> push() {
      return booleanField("push");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> pushAlready() {
      return booleanField("pushAlready");
    }
    
    public IntPrefEditorField<PrefsEditor_> showCount() {
      return intField("showCount");
    }
    
    public StringPrefEditorField<PrefsEditor_> showCountInfinite() {
      return stringField("showCountInfinite");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> showInCall() {
      return booleanField("showInCall");
    }
    
    public IntPrefEditorField<PrefsEditor_> showLimitCount() {
      return intField("showLimitCount");
    }
    
    public BooleanPrefEditorField<PrefsEditor_> showOutCall() {
      return booleanField("showOutCall");
    }
    
    public StringPrefEditorField<PrefsEditor_> showTimeEnd() {
      return stringField("showTimeEnd");
    }
    
    public StringPrefEditorField<PrefsEditor_> showTimeStart() {
      return stringField("showTimeStart");
    }
    
    public StringPrefEditorField<PrefsEditor_> title() {
      return stringField("title");
    }
    
    public StringPrefEditorField<PrefsEditor_> todayDate() {
      return stringField("todayDate");
    }
    
    public StringPrefEditorField<PrefsEditor_> url1() {
      return stringField("url1");
    }
    
    public StringPrefEditorField<PrefsEditor_> url2() {
      return stringField("url2");
    }
    
  }
  
}
