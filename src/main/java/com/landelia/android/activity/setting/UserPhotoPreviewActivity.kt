/*
 * Shows a user's photo full screen from the file server and lets the user pick a new one. The
 * companion Start puts the photo's relative path in the "path" extra, and initView reads it back
 * to build the download URL. While Glide loads the image into the zoomable view, a rotating
 * indicator spins until the load succeeds or fails. Tapping the select button first asks for
 * storage and camera permissions. Only then does it open the picker, which hands the chosen
 * image's cutPath to UpdateUserMessageActivity.
 */
package com.landelia.android.activity.setting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.SelectImageAndVideoManager
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase

class UserPhotoPreviewActivity : BaseActivity() {

    var animation: Animation? = null
    var rxPermissions: RxPermissions? = null
    var path = ""

    companion object {
        /**
         * Launches this screen with path as the "path" extra; a null activity opens nothing.
         */
        fun Start(activity: Activity?, path: String) {
            if (activity == null) return
            val intent = Intent(activity, UserPhotoPreviewActivity::class.java)
            intent.putExtra("path", path)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        // Status bar styling is applied before init hands over the layout.
        init(this, R.layout.activity_user_photo_merchant_image)
    }

    override fun initView() {
        rxPermissions = RxPermissions(this)
        // The path is appended after the file server base URL with a "/" separator, so it is
        // expected to be relative.
        path = intent.getStringExtra("path").toString()
        animation = AnimationUtils.loadAnimation(this, R.anim.rotate)
        // The zoom view fits the whole image to the screen rather than cropping it.
        val view = findViewById<View>(R.id.zoom_image_view) as ImageViewTouch
        val iv_main = findViewById<View>(R.id.iv_main) as ImageView
        // The spinner starts before the request, so it shows for the whole download.
        iv_main.startAnimation(animation)
        iv_main.visibility = View.VISIBLE
        view.displayType = ImageViewTouchBase.DisplayType.FIT_TO_SCREEN
        val requestOptions = RequestOptions()
        // The image is requested at 200x200 with centerCrop and high priority, so the zoom view
        // shows a scaled-down, cropped copy rather than the full-resolution file.
        Glide.with(context).load(HttpMethodManger.getFileUrl() + "/" + path)
            .apply(
                RequestOptions()
                    .override(200, 200)
                    .priority(Priority.HIGH)
                    .apply(requestOptions)
                    .centerCrop()
            )
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide still apply its own failure handling to the
                    // target; only the spinner is stopped here.
                    iv_main.clearAnimation()
                    iv_main.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide put the drawable into the zoom view itself, after
                    // the spinner is hidden.
                    iv_main.clearAnimation()
                    iv_main.visibility = View.GONE
                    return false
                }
            })
            .into(view)
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.selectBt).setOnClickListener {
            // RxPermissions emits true only when all three permissions are granted; any denial
            // shows the toast instead of opening the picker.
            rxPermissions!!
                .request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .subscribe { aBoolean: Boolean ->
                    if (aBoolean) {

                        openSelectImg()

                    } else Toast.makeText(context, "没有权限", Toast.LENGTH_SHORT).show()
                }
        }
    }

    /**
     * Only the first picked item is used. An empty result makes get(0) throw, and the catch just
     * prints it, so nothing opens. A null result list or item becomes the text "null" through
     * toString.
     */
    private fun openSelectImg() {
        SelectImageAndVideoManager().openSelectPhoto(
            activity,
            object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: List<LocalMedia?>?) {
                    try {
                        UpdateUserMessageActivity.Start(activity, result?.get(0)?.cutPath.toString())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Cancelling the picker does nothing and leaves this screen as it is.
                override fun onCancel() {

                }
            }
        )
    }

    override fun initData() {

    }
}
