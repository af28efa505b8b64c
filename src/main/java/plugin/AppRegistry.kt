package plugin

import apps.AppInstance

import java.util.concurrent.ConcurrentHashMap

/** The live apps by name. */
object AppRegistry {
    val apps: MutableMap<String, AppInstance> = ConcurrentHashMap()
}
