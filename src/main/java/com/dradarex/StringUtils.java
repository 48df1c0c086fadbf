package com.dradarex;

import java.util.Locale;
import java.util.logging.Logger;

final class StringUtils {
  static {
    // The logger is fetched and dropped. Only the lookup happens at class load.
    Logger.getLogger(StringUtils.class.getName());
    createEmptyHandler();
  }

  private StringUtils() {}

  /**
   * Formats the double to ASCII str of 4 digits of precision.
   *
   * @param d the double to convert to String.
   * @return the formatted str.
   */
  static String formatDouble(double d) {
    // "%.4g" gives 4 significant digits. Locale.ROOT keeps '.' as the decimal point. For example,
    // 3.14159 gives "3.142" and 1234567.0 gives "1.235e+06".
    return String.format(Locale.ROOT, "%.4g", d);
  }

  private static DrawerEvent createEmptyHandler() {
    return new EmptyHandler();
  }

  static boolean isNullOrEmpty(String string) {
    return string == null || string.isEmpty();
  }

  static long currentNanos() {
    // Monotonic time for measuring intervals, not wall-clock time.
    return System.nanoTime();
  }

  private static final class EmptyHandler implements DrawerEvent {}
}
