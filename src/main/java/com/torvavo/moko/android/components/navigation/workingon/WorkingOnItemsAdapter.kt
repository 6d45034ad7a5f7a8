/*
 * Binds WorkingOnItem values to list rows, with DiffUtil matching rows by title so only changed
 * rows are rebound. Rows with NEXT status show a heart animation and a vote count, and a tap sends
 * one vote per device through WorkingOnClient. Other statuses show a progress bar with a
 * percentage. Every row's background color is picked from a color resource by its status.
 */
package com.torvavo.moko.android.components.navigation.workingon

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.airbnb.lottie.LottieAnimationView
import com.torvavo.moko.R
import com.torvavo.moko.android.LocalStorage
import com.torvavo.moko.android.components.navigation.workingon.WorkingOnClient.WorkingOnItem
import com.torvavo.moko.android.components.navigation.workingon.WorkingOnClient.WorkingOnItemStatus

class WorkingOnItemsAdapter : ListAdapter<WorkingOnItem, WorkingOnItemsAdapter.WorkingOnItemViewHolder>(Differ) {

    /**
     * The when is used as an expression, so it must cover every status and a new status value will
     * not compile until it gets a branch here.
     */
    private fun getBackgrounColor(context: Context, status: WorkingOnItemStatus) : Int = when (status) {
        WorkingOnItemStatus.LIVE -> ContextCompat.getColor(context, R.color.colorAccentSecondary)
        WorkingOnItemStatus.IN_PROGRESS ->ContextCompat.getColor(context, R.color.primaryGradientStart)
        WorkingOnItemStatus.NEXT ->ContextCompat.getColor(context, R.color.primaryGradientEnd)
    }

    private fun getTextColor(status: WorkingOnItemStatus) : Long = when (status) {
        WorkingOnItemStatus.LIVE -> 0xFF069C56
        WorkingOnItemStatus.IN_PROGRESS -> 0xFFC99016
        WorkingOnItemStatus.NEXT -> 0xFFC41D3F

    }

    /**
     * Child views are looked up once per holder, so binding does no findViewById; the fragment
     * builds these holders for its pre-inflated pool too, so the item layout must contain all five
     * ids.
     */
    class WorkingOnItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val subtitle: TextView = view.findViewById(R.id.subtitle)
        val progress: ProgressBar = view.findViewById(R.id.progressBar)
        val progressText: TextView = view.findViewById(R.id.progressTextView)
        val lottie: LottieAnimationView = view.findViewById(R.id.heart_animation_view)

    }

    override fun onBindViewHolder(holder: WorkingOnItemViewHolder, position: Int) {
        val item = getItem(position)
        // The heading is the enum's toString, and the item's own title goes in the subtitle.
        holder.title.text = item.status.toString()
        holder.subtitle.text = item.title

        // Progress is set even for NEXT rows, where the bar is hidden.
        holder.progress.progress = item.progress

        if (item.status == WorkingOnItemStatus.NEXT) {
            holder.progress.visibility = View.INVISIBLE
            holder.lottie.visibility = View.VISIBLE
            // Each bind replaces the previous listener, so a recycled holder always votes for the
            // item currently bound to it.
            holder.lottie.setOnClickListener {
                // A local flag of "1" under the item id blocks repeat votes on this device. It is
                // written on tap and set to "0" if the vote fails.
                if (LocalStorage.get(holder.view.context!!, item.id) == "1") {
                    Toast.makeText(holder.view.context!!, "Hey, you already voted! \uD83E\uDD26", Toast.LENGTH_SHORT).show()
                } else {
                    // The count is raised locally at once, for example 4 likes shows "5 votes";
                    // the item itself is not changed, so a rebind shows the old count until the
                    // next fetch.
                    holder.progressText.text = "${item.likes + 1} votes"
                    holder.lottie.playAnimation()
                    LocalStorage.store(holder.view.context!!, item.id, "1")
                    WorkingOnClient.vote(item)
                        .subscribe({ }, { LocalStorage.store(holder.view.context!!, item.id, "0") })
                }
            }
            // This is the count shown before any tap; a tap overwrites it.
            holder.progressText.text = "${item.likes} votes"


        } else {
            holder.progress.visibility = View.VISIBLE
            holder.lottie.visibility = View.GONE
            // A progress of 40 shows as "40%".
            holder.progressText.text = "${item.progress}%"

        }
        // The background is set on every bind, so a recycled row never keeps the color of its
        // previous status.
        holder.view.setBackgroundColor(getBackgrounColor(holder.view.context, item.status))

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkingOnItemViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.working_on_item, parent, false)
        return WorkingOnItemViewHolder(view)
    }

    companion object {
        /**
         * This is the same callback passed to the ListAdapter constructor.
         */
        val differ: DiffUtil.ItemCallback<WorkingOnItem>
            get() = Differ

        private val Differ = object : DiffUtil.ItemCallback<WorkingOnItem>() {
            // Items are matched by title; contents also compare likes, progress and status, so a
            // changed count or progress is rebound.
            override fun areContentsTheSame(oldItem: WorkingOnItem, newItem: WorkingOnItem): Boolean =
                oldItem.title == newItem.title && oldItem.likes == newItem.likes &&
                    oldItem.progress == newItem.progress && oldItem.status == newItem.status
            // Because identity is the title, two items with the same title count as one row, and
            // renaming an item shows as a removal plus an insertion.
            override fun areItemsTheSame(oldItem: WorkingOnItem, newItem: WorkingOnItem): Boolean = oldItem.title == newItem.title
        }
    }
}
