// Stand-in for Play services' sign-in activity; sign-in itself is not rebuilt.
package com.google.android.gms.auth.api.signin.internal

import android.app.Activity
import java.util.concurrent.Executor

class SignInHubActivity: Activity() {
    val resultExecutor = Executor(::runOnUiThread)
}
