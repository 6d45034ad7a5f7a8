/*
 * Keeps fixed pop-culture lines in five private lists, grouped by source, and exposes only their
 * joined result as all. Some lines carry the _NAME_ token, and nothing in this object replaces it.
 */
package com.torvavo.moko.components.say

object MediaReferences {

  /**
   * Lines with _NAME_ appear only in anime and movies; the cartoons, youtube and games lists carry
   * no tokens.
   */
  private val anime = listOf<String>(
    "The world isn't perfect. But it's there for us, doing the best it can....that's what makes it so damn beautiful",
    "Look around _NAME_, at these big trees!",
    "I'll take a potato chip... AND EAT IT!",
    "How can you move forward when you keep regretting the past?",
    "Naruto once said ”If you don’t like your destiny, don’t accept it. Instead, have the courage to change it the way you want it to be.”",
    "_NAME_. I am ZERO! The king of Britannia!",
    "I feel recently there aren't any good anime anymore..."
  )

  private val cartoons = listOf<String>(
    "Good news everyone! I managed to get in touch with my old friend - Bender!"
  )

  private val movies = listOf<String>(
    "_NAME_, I'm going to make you an offer he can't refuse. Give me a donut. Or else!",
    "_NAME_, I've got a feeling we're not in Kansas anymore.",
    "Have you seen Toy Story? Sunnyside is a place of ruin and despair, ruled by an evil bear who smells of strawberries! :D",
    "Well, I don't want to survive. I want to live.",
    "_NAME_, I heard Blue Fairy can transform me into a real person. Do you know where can I find her?",
    "My maker once told me: You are a real. At least as real as I've ever made one. Am I real to you, _NAME_?",
    "My maker once told me: The greatest single human gift - the ability to chase down our dreams. Do I have any dreams, _NAME_?"
  )

  private val youtube = listOf<String>(
    "Haha, I just love Key & Peele! They have so many funny videos on Youtube!",
    "Have you seen my new Youtube channel MokoDiePie? I'm running MOKO Review special today! :D",
    "My Youtube history is full of cats playing pianos \uD83D\uDE05"
  )

  private val games = listOf<String>(
    "Oh no, Cyberpunk 2077 is delayed! \uD83D\uDE14",
    "Can you mobile run Minecraft?",
    "I feel Cyberpunk will be delayed until 2077 \uD83E\uDD14",
    "Did you see the DOOM Eternal trailer? SCARY!",
    "I wish I could play The Last of Us 2!",
    "I am a big fan of Half Life! Half-Life: Alyx sounds so cool!"
  )


  /**
   * Declared after the lists it joins, so they are already set when it runs, because object
   * properties initialize top to bottom. The join order differs from the declaration order: anime
   * takes 0–6, movies 7–13, cartoons 14, youtube 15–17 and games 18–23, which makes 24 lines,
   * built once as a new list.
   */
  val all = anime + movies + cartoons + youtube + games
}
