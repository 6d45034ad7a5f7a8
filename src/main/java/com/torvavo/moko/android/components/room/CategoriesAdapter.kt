/*
 * Shows each Room category as a tappable row and keeps one selected category. A tap goes through
 * setSelected, which stores the choice, passes it to onCategorySelected, then rebinds all rows so
 * onBindViewHolder can move the highlight. The selection state lives only in this adapter.
 */
package com.torvavo.moko.android.components.room

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.torvavo.moko.R

class CategoriesAdapter(val onCategorySelected: (Room.Category) -> Unit) : RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder>() {

    override fun getItemCount(): Int {
        return Room.categories.count()
    }

    /**
     * Starts at index 0, which is Room.all; onCategorySelected is not called for this initial
     * value, only on later setSelected calls.
     */
    private var selected: Room.Category = Room.categories[0]

    override fun onBindViewHolder(viewHolder: CategoryViewHolder, position: Int) {
        val categoryAt = Room.categories[position]
        viewHolder.titleView.text = categoryAt.title
        viewHolder.view.setOnClickListener {
            setSelected(categoryAt)
        }

        // Rows and selection both come from Room.categories, so the same instances compare equal;
        // INVISIBLE rather than GONE keeps the row's space when the highlight moves away.
        if (categoryAt == selected) {
            viewHolder.backgroundView.visibility = View.VISIBLE
            viewHolder.titleView.setTextColor(Color.parseColor("#444444"))
        } else {
            viewHolder.backgroundView.visibility = View.INVISIBLE
            viewHolder.titleView.setTextColor(Color.parseColor("#ffffff"))
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.room_category, viewGroup, false) as ConstraintLayout
        return CategoryViewHolder(view)
    }

    fun setSelected (category: Room.Category) {
        selected = category
        onCategorySelected(category)

        // Every row is rebound because both the old and the new selected row need their colours
        // redrawn.
        this.notifyDataSetChanged()
    }

    class CategoryViewHolder(val view: ConstraintLayout) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.title)
        val backgroundView: CardView = view.findViewById(R.id.background)
    }
}
