/*
 * Answers whether the host app may request package installs, through the isInstallAllowed property
 * of ChallengeResultCompleted. The getter passes this instance to the static dispatch, which
 * ignores its three int arguments and calls canRequestInstalls. That function asks the stored
 * application's PackageManager and updates the shared counters stateBits and flag modulo 128.
 */
package atd.v

import android.app.Application

/**
 * Keeps the application whose PackageManager answers the install query.
 */
class ChallengeResultCancelled(private val application: Application) :
    ChallengeResultCompleted {

    companion object {
        private var stateBits: Int = 0
        private var flag: Int = 1

        /**
         * Only dataModel[0] is read, and it must be a ChallengeResultCancelled or the cast in
         * canRequestInstalls throws ClassCastException.
         */
        @JvmStatic
        fun dispatch(
            dataModel: Array<Any?>,
            random: Int,
            random2: Int,
            previousSceneDescription: Int,
        ): Any? {
            return canRequestInstalls(dataModel)
        }

        @JvmStatic
        private fun canRequestInstalls(dataModel: Array<Any?>): Any? {
            val challengeResultCancelled = dataModel[0] as ChallengeResultCancelled
            val bits = 2 % 2
            // Combines flag with 5 through bit operations; with flag 1, bits4 works out to 6, so
            // stateBits becomes 6.
            val current = flag
            val bits1 = current or 5
            val bits2 = bits1 shl 1
            val bits3 = -((current and 5).inv() and bits1)
            val bits4 = ((bits2 or bits3) shl 1) - (bits3 xor bits2)
            stateBits = bits4 % 128
            val bits5 = bits4 % 2
            // The returned Boolean is this PackageManager answer.
            val canRequestPackageInstalls =
                challengeResultCancelled.application.packageManager.canRequestPackageInstalls()
            // flag is then recomputed from stateBits combined with 1; with stateBits 6, bits9 is
            // 7.
            val bits6 = stateBits
            val bits7 = bits6 and 1
            val bits8 = -(-((bits6 xor 1) or bits7))
            val bits9 = (bits7 and bits8) + (bits8 or bits7)
            flag = bits9 % 128
            if (bits9 % 2 == 0) {
                null!!.hashCode()
            }
            return canRequestPackageInstalls
        }
    }

    /**
     * The three int arguments do not affect the result.
     */
    override val isInstallAllowed: Boolean
        get() = dispatch(arrayOf<Any?>(this), -1131299480, 1131299480, System.identityHashCode(this)) as Boolean
}
