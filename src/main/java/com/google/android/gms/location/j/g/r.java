package com.google.android.gms.location.j.g;

public final class r
  implements com.google.android.gms.location.j.d_2
{}
