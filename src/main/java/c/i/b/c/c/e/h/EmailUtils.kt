/*
 * Masks the local part of an email address but keeps the domain.
 */
package c.i.b.c.c.e.h

object EmailUtils {
  fun maskEmail(email: String?): String {
    // A null email gives "". No '@', or an '@' at the start, returns the input unchanged.
    val at = email?.indexOf('@') ?: return ""
    if (at < 1) return email
    val name = email.substring(0, at)
    val shown = if (name.length > 2) name.last().toString() else ""
    return name.first() + "*".repeat(name.length - 1 - shown.length) + shown + email.substring(at)
  }
}
