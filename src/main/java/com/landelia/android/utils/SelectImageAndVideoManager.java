/*
 * Opens the PictureSelector gallery or camera in a handful of fixed configurations and hands the
 * user's choice to the given callback through forResult. Each method builds a fresh selector bound
 * to the passed Activity and keeps no state, so one instance can serve many calls. The methods
 * differ in the media types offered, selection counts, cropping, camera entry and video length
 * limits. Every configuration compresses the result.
 */
package com.landelia.android.utils;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.listener.OnResultCallbackListener;

public class SelectImageAndVideoManager {

    public SelectImageAndVideoManager() {
    }

    /**
     * Picks a single image, with the camera entry available, and crops it to a square.
     */
    public void openSelectPhoto(Activity context, OnResultCallbackListener resultCallbackListener) {
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)         // 最大图片选择数量
                .isCompress(true)       // 是否压缩
                .isCamera(true)
                .withAspectRatio(1,1)
                .isEnableCrop(true)
                .forResult(resultCallbackListener);
    }

    /**
     * Picks up to maxSelectNum images with the camera entry on and auto-rotation enabled.
     * isWithVideoImage(false) keeps videos out of the same selection.
     */
    public void openSelectImage(Activity context, int maxSelectNum, OnResultCallbackListener resultCallbackListener) {
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(maxSelectNum)         // 最大图片选择数量
                .isCompress(true)       // 是否压缩
                .isCamera(true)
                .isAutoRotating(true)
                .isWithVideoImage(false)
                .forResult(resultCallbackListener);
    }

    /**
     * Opens all media types but limits the query to MP4, so only MP4 videos are listed. Videos
     * that are picked and videos recorded with the library's custom camera must both last between
     * 3 and 30 seconds.
     */
    public void openSelectVideo(Activity context, int maxVideoSelectNum, OnResultCallbackListener resultCallbackListener) {
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofAll())
                .queryMimeTypeConditions(PictureMimeType.ofMP4())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxVideoSelectNum(maxVideoSelectNum)         // 最大视频选择数量
                .videoMaxSecond(30) // 视频最大30秒
                .videoMinSecond(3) //视频最小3秒
                .isUseCustomCamera(true)
                .isCompress(true)
                .recordVideoSecond(30) // 拍视频也给它30秒
                .recordVideoMinSecond(3) //拍视频也给它3秒
                .forResult(resultCallbackListener);
    }

    /**
     * Mixed selection: the query keeps MP4, JPEG and PNG files, allows up to maxSelectNum images
     * and maxVideoSelectNum videos, and isWithVideoImage(true) lets both kinds appear in one
     * result. The video length limits match openSelectVideo.
     */
    public void openSelectOfStoreEvaluateImage(Activity context, int maxSelectNum, int maxVideoSelectNum, OnResultCallbackListener resultCallbackListener) {
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofAll())
                .queryMimeTypeConditions(PictureMimeType.ofMP4(), PictureMimeType.ofJPEG(), PictureMimeType.ofPNG())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(maxSelectNum)
                .maxVideoSelectNum(maxVideoSelectNum)         // 最大视频选择数量
                .videoMaxSecond(30) // 视频最大30秒
                .videoMinSecond(3) //视频最小3秒
                .isUseCustomCamera(true)
                .isCompress(true)
                .recordVideoSecond(30) // 拍视频也给它30秒
                .recordVideoMinSecond(3) //拍视频也给它3秒
                .isWithVideoImage(true)
                .forResult(resultCallbackListener);
    }

    /**
     * Same image picking as openSelectImage, but without a camera entry and without auto-rotation.
     */
    public void openSelectImageMessage(Activity context, int maxSelectNum, OnResultCallbackListener resultCallbackListener) {
        PictureSelector.create(context)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(maxSelectNum)         // 最大图片选择数量
                .isCompress(true)       // 是否压缩
                .isCamera(false)
                .isWithVideoImage(false)
                .forResult(resultCallbackListener);
    }

    /**
     * Skips the gallery and opens the camera directly for a single photo.
     */
    public void takePicture(Activity activity, OnResultCallbackListener resultCallbackListener) {
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .isCompress(true)
                .forResult(resultCallbackListener);
    }
}
