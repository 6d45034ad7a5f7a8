/*
 * Builds one random chat line for a user from an opener, a body and a trailing emoji, joined by
 * spaces. The message lists hold underscore-wrapped placeholder tokens. get assembles the raw
 * line, and process then swaps each token for a value taken from the user, the clock or a random
 * pick from the helper lists. The body pool joins the aggregated all property with the list for
 * the current part of the day. Apart from the fixed lists, nothing is kept between calls.
 */
package com.torvavo.moko.components.say

import com.torvavo.moko.Clock
import com.torvavo.moko.Time
import com.torvavo.moko.components.weightedPull
import com.torvavo.moko.android.components.summary.favorites.FavoriteCategory
import com.torvavo.moko.user.User
import kotlin.random.Random

object GreetingsGenerator {
    /**
     * Kotlin templates such as "$FAV_FOOD" splice these constant values into the message strings
     * at compile time, so the lists hold raw tokens like _FAVFOOD_ until process replaces them.
     */
    const val HOUR_OF_DAY = "_HOUROFDAY_"
    const val NAME = "_NAME_"
    const val FAV_FOOD = "_FAVFOOD_"
    const val TIME_OF_DAY = "_TIMEOFDAY_"
    const val FRUIT = "_FRUIT_"
    const val ENTERTAINMENT = "_ENTERTAINMENT_"
    const val PRODUCTIVE_TASK = "_PRODUCTIVETASK_"
    const val RANDOM_INT = "_RANDINT_"
    const val SOCIAL_NETWORK = "_SOCIALNETWORK_"

    /**
     * Picked with random(), which is uniform, so Reddit, listed twice, comes up 2 times in 10
     * while each other network comes up 1 time in 10.
     */
    private val social_networks = listOf(
        "Instagram", "Pintrest", "Reddit", "Reddit", "Tumblr", "4chan", "Youtube", "Facebook", "Snapchat", "TikTok"
    )
    /**
     * timeOfDayMessage selects one of these lists and get adds it to the body pool, so each line
     * can only appear during its own part of the day.
     */
    object TimeOfDayMessages {
        val morning = listOf(
            "How was your sleep?",
            "Rise and shine!",
            "Time to kick some ass!",
            "Time to become cereal killer!",
            "What are your plans for the day?",
            "New day, new plans!",
            "It's a new day!",
            "Don't forget to take some photos for me!",
            "Let's go for a walk today, okay?",
            "So, what are we doing today?",
            "Are you going out today?",
            "Every morning requires good breakfast!",
            "Let's eat something!",
            "Let's have some $FAV_FOOD!",
            "Time for $FAV_FOOD?",
            "Every day is $FAV_FOOD day!",
            "I'd love to have $FAV_FOOD for breakfast!",
            "$FAV_FOOD a day will keep doctors away?",
            "Our plan for the day - have $FAV_FOOD!",
            "Let's get ready for the day!",
            "Today is going to be a busy day!",
            "Ready for the day?",
            "Let's get the day started!",
            "My plan for the day is $ENTERTAINMENT, $ENTERTAINMENT and $ENTERTAINMENT!",
            "Today I am making $FRUIT ice-cream!",
            "What are you up to today?",
            "Don't forget to feed me breakfast!",
            "I... need... breakfast...",
            "Breakfast time!",
            "Bacon pancakes! Making bacon pancakes!",
            "Let's have some $FAV_FOOD for breakfast!",
            "$FAV_FOOD is the way to start the morning!",
            "Let's go back to sleep...",
            "Time to... Go back to sleep!",
            "My day will be full of $ENTERTAINMENT today!")
        val afternoon = listOf(
            "How is your day going?",
            "Is it lunch time yet?",
            "I smell lunchtime!",
            "Can we have $FAV_FOOD for lunch?",
            "Let's go outside?",
            "Every afternoon needs a walk in a park!",
            "Don't forget to feed me lunch!",
            "I am hungry...",
        )
        // The _SOCIALNETWORK_ token in these lines is filled from social_networks when process
        // runs.
        val evening = listOf(
            "I love evenings!",
            "Evenings are better when you are around :)",
            "How was your day?",
            "You know what's the best to do after work or school? Nothing - just be a potato.",
            "That was a long day!",
            "I spend all day on $SOCIAL_NETWORK! How was yours?",
            "Is it time for dinner?",
            "Dinner time! Is it going to be $FAV_FOOD?",
            "Dinner time! Let's have some $FAV_FOOD?",
            "I like evenings - so calm!",
            "I like to read some books in the evening...",
            "🤫🤫🤫🤫 I am going to sleep soon!",
        )
        // "${HOUR_OF_DAY}AM" needs the braces, because without them Kotlin would read
        // HOUR_OF_DAYAM as one different name.
        val night = listOf(
            "Knock-knock. Who is there? Nobody. Because I am sleeping!",
            "🤫🤫🤫🤫 Moko is sleeping!",
            "Why are you not sleeping yet?",
            "Unable to sleep?",
            "Can't fall asleep?",
            "What are you doing up so late?",
            "I just woke up...",
            "I am sleeping... What's up...?",
            "I am still sleeping... What do you want to show me?",
            "*yawn*",
            "$NAME never sleeps?",
            "$NAME, it's late... Let's go sleep!",
            "Why you so active at night?",
            "What's so important you waking me up for?",
            "Is it time for $FAV_FOOD?",
            "Why are you up so late? $ENTERTAINMENT?",
            "Shaking phone when I am sleeping? Mean!",
            "It's so dark at night...",
            "I like seeing stars at night!",
            "Is it full moon tonight?",
            "Moko is a vampire! I also don't sleep at night!",
            "Be careful - I become a monster at full moon!",
            "Why are you so busy at night?",
            "... *yawn*",
            "*yawn* hey...",
            "So late! Why are you not sleeping yet?",
            "Go sleep already!",
            "Waking up at ${HOUR_OF_DAY}AM to eat $FAV_FOOD?",
            "Why are you up at ${HOUR_OF_DAY}AM!?",
            "Let me sleep... I'm so sleeeeeepyy....",
            "It's so late! Did you miss me?",
            "Can't sleep without seeing me?",
            "Aw, you miss me even at night!",
            "$NAME, oh my god. It's $HOUR_OF_DAY o'clock! Let me sleep...",
        )
    }

    /**
     * These lines are used only as openers, with weight 1 in starters.
     */
    val time = listOf(
        "It's $HOUR_OF_DAY o'clock already?",
        "Time flies fast, it's $HOUR_OF_DAY o'clock already!",
        "Wow, it's $HOUR_OF_DAY  o'clock already!",
        "Is it $HOUR_OF_DAY o'clock already?",
        "Is it $HOUR_OF_DAY o'clock?",
        )
    /**
     * Seven of the 21 entries are empty, so about one line in three ends with no emoji and only a
     * trailing space.
     */
    private val emoji = listOf("😀", "😁", "😂", "🤣", "😃", "😄", "😅", "😆", "😊", "😋", "😎", "😗", "😺", "😛", "", "", "", "", "", "", "")
    /**
     * Runs every replacement in a fixed order over the whole assembled line. Each token's value is
     * computed once and written into every occurrence, so a message with three _ENTERTAINMENT_
     * tokens shows the same pick three times.
     */
    private fun process(msg: String, user: User): String {
        var ret = msg;
        ret = replace(ret, NAME) { user.name }
        ret = replace(ret, TIME_OF_DAY) { Time.ofTheDay().toString() }
        // first boosted fruit favorite, otherwise a default food
        ret = replace(ret, FAV_FOOD) { user.interests.firstOrNull { it.category == FavoriteCategory.FRUIT && it.boost.any { it.boostPercentage > 0 } }?.name?.lowercase() ?: "donuts" }
        ret = replace(ret, ENTERTAINMENT){ ActivitiesGenerator.procrastinations.random() }
        ret = replace(ret, FRUIT){ Food.fruits.random() }
        ret = replace(ret, PRODUCTIVE_TASK){ ActivitiesGenerator.actions.random() }
        ret = replace(ret, SOCIAL_NETWORK){ social_networks.random() }
        // The upper bound of nextInt is exclusive, so the number is 1 to 6.
        ret = replace(ret, RANDOM_INT){ Random.nextInt(1, 7).toString() }
        ret = replace(ret, SOCIAL_NETWORK){ social_networks.random() }
        ret = replace(ret, HOUR_OF_DAY) { Clock.nowLocal().hourOfDay().asString }

        return ret;
    }

    /**
     * with() is evaluated before the search, so each lambda runs even when its token is absent.
     * The true argument makes matching ignore case, so _name_ is replaced as well.
     */
    private fun replace(text: String, what: String, with: () -> String): String {
        return text.replace(what, with(), true)
    }

    /**
     * "Good $TIME_OF_DAY!" is listed twice among the 28 entries, so it has a 2 in 28 chance
     * whenever this list is the one pulled.
     */
    private val greetings = listOf(
        "Good $TIME_OF_DAY!",
        "Good $TIME_OF_DAY!",
        "Wow, is it $TIME_OF_DAY already?!",
        "What a beautiful $TIME_OF_DAY!",
        "$TIME_OF_DAY!",
        "Time flies so fast, it's $TIME_OF_DAY!",
        "Hey!",
        "Hey, $NAME!",
        "Ola, $NAME!",
        "Ola!",
        "Ahoy!",
        "Yo, $NAME!",
        "Sup, $NAME!",
        "Long time!",
        "Hello, $NAME",
        "Hello!",
        "Hey,",
        "It's $TIME_OF_DAY!",
        "What's cooking good looking?",
        "Oh, it's you!",
        "Oh, hai!",
        "You know what?",
        "$NAME!",
        "Hello dear $NAME!",
        "Oh, hello!",
        "Hey there!",
        "Hey, breathtaking $NAME!",
        "Knock-knock?",
    )

    /**
     * Unknown maps to an empty list, so in get the body then comes only from all.
     */
    fun timeOfDayMessage(tod: Time.TimeOfDay) = when(tod) {
        Time.TimeOfDay.Morning -> TimeOfDayMessages.morning
        Time.TimeOfDay.Afternoon -> TimeOfDayMessages.afternoon
        Time.TimeOfDay.Evening -> TimeOfDayMessages.evening
        Time.TimeOfDay.Night -> TimeOfDayMessages.night
        Time.TimeOfDay.Unknown -> listOf()
    }
    /**
     * Built again on every read, so the food messages are generated afresh each time.
     */
    val all get() = FoodMessages.generateFoodMessages() + RandomActions.all + ClothingMessages.all + Jokes.all + MediaReferences.all

    /**
     * Each list is paired with the Int weight handed to weightedPull, and get draws one string
     * from the list it returns. The single empty string gives a line with no opener, and that line
     * then begins with the joining space.
     */
    private val starters = listOf(
        greetings to 2,
        listOf("") to 10,
        time to 1
    )
    /**
     * Returns the same one-entry list for any happy value. Here %s is a format slot for the
     * caller, not a token that process replaces.
     */
    fun weather(happy: Float): List<Pair<Float, String>>{
        return listOf(
            0.1f to "Oh no, it's so %s outside!"
        )
    }
    /**
     * Joins opener, body and emoji with single spaces before any token is replaced, so one process
     * pass fills tokens from all three parts. For example, "Hey, _NAME_!" + " " + "Is it time for
     * _FAVFOOD_?" + " " + "😊" becomes "Hey, <name>! Is it time for donuts? 😊" for a user with no
     * boosted fruit interest.
     */
    fun get(user: User): String {
        return process(weightedPull(starters).random() + " " + (all + timeOfDayMessage(Time.ofTheDay())).random() + " " + emoji.random(), user)
    }

    /**
     * These are the random pools for the _ENTERTAINMENT_ and _PRODUCTIVETASK_ tokens. Duplicates
     * are drawn like any other entry, so TikTok, Reddit and Instagram, each listed twice among 26,
     * come up twice as often as single entries.
     */
    object ActivitiesGenerator {
        val procrastinations = listOf(
            "Pinterest",
            "TikTok",
            "Fashion Youtube Videos",
            "lots of Reddit",
            "some Netflix",
            "watch some memes",
            "the Internet",
            "Instagram",
            "TikTok",
            "Reddit",
            "Instagram",
            "Reddit",
            "4chan",
            "Tumblr",
            "Facebook",
            "Apex Legends",
            "League of Legends",
            "Overwatch",
            "VRChat",
            "Youtube",
            "Fortnite",
            "Spotify",
            "Anime",
            "TV",
            "Netflix",
            "Coffee"
        )
        /**
         * There are 42 entries, and "annoy you", "play with you" and "do some work" each appear
         * twice, so each has a 2 in 42 chance per draw.
         */
        val actions = listOf(
            "annoy you",
            "play some Steam games",
            "collect energy",
            "browse some more Instagram",
            "do some DIY",
            "see how you are doing",
            "see you",
            "see what you are up to",
            "annoy you",
            "be near you and do nothing",
            "be lazy",
            "count the pixels on your screen",
            "listen to some Spotify",
            "have a quick nap",
            "study",
            "cook some of my special food",
            "play with you",
            "have some tea",
            "clean my room",
            "have some food",
            "read a book",
            "do some work",
            "go outside",
            "have some coffee",
            "have a rest",
            "have a bath",
            "go to a park",
            "be productive",
            "eat!!",
            "see your lovely face",
            "relax",
            "organize my room",
            "organize megabytes",
            "go to sleep",
            "do something productive!",
            "annoy Siri",
            "kick some ass!",
            "do some yoga",
            "do some exercise",
            "go to gym",
            "play with you",
            "do some work")
    }

}
