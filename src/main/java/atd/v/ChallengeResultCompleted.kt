package atd.v

interface ChallengeResultCompleted {
    val isInstallAllowed: Boolean
}
