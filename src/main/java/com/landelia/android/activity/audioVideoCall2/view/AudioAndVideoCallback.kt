/*
 * Receives the call view's events: start, end, accept, reject and cancel, plus the camera, video
 * and voice toggles.
 */
package com.landelia.android.activity.audioVideoCall2.view

interface AudioAndVideoCallback {
    fun onStartCall()
    fun onEnd()
    fun doReject()
    fun doAccept()
    fun doCancel()
    fun onChangeCameraClick()
    fun onChangeVideoClick()
    fun onChangeVoiceClick()

}
