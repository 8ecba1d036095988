package com.common.httplibrary.listener;

/**
 * Description: FileUploader的回调
 */
public interface FileUploadListener {

    /** 开始压缩图片 */
    void onPhotoPreCompress();

    /** 压缩后图片的存放目录 */
    String getPhotoCachePath();

    /** 开始上传 */
    void onFilePreUpload();

    /** 上传进度 */
    void onFileUploading(int count, long current, long total);

    /** 上传结束，ok为false时msg为失败原因，否则为服务器返回信息 */
    void onFileUploaded(boolean ok, String msg);
}
