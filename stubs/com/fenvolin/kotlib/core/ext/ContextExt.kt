// Stand-in for the company's Kotlin extensions: dp to px and screen size from DisplayMetrics.
@file:JvmName("ContextExt")

package com.fenvolin.kotlib.core.ext

import android.content.Context
import android.content.res.Resources

fun Int.wdDp2px(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun Context.wdScreenWidth(): Int = resources.displayMetrics.widthPixels

fun Context.wdScreenHeight(): Int = resources.displayMetrics.heightPixels
