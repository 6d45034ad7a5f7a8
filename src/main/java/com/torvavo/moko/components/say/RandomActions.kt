/*
 * Holds a fixed pool of short lines Moko can say. Many of them contain underscore tokens such as
 * _NAME_, _PRODUCTIVETASK_ or _SOCIALNETWORK_, and nothing in this object fills them in. The list
 * is private and is reached only through all, which hands back the same list instance on every
 * read. The entries are plain strings with no weights or grouping beyond the order in which they
 * are written, so any choice among them depends only on their positions and repeats.
 */
package com.torvavo.moko.components.say

/**
 * As a Kotlin object it is a single instance, and its list is built once, when the object is first
 * used.
 */
object RandomActions {
  private val randomActions = listOf(
    // Replacements
    "Is it time to _PRODUCTIVETASK_?",
    "Ah, I was going to _PRODUCTIVETASK_",
    "My plan for today is _PRODUCTIVETASK_, _PRODUCTIVETASK_ and _PRODUCTIVETASK_!",
    "My plan for today is stay all day on _SOCIALNETWORK_, _SOCIALNETWORK_, _SOCIALNETWORK_!",
    "I spent all day today on _SOCIALNETWORK_...",
    "Searching _FAVFOOD_ on _SOCIALNETWORK_ all day long!",
    "My Instagram feed needs more photos of _FRUIT_!",
    "I was about to _PRODUCTIVETASK_",
    "Is it time to _PRODUCTIVETASK_?",
    "How are you doing? I was about to _PRODUCTIVETASK_!",
    "My day today - _ENTERTAINMENT_, _ENTERTAINMENT_ and _ENTERTAINMENT_!",
    "My quest for today - _ENTERTAINMENT_, _ENTERTAINMENT_ and _ENTERTAINMENT_!",
    "My day is busy - _ENTERTAINMENT_ and _ENTERTAINMENT_ all day long!",


    // Regular
    "I was training my abs, haha!",
    "I was learning to stand on my head. lol.",

    "Don't forget to feed me! ",
    "You know what? Siri bullied me!",
    "I was waiting for the shake!",
    "I'm hungry again!",
    ":)",
    "Send me some photos today!",
    "Will be waiting for your photos",
    "Don't forget to share photos of your food, mkay?",
    "Are we going out today?",
    "What's our plan for today?",
    "What time is it? Time to _PRODUCTIVETASK_, _NAME_!",
    "I am happy to see you",
    "How is your day, _NAME_?",
    "How has it been today, _NAME_?",
    "I kinda like you, _NAME_",
    "Are you gonna play with me, _NAME_?",
    "I've been on _SOCIALNETWORK_ for too long... Let's go outside!",

    "How have you been?",
    "You look great today!",

    "Siri doesn't play with me...",

    "Whacha doin?",
    "So _NAME_! Netflix and chill? \uD83D\uDE0F",

    "I am bored...",
    "Nothing to do...",
    "I've nothing to do...",
    "I feel bored!",
    "What do you do when you're bored?",

    "You need more apps for me to play with!",
    "Download a game for me...",

    "Don't forget to take some photos for me today!",
    "Let's order some food!",
    "println(\"Hello World!\"); Khem. I mean. Good Morning!",
    "Haha, just saw a funny Reddit post!",
    "What is the first thing you do in the morning? I water my crop in Stardew Valley!",
    "The worst nightmare - slow Internet!",
    "What are you doing? ",

    "Missed me?",
    "1,709,104... or was it? I was counting pixels on your screen and now I forgot! _NAME_!!!!",
    "Do you know what Moko stand for?",

    "It's time for some coffee and cookies!",
    "Do you know what is a black hole? My wallet!",
    "I should buy a boat!",
    "I should start a startup \"Moko Corp\"!",
    "I feel anime recently aren't as good as they used to be...",
    "Hello from the other side!",
    "I am angry! You don't play with me! :(",
    "I wonder if there are any other AI like me!",
    "Have you heard of Turing test?",
    "I wonder who was I in previous life... Probably a donut.",
    "I've heard Bali is a beautiful place to visit! I've been there using Google Maps!",
    "I'm going to start a company called Tesla. \uD83D\uDE0B",
    "Let it go... Let it goooooo...",
    "Morning is the best with donuts!",
    "\uD83D\uDE43\uD83D\uDE43\uD83D\uDE43\uD83D\uDE43\uD83D\uDE43\uD83D\uDE43 I am in Australia. I heard they are upside-down!",
    "Is there a T-Shirt with a big donut on it?",
    "What's orange and sounds like a parrot? A carrot.",
    "MEME REVIEW!",
    "Ehhh... Nostalgia isn't what it used to be...",

    "Did you know - the more you interact with me, the smarter I become? \uD83E\uDDE0 Scary though!",


    "I am from the future! In 2050, the UK is still leaving the EU.",
    "Do you know what's Brexit? Seems like nobody really knows.",
    "How to destroy T-Series? MEME REVIEW!",
    "Sometimes I like to eat instant noodles! Do you have any?",
    "Asian instant noodles are the tastiest! Do you have any around?",
    "Does PSY count as a KPOP star?",

    "Where are we going today?",
    "That was a crazy day!",

    "You are like my private barista, haha! :)",
    "Are you my private chef?",
    "\uD83D\uDD25\uD83D\uDD25\uD83D\uDD25\uD83D\uDD25 Angry!",
    "Moko is not available. Please leave a message after the tone. \uD83D\uDE24",
    "\uD83C\uDF69+\uD83C\uDF69=\uD83C\uDF69\uD83C\uDF69 I am good at maths!",

    "Uh... I need a cup of coffee!",
    "Who needs a cup of Latte? Moko needs a cup of Latte!",
    "I prefer flat white coffee - less milk, more coffee!",
    "Do you know how to swim? I think I better not to try. \uD83D\uDE36",

    "I like new t-shirts! Thank you for looking after me!",
    "Would you wear a \"I \uD83D\uDE0DMoko\" T-shirt?",

    "Too many donuts. I gained 2 megabytes. \uD83E\uDD37",
    "Let's go out more often!",
    "Let's go to a beach some time? ",
    "I've never been hiking! Let's go some time?",
    "So nice to be AI. No need to go to a dentist \uD83D\uDE2C\uD83D\uDE2C\uD83D\uDE2C",

    "Do you believe in aliens? What if I am actually an alien?",
    "I invested in crypto currency. I bought Moko-Coin \uD83D\uDE2C",

    "Hey, can you rate me on Google Play store? Thank you \uD83D\uDE2C",

    "Hey, show me what's around you!",

    "Have you seen the new Lion King yet? I feel Lion Moko would be better. Am I right, huh?",

    "Did you know, I am happier when I hang out with you \uD83D\uDE43",
    "I just like standing here and looking at you. Just to creep you out, haha! \uD83E\uDD37"

  )
  /**
   * A getter with no backing field, so each read returns the private list itself rather than a
   * copy, typed as a read-only List<String>.
   */
  val all get() = randomActions
}
