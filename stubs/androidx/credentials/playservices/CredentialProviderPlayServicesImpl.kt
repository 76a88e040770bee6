// Stand-in for the Play services credential provider: only the two callbacks that hand an
// error to the caller's credential callback.
package androidx.credentials.playservices

import kotlin.jvm.internal.Ref
import unnamed.CredentialCallback

object CredentialProviderPlayServicesImpl {
    @JvmStatic
    fun `$r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I`(callback: CredentialCallback, e: Exception) = callback.onError(e)

    @JvmStatic
    fun `$r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o`(callback: CredentialCallback, error: Ref.ObjectRef<*>) = callback.onError(error.element)
}
