/*
 * Holds a fixed list of one-line jokes that GreetingsGenerator.all adds to the body pool of each
 * generated line. general is exposed again as all, the name that the aggregator reads.
 */
package com.torvavo.moko.components.say

import com.torvavo.moko.components.say.GreetingsGenerator.NAME

object Jokes {
    /**
     * Some entries embed the _NAME_ token through the imported constant. The token stays literal
     * here and is filled with the user's name only when GreetingsGenerator.process runs on the
     * assembled line.
     */
    val general = listOf(
        "Haha, just read on Reddit - Why do seagulls fly over the sea? Because if they flew over the bay they'd be Bagels.",
        "What’s the best thing about Switzerland? Well the flag’s a big plus!",
        "$NAME, why do you never see hippos hiding in trees? Because they're very good at it! Haha",
        "When you look really closely, all mirrors look like eyeballs.",
        "What's the difference between a good joke and a bad joke timing.",
        "Comrade $NAME, did you know communism jokes aren't funny unless everyone gets them? Haha",
        "Before your criticize someone, walk a mile in their shoes. That way, when you do criticize them, you're a mile away and have their shoes.",
        "Siri said to me yesterday: \"what rhymes with orange\" I said: \"No it doesn't\"",
        "People in Dubai don't like the Flintstones... But people in Abu Dhabi do!",
        "Shake-shake. Who is there? MOKO! 😅😅"
        )
    val all = general
}
