/*
 * Gathers the eight subreddit presentables into a single read-only list of Triggerable values, in
 * the order written.
 */
package com.torvavo.moko.components.presentations.reddit

import com.torvavo.moko.components.trigger.Triggerable

object AllRedditPresentables {
    val all: List<Triggerable> = listOf(
        AwwSubreddit,
        AnimeMemesSubreddit,
        ShowerToughtsSubreddit,
        TILSubreddit,
        ELISubreddit,
        MeIRLSubreddit,
        MemesSubreddit,
        ApexSubreddit
    )
}
