// Stand-in for Anko support-v4 commons (org.jetbrains.anko.support.v4), written for this project: Fragment.startActivity.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.support.v4.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(requireContext(), T::class.java, params))
