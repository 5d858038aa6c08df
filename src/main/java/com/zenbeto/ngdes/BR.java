/*
 * Binding variable ids, which the app mapper turns back into their names.
 */
package com.zenbeto.ngdes;

public class BR {
  public static final int _all = 0;

  public static final int item = 2;

  public static final int order = 3;
}
