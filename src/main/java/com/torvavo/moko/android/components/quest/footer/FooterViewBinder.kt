package com.torvavo.moko.android.components.quest.footer

import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.torvavo.moko.R
import com.torvavo.moko.android.components.quest.QuestMaster
import com.torvavo.moko.android.components.quest.patch.CustomListAdapter
import com.torvavo.moko.android.components.quest.queue.QuestTask

/**
 * Binds the footer row, which is itself one item in the adapter.
 */
class FooterViewBinder(
    val adapter: CustomListAdapter<QuestTask, RecyclerView.ViewHolder>,
    val fragment: Fragment
) {

    /**
     * Viewholder für den Footer, welcher eigene Subviews hat
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val comingQuestTitleView = view.findViewById<TextView>(R.id.coming_quest_title)
        val comingQuestTimeView = view.findViewById<TextView>(R.id.coming_quest_time)
        val appAdQuest = view.findViewById<FrameLayout>(R.id.app_ad_quest)

        /**
         * Stays null unless onAttached starts a countdown.
         */
        var countDownTimer: CountDownTimer? = null
    }

    var onAdsButtonClick: (View) -> Unit = {}

    /**
     * Methode um den Footer zu binden, anzuzeigen oder unsichtbar zu machen
     *
     * @param holder : Viewholder mit allen subviews
     */
    fun bind(holder: FooterViewBinder.ViewHolder) {
        // Does nothing until onAdsButtonClick is assigned.
        holder.view.setOnClickListener { onAdsButtonClick(it) }

        // Wenn man schon die Limite erreicht hat, dann den 'Coming Quest' Bereich unsichtbar machen
        if (adapter.itemCount - 1 >= QuestMaster.maxQuests) {
            holder.comingQuestTimeView.visibility = View.GONE
            holder.comingQuestTitleView.visibility = View.GONE
        } else {
            holder.comingQuestTimeView.visibility = View.VISIBLE
            holder.comingQuestTitleView.visibility = View.VISIBLE
        }
    }

    /**
     * Methode wenn der Viewholder attached wurde
     * -> Countdown Timer und Text für den Countdown starten
     *
     * @param holder : Viewholder mit allen subviews
     */
    fun onAttached(holder: FooterViewBinder.ViewHolder) {
        // The sponsored app quest is added once. The list drops this unrecyclable footer at each
        // full rebind and inflates a new one, so its view moves into the frame of the footer shown now
        // (in place of any view a former sheet left there).
        val ad = fragment.childFragmentManager.findFragmentByTag("app_ad_quest")
            ?: AppAdsQuestFragment().also { fragment.childFragmentManager.beginTransaction().add(it, "app_ad_quest").commitNow() }
        ad.view?.takeIf { it.parent != holder.appAdQuest }?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            holder.appAdQuest.removeAllViews()
            holder.appAdQuest.addView(it)
        }

        // This is the opposite of the condition in bind, so a countdown starts only while the
        // section is visible.
        if (QuestMaster.maxQuests - (adapter.itemCount - 1) > 0) {
            holder.comingQuestTitleView.text = "More quests coming in"

            val timeToNextQuest = QuestMaster.nextQuestRefreshinMillis()

            // Ticks once per second until the next quest refresh.
            holder.countDownTimer = object : CountDownTimer(timeToNextQuest, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    holder.comingQuestTimeView.text =
                        QuestMaster.nextQuestRefresh(millisUntilFinished).toString()
                }

                override fun onFinish() {

                }
            }.start()
        }
    }
}
