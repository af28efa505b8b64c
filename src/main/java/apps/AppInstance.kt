package apps

import plugin.AppRegistry

/** A named app, live while it stands in [AppRegistry.apps]. */
class AppInstance(val name: String) {
    init {
        AppRegistry.apps[name] = this
    }

    fun delete() {
        check(AppRegistry.apps.remove(name, this)) { "App $name was deleted already" }
    }

    companion object {
        fun getInstance(name: String): AppInstance =
            AppRegistry.apps[name] ?: throw IllegalStateException("No app named $name")
    }
}
