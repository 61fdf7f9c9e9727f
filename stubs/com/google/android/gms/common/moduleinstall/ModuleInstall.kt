// Stand-in for Google Play services' module install, a device service: the modules asked for
// are part of this build, so every request answers that they are already installed.
package com.google.android.gms.common.moduleinstall

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object ModuleInstall {
    fun getClient(context: Context) = ModuleInstallClient()
}

class ModuleInstallClient internal constructor() {
    fun installModules(request: ModuleInstallRequest): Task<ModuleInstallResponse> =
        Tasks.forResult(ModuleInstallResponse())
}

class ModuleInstallResponse internal constructor() {
    fun areModulesAlreadyInstalled() = true
}

class ModuleInstallRequest private constructor() {
    class Builder internal constructor() {
        /**
         * addApi ignores its argument here, whereas the Play services builder records each API for
         * the request to install.
         */
        fun addApi(api: Any) = this

        fun build() = ModuleInstallRequest()
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
