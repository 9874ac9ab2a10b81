/*
 * Adds two helpers: one turns token-delimited text into styled spans, and one walks a Context's
 * wrappers to reach its Activity.
 */
package io.torverel.email.collection.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle

internal fun CharSequence.setMultiSpansBetweenTokens(tokens: Array<String>, styles: Array<Array<CharacterStyle>>): CharSequence {
  val builder = SpannableStringBuilder(this)

  tokens.forEachIndexed { i, token ->
    var op = builder.indexOf(token, 0, false) + token.length
    // If the token is absent, cl is -1 and the loop never runs.
    var cl = builder.indexOf(token, op, false)

    while (op > -1 && cl > -1) {
      val styles = styles[i]

      styles.forEach { c -> builder.setSpan(c, op, cl, 0) }

      // The closing token is deleted first, so op stays valid. For "a *b* c" with "*": op 3, cl 4,
      // so "b" gets the styles and ends up as "a b c".
      builder.delete(cl, cl + token.length)
      builder.delete(op - token.length, op)

      // Searching again from 0 finds the next pair, because the previous pair has already been
      // removed.
      op = builder.indexOf(token, 0, false) + token.length
      cl = builder.indexOf(token, op, false)
    }
  }

  return builder
}

internal fun Context.toActivity(): Activity? {
  var context: Context? = this

  // Returns null if the chain ends in a context that is neither an Activity nor a wrapper.
  while (context !is Activity && context is ContextWrapper) {
    context = context.baseContext
  }

  return context as? Activity
}
