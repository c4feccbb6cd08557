/*
 * Loads a drawable and tints it with a color resource. mutate() keeps the tint off other users of
 * the same drawable, and a missing drawable gives null.
 */
package c.i.b.c.c.e.e

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

fun Context.tintIcon(iconRef: Int, colorId: Int): Drawable? =
  ContextCompat.getDrawable(this, iconRef)?.mutate()?.apply { setTint(ContextCompat.getColor(this@tintIcon, colorId)) }
