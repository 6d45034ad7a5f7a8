/*
 * Shows a vertical list of items fetched from WorkingOnClient, with a spinner until the first load
 * finishes. onCreateView builds the views once and reuses the cached root later, wiring the
 * RecyclerView to a WorkingOnItemsAdapter and seeding its recycled pool with three asynchronously
 * inflated holders. Each onResume fetches again, sorts the items and submits them to the adapter;
 * an error hides the whole root view.
 */
package com.torvavo.moko.android.components.navigation.workingon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.crashlytics.android.Crashlytics
import com.torvavo.moko.R
import com.torvavo.moko.android.patch.ReactiveFragment
import com.torvavo.moko.extension.asyncInflate

class WorkingOnFragment : ReactiveFragment() {
    internal var rootView : View? = null
    private lateinit var workingOnList: RecyclerView
    internal lateinit var loadingView: ProgressBar

    private val workingAdapter = WorkingOnItemsAdapter()

    internal var loaded = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning the cached root means the views, adapter and pool seeding are set up only
        // once, and the lateinit fields stay valid on later calls.
        if (rootView != null) return rootView!!
        rootView = inflater.inflate(R.layout.working_on_fragment, container, false)
        workingOnList = rootView!!.findViewById(R.id.workingOnList)
        loadingView = rootView!!.findViewById(R.id.progressBar)



        workingOnList.run {
            adapter = workingAdapter

            // Pre-inflate item views in the background and put them into the recycled view pool
            asyncInflate(context, R.layout.working_on_item, 3)
                .map { WorkingOnItemsAdapter.WorkingOnItemViewHolder(it) }
                .subscribe(recycledViewPool::putRecycledView)
                .let { disposeOnDestroy(it) }

            setHasFixedSize(true)

            isNestedScrollingEnabled = false

            layoutManager = LinearLayoutManager(context).apply {
                // vertical orientation
                setOrientation(RecyclerView.VERTICAL)

            }
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()

        fun loadComplete() {
            loadingView.visibility = View.GONE
            loaded = true
        }

        // The spinner appears only until a fetch first completes or emits, so later resumes
        // refresh without it.
        if (!loaded) loadingView.visibility = View.VISIBLE

        // Both completion and each emission call loadComplete, and the subscription is disposed on
        // pause, so every resume starts a fresh request.
        WorkingOnClient.fetchItems()
            .doOnComplete { loadComplete() }
            .subscribe(
                {
                    loadComplete()
                    workingAdapter.submitList(
                        it.sortedWith(compareBy<WorkingOnClient.WorkingOnItem> { it.status.order }
                            .thenByDescending { it.likes }))
                },
                {
                    // The view changes go through handler.post, while the exception is reported to
                    // Crashlytics directly.
                    handler.post {
                        rootView?.visibility = View.GONE
                        loadComplete()
                        it.printStackTrace()
                    }
                    Crashlytics.logException(it)
                }).let { disposeOnPause(it) }
    }
}
