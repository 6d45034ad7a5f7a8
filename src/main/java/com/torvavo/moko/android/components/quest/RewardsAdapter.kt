/*
 * Shows a quest's rewards as RecyclerView cards, one per UserRewardProgress. Each bind first hides
 * every optional view, then takes one of two branches. For a captured reward it shows the photo
 * from Firebase Storage, the answer and a completed label. Otherwise it clears the image and shows
 * the experience, energy and character-mutation icons. Items are diffed by their toString text,
 * and a position counter such as 2/3 appears only when there is more than one item.
 */
package com.torvavo.moko.android.components.quest

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.card.MaterialCardView
import com.google.firebase.storage.FirebaseStorage
import com.torvavo.moko.GlideApp
import com.torvavo.moko.R
import com.torvavo.moko.extension.Log
import com.torvavo.moko.extension.orElse

import de.hdodenhof.circleimageview.CircleImageView

class RewardsAdapter : ListAdapter<RewardsAdapter.UserRewardProgress,
        RewardsAdapter.ViewHolder>(differ) {

    companion object {

        /**
         * Both checks compare toString text, so item identity and content are judged by the same
         * string.
         */
        val differ = object : DiffUtil.ItemCallback<UserRewardProgress>() {
            override fun areContentsTheSame(oldItem: UserRewardProgress, newItem: UserRewardProgress): Boolean {
                return oldItem.toString() == newItem.toString()
            }

            override fun areItemsTheSame(oldItem: UserRewardProgress, newItem: UserRewardProgress): Boolean {
                return oldItem.toString() == newItem.toString()
            }

        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val reward = getItem(position)
        // A single reward needs no counter; otherwise the position is shown one-based, so position
        // 0 of 3 shows 1/3.
        if (itemCount == 1) {
            holder.imagePlaceholder.visibility = View.GONE
        } else {
            holder.imagePlaceholder.visibility = View.VISIBLE
            holder.imagePlaceholderTextView.text = "${position + 1}/$itemCount"
        }

        // Holders are recycled, so every optional view is reset to GONE before this item decides
        // what to show.
        holder.completed_view.visibility = View.GONE
        holder.energy_container_view.visibility = View.GONE
        holder.expView.visibility = View.GONE
        holder.captureName.visibility = View.GONE

        holder.mutationViews.forEach { it.visibility = View.GONE }
        // A capture means the reward has been earned, so its stored photo is shown instead of the
        // reward amounts.
        reward.resolved?.let {
            // photoUrl is used as a Storage path, and Glide loads it center-cropped with a
            // cross-fade.
            val reference = FirebaseStorage.getInstance()
                    .getReference(it.photoUrl)
            GlideApp.with(holder.itemView.context)
                    .load(reference)
                    .centerCrop()
                    .encodeQuality(60)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imageView)
            // Capitalises only the first character, so cat becomes Cat.
            holder.captureName.text = it.answer.replaceFirstChar { it.uppercase() }
            holder.completed_view.visibility = View.VISIBLE
            holder.captureName.visibility = View.VISIBLE
        }.orElse {
            // Cancels any pending load from an earlier bind so a recycled holder does not later
            // receive an old photo.
            GlideApp.with(holder.itemView.context).clear(holder.imageView)
            holder.imageView.setImageResource(android.R.color.transparent)
            if (reward.reward.experience > 0) {
                holder.expView.text = "+ ${reward.reward.experience} EXP"
                holder.expView.visibility = View.VISIBLE
            } else {
                holder.expView.visibility = View.GONE
            }
            if (reward.reward.energy > 0) {
                holder.energyView.text = "+" + reward.reward.energy
                holder.energy_container_view.visibility = View.VISIBLE
            } else {
                holder.energy_container_view.visibility = View.GONE
            }
            // This only logs; the extra mutations are dropped by take below instead of indexing
            // past the icon slots.
            if (holder.mutationViews.size < reward.reward.characterMutation.size) { //Should not happen
                Log.e("RewardsAdapter", "Template contains fewer mutation holders than necessary " +
                        "(Views: ${holder.mutationViews.size} Mutation: " +
                        "${reward.reward.characterMutation.size})")
            }
            // Shows one icon per mutation in order, up to the number of icon slots, so three
            // mutations with two slots show two icons.
            reward
                    .reward
                    .characterMutation
                    .take(holder.mutationViews.size)
                    .mapIndexed { i, mutation ->
                        holder.mutationViews[i].apply {
                            setImageResource(
                                    mutation.characters.iconResource())
                            visibility = View.VISIBLE
                        }
                    }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater
                .inflate(R.layout.rewards_tab, parent, false) as
                ConstraintLayout
        return ViewHolder(view)
    }

    /**
     * A reward paired with the capture that earned it, or null when it has not been captured yet.
     */
    class UserRewardProgress(val reward: QuestReward, val resolved: QuestCapture? = null)

    class ViewHolder(val view: ConstraintLayout) : RecyclerView.ViewHolder(view) {

        val expView: TextView = view.findViewById(R.id.experience_view)
        val energyView: TextView = view.findViewById(R.id.energy_view)
        val energy_container_view: LinearLayout =
                view.findViewById(R.id.energy_container_view)

        /**
         * Collects only the direct CircleImageView children of the character_mutations group, in
         * layout order; these are the mutation icon slots.
         */
        val mutationViews : List<CircleImageView> = view.findViewById<ViewGroup>(R.id.character_mutations)
                .run { (0 until childCount).map { getChildAt(it) } }
                        .filterIsInstance<CircleImageView>()

        val imagePlaceholder: MaterialCardView = view.findViewById(R.id.quest_image_placeholder)
        val imagePlaceholderTextView: TextView = view.findViewById(R.id.quest_image_placeholder_textview)
        val imageView : ImageView = view.findViewById(R.id.quest_image)
        val completed_view : TextView = view.findViewById(R.id.completed_view)
        val captureName: TextView = view.findViewById(R.id.quest_image_name)

    }

}
