/*
 * Describes a change to a user's experience points as a UserEvent, carrying the signed amount,
 * what caused it and an optional reference string. PureLeveling.mutateExp adds change straight to
 * the user's exp.
 */
package com.torvavo.moko.user.leveling

import com.torvavo.moko.user.events.UserEvent

data class ExperiencePointsMutationEvent(val change: Int, val source: MutationSource = MutationSource.OTHER, val sourceReference: String? = null) : UserEvent() {
    /**
     * toString yields the lowercase key, not the constant name.
     */
    enum class MutationSource(val key: String){
        OVERFLOW("overflow"),
        GENERIC_CAPTURE("generic_capture"),
        CHAT_CAPTURE("chat_capture"),
        CHAT_MESSAGE("chat_message"),
        GEO_QUEST("geo_quest"),
        APP_QUEST("app_quest"),
        TIME_VISIBLE_REWARD("time_visible_reward"),
        ADS_REWARD("ads_reward"),
        PURCHASE("purchase"),
        ITEMS_SHOP("items_shop"),
        /**
         * The key differs from the constant name, so anything matching on the printed value must
         * use game_over_reduction.
         */
        GAME_OVER("game_over_reduction"),
        HAIRCUT("haircut"),
        QUEST("quest"),
        SAY("say"),
        OTHER("other"),
        ;
        override fun toString(): String = key
    }
}
