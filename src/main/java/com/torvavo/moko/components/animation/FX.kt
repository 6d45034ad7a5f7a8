/*
 * Sends effect, stat and food-item commands straight to the Unity objects fx and FoodItems, with
 * no delay or Handler. Position and Effect return their Unity names from toString, so string
 * templates insert those names directly.
 */
package com.torvavo.moko.components.animation

import com.torvavo.moko.extension.Log
import com.unity3d.player.UnityPlayer

object FX {

    enum class Position(val unityName: String) {
        Behind("Behind"),
        Left("Left"),
        Front("Front"),
        FrontMiddle("FrontMiddle"),
        Top("Top"),
        Above("Above");

        override fun toString(): String {
            return unityName
        }
    }

    enum class Effect(val unityName: String) {
        CartoonyBodySlam("CartoonyBodySlam"),
        BlowingLeaves("BlowingLeaves"),
        ConfettiBlastOrangePurple("ConfettiBlastOrangePurple"),
        ConfettiBlastRainbow("ConfettiBlastRainbow"),
        ConfettiBlastRed("ConfettiBlastRed"),
        FogCalm("FogCalm"),
        HeartExplosion("HeartExplosion"),
        HeartPoof("HeartPoof"),
        MagicEnrichmentBlue("MagicEnrichmentBlue"),
        MoneyCoinBlast("MoneyCoinBlast"),
        MoneyDollarbillBlast("MoneyDollarbillBlast"),
        MoneyDollarbillFountain("MoneyDollarbillFountain"),
        MusicalNotes("MusicalNotes"),
        MysticDeath("MysticDeath"),
        RainHard("RainHard"),
        RainMedium("RainMedium"),
        SnowLight("SnowLight"),
        SparkleWhite("SparkleWhite"),
        StarExplosionOrange("StarExplosionOrange"),
        SuperEvilDeath("SuperEvilDeath"),
        MagicSoftMuzzleFire("MagicSoftMuzzleFire");

        override fun toString(): String {
            return unityName
        }
    }

    /**
     * The payload is hand-built JSON with every value quoted, so showTime arrives as a string. For
     * example, HeartPoof at Top gives {"fx": "HeartPoof", "position":"Top", "showTime": "5"}, and
     * a null showTime becomes the text null.
     */
    operator fun invoke(fx: Effect, position: Position, showTime: Int? = 5) {
        UnityPlayer.UnitySendMessage("fx", "SpawnFx", "{\"fx\": \"$fx\", \"position\":\"$position\", \"showTime\": \"$showTime\"}")
    }

    /**
     * Uses the same JSON shape as invoke. color is sent as hexColor exactly as given, and showTime
     * defaults to 3.
     */
    fun Stat(message: String, color: String, showTime: Int? = 3) {
        UnityPlayer.UnitySendMessage("fx", "SpawnStat", "{\"message\": \"$message\", \"hexColor\": \"$color\", \"showTime\": \"$showTime\"}")
    }

    fun RemoveAllStats() {
        UnityPlayer.UnitySendMessage("fx", "RemoveAllStats", "")
    }

    /**
     * The payload is item and number joined by a comma; for example, Spawn("apple", 2) sends
     * apple,2.
     */
    fun Spawn(item: String, number: Int) {
        UnityPlayer.UnitySendMessage("FoodItems", "Spawn", "$item,$number")
    }

    /**
     * Passes the answer to Log.d under the tag OnAnswer, then forwards it unchanged to FoodItems.
     */
    fun OnAnswer(answer: String) {
        Log.d("OnAnswer", answer)
        UnityPlayer.UnitySendMessage("FoodItems", "OnAnswer", answer)
    }
}
