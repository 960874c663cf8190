package app.noop

import gm.c_2

/**
 * Every override returns Unit at once, so any call does nothing.
 */
class NoOpPlugin : fm.a_2, gm.a_2 {
    override fun D0() = Unit

    override fun T0(binding: c_2) = Unit

    override fun g(binding: c_2) = Unit

    override fun i1() = Unit

    override fun o(flutterPluginBinding: fm.a_2.b_2) = Unit

    override fun r(binding: fm.a_2.b_2) = Unit
}
