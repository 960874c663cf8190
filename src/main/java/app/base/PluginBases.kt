package app.base

/** The names under which handlers extend base.BasePigeon. */
typealias PluginBase = base.BasePigeon
typealias BaseActivityPlugin = base.BasePigeon
typealias BaseApi = base.BasePigeon
