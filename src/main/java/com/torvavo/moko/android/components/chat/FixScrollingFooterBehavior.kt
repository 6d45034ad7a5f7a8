/*
 * Coordinator behavior for a scrolling view placed below an AppBarLayout. On each app bar change,
 * it sets the view's bottom padding from the app bar's scroll range plus its current top. The
 * first dependency is cached for the padding math, while positioning is left to the inherited
 * ScrollingViewBehavior.
 */
package com.torvavo.moko.android.components.chat

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

class FixScrollingFooterBehavior : AppBarLayout.ScrollingViewBehavior {
    constructor() : super()
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    private var appBarLayout: AppBarLayout? = null

    /**
     * Needs appBarLayout to be set first; onDependentViewChanged assigns it before calling this.
     * Example: with a scroll range of 200 px, a top of 0 gives 200 and a top of -200 gives 0.
     */
    private fun calculateBottomPadding(appBarLayout: AppBarLayout?): Int {
        return appBarLayout!!.totalScrollRange + appBarLayout.top;
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        // Only the first dependency seen is kept and used for padding. This behavior depends on
        // app bars only, so the dependency is one.
        if (this.appBarLayout == null) {
            this.appBarLayout = dependency as AppBarLayout
        }

        val result = super.onDependentViewChanged(parent, child, dependency)
        val requiredBottomPadding = calculateBottomPadding(this.appBarLayout)
        // Comparing first skips setPadding and requestLayout when the padding is already right, so
        // frames with no change trigger no extra layout request.
        val requiresUpdate = requiredBottomPadding != child.paddingBottom
        if (requiresUpdate) {
            child.setPadding(
                child.paddingLeft,
                child.paddingTop,
                child.paddingRight,
                requiredBottomPadding
            );
            child.requestLayout();
        }
        // Returns true if the inherited behavior moved the child or the padding changed, telling
        // CoordinatorLayout that the child changed.
        return result || requiresUpdate
    }
}
