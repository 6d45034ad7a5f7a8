/*
 * Holds steps in order and plays them 1.5 seconds apart.
 */
package com.torvavo.moko.components.animation

class MokoAnimationChain(initial: MokoAnimation) {
    private val chain: ArrayList<MokoAnimation> = arrayListOf(initial);
    
    /**
     * Overwrites each step's delay with its index times 1500 ms, so the third step starts at 3000
     * ms and any delay set earlier with startAfter is lost.
     */
    fun play() {
        this.chain.forEachIndexed { i, animation ->
            animation.startAfter(i * 1500L)
                .play();
        }
    };

    fun then(next: MokoAnimation): MokoAnimationChain {
        this.chain.add(next);
        return this;
    }

    fun then(next: MokoAnimationChain): MokoAnimationChain {
        this.chain.addAll(next.chain);
        return this;
    }
}
