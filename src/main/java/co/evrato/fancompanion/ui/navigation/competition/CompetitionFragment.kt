/*
 * Hosts the ITV lobby. The fragment inflates a layout whose root is a LobbyView, asks it to load
 * competitions with itself as the callback, and only logs the outcome. The companion's static
 * initItvCompetitions picks the SDK environment from the build type.
 */
package co.evrato.fancompanion.ui.navigation.competition

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import co.evrato.fancompanion.BuildConfig
import co.evrato.fancompanion.R
import co.evrato.mercury.MLog
import com.landetix.itvandroidsdk.Environment
import com.landetix.itvandroidsdk.ItvConfig
import com.landetix.itvandroidsdk.ui.lobby.LobbyCallback
import com.landetix.itvandroidsdk.ui.lobby.LobbyView

class CompetitionFragment : Fragment(), LobbyCallback {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_competition, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast only holds while the root view of fragment_competition is a LobbyView; any
        // other root makes it throw ClassCastException.
        val lobbyView = view as LobbyView
        lobbyView.loadCompetitions(this)
    }

    override fun onSuccess() {
        MLog.e(TAG, "loadCompetitions onSuccess")
    }

    override fun onError() {
         MLog.e(TAG, "loadCompetitions onError")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "CompetitionFragment"

        @JvmStatic
        fun initItvCompetitions() {
            // Maps the build type: "release" gives PRODUCTION, "staging" gives STAGE, and any
            // other value, such as "debug", falls back to TEST.
            val environment =
                if (BuildConfig.BUILD_TYPE.contentEquals("release"))
                    Environment.PRODUCTION
                else if (BuildConfig.BUILD_TYPE.contentEquals("staging"))
                    Environment.STAGE
                else Environment.TEST

            ItvConfig.setEnvironment(environment)
        }
    }

}
