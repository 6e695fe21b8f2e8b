/*
 * Test helpers that poll until background replies have been delivered on the main looper;
 * waitForToast and startedIntent build on waitFor, and rows and clickRow use the rows that addRow
 * puts in the list layout.
 */
package com.ralreza.prototype

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.ralreza.news.yanquekx.R
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Runs the main looper until the condition holds, for five seconds at most. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    var met: Boolean
    do {
        // Handles everything queued on the main looper, where YHandler delivers replies.
        shadowOf(Looper.getMainLooper()).idle()
        met = condition()
        if (!met) Thread.sleep(10)
    } while (!met && System.currentTimeMillis() < end)
    // Fails the test once five seconds pass with the condition still false.
    assertTrue(met)
}

fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

fun rows(activity: Activity): List<String> {
    val list = activity.findViewById<LinearLayout>(R.id.list)
    return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
}

fun clickRow(activity: Activity, index: Int) {
    activity.findViewById<LinearLayout>(R.id.list).getChildAt(index).performClick()
}

/**
 * nextStartedActivity removes the intent it returns, so each started activity is seen only once.
 */
fun startedIntentOrNull(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

fun startedIntent(): Intent {
    var intent: Intent? = null
    waitFor {
        intent = startedIntentOrNull()
        intent != null
    }
    return intent!!
}
