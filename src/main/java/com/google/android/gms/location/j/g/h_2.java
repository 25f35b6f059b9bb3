/*
 * Parcelable request parameters: client package name, locale tag, account name, a second client
 * name and two ints. It supplies equals, hashCode and toString. The Locale-taking constructors
 * build the tag through a(Locale) and fill the first int from c.c.a.c.f.e_2.f. g_2 is the CREATOR
 * and reads the ids that writeToParcel writes. The b_2 and l clients create instances from the
 * app's package name.
 */
package com.google.android.gms.location.j.g;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public final class h_2
  extends com.google.android.gms.common.internal.t.a_2
{
  /**
   * Assigned in the static block, after the default instance has been built.
   */
  public static final Parcelable.Creator<h_2> CREATOR;
  private final String b;
  private final String c_4;
  private final String d;
  private final String e;
  private final int f;
  private final int g;
  
  static
  {
    new h_2("com.google.android.gms", Locale.getDefault(), null);
    CREATOR = new g_2();
  }
  
  public h_2(String clientPackageName, String locale, String accountName, String gCoreClientName, int intField6, int intField7)
  {
    b = clientPackageName;
    c_4 = locale;
    d = accountName;
    e = gCoreClientName;
    f = intField6;
    g = intField7;
  }
  
  private h_2(String clientPackageName, Locale locale, String accountName)
  {
    this(clientPackageName, a(locale), null, null, c.c.a.c.f.e_2.f, 0);
  }
  
  public h_2(String clientPackageName, Locale locale, String accountName, String gCoreClientName, int intField7)
  {
    // Example: package "com.example", Locale.US, null account, null gCoreClientName and 0 give
    // locale tag "en-US", f from the constant and g of 0.
    this(clientPackageName, a(locale), accountName, gCoreClientName, c.c.a.c.f.e_2.f, intField7);
  }
  
  // Before API 21 the "language-country" tag is built by hand
  private static String a(Locale locale)
  {
    // Locale.toLanguageTag exists only from API 21, so older releases take this branch.
    if (Build.VERSION.SDK_INT < 21)
    {
      // Null parts become empty strings, so the tag never contains the text "null".
      String language = locale.getLanguage();
      String suffix = "";
      if (language == null) {
        language = "";
      }
      String country = locale.getCountry();
      if (country == null) {
        country = "";
      }
      String languagePart = String.valueOf(language);
      // A hyphen is added only when a country exists: Locale("fr") gives "fr", while Locale("fr",
      // "CA") gives "fr-CA".
      if (country.length() > 0)
      {
        String countryPart = String.valueOf(country);
        suffix = countryPart.length() != 0 ? "-".concat(countryPart) : new String("-");
      }
      String suffixPart = String.valueOf(suffix);
      if (suffixPart.length() != 0) {
        return languagePart.concat(suffixPart);
      }
      return new String(languagePart);
    }
    // The platform builds a BCP 47 tag, which can also carry script or variant subtags that the
    // manual branch leaves out.
    return locale.toLanguageTag();
  }
  
  @Override
  public final boolean equals(Object other)
  {
    if (this == other) {
      return true;
    }
    if ((other == null) || (!(other instanceof h_2))) {
      return false;
    }
    h_2 params = (h_2)other;
    // c_4 and b are dereferenced directly, so this method expects both to be non-null on this
    // instance.
    return (f == params.f) && (g == params.g) && (c_4.equals(params.c_4)) && (b.equals(params.b)) && (com.google.android.gms.common.internal.p.a(d, params.d)) && (com.google.android.gms.common.internal.p.a(e, params.e));
  }
  
  @Override
  public final int hashCode()
  {
    // Passes the same six fields that equals compares.
    return com.google.android.gms.common.internal.p.a(new Object[] { b, c_4, d, e, Integer.valueOf(f), Integer.valueOf(g) });
  }
  
  @Override
  @SuppressLint({"DefaultLocale"})
  public final String toString()
  {
    // Only the four strings appear in the text; the two ints are left out.
    com.google.android.gms.common.internal.p.a_2 helper = com.google.android.gms.common.internal.p.a(this);
    helper.a("clientPackageName", b);
    helper.a("locale", c_4);
    helper.a("accountName", d);
    helper.a("gCoreClientName", e);
    return helper.toString();
  }
  
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    int start = com.google.android.gms.common.internal.t.c_2.a(parcel);
    com.google.android.gms.common.internal.t.c_2.a(parcel, 1, b, false);
    com.google.android.gms.common.internal.t.c_2.a(parcel, 2, c_4, false);
    com.google.android.gms.common.internal.t.c_2.a(parcel, 3, d, false);
    com.google.android.gms.common.internal.t.c_2.a(parcel, 4, e, false);
    // Ids skip 5 and continue at 6 and 7; these must match g_2's cases.
    com.google.android.gms.common.internal.t.c_2.a(parcel, 6, f);
    com.google.android.gms.common.internal.t.c_2.a(parcel, 7, g);
    com.google.android.gms.common.internal.t.c_2.a(parcel, start);
  }
}
