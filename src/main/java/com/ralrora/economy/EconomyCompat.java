/*
 * Calls the static getBalance, withdraw and deposit methods of com.ralrora.economy.PlayerEconomy
 * through reflection. The methods are looked up on first use and the Method handles are cached in
 * static fields. If the class or a method can't be found, or a call throws, callers get -1 for a
 * balance and false for a transfer instead of an exception.
 */
package com.ralrora.economy;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Economy compatibility helper. Uses com.ralrora.economy.PlayerEconomy
 * reflectively when it can be loaded; otherwise returns fallback values.
 */
public final class EconomyCompat {
  private static Class<?> econ;
  private static Method mGetBalance;
  private static Method mWithdraw;
  private static Method mDeposit;

  private static boolean init() {
    // A failed lookup leaves econ null, so every later call tries the lookup again.
    if (econ != null) return true;
    try {
      econ = Class.forName("com.ralrora.economy.PlayerEconomy");
      mGetBalance = econ.getMethod("getBalance", UUID.class);
      mWithdraw = econ.getMethod("withdraw", UUID.class, int.class);
      mDeposit = econ.getMethod("deposit", UUID.class, int.class);
      return true;
    } catch (Throwable t) {
      // All handles are cleared together, so a lookup that fails partway leaves no handle set.
      econ = null; mGetBalance = null; mWithdraw = null; mDeposit = null;
      return false;
    }
  }

  public static boolean isAvailable() { return init(); }

  public static int getBalance(UUID player) {
    if (!init()) return -1;
    try {
      // The null target works because the looked-up methods are called as static methods.
      return (Integer) mGetBalance.invoke(null, player);
    } catch (Throwable t) {
      return -1;
    }
  }

  public static boolean withdraw(UUID player, int amount) {
    if (!init()) return false;
    try {
      return (Boolean) mWithdraw.invoke(null, player, amount);
    } catch (Throwable t) {
      return false;
    }
  }

  public static boolean deposit(UUID player, int amount) {
    if (!init()) return false;
    try {
      return (Boolean) mDeposit.invoke(null, player, amount);
    } catch (Throwable t) {
      return false;
    }
  }
}
