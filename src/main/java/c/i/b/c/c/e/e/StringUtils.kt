/*
 * Treats null and zero-length strings alike. A string of spaces counts as not empty.
 */
package c.i.b.c.c.e.e

object StringUtils {
  fun isEmptyOrNull(value: String?): Boolean = value == null || value.isEmpty()
}
