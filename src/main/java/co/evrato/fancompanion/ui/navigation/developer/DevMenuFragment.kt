/*
 * Shows a developer screen that lists topics from a bundled JSON asset, each with a checkbox that
 * subscribes to or unsubscribes from that topic. Injection in onAttach supplies the
 * TopicsSubscriptionManager before onViewCreated builds the list. Building the list reads the
 * current subscriptions to set each box, and every toggle writes back through the same manager.
 * When the asset can't be read or holds no topics, no section is added and the scroll container
 * stays as the layout left it.
 */
package co.evrato.fancompanion.ui.navigation.developer

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.ui.HomeActivity
import co.evrato.fancompanion.ui.topics.TopicsSubscriptionManager
import co.evrato.fancompanion.ui.topics.model.SettingList
import co.evrato.fancompanion.ui.topics.model.Topic
import co.evrato.mercury.tools.GsonTools
import co.evrato.mercury.tools.StreamTools
import javax.inject.Inject

class DevMenuFragment : Fragment() {

    /**
     * Filled by Dagger in onAttach; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var mTopicsSubscriptionManager: TopicsSubscriptionManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dev_menu, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Must run before onViewCreated, because building the topic rows queries the subscription
        // manager.
        RMApplication.daggerComponentFactory.initAppComponent().inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActivityHeader()

        addTopicsSection(view)
    }

    // UI

    fun setActivityHeader() {
        // Header
        if (getHomeActivity() == null) return
        // getHomeActivity is null only when the fragment has no activity; a host that isn't a
        // HomeActivity makes its cast throw ClassCastException instead.
        val homeActivity = getHomeActivity()
        homeActivity?.showBackButton()
    }

    // Topics

    private fun addTopicsSection(rootView: View) {
        val containerView =
            rootView.findViewById<LinearLayout>(R.id.linear_layout_container_scroll)

        val topics = getTopics()
        if (topics.isNotEmpty())
            containerView.addView(buildTopicsSection(topics))
    }

    private fun buildTopicsSection(topics: List<Topic>): View {
        val section = View.inflate(context, R.layout.dev_menu_section_item,
            null) as ConstraintLayout

        val sectionNameView =
            section.findViewById<TextView>(R.id.text_view_name_section)
        val sectionBodyView =
            section.findViewById<LinearLayout>(R.id.linear_layout_body_section)

        sectionNameView.setText(R.string.dev_menu_section_topics_label)

        for (topic in topics) {
            val item = View.inflate(context, R.layout.dev_menu_topic_item,
                null) as ConstraintLayout

            val topicId = topic.id
            val label = topic.label
            val isSubscribed = isSubscribed(topicId)

            val topicNameView = item.findViewById<TextView>(R.id.text_view_name_topic)
            val topicStateView =
                item.findViewById<AppCompatCheckBox>(R.id.check_box_state)

            // The Topic is stored on the checkbox as a tag, so the listener below can read which
            // topic was toggled from the view it receives.
            topicStateView.setTag(R.id.dev_menu_topics_id, topic)
            topicNameView.text = label
            // Set before the listener is attached, so restoring the current state doesn't itself
            // call subscribeOn or unsubscribeFrom.
            topicStateView.isChecked = isSubscribed

            topicStateView.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    val subscribedTopic = buttonView?.getTag(R.id.dev_menu_topics_id) as Topic
                    val subId = subscribedTopic.id
                    // Each toggle goes straight to the manager: checking the box for topic id "x"
                    // calls subscribeOn("x"), and unchecking it calls unsubscribeFrom("x").
                    if (isChecked) mTopicsSubscriptionManager.subscribeOn(subId)
                    else mTopicsSubscriptionManager.unsubscribeFrom(subId)
                }

            })

            sectionBodyView.addView(item)
        }

        return section
    }

    private fun getTopics(): List<Topic> {
        val settingList = loadSettingList()
        // A missing activity, an unreadable asset or JSON without topics all end up as an empty
        // list here.
        return settingList?.topics ?: emptyList()
    }

    private fun loadSettingList(): SettingList? {
        val activity = activity
        val settingListJson = if (activity != null) {
            try {
                StreamTools.readTextStream(activity.assets.open("builder_setting_list.json"))
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else null
        return settingListJson?.let {
            GsonTools.getGson().fromJson(it, SettingList::class.java)
        }
    }

    private fun isSubscribed(id: String): Boolean {
        // Fetches the full subscription list once per topic row, so the cost grows with the number
        // of topics times the number of subscriptions.
        return mTopicsSubscriptionManager.getSubscriptionsList().contains(id)
    }

    // Other

    private fun getHomeActivity(): HomeActivity? = activity as HomeActivity?

    companion object {

        fun newInstance() = DevMenuFragment()

    }
}
