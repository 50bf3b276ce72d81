/*
 * Keeps one process-wide player, chosen by enum and guarded by a single lock. init creates it
 * once, instance reads it, and release tears it down so a later init can choose again. newInstance
 * hands out a separate Exo player that is not shared.
 */
package com.landelia.android.player

import android.content.Context

import com.landelia.android.player.exo.CJPlayerExo
import com.landelia.android.player.jz.CJPlayerJz

class CJPlayerFactory {
    enum class Player {
        Exo, Jz, Other
    }

    companion object {
        // 单例对象
        @Volatile
        private var mCJPlayer: CJBasePlayer? = null
        private val PLAYER_LOCK = Object()

        /**
         * Only the first call after startup or after release creates a player, and later calls are
         * ignored even with another type. Other also gets CJPlayerExo.
         */
        fun init(context: Context, player: Player) {
            synchronized(PLAYER_LOCK) {
                if (mCJPlayer == null) {
                    mCJPlayer = when (player) {
                        Player.Exo -> CJPlayerExo(context)
                        Player.Jz -> CJPlayerJz(context)
                        Player.Other -> CJPlayerExo(context)
                    }
                }
            }
        }

        fun release() {
            synchronized(PLAYER_LOCK) {
                mCJPlayer?.release()
                mCJPlayer = null
            }
        }

        /**
         * Returns null before init and after release.
         */
        fun instance(): CJBasePlayer? {
            synchronized(PLAYER_LOCK) {
                return mCJPlayer
            }
        }

        fun newInstance(context: Context): CJBasePlayer {
            return CJPlayerExo(context)
        }
    }
}
