package utils

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

/** A property that hands each value it is set to onChange. */
fun <T> observeChange(initial: T, onChange: (T) -> Unit): ReadWriteProperty<Any?, T> =
    Delegates.observable(initial) { _, _, value -> onChange(value) }
