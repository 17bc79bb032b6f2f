/*
 * Holds permission name strings as public constants inside a nested class, so other code can refer
 * to them without repeating the literals.
 */
package com.alveren.mecha;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.alveren.mecha.permission.C2D_MESSAGE";
    public static final String INBILLING="com.tmoney.vending.INBILLING";
    public static final String RECEIVE_ADM_MESSAGE="com.mobvenue.mecha.permission.RECEIVE_ADM_MESSAGE";
  }
}
