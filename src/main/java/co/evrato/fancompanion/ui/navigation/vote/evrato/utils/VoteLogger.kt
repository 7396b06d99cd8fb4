/*
 * The vote screens' log lines, written through MLog.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato.utils

import co.evrato.mercury.MLog

object VoteLogger {

    @JvmStatic
    fun log(tag: String, message: String) {
        MLog.d(tag, message)
    }
}
