/*
 * Turns photo-labeling results into quest outcomes and into the chat replies shown to the user.
 * resolve labels an image, merges web and label suggestions by confidence, picks a popular guess,
 * and checks it against the quest's answers through selectCorrectAnswer_v2. It then calls one of
 * the caller's callbacks and writes a QuestGuess record to the user's quest_log collection in
 * Firestore. The reply builders put an article before the item, wrap it in coloured HTML font
 * tags, collect template sentences, drop the ones whose given condition comes back null, and pick
 * one at random.
 */
package com.torvavo.moko.android.components.quest

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.torvavo.moko.Clock
import com.torvavo.moko.Time
import com.torvavo.moko.android.ml.PhotoLabeling
import com.torvavo.moko.extension.head
import com.torvavo.moko.extension.given
import com.torvavo.moko.extension.random
import com.torvavo.moko.user.blockingUser
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.math.absoluteValue

object QuestResover {
	/**
	 * Only suggestions scoring strictly above this value count as certain in
	 * selectCorrectAnswer_v2, so a score of exactly 0.98 does not.
	 */
	private const val certaincyThreshold = 0.98
	/**
	 * Compared by exact equality with the lowercased suggestion, so "Blue" is removed but "dark
	 * blue" is kept.
	 */
	private val blacklist = listOf(
			"white", "black", "blue", "red", "pink"
	)
	/**
	 * Public so other code can reuse them; green() uses correctColor and red() uses wrongColor.
	 */
	val correctColor = "#29BBEF"
	val wrongColor = "#f52947"

	/**
	 * The text goes into the tag as it is, without HTML escaping.
	 */
	fun String.green() = "<font color='$correctColor'>$this</font>"
	fun String.red() = "<font color='$wrongColor'>$this</font>"
	/**
	 * Lowercases before wrapping, so "Cat" becomes <font color='#29BBEF'>cat</font>.
	 */
	fun String.correct() = this.lowercase().green()
	/**
	 * Both correct(word) and the extension String.correct() compile to a static method taking one
	 * String, so a different JVM name is needed to avoid a signature clash.
	 */
	@JvmName("correctWord")
	fun correct(word: String) = word.correct()
	fun String.wrong() = this.lowercase().red()

	/**
	 * Looks only at the first letter, so "hour" gets "a" and "unicorn" gets "an"; the word must
	 * not be empty because index 0 is read directly.
	 */
	private fun article(word: String) =
			if (word.lowercase()[0] in listOf('a', 'e', 'i', 'o', 'u')) "an"
			else "a"

	/**
	 * The provided answer is marked as wrong and the required one as correct, each with its own
	 * article; ("Dog", "owl") passes "a <font…>dog</font>" and "an <font…>owl</font>" to the
	 * formatter.
	 */
	private fun formatted(
			providedAnswer: String,
			requiredAnswer: String,
			formatter: (String, String) -> String) =
			formatter(
					article(providedAnswer) + " ${providedAnswer.wrong()}",
					article(requiredAnswer) + " ${requiredAnswer.correct()}"
			)

	private fun formatted(
			correctAnswer: String,
			formatter: (String) -> String) =
			formatter(article(correctAnswer) + " ${correctAnswer.correct()}")

	/**
	 * Inside the lambda, it is already the full phrase with article and markup, so it.uppercase()
	 * also uppercases the tag and article, and replaceFirstChar capitalises the article ("A
	 * <font…").
	 */
	fun getCorrectAnswer(item: String) = formatted(item) {
		// Every template string is built eagerly before one is picked, so all user fields and Time
		// checks are read on every call, including for entries that end up dropped.
		val currentUser = blockingUser
		listOfNotNull(
				"A great photo of $it for this beautiful ${Time.ofTheDay().name.lowercase()}!",
				given(
						"Wo-hoo! You used your last energy point and got it right! This is really $it!",
						blockingUser.dust == 0),
				"Oh, amazing! It's $it - exactly what I wanted!",
				"Check it out! Isn't that $it!",
				"$it! As Keanu would say 'You are breathtaking!'  ♥‿♥",
				"Cool! It looks like $it - thanks!",
				"Haha, I've been waiting for $it - thanks!",
				"Oh, wow! \u2B50\uFE0F${it.uppercase()}\u2B50\uFE0F",
				"Sweet mother of ${it.uppercase()}, haha!",
				"Right, let me see if this really looks like $it... 👀 Yup, $it with all its might! Thanks!",
				"Yes! My ${it.uppercase()}! 🤩",
				"Yey - $it! Thanks ♥‿♥",
				"Oh! ${it.uppercase()} is exactly what I wanted! 🤩",
				"Does ${it.uppercase()} rhythm with POTATO? It does! Thanks!",
				"Hey - is it $it?! Amazing!",
				"${it.replaceFirstChar { it.uppercase() }} makes it the best time of the day!",
				"It looks like $it! I like it!",
				"Do you think this $it will look nice on my Instagram?",
				given("Wow, ${currentUser.name} is finally spending energy points! And I got $it!", currentUser.dust > 50),
				"Wait, wait, wait! This quest was too easy! Everyone has $it in their pockets!",
				given("A cute photo of $it for this beautiful morning!",
						(Time.isMorning())),
				"I think I should make harder quests! $it for your ${currentUser.level} is too easy!",
				"Finally, ${it.replaceFirstChar { it.uppercase() }}! Wuu-hooo! \uD83E\uDD73",
				"${blockingUser.name}, thank you for finishing quests for me! I love $it :)",
				"Thanks, ${blockingUser.name}! 🥇 This $it is what I wanted!",
				"Best ${Time.ofTheDay().toString().lowercase()} ever! Thank you for $it! 😊",
				"You made my ${Time.ofTheDay().toString().lowercase()}! It's $it! 😊",
				"Dear diary, this ${Time.ofTheDay().toString().lowercase()} I received a photo of $it! \u263A\uFE0F",
				"Another successful quest! Thank you for $it! 😚 ",
				"Those quests help me to remember my memories the AI world! Thank you for $it!",
				"$it reminds me of my home at AI world! I will tell you about it some day... ",
				given("${it.replaceFirstChar { it.uppercase() }} that really makes me happy! Exactly what I expected from my dear Patreon supporter! 😉", blockingUser.tags.patron)
		).random()!!
	}

	/**
	 * Uses the same mechanism as getCorrectAnswer with a different pool; conditional entries
	 * depend on energy, affection, weekday and time of day, so the pool size changes with the
	 * moment.
	 */
	fun getGenericCaptureAnswer(item: String) = formatted(item) {
		val currentUser = blockingUser
		listOfNotNull(
				given("Hoho, you spent your last energy for $it! That makes me happy!",
						blockingUser.dust == 0),
				"Hm.... is it really $it? Looks like it! \uD83D\uDE42",
				"Cool! It looks like $it! Always wanted to see one!",
				"Dear diary, today I saw $it - nice! 😲",
				"Oh, wow! $it! I read a Wikipedia article about it!",
				"Hmm, it kind of looks like $it! Am I correct?",
				"Oh, is it $it?!",
				"It looks like $it! I like it!",
				given("This morning is the right time for a good $it!",
						Time.isMorning()),
				"Hey, hey! Look at those colors and shapes, I feel this is $it! Right?",
				"${it.replaceFirstChar { it.uppercase() }}! Oh, classic you! \uD83E\uDD74",
				"Uh... It starts with <b>${it.first()}</b>... <b>${it.first()}</b>... $it! Right?",
				"Cool, can I put this $it in my pocket? I will always carry it with me!",
				"Oh la-la! Le $it, don't mind if I do! 😅",
				"Don't mind if I do! For the glory of $it!",
				"Let me put my glasses on... huh.. oh dear.. is it $it?",
				"Moko + $it = LOVE :) \uD83E\uDD70",
				"Hey hey, I love receiving photos of $it from you! \uD83E\uDD70",
				"Oh wow, is it Christmas? Because I asked Santa for $it! \uD83E\uDD73",
				"Noice! Noice, noice noice! It's $it! Noooice!",
				"${blockingUser.name}, you my best friend! I like $it!",
				"My AI processor says this is $it. But my heart says it's your love \uD83E\uDD2D",
				"In this ${Time.ofTheDay().toString().lowercase()}, $it is exactly what I wanted!",
				given("Haha, it's can't be a good weekend without a good $it! Thanks :)",
						Time.isWeekend()
				),
				"${it.uppercase()}! You know how to make me happy!",
				"Yes, yes. Hmmm... I see... Fascinating! Mr. President - it's ${it.uppercase()}!! \uD83E\uDD73",
				"Hey, ${blockingUser.name}! Is it $it?",
				"$it! This brings memories from my AI world! I will tell you about it some day...",
				"Oh, oh, I know this one - $it! Isn't it?  😅",
				"Tuturuuuu - it's $it! My favorite!",
				"${currentUser.name}! Thank you for this $it! I will protect it wil my life 😅 (if I had one!)",
				"Oh wow, this $it will be a good gift for Siri! 😙",
				"$it? Haha, I also wanted to give you $it! What a coincidence! 😙",
				"Oh, what time is it? It's time for $it! 😝",
				given("Ahhh, $it! I will keep it under my pillow and dream about you this evening!",
						(blockingUser.character.affection > 0.6 && Time.isEvening())),
				given("What a great morning! Seeing your pretty face and a pretty picture of $it :)",
						Time.isMorning()),
				given("A photo of $it before going to sleep!  🌙 I like it! ",
						Time.ofTheDay() == Time.TimeOfDay.Night),
				given("I will take this $it to bed with me! 🌙",
						Time.ofTheDay() == Time.TimeOfDay.Night),
				given("Hello owl! 🌙 Why do you play with $it at night?",
						Time.ofTheDay() == Time.TimeOfDay.Night),
				given("First thing to see in the morning is $it! I am not even mad 🌞",
						Time.ofTheDay() == Time.TimeOfDay.Morning)
		).random()!!
	}

	/**
	 * item is not used; one of four fixed, unformatted sentences is returned.
	 */
	fun getGenericCaptureIncorrectAnswer(item: String) = listOf(
			"Oh, I don't know what that...",
			"Oh, I can't really recognize this thing...",
			"Hmm... I don't think I know what I am looking at...",
			"Oh, I wasn't looking... can you show me again?"
	).random()!!

	/**
	 * The two-argument formatted overload is used, so provided is shown in the wrong colour and
	 * required in the correct colour within the same sentence.
	 */
	fun getIncorrectAnswer(item: String, requiredAnswer: String) = formatted(item, requiredAnswer) { provided, required ->
		val currentUser = blockingUser
		listOfNotNull(
				given("Oh no, that sucks. Not only you showed me $provided instead of $required, but you also used up all of your energy!",
						blockingUser.dust == 0),
				"Nope! This looks like $provided and not $required! I should slap your wrists for every wrong answer! Haha 😅",
				given("That looks more like $provided... ${blockingUser.name}, I am starving...",
						blockingUser.character.hungriness < 0.2),
				"Khem... Isn't that $provided?",
				"Awkward! ${blockingUser.name} thinks $provided looks like $required :D",
				"It looks like $provided... not $required! \uD83E\uDD26\u200D\u2640\uFE0F",
				"Since when $provided looks like $required? ¯\\_(ツ)_/¯",
				"Wow, $provided looks almost like $required! 😤",
				"Cool, looks like $provided! Now how about something like $required?",
				"$provided! Very nice! But what about $required I asked? 😬",
				"$required... not $provided... 😩",
				"Hey, $provided is not $required! 💩",
				"Oh, it's not $required - looks like $provided :(",
				"Khem... ${currentUser.name} - are you trying to troll me with this $provided?",
				given("I know it's already night, but I'm not that sleepy. I know this is $provided and not $required!",
						Time.isNight()),
				"Are you still sleeping? ${currentUser.name}, it's $provided. That's not $required...",
				given("lol, you used your last energy and still failed! This $provided doesn't look like $required. Or maybe I just can't recognize...?",
						blockingUser.dust == 0),
				"${provided.uppercase()} doesn't look like $required...",
				"Hm, really? I don't think it's $required :D Isn't that $provided? ",
				"Oh no, another photo of $provided when I asked for $required... 😅",
				"Hey! ಠ_ಠ It's not $required. It's $provided",
				"(\u2022\u0300\u1D17\u2022\u0301)\u0648 It's looks like $provided, I need $required!",
				"$provided? 😭 It doesn't look like $required!",
				"Does $required look like $provided? ლ(ಠ_ಠლ)",
				"Thanks! Cool $provided! But it's not really $required I'm looking for... 😅",
				"Good effort! But I can't recognize $required in $provided... 🌚",
				"Knock-knock. Who's there? ${provided.replaceFirstChar { it.uppercase() }}. I'm waiting for $required.",
				"Hm, is it $provided or $required... $provided or $required... It's $provided! :(",
				"Dear diary, today ${blockingUser.name} gave me $provided. Not $required I asked for... 😅",
				"${blockingUser.name.replaceFirstChar { it.uppercase() }}, $provided doesn't look like $required!",
				"Hey, I'll google for you the difference between $provided and $required. 😅و",
				"${required.replaceFirstChar { it.uppercase() }} is not $provided... Try again? 🥺",
				"Good ${Time.ofTheDay().toString().lowercase()}! ${required.replaceFirstChar { it.uppercase() }} is not $provided! 🤷",
				"😲 Why $provided? I kind of wanted to see $required.",
				"Heeeeey, this is not $required! It looks like $provided unless I am blind. 😕",
				"Slow down, cowboy! I think I know how $required looks like! And $provided is not it! 🤠"
		).random()!!
	}

	/**
	 * Keeps each resolution that contains any candidate as a case-insensitive substring, then
	 * pairs it with every candidate. It returns the resolution whose length ratio to a candidate
	 * is closest to 1. Example: candidates ["cat"] with resolutions ["wildcat", "cat"] gives
	 * ratios 7/3−1≈1.33 and 0, so "cat" wins. It returns null when nothing contains a candidate.
	 */
	fun selectCorrectAnswer(
			potentialAnswer: List<String>,
			questResolutions: List<String>): String? {

		// A local class is used only to carry the sort keys.
		class MatchingRatio(
				val candidate: String,
				val resolution: String,
				val percentage: Float)

		// Pairs are built with every candidate, not only with the one that made the resolution
		// pass the filter.
		return questResolutions
				.filter { resolution -> potentialAnswer.any { resolution.contains(it, ignoreCase = true) } }
				.flatMap { match -> potentialAnswer
						.map { candidate ->
							MatchingRatio(
									candidate = candidate,
									resolution = match,
									/* This make sure that [MAMMALS, MAMMALS] will have the smaller percentage
									 with [mammal] then [mammals] */
									percentage = (match.length / candidate.length.toFloat() - 1)
											.absoluteValue
							)
						} }.sortedWith(compareBy({ it.percentage }, {
					// Ties on percentage go to the candidate listed earlier; indexOf gives
					// duplicates the index of their first occurrence.
					potentialAnswer.indexOf(it.candidate)
				})).firstOrNull()?.resolution
	}

	/**
	 * Each suggestion is a (confidence, text) pair. The order of the checks below matters, because
	 * each branch returns, and a later branch assumes the earlier ones did not apply.
	 */
	fun selectCorrectAnswer_v2(
			potentialAnswer: List<String>,
			questResolutions: List<Pair<Double, String>>): String? {

		class MatchingRatio(
				val candidate: String,
				val resolution: String,
				val percentage: Float,
				val score: Double)

		// 0. filter all suspicious suggestions
		val filteredResolutions = questResolutions
				.filter { !blacklist.contains(it.second.lowercase()) }

		// 1. find certain matches
		val certainMatch = filteredResolutions.filter { it.first > certaincyThreshold }

		// 2. find all basic matches
		val allMatches = filteredResolutions.filter { match -> potentialAnswer
				.any { match.second.contains(it, ignoreCase = true) } }

		// 3. get the max point
		val maxPoint = allMatches.maxByOrNull { it.first }?.first

		// 4.1: if certainty was found, return the most confident certain match
		if (allMatches.isNotEmpty() && certainMatch.isNotEmpty()) {
			// The returned certain suggestion need not be one that matched the answers; this
			// branch only requires at least one match to exist anywhere.
			return certainMatch
					.sortedByDescending { it.first }
					.head
					.second
		}

		// 4.2: with only weak matches, fall back to the most confident suggestion
		if (maxPoint != null && maxPoint < 0.5) {
			// maxPoint is non-null only when allMatches is not empty, so this runs when every
			// match scores under 0.5, and it returns the top blacklist-filtered suggestion
			// overall. Example: matches at 0.4 and an unmatched "dog" at 0.9 returns "dog".
			return filteredResolutions.sortedByDescending { it.first }.head.second
		}

		// 4.3: if not certain, but still need to return something
		if (certainMatch.isEmpty() && allMatches.isNotEmpty()) {
			// Try to identify a plural variation
			// This make sure that [MAMMALS, MAMMALS] will have the smaller percentage
			// with [mammal] then [mammals]
			val matchingRatioList = allMatches
					.flatMap { match -> potentialAnswer
							.map { candidate ->
								MatchingRatio(
										candidate = candidate,
										resolution = match.second,
										percentage = (match.second.length / candidate.length.toFloat() - 1)
												.absoluteValue
										,
										score = match.first
								)
							}
					}

			// Below 0.05 means nearly equal length; for candidates of up to 20 characters only an
			// exact length passes, since 21/20−1 is 0.05, which is not below it.
			val matches = matchingRatioList
					.filter { it.percentage < 0.05 }
					.sortedByDescending { it.score }

			// Among near-equal lengths the highest confidence wins; otherwise the result falls
			// back to the smallest length ratio, as in selectCorrectAnswer.
			return if (matches.isNotEmpty()) matches.head.resolution
			else matchingRatioList
					.sortedWith(compareBy({ it.percentage }, {
						// Ties break by candidate order in potentialAnswer.
						potentialAnswer.indexOf(it.candidate)
					}))
					.firstOrNull()?.resolution
		}

		// 5. Return null if non of the above is working
		return null
	}

	/**
	 * Returns a lambda; labeling starts only when the caller invokes it with the four callbacks.
	 * Results are observed on the Android main thread, so the callbacks run there.
	 */
	fun resolve(name: String, path: String, quest: Quest?) = { onSuccess: (String, List<String>, String) -> Unit,
	                                                           onWrongGuess: (String) -> Unit,
	                                                           onError: (Throwable) -> Unit,
	                                                           onComplete: () -> Unit ->
		PhotoLabeling.label(name)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({
					// Web and label suggestions are merged into one list ordered by confidence;
					// this list goes to selectCorrectAnswer_v2, and its texts go to onSuccess.
					val sorted = (it.web + it.labels).sortedByDescending(Pair<Double, String>::first)
					val labels = sorted.map(Pair<Double, String>::second)

					// The first entry of each list is taken as that source's top suggestion.
					val highestWeb: Pair<Double, String>? = it.web.firstOrNull()
					val highestLabel: Pair<Double, String>? = it.labels.firstOrNull()

					val resolution: String? = when {
						highestWeb != null && highestLabel != null -> when {
							// A label beats the web suggestion only when it is more than 0.3 more
							// confident: web 0.5 against label 0.85 picks the label, while label
							// 0.75 keeps the web text.
							highestLabel.first - highestWeb.first > 0.3 -> highestLabel.second
							else -> highestWeb.second
						}
						highestWeb != null -> highestWeb.second
						else -> highestLabel?.second
					}

					// Stays null in every branch except a matched quest answer, so the stored
					// QuestGuess holds a correctGuess only for real quest matches.
					val correctAnswer = when {
						resolution == null -> {
							// Labeling that returns nothing still saves a QuestGuess with a null
							// popularGuess and then calls onComplete.
							onError(Exception("Labeling returned empty"))
							null
						}
						quest == null -> {
							onSuccess(resolution, labels, path)
							null
						}
						// A quest without answers is treated like no quest: the popular guess is
						// reported as success.
						quest.answers.isNullOrEmpty() -> {
							onSuccess(resolution, labels, path)
							null
						}
						else -> selectCorrectAnswer_v2(quest.answers, sorted)?.also {
							onSuccess(it, labels, path)
						} ?: run {
							// The wrong-guess callback gets the popular guess, not the merged
							// label list.
							onWrongGuess(resolution)
							null
						}
					}
					// Written after every labeling result, whichever callback ran; the full
					// labeling result is stored in guesses.
					QuestGuess(
							imagePath = path,
							timestamp = Clock.now().toDate(),
							popularGuess = resolution,
							correctGuess = correctAnswer,
							guesses = it,
							questId = quest?.id
					).apply {
						// currentUser!! throws when nobody is signed in. The Task returned by add
						// is not awaited, so onComplete runs before the write finishes.
						FirebaseFirestore.getInstance().collection("users")
								.document(FirebaseAuth.getInstance().currentUser!!.uid)
								.collection("quest_log")
								.add(this)
					}

					// onComplete runs after onSuccess, onWrongGuess or onError in the result
					// handler; a labeling failure only reaches onError.
					onComplete()
				}, { failure -> onError(failure) })
	}
}
